package com.alvivel.camera.ui.extra3.tools;

import java.io.File;

public class FileSizeUtils {

	/** The size of the file in bytes, 0 when it does not exist. */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}
}
