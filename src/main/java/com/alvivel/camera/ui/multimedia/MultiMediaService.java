/*
 * Runs as a bound service that keeps an in-memory list of videos and moves media between a remote
 * device's HTTP endpoints and local external storage. On creation a background thread fills the
 * list from MediaStore rows in the local video folder and announces the end of the scan with a
 * local broadcast. Clients act through the MediaBinder that onBind returns: they set a Handler and
 * a DownloadListener, fetch or delete remote listings, and start DownloadTask instances. Each task
 * resumes a partial file with a Range request, registers the finished file with MediaStore, and
 * reports state and progress back. Failed listings or downloads increment a static counter, and
 * every second failure in a row clears the media cache.
 */
package com.alvivel.camera.ui.multimedia;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.MediaCacheManager;
import com.alvivel.camera.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiMediaService extends Service {
	/**
	 * Both paths are resolved once, at class load, from the external storage root; VIDEO_DIR is
	 * where downloads are written and what isInVideoDir checks against.
	 */
	public static final String PICTURE_DIR = Environment.getExternalStorageDirectory().toString() + "/IGlass/Picture/";
	public static final String VIDEO_DIR = Environment.getExternalStorageDirectory().toString() + "/IGlass/Video/";
	/**
	 * Static, so the failure tally is shared by all instances of the service; it is only read or
	 * written under lock in onDownloadResult.
	 */
	private static int failureCount = 0;
	private static Object lock = new Object();

	private final String tag = "MultiMediaService";
	private Handler handler;
	private boolean debug = false;
	/**
	 * Filled by the scan thread and by addMedia, and searched by DownloadTask on its background
	 * thread; getMediaList returns this same instance, so callers see and change it directly.
	 */
	private ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
	/**
	 * Column order matters: index 0 is the row id and index 1 is the file path, as read in
	 * scanLocalVideos.
	 */
	private String[] projection = { "_id", "_data" };
	private String currentVideoName;

	/**
	 * Written through the binder and polled by the download loop on a background thread; setting
	 * it false stops the loop after the current chunk.
	 */
	private volatile boolean downloadEnabled = true;
	/**
	 * When true, a stopped download leaves downloadEnabled false; otherwise the end of the
	 * download loop turns it back on.
	 */
	private boolean keepDisabled = false;
	/**
	 * Makes the handler message and the toast after a failed download happen once, until a client
	 * clears it through the binder.
	 */
	private boolean updatePrompted = false;
	private long lastUpdate = 0L;

	@Override
	public IBinder onBind(Intent intent) {
		return new MediaBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The scan runs on its own thread, so mediaList may still be filling when the first client
		// binds.
		scanLocalVideos();
	}

	/** Scan local media and add to mediaList. */
	private void scanLocalVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Selects only rows whose path contains the video folder, ordered by display name
				// from last to first.
				Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ?", new String[] { "%IGlass/Video%" }, "_display_name desc");
				if (cursor == null || cursor.getCount() == 0) {
					if (cursor != null) {
						cursor.close();
					}
					Log.i(tag, "-------no video found in IGlass/Video/.");
					return;
				}
				cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				while (cursor.moveToNext()) {
					String videoId = "content://media/external/video/media/" + cursor.getInt(0);
					String fullPath = cursor.getString(1);
					// Keeps the part after the last slash, e.g. a path ending in /VID_1.mp4 gives
					// VID_1.mp4.
					String videoName = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length());
					// Only names starting with VID_ are kept; a name shorter than four characters
					// throws StringIndexOutOfBoundsException on this thread.
					if (!videoName.substring(0, 4).equals("VID_"))
						continue;
					MediaData media = new MediaData();
					media.fileName = videoName;// media name
					media.filePath = videoId;
					// State 1 is the same value DownloadTask sets after a successful download.
					media.setState(1);
					mediaList.add(media);
				}
				cursor.close();
				// Tells receivers in the same process that the scan has finished; the action
				// string must match their filter.
				Intent intent = new Intent("com.alvivel.camera.ui.multimedia");
				intent.putExtra("extra_data", String.valueOf(12345));
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Each method runs on the caller's thread and reads or writes the service's fields directly.
	 */
	public class MediaBinder extends Binder {
		public void setCurrentVideoName(String currentVideoName) {
			MultiMediaService.this.currentVideoName = currentVideoName;
		}

		public void setHandler(Handler h) {
			handler = h;
		}

		public void setDownloadEnabled(boolean downloadEnabled) {
			MultiMediaService.this.downloadEnabled = downloadEnabled;
		}

		public void setKeepDisabled(boolean keepDisabled) {
			MultiMediaService.this.keepDisabled = keepDisabled;
		}

		public void setUpdatePrompted(boolean updatePrompted) {
			MultiMediaService.this.updatePrompted = updatePrompted;
		}

		public void deleteRemoteMediaFiles(String ip, String folder, ArrayList<MediaData> deleteMediaList) {
			MultiMediaService.this.deleteRemoteMediaFiles(ip, folder, deleteMediaList);
		}

		public ArrayList<MediaData> fetchRemoteMediaList(String ip, String folder) {
			return MultiMediaService.this.fetchRemoteMediaList(ip, folder);
		}

		/**
		 * Returns without change if an entry with the same fileName is already listed; otherwise
		 * adds the media only if its name starts with VID.
		 */
		public void addMedia(MediaData media) {
			if (mediaList != null && mediaList.size() >= 0) {
				for (MediaData data : mediaList) {
					if (media.fileName.equals(data.fileName)) {
						return;
					}
				}
				if (media.fileName.substring(0, 3).equals("VID")) {
					mediaList.add(media);
				}
			}

		}

		public ArrayList<MediaData> getMediaList() {
			return mediaList;
		}

		/**
		 * An empty list is only logged; on a non-empty list, position must be a valid index or
		 * remove throws.
		 */
		public void removeMedia(int position) {
			if (mediaList.size() == 0) {
				Log.w(tag, "Remote Video size is null");
			} else {
				mediaList.remove(position);
			}
		}

		public void downloadVideo(MediaData data) {
			System.out.println("============DownloadVideoTask=========>>>= ");
			// execute must be called from the main thread; the null parameters are ignored, since
			// downloadFile works from mediaData.
			new DownloadTask(data).execute(null, null, null);
		}

		public void setDownloadListener(DownloadListener l) {
			listener = l;
		}
	}

	public interface DownloadListener {
		public void onStatusChanged(int status);
	}

	/**
	 * One listener serves every download task; setting a new one replaces the previous.
	 */
	private DownloadListener listener;

	/**
	 * Downloads one MediaData into VIDEO_DIR and sets its state: 2 while running, 1 on success, 0
	 * on failure. Progress is published as the pair (bytes received, content length).
	 */
	class DownloadTask extends AsyncTask<String, Double, Boolean> {
		private MediaData mediaData;

		public DownloadTask(MediaData data) {
			this.mediaData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mediaData.setState(2);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDownloadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Double... progress) {
			updateProgress(progress);
		}

		/**
		 * Runs on the main thread. On the first failure since updatePrompted was last cleared it
		 * also sends message 1, so a handler must have been set by then.
		 */
		protected void onDownloadFinished(Boolean result) {
			if (result == false) {
				if (debug)
					Log.i(tag, "---download video failed");
				mediaData.setProgress("0%");
				mediaData.setState(0);
				if (listener != null) {
					listener.onStatusChanged(0);
				}
				if (!updatePrompted) {
					updatePrompted = true;
					handler.sendEmptyMessage(1);
					Toast.makeText(MultiMediaService.this, R.string.update_video_toast, Toast.LENGTH_SHORT).show();
				}
				// The argument of onDownloadResult means failed, so true here counts a failure.
				onDownloadResult(true);
			} else {
				if (debug)
					Log.i(tag, "---download video success");
				mediaData.setState(1);
				if (listener != null) {
					listener.onStatusChanged(1);
				}
				onDownloadResult(false);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadFile(params);

		}

		/**
		 * Finds the list entry with the same fileName to get the remote URL; if no entry matches
		 * or no entry gives a stream, it returns false.
		 */
		protected Boolean downloadFile(String... params) {
			File localFile = new File(VIDEO_DIR, mediaData.getFileName());
			// Rejects names that resolve outside VIDEO_DIR, such as ones containing ../ segments.
			if (!isInVideoDir(localFile)) {
				Log.w(tag, "---video name outside video folder: " + mediaData.getFileName());
				return false;
			}
			System.out.flush();
			for (MediaData data : mediaList) {
				if (!mediaData.getFileName().equals(data.fileName)) {/* find mediaData */
					continue;
				}
				long transferred = 0;
				// This first connection only probes the length, asking for bytes from offset 0.
				HttpURLConnection conn = createConnection(data.filePath, transferred);
				// getContentLength gives -1 when the length is unknown; a null connection is
				// treated the same, and both end the download as a failure.
				long size = conn == null ? -1 : conn.getContentLength();
				if (size == -1) {
					return false;
				}
				if (localFile.exists()) {
					// A local file at least as long as the remote one counts as complete: it is
					// registered with MediaStore and, if it is the video being played, handler
					// gets message 0.
					if (localFile.length() >= size) {
						conn.disconnect();
						Uri localVideoUri = insertMediaStore(VIDEO_DIR + data.fileName);
						if (localVideoUri != null) {
							data.filePath = localVideoUri.toString();
						}
						if (data.getFileName().equals(currentVideoName)) {
							handler.sendEmptyMessage(0);
						}
						return true;
					}
					// Resume point: the next request asks for bytes from the local length, e.g. a
					// 3000-byte partial file sends Range: bytes=3000-.
					transferred = localFile.length();
				}
				conn.disconnect();
				File path = new File(VIDEO_DIR);
				if (!path.exists()) {
					path.mkdirs();
				}
				int read = 0;
				try {
					InputStream input = openStream(data.filePath, transferred);
					if (null != input) {
						// Append mode, so the resumed bytes follow the existing partial data.
						FileOutputStream output = new FileOutputStream(localFile, true);
						byte[] buffer = new byte[4096];
						data.setTransferring(true);
						// total counts only bytes from this request while size is the probed full
						// length; e.g. resuming at 3000 of 10000 bytes, the last update reports
						// 7000/10000.
						int total = 0;
						// Clearing downloadEnabled through the binder ends this loop after the
						// current chunk and leaves the partial file in place for a later resume.
						while (downloadEnabled) {
							if (data.getState() == 3) {// spin while the item is in state 3
								continue;
							}
							read = input.read(buffer);
							if (read == -1)
								break;
							total += read;
							publishProgress((double) total, (double) size);
							output.write(buffer, 0, read);
						}
						// Only a loop that was not stopped marks the item state 1.
						if (downloadEnabled) {
							data.setState(1);
						}
						if (!keepDisabled) {
							downloadEnabled = true;
						}
						output.close();
						input.close();
						String videoPath = VIDEO_DIR + data.fileName;
						// read is -1 only when the stream has ended, so a stopped download is not
						// registered with MediaStore, yet it still returns true.
						Uri localVideoUri = read == -1 ? insertMediaStore(videoPath) : null;
						if (localVideoUri != null) {
							data.filePath = localVideoUri.toString();
							data.setTransferring(false);
						}
						if (data.getFileName().equals(currentVideoName)) {// 当前播放视频已下载完成
							handler.sendEmptyMessage(0);
						}
						return true;
					} else {
						continue;
					}
				} catch (Exception e) {
					// Any exception deletes the local file, so the next attempt starts again from
					// byte 0.
					if (localFile.exists()) {
						localFile.delete();
					}
					Log.e(tag, "" + e);
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}

		protected void updateProgress(Double... progress) {
			// Runs on the main thread for each publishProgress call, e.g. 2048 of 8192 bytes gives
			// 0.25 and the text "25%".
			double percent = progress[0] / progress[1];
			if (listener != null) {
				listener.onStatusChanged(2);
			}
			mediaData.setProgress((int) (percent * 100) + "%");
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling folder whose name only
	 * begins like the video folder does not match; an IOException counts as outside.
	 */
	private static boolean isInVideoDir(File file) {
		try {
			String base = new File(VIDEO_DIR).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Chooses the MediaStore table by extension: .mp4 and .3gp go to the video table with their
	 * MIME types, and any other name is inserted as a JPEG image. Returns whatever insert
	 * returned; callers test it for null.
	 */
	public Uri insertMediaStore(String videoPath) {
		Uri uri;
		ContentValues content = new ContentValues(2);
		if (videoPath.endsWith(".mp4")) {
			content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			content.put(MediaStore.Video.Media.DATA, videoPath);
			uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
		} else if (videoPath.endsWith(".3gp")) {
			content.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
			content.put(MediaStore.Video.Media.DATA, videoPath);
			uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
		} else {
			content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			content.put(MediaStore.Images.Media.DATA, videoPath);
			uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
		}
		return uri;
	}

	public HttpURLConnection createConnection(String url, long transferred) {
		HttpURLConnection conn = null;
		try {
			// Percent-encodes characters outside the allowed set, such as spaces in file names,
			// while keeping URL structure characters and existing % escapes.
			url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
			URL mediaUrl = new URL(url);
			// openConnection does not send the request; the later getContentLength or
			// getInputStream call does.
			conn = (HttpURLConnection) mediaUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Asks for the body from byte offset transferred to the end; 0 requests the whole
			// file.
			conn.setRequestProperty("Range", "bytes=" + transferred + "-");
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			if (debug) {
				Log.i(tag, "----createConnection: length = " + conn.getContentLength());
			}
		} catch (Exception e) {
			Log.e(tag, "" + e);
			e.printStackTrace();
		}
		// Null if building the URL or opening the connection threw.
		return conn;
	}

	public InputStream openStream(String url, long transferred) {
		HttpURLConnection conn = createConnection(url, transferred);
		InputStream input = null;
		if (conn != null) {
			try {
				input = conn.getInputStream();
			} catch (IOException e) {
				Log.e(tag, "" + e);
				e.printStackTrace();
			}
		}
		return input;
	}

	/**
	 * A failure sets the count from 0 to 1, and the next failure clears the media cache and resets
	 * it to 0; any success resets it to 0.
	 */
	private void onDownloadResult(boolean failed) {
		if (failed) {
			synchronized (lock) {
				if (failureCount < 1) {
					failureCount++;
				} else {
					failureCount = 0;
					MediaCacheManager.getInstance(getApplicationContext()).clear();
				}
			}
		} else {
			synchronized (lock) {
				failureCount = 0;
			}
		}
	}

	public ArrayList<MediaData> fetchRemoteMediaList(String ip, String folder) {
		String uri = String.format("http://" + ip + "/cgi-bin/listfiles?%s", folder);
		Log.i(tag, "getRemoteMediaList uri = " + uri);
		boolean succeed = saveMediaListXml(NetworkUtil.getHttpClient(), new HttpGet(uri));
		if (succeed) {// 由于获取视频列表进行复杂操作，如果失败则清楚视频缓存包
			onDownloadResult(false);
		} else {
			onDownloadResult(true);
		}
		// Parses the cached file whether or not this fetch succeeded; returns null if parsing
		// fails.
		return parseMediaListXml(ip);
	}

	public void deleteRemoteMediaFiles(String ip, String folder, ArrayList<MediaData> deleteMediaList) {
		String uri = String.format("http://" + ip + "/cgi-bin/deletefiles?%s", folder);
		Log.i(tag, "deleteRemoteMediaFile uri = " + uri);
		StringBuffer sb = new StringBuffer(1024);
		sb.append(uri);
		// Each name is appended after &, e.g. folder videos with files a.mp4 and b.mp4 gives
		// deletefiles?videos&a.mp4&b.mp4.
		for (MediaData mediaData : deleteMediaList) {
			sb.append("&" + mediaData.fileName);
		}
		try {
			sendRequest(NetworkUtil.getHttpClient(), new HttpGet(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole response body only to consume it; the text is discarded and errors are only
	 * printed.
	 */
	private void sendRequest(HttpClient client, HttpGet get) {
		try {
			StringBuffer sb = new StringBuffer();
			HttpResponse httpResponse = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean saveMediaListXml(HttpClient client, HttpGet get) {
		// Up to three attempts; returns true on the first one that writes the whole response.
		int tryCount = 3;
		while (tryCount-- != 0) {
			try {
				HttpResponse httpResponse = client.execute(get);
				InputStream in = httpResponse.getEntity().getContent();
				byte[] buffer = new byte[4096];
				File dir = getCacheDir();
				File localFile = new File(dir, "medianame.xml");
				// Overwrites medianame.xml in the app cache directory, the file parseMediaListXml
				// reads.
				FileOutputStream out = new FileOutputStream(localFile, false);
				int read;
				boolean isFirst = true;
				while ((read = in.read(buffer)) != -1) {
					int outputOff = 0;
					// Only the first chunk is scanned: bytes before the first '<' are dropped so
					// the file starts at the XML markup, and a first chunk with no '<' is dropped
					// entirely.
					if (isFirst) {
						// skip leading bytes before the first '<'
						for (int i = 0; i < read; i++) {
							if ((buffer[i] & 0xFF) == '<') {
								break;
							}
							outputOff++;
						}
						isFirst = false;
					}
					out.write(buffer, outputOff, read - outputOff);
				}
				out.close();
				in.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private ArrayList<MediaData> parseMediaListXml(String ip) {
		File file = new File(getCacheDir(), "medianame.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(file);
			Element docElement = document.getDocumentElement();
			String url = "";
			// The root element name picks the download base: a root named photos maps to the
			// photos path, any other root to the videos path.
			if ("photos".equals(docElement.getNodeName())) {
				url = "http://" + ip + "/data/GlassData/photos/";
			} else {
				url = "http://" + ip + "/data/GlassData/videos/";
			}
			// Collects name elements at any depth; each text becomes fileName, and the base URL
			// plus that text becomes filePath.
			NodeList nameList = docElement.getElementsByTagName("name");
			MediaData media;
			ArrayList<MediaData> medias = new ArrayList<MediaData>();
			for (int i = 0, count = nameList.getLength(); i < count; i++) {
				Element childElement = (Element) nameList.item(i);
				if (Node.ELEMENT_NODE == childElement.getNodeType()) {
					media = new MediaData();
					// Expects each name element to have a text child; an empty element throws, and
					// the whole parse then returns null.
					String text = childElement.getFirstChild().getNodeValue();
					Log.e(tag, text);
					media.setFileName(text);
					media.setFilePath(url + text);
					medias.add(media);
				}
			}
			return medias;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
