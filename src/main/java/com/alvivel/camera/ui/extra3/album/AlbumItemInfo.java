/*
 * Plain public-field record for one album entry; nothing here computes or checks its values.
 */
package com.alvivel.camera.ui.extra3.album;

import java.util.Calendar;

public class AlbumItemInfo {
    public int durationSeconds;
    public String name;
    public String filePath;
    public Calendar date;
    public boolean crossesMidnight;
    public int extraMillis;
}
