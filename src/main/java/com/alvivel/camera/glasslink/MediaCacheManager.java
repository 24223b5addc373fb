package com.alvivel.camera.glasslink;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/** The cache of the glasses' video thumbnails that the image loader keeps. */
public class MediaCacheManager {
	private static MediaCacheManager instance;
	private final Context context;

	private MediaCacheManager(Context context) {
		this.context = context;
	}

	public static synchronized MediaCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new MediaCacheManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Empties the image cache: the loader's memory and disk caches, or the cache folder when no loader runs. */
	public void clear() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
			loader.clearDiskCache();
			return;
		}
		File dir = StorageUtils.getOwnCacheDirectory(context,
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/.glass_image_cache");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
