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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SkServer {
	/** One line of the accounts file. */
	static class Account {
		String id, userName, password, fullName, type, status, parentId, betFormat, drawFormat, boxFormat, currencies, buyFormat, betMethod;

		Account(String[] f) {
			id = f[0]; userName = f[1]; password = f[2]; fullName = f[3]; type = f[4]; status = f[5]; parentId = f[6];
			betFormat = f[7]; drawFormat = f[8]; boxFormat = f[9]; currencies = f[10]; buyFormat = f[11]; betMethod = f[12];
		}
	}

	/** A bet line of an order; its amount counts in the total unless the line is voided. */
	public static class Line {
		public String text;
		public double amount;
		public boolean voided;
	}

	/** A recorded bet. Its status is "0" (open) or "1" (voided), as the app reads it. */
	public static class Order {
		public String id, accountId, currency, types, sms, betContent, status = "0";
		public LocalDate betDate, drawDate;
		public int page;
		public List<Line> lines = new ArrayList<Line>();
		public List<String> smsSentTo = new ArrayList<String>();
	}

	/** The draw types a bet's type box names by digit, as their letters. */
	static final String DRAW_TYPES = "MKTSWEHBP";

	private final HttpServer server;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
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

	public String reply(String name, Map<String, String> p) {
		if ("login".equals(name)) {
			return login(p.get("u"), p.get("p"));
		}
		if (user == null) {
			return "0;Please log in first";
		}
		switch (name) {
		case "bet":
			return bet(p.get("pid"), p.get("crc"), p.get("ct"));
		case "void":
			return voidOrder(p.get("oi"));
		case "voidNumber":
			return voidNumber(p.get("oi"), p.get("vrp"));
		case "sms":
			Order smsOrder = orders.get(p.get("oi"));
			if (smsOrder == null) {
				return "0;No such order";
			}
			smsOrder.smsSentTo.add(p.get("so"));
			return "1";
		case "lastTicketV2":
		case "searchBetDetailV2":
		case "searchBySmsV2":
		case "voidHistoryV2":
			return search(name, p);
		case "result":
			return results(p.get("dd"), p.get("dt"));
		case "winning":
			return winning(p.get("dd"), p.get("dt"), p.get("crc"), p.get("pid"));
		case "hlJackpotWinning":
			return jackpot(p.get("dd"), 'H', p.get("pid"));
		case "wnJackpotWinning":
			return jackpot(p.get("dd"), 'W', p.get("pid"));
		case "report":
			return report(p.get("sd"), p.get("ed"), p.get("crc"), p.get("pid"));
		case "betStatistics":
			return betStatistics(p.get("dd"), p.get("dt"), p.get("crc"), p.get("pid"));
		case "accountStatistics":
			return accountStatistics();
		case "means":
			return means();
		case "changePassword":
			if (!user.password.equals(p.get("opw"))) {
				return "0;The old password is wrong";
			}
			user.password = p.get("npw");
			return "1";
		case "updateProfile":
			if (!p.getOrDefault("bf", "").matches("[BSAC4-]+") || !p.getOrDefault("bxf", "").matches("\\*{1,2}") || !p.getOrDefault("bm", "").matches("[*/]")) {
				return "0;Invalid bet settings";
			}
			user.betFormat = p.get("bf");
			user.boxFormat = p.get("bxf");
			user.betMethod = p.get("bm");
			return "1";
		case "member":
			StringBuilder members = new StringBuilder("1");
			for (Account member : accounts.values()) {
				if (user.id.equals(member.parentId)) {
					members.append(';').append(String.join(",", member.id, member.userName, member.status));
				}
			}
			return members.toString();
		case "updateMember":
			Account member = accounts.get(p.get("pid"));
			if (member == null || !user.id.equals(member.parentId) || !p.getOrDefault("ns", "").matches("1|0|-1")) {
				return "0;Invalid member or status";
			}
			if (!p.getOrDefault("npw", "").isEmpty()) {
				member.password = p.get("npw");
			}
			member.status = p.get("ns");
			return "1";
		default:
			return "0;Unknown request " + name;
		}
	}

	private String login(String userName, String password) {
		for (Account account : accounts.values()) {
			if (account.userName.equals(userName) && account.password.equals(password)) {
				if ("0".equals(account.status)) {
					return "0;Account " + userName + " is suspended";
				}
				// A closed account is answered with its status, which the app refuses.
				user = "-1".equals(account.status) ? user : account;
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

	/** The account a request names by id, the caller's own when it names none. */
	private Account account(String id) {
		return id == null || id.isEmpty() ? user : accounts.get(id);
	}

	/** The next date on or after today that falls on the given day of the month. */
	private static LocalDate nextDayOfMonth(int day) {
		LocalDate date = LocalDate.now();
		for (int i = 0; i < 62; i++, date = date.plusDays(1)) {
			if (date.getDayOfMonth() == day) {
				return date;
			}
		}
		throw new IllegalArgumentException("day " + day);
	}

	/**
	 * A bet's lines: the draw date box (D or # and a day of the month; D alone is today), the draw
	 * type box (# or + and type digits, see DRAW_TYPES), the bet lines (an optional box prefix, a
	 * 3- to 6-digit number, then #-led amounts in the account's bet format) and, last, the SMS
	 * number ending in a carriage return.
	 */
	private String bet(String pid, String currency, String content) {
		Account account = account(pid);
		if (account == null || (account != user && !user.id.equals(account.parentId))) {
			return "0;Unknown account";
		}
		if (!account.currencies.contains(currency)) {
			return "0;Currency " + currency + " is not open to " + account.userName;
		}
		Order order = new Order();
		List<String> lines = new ArrayList<String>(List.of(content.split("\n")));
		if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith("\r")) {
			order.sms = lines.remove(lines.size() - 1).trim();
		}
		if (lines.size() < 3) {
			return "0;A bet needs a draw date, a draw type and at least one bet line";
		}
		String date = lines.get(0).trim();
		if (!date.matches("[D#]\\d{0,2}")) {
			return "0;Invalid draw date " + date;
		}
		order.drawDate = date.length() == 1 ? LocalDate.now() : nextDayOfMonth(Integer.parseInt(date.substring(1)));
		String types = lines.get(1).trim();
		if (!types.matches("[#+][1-9]+")) {
			return "0;Invalid draw type " + types;
		}
		StringBuilder letters = new StringBuilder();
		for (char digit : types.substring(1).toCharArray()) {
			letters.append(DRAW_TYPES.charAt(digit - '1'));
		}
		order.types = letters.toString();
		for (String text : lines.subList(2, lines.size())) {
			Line line = new Line();
			line.text = text.trim();
			line.amount = amount(account, line.text) * order.types.length();
			if (line.amount <= 0) {
				return "0;Invalid bet " + line.text;
			}
			order.lines.add(line);
		}
		order.id = String.valueOf(1000 + orders.size() + 1);
		order.accountId = account.id;
		order.currency = currency;
		order.betDate = LocalDate.now();
		order.betContent = String.join("\n", lines);
		for (Order other : orders.values()) {
			order.page = Math.max(order.page, other.accountId.equals(account.id) ? other.page : 0);
		}
		order.page++;
		orders.put(order.id, order);
		return String.join(";", "1", order.id, receipt(order), order.sms == null ? "" : order.sms, String.valueOf(order.page));
	}

	/**
	 * A bet line's stake: its amounts, each at its place in the account's bet format (a 3-digit
	 * number takes only the A and C places, a 5- or 6-digit one only B), times the number of
	 * orderings of the digits when the line is boxed (the box prefix of the account's box
	 * format; the other prefix is an i-box, which spreads the stake). 0 for a line it cannot read.
	 */
	static double amount(Account account, String text) {
		Matcher matcher = Pattern.compile("(\\*{0,2})(\\d{3,6})((#[0-9.]*)*)").matcher(text);
		if (!matcher.matches()) {
			return 0;
		}
		String number = matcher.group(2);
		List<String> places = new ArrayList<String>();
		for (String key : account.betFormat.split("-")) {
			if (number.length() == 4 || (number.length() == 3 ? key.equals("A") || key.equals("C") : key.equals("B"))) {
				places.add(key);
			}
		}
		String[] amounts = matcher.group(3).isEmpty() ? new String[0] : matcher.group(3).substring(1).split("#", -1);
		if (amounts.length > places.size()) {
			return 0;
		}
		double total = 0;
		for (String amount : amounts) {
			total += amount.isEmpty() ? 0 : Double.parseDouble(amount);
		}
		if (!matcher.group(1).isEmpty() && matcher.group(1).equals(account.boxFormat)) {
			long permutations = factorial(number.length());
			for (long count : number.chars().boxed().collect(Collectors.groupingBy(c -> c, Collectors.counting())).values()) {
				permutations /= factorial((int) count);
			}
			total *= permutations;
		}
		return total;
	}

	private static long factorial(int n) {
		return n <= 1 ? 1 : n * factorial(n - 1);
	}

	/**
	 * The receipt in the app's markup: each bet line starts with its void state, [0] open or [1]
	 * voided, and a voided order says so between highlight tags.
	 */
	String receipt(Order order) {
		StringBuilder receipt = new StringBuilder();
		if ("1".equals(order.status)) {
			receipt.append("<r>VOIDED</r>\n");
		}
		receipt.append("Page ").append(order.page).append("  Order ").append(order.id).append('\n');
		receipt.append(accounts.get(order.accountId).userName).append("  Bet ").append(order.betDate).append('\n');
		receipt.append("Draw ").append(order.drawDate).append(' ').append(order.types).append('\n');
		for (Line line : order.lines) {
			receipt.append(line.voided ? "[1]" : "[0]").append(line.text).append(" = ").append(String.format("%.2f", line.amount)).append('\n');
		}
		receipt.append("Total ").append(order.currency).append(' ').append(String.format("%.2f", stake(order)));
		if (order.sms != null) {
			receipt.append("\nSMS ").append(order.sms);
		}
		return receipt.toString();
	}

	/** The order, if the caller may act on it: the caller's own or a sub-member's. */
	private Order order(String orderId) {
		Order order = orders.get(orderId);
		return order != null && belongsTo(order, user) ? order : null;
	}

	private String voidOrder(String orderId) {
		Order order = order(orderId);
		if (order == null) {
			return "0;No such order";
		}
		if ("1".equals(order.status)) {
			return "0;Order " + orderId + " is already voided";
		}
		order.status = "1";
		for (Line line : order.lines) {
			line.voided = true;
		}
		return String.join(";", "1", order.id, receipt(order));
	}

	/** Voids the bet line that the app sends as it stands in the receipt. */
	private String voidNumber(String orderId, String receiptLine) {
		Order order = order(orderId);
		if (order == null || "1".equals(order.status)) {
			return "0;No such open order";
		}
		for (Line line : order.lines) {
			if (!line.voided && receiptLine != null && receiptLine.startsWith("[0]" + line.text + " = ")) {
				line.voided = true;
				return String.join(";", "1", order.id, receipt(order));
			}
		}
		return "0;No such number in order " + orderId;
	}

	/** Orders a history search shows on one server page. */
	static final int PAGE_SIZE = 3;

	/** Whether the order is the account's, or, for the caller, one of its sub-members'. */
	private boolean belongsTo(Order order, Account account) {
		return order.accountId.equals(account.id) || (account == user && user.id.equals(accounts.get(order.accountId).parentId));
	}

	/**
	 * The history searches: the orders of the account (pid), on the bet date (bd) or draw date
	 * (dd), in the currency (crc, empty for all); then those of the page number (pn, empty for
	 * all), those sent to or carrying the SMS number (sms), or the voided ones. The reply: 1;
	 * total;orders a page; then per order of the server page idx: id;account id;currency;status;
	 * bet lines;receipt.
	 */
	private String search(String name, Map<String, String> p) {
		Account account = account(p.get("pid"));
		if (account == null || (account != user && !user.id.equals(account.parentId))) {
			return "0;Unknown account";
		}
		String date = p.containsKey("dd") ? p.get("dd") : p.get("bd");
		String currency = p.getOrDefault("crc", "");
		String page = p.getOrDefault("pn", "").trim();
		List<Order> found = new ArrayList<Order>();
		for (Order order : orders.values()) {
			LocalDate orderDate = p.containsKey("dd") ? order.drawDate : order.betDate;
			boolean matches = belongsTo(order, account) && orderDate.toString().equals(date) && (currency.isEmpty() || currency.equals(order.currency));
			if ("searchBySmsV2".equals(name)) {
				matches &= p.get("sms").equals(order.sms) || order.smsSentTo.contains(p.get("sms"));
			} else if ("voidHistoryV2".equals(name)) {
				matches &= "1".equals(order.status);
			} else {
				matches &= page.isEmpty() || page.equals(String.valueOf(order.page));
			}
			if (matches) {
				found.add(order);
			}
		}
		int from = (Integer.parseInt(p.getOrDefault("idx", "1")) - 1) * PAGE_SIZE;
		if (found.isEmpty() || from < 0 || from >= found.size()) {
			return "0;No ticket found";
		}
		StringBuilder reply = new StringBuilder("1;" + found.size() + ";" + PAGE_SIZE);
		for (Order order : found.subList(from, Math.min(from + PAGE_SIZE, found.size()))) {
			reply.append(';').append(String.join(";", order.id, order.accountId, order.currency, order.status, order.betContent, receipt(order)));
		}
		return reply.toString();
	}

	private static final String[] PRIZES = { "1st", "2nd", "3rd" };

	/**
	 * A draw's numbers by the stand-in's rule: drawn from the date and the type alone, so that
	 * they are the same every time; 3 prizes, then 10 special and 10 consolation numbers.
	 */
	public static List<String> drawNumbers(LocalDate date, char type) {
		java.util.Random random = new java.util.Random((date.toString() + type).hashCode());
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < 23; i++) {
			numbers.add(String.format("%04d", random.nextInt(10000)));
		}
		return numbers;
	}

	/** The date of a request, or null when it is not a yyyy-MM-dd date. */
	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String results(String drawDate, String types) {
		LocalDate date = date(drawDate);
		if (date == null || types == null || !types.matches("[" + DRAW_TYPES + "]+")) {
			return "0;Invalid draw date or draw type";
		}
		StringBuilder text = new StringBuilder("Results " + date);
		for (char type : types.toCharArray()) {
			List<String> numbers = drawNumbers(date, type);
			text.append("\n\n").append(type);
			for (int i = 0; i < 3; i++) {
				text.append('\n').append(PRIZES[i]).append(' ').append(numbers.get(i));
			}
			text.append("\nSpecial ").append(String.join(" ", numbers.subList(3, 13)));
			text.append("\nConsolation ").append(String.join(" ", numbers.subList(13, 23)));
		}
		return "1;" + date + ";" + text;
	}

	/** The prize a bet number wins in a draw (a boxed number in any order), or null. */
	private static String prize(String betLine, List<String> numbers) {
		Matcher matcher = Pattern.compile("(\\*{0,2})(\\d{3,6}).*").matcher(betLine);
		if (!matcher.matches()) {
			return null;
		}
		String number = matcher.group(2);
		for (int i = 0; i < numbers.size(); i++) {
			boolean same = matcher.group(1).isEmpty() ? numbers.get(i).endsWith(number) : sorted(numbers.get(i)).equals(sorted(number));
			if (same) {
				return i < 3 ? PRIZES[i] : i < 13 ? "Special" : "Consolation";
			}
		}
		return null;
	}

	private static String sorted(String digits) {
		char[] chars = digits.toCharArray();
		java.util.Arrays.sort(chars);
		return new String(chars);
	}

	/** The open bet lines of the account's orders drawn that day that win, one line each. */
	private String winning(String drawDate, String types, String currency, String pid) {
		LocalDate date = date(drawDate);
		Account account = account(pid);
		if (date == null || account == null) {
			return "0;Invalid draw date or account";
		}
		StringBuilder text = new StringBuilder("Winning " + date);
		int wins = 0;
		for (Order order : orders.values()) {
			if (!belongsTo(order, account) || !order.drawDate.equals(date) || "1".equals(order.status)
					|| !(currency == null || currency.isEmpty() || currency.equals(order.currency))) {
				continue;
			}
			for (char type : order.types.toCharArray()) {
				if (types != null && !types.isEmpty() && types.indexOf(type) < 0) {
					continue;
				}
				for (Line line : order.lines) {
					String prize = line.voided ? null : prize(line.text, drawNumbers(date, type));
					if (prize != null) {
						wins++;
						text.append("\nOrder ").append(order.id).append(' ').append(type).append(' ').append(line.text).append(' ').append(prize);
					}
				}
			}
		}
		return "1;" + wins + ";" + (wins == 0 ? text + "\nNo winning bets" : text.toString());
	}

	/** A draw type's jackpot: the open bet lines of that type whose number is the first prize. */
	private String jackpot(String drawDate, char type, String pid) {
		LocalDate date = date(drawDate);
		Account account = account(pid);
		if (date == null || account == null) {
			return "0;Invalid draw date or account";
		}
		String first = drawNumbers(date, type).get(0);
		StringBuilder text = new StringBuilder(type + " jackpot " + date + " first prize " + first);
		int wins = 0;
		for (Order order : orders.values()) {
			if (belongsTo(order, account) && order.drawDate.equals(date) && order.types.indexOf(type) >= 0 && !"1".equals(order.status)) {
				for (Line line : order.lines) {
					if (!line.voided && "1st".equals(prize(line.text, List.of(first)))) {
						wins++;
						text.append("\nOrder ").append(order.id).append(' ').append(line.text);
					}
				}
			}
		}
		return "1;" + wins + ";" + (wins == 0 ? text + "\nNo jackpot winning" : text.toString());
	}

	/** Per account: the orders bet in the date range and currency, their stakes and the voided. */
	private String report(String startDate, String endDate, String currency, String pid) {
		LocalDate start = date(startDate), end = date(endDate);
		Account account = account(pid);
		if (start == null || end == null || end.isBefore(start) || account == null) {
			return "0;Invalid date range or account";
		}
		StringBuilder text = new StringBuilder("Report " + start + " - " + end + (currency == null || currency.isEmpty() ? "" : " " + currency));
		for (Account member : accounts.values()) {
			int count = 0, voided = 0;
			Map<String, Double> totals = new java.util.TreeMap<String, Double>();
			for (Order order : orders.values()) {
				if (order.accountId.equals(member.id) && belongsTo(order, account) && !order.betDate.isBefore(start) && !order.betDate.isAfter(end)
						&& (currency == null || currency.isEmpty() || currency.equals(order.currency))) {
					count++;
					voided += "1".equals(order.status) ? 1 : 0;
					totals.merge(order.currency, stake(order), Double::sum);
				}
			}
			if (count > 0) {
				text.append('\n').append(member.userName).append(" orders ").append(count).append(" voided ").append(voided);
				totals.forEach((crc, total) -> text.append(' ').append(crc).append(' ').append(String.format("%.2f", total)));
			}
		}
		return "1;" + text;
	}

	private static double stake(Order order) {
		double total = 0;
		for (Line line : order.lines) {
			total += line.voided ? 0 : line.amount;
		}
		return total;
	}

	/** Per bet number: the stakes of the open bets on it for the draw date, types and currency. */
	private String betStatistics(String drawDate, String types, String currency, String pid) {
		LocalDate date = date(drawDate);
		Account account = account(pid);
		if (date == null || account == null) {
			return "0;Invalid draw date or account";
		}
		Map<String, Double> stakes = new java.util.TreeMap<String, Double>();
		for (Order order : orders.values()) {
			if (belongsTo(order, account) && order.drawDate.equals(date) && !"1".equals(order.status)
					&& (currency == null || currency.isEmpty() || currency.equals(order.currency))
					&& (types == null || types.isEmpty() || order.types.chars().anyMatch(type -> types.indexOf(type) >= 0))) {
				for (Line line : order.lines) {
					if (!line.voided) {
						stakes.merge(line.text.replaceAll("^\\*+|#.*$", ""), line.amount, Double::sum);
					}
				}
			}
		}
		StringBuilder text = new StringBuilder("Bet statistics " + date);
		stakes.forEach((number, stake) -> text.append('\n').append(number).append(' ').append(String.format("%.2f", stake)));
		return "1;" + stakes.size() + ";" + text;
	}

	/** Per account of the caller: all its orders, the open ones and their stakes. */
	private String accountStatistics() {
		StringBuilder text = new StringBuilder("Account statistics");
		for (Account member : accounts.values()) {
			if (member == user || user.id.equals(member.parentId)) {
				int count = 0, open = 0;
				double total = 0;
				for (Order order : orders.values()) {
					if (order.accountId.equals(member.id)) {
						count++;
						open += "1".equals(order.status) ? 0 : 1;
						total += stake(order);
					}
				}
				text.append('\n').append(member.userName).append(" orders ").append(count).append(" open ").append(open).append(" stakes ").append(String.format("%.2f", total));
			}
		}
		return "1;;" + text;
	}

	/** What the caller's bet codes mean: its formats and the draw type digits. */
	private String means() {
		StringBuilder text = new StringBuilder("Bet format " + user.betFormat + ", box " + user.boxFormat + ", i-box " + ("*".equals(user.boxFormat) ? "**" : "*"));
		text.append("\nDraw date: D or # and the day of the month");
		for (int i = 0; i < DRAW_TYPES.length(); i++) {
			text.append("\nDraw type ").append(i + 1).append(": ").append(DRAW_TYPES.charAt(i));
		}
		return "1;;" + text;
	}

	public static void main(String[] args) throws IOException {
		SkServer server = new SkServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/accounts.txt").start();
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
	}
}
