package com.mc.lg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the account server. Each call posts its fields as a form to one path under the base
 * URL and returns the server's plain-text reply ("OK", "NG...", a question, an integer);
 * "exception" when the server can't be reached or answers with an error status.
 */
public class CaNetworkUtils {

	/** Base URL of the account server; the system property "account.server" sets it too. */
	private static String baseUrl = System.getProperty("account.server", "http://127.0.0.1:8090");

	private static CaNetworkUtils instance;

	public static synchronized CaNetworkUtils getInstance() {
		if (instance == null) {
			instance = new CaNetworkUtils();
		}
		return instance;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	/** "Net" when a network is connected, "NoNet" when none is, "UnKnown" when it can't be told. */
	public static String getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "UnKnown";
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? "Net" : "NoNet";
	}

	/** Checks a user name: "OK" when the server accepts it. */
	public static String checkUserName(String userName) {
		return post("user", "user", userName);
	}

	/** Checks a glasses SN code: a number, negative for a code the server doesn't know. */
	public static String sendSnCode(String snCode) {
		return post("sn", "sn", snCode);
	}

	/** "OK" when the account was registered with that SN code. */
	public static String checkUserSn(String userName, String snCode) {
		return post("usersn", "user", userName, "sn", snCode);
	}

	/** Sets a new password for the account registered with that SN code: "OK" or "NG". */
	public static String resetPasswordBySn(String userName, String password, String snCode) {
		return post("resetsn", "user", userName, "password", password, "sn", snCode);
	}

	/** Login: "OK" when user name, password and SN code match one account. */
	public static String login(String userName, String password, String snCode) {
		return post("login", "user", userName, "password", password, "sn", snCode);
	}

	/**
	 * By the fields given: with only the user name, the account's security question; with the
	 * answer too, "OK" when it is right; with answer and password, sets that password.
	 */
	public static String findbackByQuestion(String userName, String password, String answer) {
		if (isEmpty(answer) && isEmpty(password)) {
			return post("question", "user", userName);
		}
		if (isEmpty(password)) {
			return post("answer", "user", userName, "answer", answer);
		}
		return post("resetanswer", "user", userName, "password", password, "answer", answer);
	}

	/** Registers an account: "OK", or "NG,..." when refused. */
	public static String register(String userName, String password, String phone,
			String question, String answer, String snCode) {
		return post("register", "user", userName, "password", password, "phone", phone,
				"question", question, "answer", answer, "sn", snCode);
	}

	/** The URL that uploads go to on behalf of the logged-in account. */
	public String buildQueryString(String userName, String password, String snCode) {
		return baseUrl + "/upload?" + form("user", userName, "password", password, "sn", snCode);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0) sb.append('&');
				sb.append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String post(String path, String... pairs) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + "/" + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form(pairs).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "exception";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8").trim();
		} catch (Exception e) {
			return "exception";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
