package com.alvivel.camera.ui.extra3.album;

import java.util.ArrayList;

/**
 * What SyncAndPlayOnCamActivity keeps across a rotation: the ruler day, the playing item, its list,
 * index and position, and the loop flag.
 */
public class PlaybackSession {
	public static int year;
	public static int month;
	public static int day;
	public static int index;
	public static int position;
	public static boolean loopEnabled;
	public static boolean restoreOnRotate;
	public static String videoPath;
	public static ArrayList<AlbumItemInfo> items;
	public static AlbumItemInfo item;
}
