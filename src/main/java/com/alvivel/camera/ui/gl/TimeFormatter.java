package com.alvivel.camera.ui.gl;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {
    public static String formatDuration(long second) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(second),
                TimeUnit.MILLISECONDS.toMinutes(second) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(second)),
                TimeUnit.MILLISECONDS.toSeconds(second) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(second))
        );
    }
}
