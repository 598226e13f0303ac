/*
 * STAND-IN for the betting house's server, which cannot be had here. It answers the app's
 * /sw/mobile/<name> POSTs in the fields the app reads ("1;..." on success, "0;<message>" on
 * failure), computed from the request, from the accounts in stubs/accounts.txt and from what it
 * was told earlier in the run (kept in memory). The caller is the account that logged in last.
 * Standalone: java stubs/SkServer.java <port>; the tests start it in-process on a loopback port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkServer {
	/** One line of the accounts file. */
	static class Account {
		String id, userName, password, fullName, type, status, parentId, betFormat, drawFormat, boxFormat, currencies, buyFormat, betMethod;

		Account(String[] f) {
			id = f[0]; userName = f[1]; password = f[2]; fullName = f[3]; type = f[4]; status = f[5]; parentId = f[6];
			betFormat = f[7]; drawFormat = f[8]; boxFormat = f[9]; currencies = f[10]; buyFormat = f[11]; betMethod = f[12];
		}
	}

	private final HttpServer server;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private Account user;

	public SkServer(int port, String accountsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				Account account = new Account(line.split(";", -1));
				accounts.put(account.id, account);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sw/mobile/", this::handle);
	}

	public SkServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String name = exchange.getRequestURI().getPath().substring("/sw/mobile/".length());
		String reply;
		synchronized (this) {
			reply = reply(name, params);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String reply(String name, Map<String, String> p) {
		if ("login".equals(name)) {
			return login(p.get("u"), p.get("p"));
		}
		if (user == null) {
			return "0;Please log in first";
		}
		switch (name) {
		default:
			return "0;Unknown request " + name;
		}
	}

	private String login(String userName, String password) {
		for (Account account : accounts.values()) {
			if (account.userName.equals(userName) && account.password.equals(password)) {
				user = account;
				List<String> subMembers = new ArrayList<String>();
				for (Account sub : accounts.values()) {
					if (account.id.equals(sub.parentId)) {
						subMembers.add(String.join(" - ", sub.id, sub.userName, sub.fullName, sub.betFormat, sub.drawFormat, sub.boxFormat, sub.currencies));
					}
				}
				return String.join(";", "1", account.status, "SK", account.id, account.type, account.fullName, String.join(",", subMembers),
						LocalDate.now().toString(), account.buyFormat, account.betMethod, account.betFormat, account.boxFormat,
						account.currencies.replace("@@", ","), "127.0.0.1:" + getPort(), "48", "T" + account.id + System.nanoTime(), "", "", account.drawFormat);
			}
		}
		return "0;Invalid user name or password";
	}

	public static void main(String[] args) throws IOException {
		SkServer server = new SkServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/accounts.txt").start();
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
	}
}
