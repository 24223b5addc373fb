/*
 * Holds a name and a list of AlbumItemInfo entries, which starts empty.
 */
package com.alvivel.camera.ui.extra3.album;

import java.util.ArrayList;

public class AlbumGroup {
    public String name;
    public ArrayList<AlbumItemInfo> items = new ArrayList<AlbumItemInfo>();
}
