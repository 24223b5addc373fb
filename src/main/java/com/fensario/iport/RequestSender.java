/*
 * Maps each request object to name/value pairs in a fixed order and hands them to post. Post
 * form-encodes the pairs, sends them with 10-second timeouts and returns the whole reply as text.
 * Connection and HTTP errors reach the caller as IOException.
 */
package com.fensario.iport;

import com.fensario.iport.config.DownParamInfo;
import com.fensario.iport.config.MobileParamInfo;
import com.fensario.iport.config.UpgradeParamInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/*
 * 向升级服务器发送请求: form fields POSTed to <server>/check, /download and /upgrade; the reply
 * body is returned as is.
 */
final class RequestSender {
	/** Base URL of the update server, set by MobAgentPolicy.initConfig. */
	static String serverUrl;

	String checkVersion(MobileParamInfo p) throws IOException {
		return post("/check", "mid", p.mid, "platform", p.platform, "token", p.token,
				"version", p.version, "oem", p.oem, "models", p.models,
				"deviceType", p.deviceType, "mac", p.mac);
	}

	String reportDownload(DownParamInfo p) throws IOException {
		return post("/download", "mid", p.mid, "token", p.token, "deltaID", p.deltaID,
				"downStart", p.downStart, "downEnd", p.downEnd, "downloadStatus", p.downloadStatus);
	}

	String reportUpgrade(UpgradeParamInfo p) throws IOException {
		return post("/upgrade", "mid", p.mid, "token", p.token, "deltaID", p.deltaID,
				"updateStatus", p.updateStatus);
	}

	/**
	 * Fields alternate name and value, so their count must be even. initConfig must have set
	 * serverUrl first: a null base gives the URL "null/check", which has no protocol and throws.
	 */
	private String post(String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// A null value drops the whole pair, so with mid "a b" and a null platform the body
			// begins "mid=a+b" and has no platform field.
			if (fields[i + 1] != null) {
				body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For an error status this call throws IOException rather than returning the body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
