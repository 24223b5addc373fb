/*
 * Stand-in for the glasses SDK's native live stream decoder (RtspClient), which can't be had: it
 * reads the stand-in glasses' stream (standin.LiveStreamServer's framing) at the path given to
 * start and hands it to the listener on the main thread, as the live screen's views need: the
 * video size first, then each frame's I420 planes (the first, and the first after a stall, followed
 * by frame state 1), and each PCM chunk copied into the buffer set by setAudioDataBuf before
 * onAudioStream. No data for 2 s gives frame state 0, the stream's end onStreamDown, a broken or
 * refused link onStreamDisconnect.
 */
package cn.solvodor.glasssync.screen.live;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.LiveStreamServer;

public class RtspClient {

	public interface OnRtspClientListener {
		void onVideoSizeChanged(int width, int height);

		void onStreamDown();

		void onYUVStreamDown(byte[] y, byte[] u, byte[] v);

		void onStreamDisconnect();

		void onAudioStream();

		void onFrameState(int state);
	}

	private interface Event {
		void to(OnRtspClientListener l);
	}

	private final Handler main;
	private volatile OnRtspClientListener listener;
	private volatile ByteBuffer audioBuf;
	private volatile Socket socket;
	private volatile boolean closed;

	public RtspClient(Context context) {
		main = new Handler(context.getMainLooper());
	}

	public void setListener(OnRtspClientListener listener) {
		this.listener = listener;
	}

	public void setAudioDataBuf(ByteBuffer buf) {
		audioBuf = buf;
	}

	public void start(final String path) {
		closed = false;
		Thread t = new Thread(new Runnable() {
			public void run() {
				read(path);
			}
		}, "RtspClient");
		t.setDaemon(true);
		t.start();
	}

	public void close() {
		closed = true;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void post(final Event e) {
		main.post(new Runnable() {
			public void run() {
				OnRtspClientListener l = listener;
				if (l != null && !closed)
					e.to(l);
			}
		});
	}

	private void read(String path) {
		URI uri = URI.create(path);
		try (Socket s = new Socket()) {
			socket = s;
			if (closed)
				return;
			s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
			s.setSoTimeout(2000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream(), 1 << 16));
			int width = 0, height = 0;
			boolean waiting = true;
			while (!closed) {
				int type;
				try {
					type = in.readUnsignedByte();
				} catch (SocketTimeoutException e) {
					waiting = true;
					post(l -> l.onFrameState(0));
					continue;
				}
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				switch (type) {
				case LiveStreamServer.SIZE:
					final int w = width = ByteBuffer.wrap(data).getInt(0), h = height = ByteBuffer.wrap(data).getInt(4);
					post(l -> l.onVideoSizeChanged(w, h));
					break;
				case LiveStreamServer.VIDEO:
					int ySize = width * height, cSize = ySize / 4;
					final byte[] y = Arrays.copyOfRange(data, 0, ySize), u = Arrays.copyOfRange(data, ySize, ySize + cSize),
							v = Arrays.copyOfRange(data, ySize + cSize, ySize + 2 * cSize);
					post(l -> l.onYUVStreamDown(y, u, v));
					if (waiting)
						post(l -> l.onFrameState(1));
					waiting = false;
					break;
				case LiveStreamServer.AUDIO:
					post(l -> {
						ByteBuffer b = audioBuf;
						if (b == null)
							return;
						b.clear();
						b.put(data, 0, Math.min(data.length, b.capacity()));
						l.onAudioStream();
					});
					break;
				case LiveStreamServer.END:
					post(l -> l.onStreamDown());
					return;
				}
			}
		} catch (IOException e) {
			post(l -> l.onStreamDisconnect());
		}
	}
}
