/*
 * Formats a duration in milliseconds as zero-padded hours:minutes:seconds, with minutes and
 * seconds taken modulo the larger unit; 3725000 ms gives 01:02:05, and hours are not capped.
 */
package com.alvivel.camera.ui.gl;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }
}
