/*
 * Stand-in for the camera glasses (a device, not rebuilt): under Robolectric it is a Bluetooth
 * device named "MBC-G1" that discovery finds, that pairs, that accepts the app's RFCOMM link and
 * answers the app's modules (setting_module, power_storage, about_module, update_module,
 * live_module: command 0 starts a LiveStreamServer and replies type 3 with its path, or finishes it) from its
 * own state. Frames on the link are writeUTF(module name) + SyncData.write (see SyncData).
 * Robolectric's shadows are reached by reflection, as stubs/ compiles without the test classpath.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.solvodor.glasssync.services.SyncData;

public final class Glasses {
	private static final String TAG = "standin.Glasses";
	public static final String NAME = "MBC-G1";
	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String SERIAL = "8A2018060001";
	/** host:port of the glasses' HTTP side, sent as `ip` in the type 101 reply; set by the start. */
	public static String httpAddress = "localhost:8080";

	private static Glasses current;
	/** The socket the glasses left in the device for the phone's next connect. */
	private static volatile BluetoothSocket offered;

	// The glasses' own state, read and changed by the app's requests.
	public final Map<Integer, Boolean> switches = new HashMap<Integer, Boolean>();
	public String minutes = "2";
	public String resolution = "1920x1080";
	public long clockOffset;
	public String timeZone;
	public boolean recording;
	public String connectedSsid = "";
	public int battery = 76;
	public String total = "29.7GB";
	public String used = "3.2GB";
	public String cpu = "4 x 1.3GHz";
	public String ram = "1GB";
	public String version = "1.0.0";
	public String oem = "MBC";
	public String models = "MBC-G1";
	public String token = "";
	public String platform = "standin";
	public String deviceType = "glasses";
	private final long bootedAt = System.currentTimeMillis();

	private final Context context;
	private final BluetoothDevice device;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile boolean running = true;
	private volatile Link link;

	private static final class Link {
		final BluetoothSocket socket;
		final OutputStream feeder;
		final InputStream sink;
		final DataOutputStream out;

		Link(BluetoothSocket socket, OutputStream feeder, InputStream sink) {
			this.socket = socket;
			this.feeder = feeder;
			this.sink = sink;
			out = new DataOutputStream(new BufferedOutputStream(feeder));
		}
	}

	private Glasses(Context context) throws Exception {
		this.context = context.getApplicationContext();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		call(shadow(adapter), "setEnabled", true);
		device = adapter.getRemoteDevice(ADDRESS);
		call(shadow(device), "setName", NAME);
		call(shadow(device), "setCreatedBond", true);
	}

	/** Puts the glasses in range of the running app (replacing earlier ones) and returns them. */
	public static synchronized Glasses install(Context context) {
		if (current != null) {
			current.running = false;
			current.drop();
		}
		try {
			current = new Glasses(context);
			offer();
		} catch (Exception e) {
			throw new IllegalStateException("glasses stand-in needs Robolectric's Bluetooth shadows", e);
		}
		final Glasses glasses = current;
		new Thread(new Runnable() {
			public void run() {
				glasses.watch();
			}
		}, "standin-glasses").start();
		return current;
	}

	public static Glasses get() {
		return current;
	}

	/** Drops the link from the glasses' side, as when they go out of range. */
	public static void dropLink() {
		if (current != null) {
			current.drop();
		}
	}

	public boolean isLinked() {
		return link != null;
	}

	/** Watches the adapter as the glasses would see the phone: discovery, bonding, connecting. */
	private void watch() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean discovering = false;
		int bond = BluetoothDevice.BOND_NONE;
		while (running) {
			try {
				if (adapter.isDiscovering() && !discovering) {
					context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
							.putExtra(BluetoothDevice.EXTRA_NAME, NAME));
				}
				discovering = adapter.isDiscovering();
				int state = device.getBondState();
				if (state != bond) {
					if (state == BluetoothDevice.BOND_BONDED) {
						call(shadow(adapter), "setBondedDevices", Collections.singleton(device));
					}
					context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
							.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
							.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, bond));
					bond = state;
				}
				BluetoothSocket socket = (BluetoothSocket) socketField().get(null);
				Link l = link;
				if (socket != null && socket.isConnected() && (l == null || l.socket != socket)) {
					accept(socket);
				}
				Thread.sleep(50);
			} catch (Exception e) {
				Log.e(TAG, "watch: " + e);
				return;
			}
		}
	}

	private void accept(BluetoothSocket socket) throws Exception {
		Object shadow = shadow(socket);
		final Link l = new Link(socket, (OutputStream) call(shadow, "getInputStreamFeeder"),
				(InputStream) call(shadow, "getOutputStreamSink"));
		link = l;
		new Thread(new Runnable() {
			public void run() {
				DataInputStream in = new DataInputStream(new BufferedInputStream(l.sink));
				try {
					while (true) {
						String module = in.readUTF();
						answer(module, SyncData.read(in));
					}
				} catch (IOException e) {
					end(l);
				}
			}
		}, "standin-glasses-link").start();
		if (socket == offered) {
			offer();
			call(shadow, "unblockConnect");
		}
	}

	/**
	 * Robolectric's device hands every connect the one socket it holds: the glasses put a fresh one
	 * there, whose connect waits until they accept it, as a real RFCOMM connect does.
	 */
	private static void offer() throws Exception {
		offered = (BluetoothSocket) Class.forName("org.robolectric.shadow.api.Shadow")
				.getMethod("newInstanceOf", Class.class).invoke(null, BluetoothSocket.class);
		call(shadow(offered), "blockConnect");
		socketField().set(null, offered);
	}

	private void drop() {
		Link l = link;
		if (l != null) {
			end(l);
		}
	}

	/** Closes a link: the phone reads its end, and its next connect gets a fresh socket. */
	private synchronized void end(Link l) {
		if (link != l) {
			return;
		}
		link = null;
		try {
			if (socketField().get(null) == l.socket) {
				socketField().set(null, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "reset socket: " + e);
		}
		try {
			l.feeder.close();
			l.sink.close();
		} catch (IOException e) {
		}
	}

	/** The live stream, while the glasses stream. */
	private LiveStreamServer live;

	/** The glasses' Wi-Fi drops: the stream breaks off and the app is told; the live session stays until the app stops it. */
	public void dropWifi() {
		if (live != null) {
			live.stop();
		}
		send("live_module", reply(1));
	}

	/** The glasses finish their live stream by themselves. */
	public void finishLive() {
		if (live != null) {
			live.finish();
			live = null;
		}
		send("live_module", reply(2));
	}

	private void send(final String module, final SyncData data) {
		writer.execute(new Runnable() {
			public void run() {
				Link l = link;
				if (l == null) {
					return;
				}
				try {
					l.out.writeUTF(module);
					data.write(l.out);
					l.out.flush();
				} catch (IOException e) {
					end(l);
				}
			}
		});
	}

	private static SyncData reply(int type) {
		SyncData data = new SyncData();
		data.putInt("type", type);
		return data;
	}

	private void answer(String module, SyncData in) {
		int type = in.getInt("type");
		SyncData out = reply(type);
		switch (module + "/" + type) {
		case "setting_module/1":
		case "setting_module/2":
		case "setting_module/5":
		case "setting_module/15":
			switches.put(type, in.getBoolean("enable", false));
			out.putBoolean("enable", switches.get(type));
			break;
		case "setting_module/11":
			minutes = in.getString("minutes");
			out.putString("values", minutes);
			break;
		case "setting_module/16":
			resolution = in.getString("resolution");
			out.putString("values", resolution);
			break;
		case "setting_module/6":
			String[] time = in.getString("time", "").split(",");
			clockOffset = Long.parseLong(time[0]) - System.currentTimeMillis();
			timeZone = time.length > 1 ? time[1] : null;
			return;
		case "setting_module/7":
			int capture = in.getInt("capture");
			recording = capture == 2 ? !recording : capture == 1;
			out = reply(9);
			// fall through: type 9 reports the camera state
		case "setting_module/9":
			out.putString("glass_camera_state", recording ? "record" : "idle");
			break;
		case "setting_module/8":
			connectedSsid = in.getString("ssid", "");
			out = reply(101);
			out.putString("ip", httpAddress);
			out.putString("connected_ssid", connectedSsid);
			out.putInt("reason", 0);
			break;
		case "setting_module/14":
			out.putString("connected_ssid", connectedSsid);
			break;
		case "power_storage/1":
			out = reply(3);
			out.putString("msg", String.valueOf(battery));
			break;
		case "power_storage/2":
			out = reply(4);
			out.putString("total", total);
			out.putString("used", used);
			break;
		case "about_module/1":
			out.putString("cpu", cpu);
			break;
		case "about_module/2":
			out.putString("ram", ram);
			break;
		case "about_module/3":
			out.putString("version", version);
			break;
		case "about_module/4":
			out.putLong("boottime", System.currentTimeMillis() - bootedAt);
			break;
		case "update_module/1":
			out.putString("serial", SERIAL);
			out.putString("version", version);
			out.putString("oem", oem);
			out.putString("models", models);
			out.putString("token", token);
			out.putString("platform", platform);
			out.putString("deviceType", deviceType);
			break;
		case "update_module/2":
			update(in);
			return;
		case "live_module/1":
			if (live == null) {
				try {
					live = new LiveStreamServer().start(0);
				} catch (IOException e) {
					return;
				}
				out = reply(3);
				out.putString("path", live.url());
			} else {
				live.finish();
				live = null;
				out = reply(2);
			}
			break;
		default:
			Log.w(TAG, "no answer to " + module + " " + in);
			return;
		}
		send(module, out);
	}

	private void updateState(int state) {
		SyncData data = reply(3);
		data.putInt("state", state);
		send("update_module", data);
	}

	/** Joins the given Wi-Fi, fetches the package reporting progress, checks it, then updates. */
	private void update(final SyncData in) {
		new Thread(new Runnable() {
			public void run() {
				updateState(0);
				connectedSsid = in.getString("ssid", "");
				updateState(2);
				MessageDigest md5;
				try {
					md5 = MessageDigest.getInstance("MD5");
					HttpURLConnection c = (HttpURLConnection) new URL(in.getString("url")).openConnection();
					long size = c.getContentLengthLong() > 0 ? c.getContentLengthLong() : in.getInt("size");
					InputStream body = c.getInputStream();
					byte[] buf = new byte[8192];
					long got = 0;
					int shown = -1;
					for (int n; (n = body.read(buf)) > 0; ) {
						md5.update(buf, 0, n);
						got += n;
						int progress = size > 0 ? (int) (got * 100 / size) : 0;
						if (progress / 10 != shown / 10) {
							shown = progress;
							SyncData data = reply(4);
							data.putInt("progress", progress);
							send("update_module", data);
						}
					}
					body.close();
				} catch (Exception e) {
					Log.e(TAG, "update download: " + e);
					updateState(3);
					return;
				}
				String sum = String.format("%032x", new BigInteger(1, md5.digest()));
				String want = in.getString("md5");
				if (want != null && !want.equals("") && !want.equalsIgnoreCase(sum)) {
					updateState(4);
					return;
				}
				updateState(5);
				version = in.getString("vname", version);
				updateState(6);
			}
		}, "standin-glasses-update").start();
	}

	private static Field socketField() throws Exception {
		Field f = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice").getDeclaredField("bluetoothSocket");
		f.setAccessible(true);
		return f;
	}

	private static Object shadow(Object o) throws Exception {
		return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, o);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
