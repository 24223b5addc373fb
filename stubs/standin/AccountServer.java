/*
 * Stand-in for the account (sign-in) server that CaNetworkUtils talks to: a small HTTP server on a
 * loopback port. It keeps the accounts it registers and knows the serial numbers of the glasses
 * given to its constructor; a glasses' SN code is the last six characters of its serial (the
 * glasses stand-in's 8A2018060001 has the code 060001, which its QR code shows as #SN=060001#).
 * Replies are the plain texts the app compares: "OK", "NG" or "NG,<reason>", a question, a number.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {

	static class Account {
		String user, password, phone, question, answer, sn;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<String> serials;
	private HttpServer server;

	public AccountServer(String... glassesSerials) {
		serials = Arrays.asList(glassesSerials);
	}

	/** Starts on a free loopback port; returns the base URL to hand to CaNetworkUtils.setBaseUrl. */
	public String start() throws IOException {
		return start(0);
	}

	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String reply;
				synchronized (AccountServer.this) {
					reply = answer(ex.getRequestURI().getPath().substring(1), UpdateServer.form(ex));
				}
				byte[] body = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	private boolean knownCode(String code) {
		for (String serial : serials) {
			if (code.length() == 6 && serial.endsWith(code)) return true;
		}
		return false;
	}

	private String answer(String path, Map<String, String> f) {
		String user = f.get("user"), code = f.get("sn");
		Account a = user == null ? null : accounts.get(user);
		if (path.equals("user")) {
			return user.matches("[a-zA-Z0-9]{4,18}") ? "OK" : "NG,a";
		} else if (path.equals("sn")) {
			if (!code.matches("[a-zA-Z0-9]{6}")) return "NG";
			if (!knownCode(code)) return "-1";
			int n = 0;
			for (Account each : accounts.values()) if (each.sn.equals(code)) n++;
			return String.valueOf(n);
		} else if (path.equals("usersn")) {
			return a != null && a.sn.equals(code) ? "OK" : "NG";
		} else if (path.equals("login")) {
			return a != null && a.password.equals(f.get("password")) && a.sn.equals(code) ? "OK" : "NG";
		} else if (path.equals("question")) {
			if (a == null) return "NG,e";
			return a.question.isEmpty() ? "NG,d" : a.question;
		} else if (path.equals("answer") || path.equals("resetanswer")) {
			if (a == null || a.question.isEmpty() || !a.answer.equals(f.get("answer"))) return "NG";
			if (path.equals("resetanswer")) a.password = f.get("password");
			return "OK";
		} else if (path.equals("resetsn")) {
			if (a == null || !a.sn.equals(code)) return "NG";
			a.password = f.get("password");
			return "OK";
		} else if (path.equals("register")) {
			if (!user.matches("[a-zA-Z0-9]{4,18}")) return "NG,a";
			if (a != null) return "NG,b";
			if (!knownCode(code)) return "NG,c";
			a = new Account();
			a.user = user;
			a.password = f.get("password");
			a.phone = f.get("phone");
			a.question = f.get("question");
			a.answer = f.get("answer");
			a.sn = code;
			accounts.put(user, a);
			return "OK";
		}
		return "NG";
	}
}
