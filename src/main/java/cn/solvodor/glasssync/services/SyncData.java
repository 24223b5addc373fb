/*
 * Holds typed key/value pairs and moves them two ways: write/read for the Bluetooth stream and
 * writeToParcel/CREATOR for Binder calls. The two formats are independent, and only the stream one
 * is fixed by the tag bytes in the class comment. The getters never throw on a missing key or a
 * different type; they return the default instead.
 */
package cn.solvodor.glasssync.services;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value data exchanged with the glasses. A missing key gives the default (null for strings).
 * On the Bluetooth link each frame is writeUTF(module name) followed by {@link #write}: an int
 * count, then per entry writeUTF(key), a type byte ('I' int, 'J' long, 'Z' boolean, 'S' string,
 * 'N' null) and the value.
 */
public class SyncData implements Parcelable {
	/**
	 * Insertion ordered, so write emits entries in the order they were put and read rebuilds that
	 * order.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public int getInt(String key) {
		Object v = values.get(key);
		// Any Number is accepted: a long 4294967297 (2^32 + 1) stored under the key comes back
		// from getInt as 1.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public long getLong(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	public boolean getBoolean(String key, boolean def) {
		Object v = values.get(key);
		// A key that holds a non-Boolean value returns def, just like a missing key.
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : def;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(values.size());
		for (Map.Entry<String, Object> e : values.entrySet()) {
			out.writeUTF(e.getKey());
			Object v = e.getValue();
			if (v instanceof Integer) {
				out.writeByte('I');
				out.writeInt((Integer) v);
			} else if (v instanceof Long) {
				out.writeByte('J');
				out.writeLong((Long) v);
			} else if (v instanceof Boolean) {
				out.writeByte('Z');
				out.writeBoolean((Boolean) v);
			} else if (v != null) {
				out.writeByte('S');
				out.writeUTF(v.toString());
			} else {
				out.writeByte('N');
			}
		}
	}

	public static SyncData read(DataInputStream in) throws IOException {
		SyncData data = new SyncData();
		// A count of zero or less reads no entries and gives an empty SyncData.
		for (int n = in.readInt(); n > 0; n--) {
			String key = in.readUTF();
			switch (in.readByte()) {
			case 'I': data.values.put(key, in.readInt()); break;
			case 'J': data.values.put(key, in.readLong()); break;
			case 'Z': data.values.put(key, in.readBoolean()); break;
			case 'S': data.values.put(key, in.readUTF()); break;
			// 'N' and any unknown tag store null and read no value bytes.
			default: data.values.put(key, null);
			}
		}
		return data;
	}

	@Override
	public String toString() {
		return values.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel's map encoding, used only across Binder and unrelated to the stream format above.
		dest.writeMap(values);
	}

	public static final Parcelable.Creator<SyncData> CREATOR = new Parcelable.Creator<SyncData>() {
		public SyncData createFromParcel(Parcel source) {
			SyncData data = new SyncData();
			source.readMap(data.values, SyncData.class.getClassLoader());
			return data;
		}

		public SyncData[] newArray(int size) {
			return new SyncData[size];
		}
	};
}
