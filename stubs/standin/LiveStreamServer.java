/*
 * Stand-in for the camera glasses' live stream (a device, not rebuilt): a loopback TCP server that
 * streams test frames it makes (I420, 960x960, a moving diagonal ramp over a colour that changes
 * from frame to frame, 10 a second) and test audio (a 440 Hz sine, 8000 Hz mono 16-bit PCM in
 * 320-byte chunks of 20 ms) to each client that connects. The stand-in RtspClient reads it.
 *
 * Framing: packets of one type byte, a big-endian int length and that many bytes:
 * 'S' size (int width, int height), first; 'V' one I420 frame (Y, then U, then V);
 * 'A' one PCM chunk (little-endian samples); 'E' end of stream (length 0), after finish().
 */
package standin;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveStreamServer {

	public static final int WIDTH = 960, HEIGHT = 960;
	public static final int AUDIO_CHUNK = 320;
	public static final int SIZE = 'S', VIDEO = 'V', AUDIO = 'A', END = 'E';

	private ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private volatile boolean finished;

	/** Listens on the loopback port (0: an ephemeral one) and streams to each client. */
	public synchronized LiveStreamServer start(int port) throws IOException {
		finished = false;
		server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
		final ServerSocket s = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket c = s.accept();
						clients.add(c);
						Thread st = new Thread(new Runnable() {
							public void run() {
								stream(c);
							}
						}, "LiveStream " + c.getPort());
						st.setDaemon(true);
						st.start();
					}
				} catch (IOException e) {
					// closed by stop() or finish()
				}
			}
		}, "LiveStreamServer");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** The stream's path, as the glasses report it and RtspClient.start takes it. */
	public String url() {
		return "tcp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/live";
	}

	/** The glasses finish streaming: each client gets the end packet, then the server closes. */
	public void finish() {
		finished = true;
		close(server);
	}

	/** The stream breaks off (the glasses' Wi-Fi drops): every connection closes at once. */
	public void stop() {
		close(server);
		for (Socket c : clients)
			close(c);
	}

	/** Frame n of the test picture, I420: Y (WIDTH x HEIGHT), then U and V (a quarter each). */
	public static byte[] frame(int n) {
		byte[] f = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				f[y * WIDTH + x] = (byte) (x + y + 8 * n);
		int q = WIDTH * HEIGHT / 4;
		java.util.Arrays.fill(f, WIDTH * HEIGHT, WIDTH * HEIGHT + q, (byte) (16 * n));
		java.util.Arrays.fill(f, WIDTH * HEIGHT + q, f.length, (byte) (255 - 16 * n));
		return f;
	}

	private void stream(Socket c) {
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream(), 1 << 16));
			out.writeByte(SIZE);
			out.writeInt(8);
			out.writeInt(WIDTH);
			out.writeInt(HEIGHT);
			byte[] pcm = new byte[AUDIO_CHUNK];
			int sample = 0;
			for (int tick = 0; !finished; tick++) {
				if (tick % 5 == 0) {
					byte[] f = frame(tick / 5);
					out.writeByte(VIDEO);
					out.writeInt(f.length);
					out.write(f);
				}
				for (int i = 0; i < AUDIO_CHUNK; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
					pcm[i] = (byte) v;
					pcm[i + 1] = (byte) (v >> 8);
				}
				out.writeByte(AUDIO);
				out.writeInt(AUDIO_CHUNK);
				out.write(pcm);
				out.flush();
				Thread.sleep(20);
			}
			out.writeByte(END);
			out.writeInt(0);
			out.flush();
		} catch (IOException e) {
			// the client left or stop() cut the link
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			clients.remove(c);
			close(c);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
