/*
 * Stand-in for the team's PHP server (/team1323/index.php), for running the app and its tests on
 * this machine. It is not the real server: it keeps its data in memory, seeded at start, and
 * answers each action the app sends from that data. Sign-in checks accounts and passwords; the
 * token field is not checked.
 *
 * Run: java stubs/TeamServer.java KEYSTORE.p12 PASSWORD
 * It serves HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the keystore's key.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TeamServer implements HttpHandler {

	static class Member {
		int uid, level, checkedin;
		String group, firstname, lastname, email, password, badgeid, avatar = "DEFAULT";
	}

	final List<String> groups = new ArrayList<>();
	final List<Member> members = new ArrayList<>();
	final Set<Integer> signedIn = new HashSet<>();
	/** Per group, its news items, oldest first: title, news, createdby, datecreated. */
	final Map<String, List<String[]>> news = new HashMap<>();
	final List<Map<String, Object>> events = new ArrayList<>();
	final Map<Integer, List<Map<String, Object>>> schedules = new HashMap<>();
	final Map<Integer, List<Map<String, Object>>> rankings = new HashMap<>();
	final Random random = new Random();

	TeamServer() {
		String team = "Robo Raiders";
		groups.add(team);
		for (String other : new String[] {"Robot Rangers", "Robotic Eagles", "Steel Hawks", "Gear Grinders"})
			groups.add(other);
		addMember(team, "Alex", "Admin", "A100", 7, "admin@team.example", "secret1");
		addMember(team, "Bea", "Builder", "B200", 1, "bea@team.example", "secret2");
		addMember(team, "Cal", "Coder", "C300", 3, null, null);
		addMember(team, "Dee", "Driver", "D400", 1, null, null);
		news.put(team, new ArrayList<>(List.of(
				new String[] {"Kickoff", "The new game is out.", "Alex Admin", "2026-01-10"},
				new String[] {"Build season", "The shop is open every evening.", "Alex Admin", "2026-01-12"},
				new String[] {"Regional", "We leave for the regional on Thursday.", "Alex Admin", "2026-03-02"})));
		addEvent(1, "Valley Regional", "Valley Arena", "2026-03-05", "2026-03-07", 1, 3,
				new int[][] {{1, 1323, 254, 1678, 971, 2910, 118, 40, 32}, {2, 971, 1323, 118, 254, 2910, 1678, 28, 35},
						{3, 254, 2910, 1678, 1323, 971, 118, -1, -1}});
		addEvent(2, "Coast Championship", "Coast Center", "2026-04-16", "2026-04-18", 3, 4,
				new int[][] {{1, 604, 1323, 846, 100, 199, 8, 30, 30}, {2, 8, 100, 199, 604, 846, 1323, -1, -1}});
	}

	void addMember(String group, String firstname, String lastname, String badgeid, int level, String email, String password) {
		Member m = new Member();
		m.uid = members.size() + 1;
		m.group = group;
		m.firstname = firstname;
		m.lastname = lastname;
		m.badgeid = badgeid;
		m.level = level;
		m.email = email;
		m.password = password;
		members.add(m);
	}

	/** Each match: number, three blue teams, three red teams, blue score, red score (-1: not played). */
	void addEvent(int eid, String name, String location, String start, String end, int week, int title, int[][] matches) {
		Set<Integer> teams = new HashSet<>();
		List<Map<String, Object>> schedule = new ArrayList<>();
		Map<Integer, int[]> wins = new LinkedHashMap<>(); // team: won, lost, tied, played, points
		for (int[] m : matches) {
			boolean played = m[7] >= 0;
			schedule.add(object("starttime", (8 + m[0]) + ":00", "bteam1", m[1], "bteam2", m[2], "bteam3", m[3], "rteam1", m[4],
					"rteam2", m[5], "rteam3", m[6], "bteamscore", Math.max(m[7], 0), "rteamscore", Math.max(m[8], 0),
					"matchnumber", m[0], "eid", eid, "played", played ? 1 : 0));
			for (int i = 1; i <= 6; i++) {
				teams.add(m[i]);
				if (!played)
					continue;
				int own = i <= 3 ? m[7] : m[8], other = i <= 3 ? m[8] : m[7];
				int[] w = wins.computeIfAbsent(m[i], t -> new int[5]);
				w[own > other ? 0 : own < other ? 1 : 2]++;
				w[3]++;
				w[4] += own;
			}
		}
		List<Integer> order = new ArrayList<>(wins.keySet());
		order.sort((a, b) -> qs(wins.get(b)) != qs(wins.get(a)) ? qs(wins.get(b)) - qs(wins.get(a)) : wins.get(b)[4] - wins.get(a)[4]);
		List<Map<String, Object>> ranks = new ArrayList<>();
		for (int team : order) {
			int[] w = wins.get(team);
			ranks.add(object("record", w[0] + "-" + w[1] + "-" + w[2], "team", team, "qs", qs(w), "hp", w[4], "bp", 0,
					"tp", w[4], "cp", 0, "dq", 0, "played", w[3], "rank", ranks.size() + 1));
		}
		events.add(object("eventname", name, "eventlocation", location, "startdate", start, "enddate", end, "week", week,
				"teams", teams.size(), "title", title, "eid", eid));
		schedules.put(eid, schedule);
		rankings.put(eid, ranks);
	}

	static int qs(int[] w) {
		return 2 * w[0] + w[2];
	}

	Member member(String key, String group) {
		for (Member m : members)
			if (m.group.equals(group) && (Integer.toString(m.uid).equals(key) || m.badgeid.equalsIgnoreCase(key)))
				return m;
		return null;
	}

	Map<String, Object> describe(Member m) {
		return object("firstname", m.firstname, "lastname", m.lastname, "uid", m.uid, "avatar", m.avatar,
				"badgeid", m.badgeid, "level", m.level, "checkedin", m.checkedin);
	}

	/** The signed-in account named by the request's uid field, or null. */
	Member account(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		for (Member m : members)
			if (signedIn.contains(m.uid) && Integer.toString(m.uid).equals(uid))
				return m;
		return null;
	}

	Object answer(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		Member me = account(p);
		switch (action) {
		case "login": {
			for (Member m : members)
				if (p.getOrDefault("username", "").equalsIgnoreCase(m.email) && p.getOrDefault("password", "").equals(m.password)) {
					signedIn.add(m.uid);
					return userdata(object("response", "1", "id", Integer.toString(m.uid), "tSeed", random.nextInt(100000),
							"firstname", m.firstname, "lastname", m.lastname));
				}
			return userdata(object("response", "0"));
		}
		case "resetPassword":
			for (Member m : members)
				if (p.getOrDefault("email", "").equalsIgnoreCase(m.email))
					return userdata(object("response", "Success"));
			return userdata(object("response", "Unknown"));
		case "checkinUser":
		case "checkoutUser":
			return userdata(object("response", mark(me, p.get("cuid"), action.equals("checkinUser") ? 1 : 0)));
		case "leftEarly":
			return results(object("response", mark(me, p.get("cuid"), 0)));
		case "signOutAll":
			if (me == null)
				return results(object("response", "-1"));
			for (Member m : members)
				if (m.group.equals(me.group))
					m.checkedin = 0;
			return results(object("response", "4"));
		case "getUser": {
			if (me == null)
				return results(object("response", "-1"));
			Member m = member(p.getOrDefault("userid", ""), me.group);
			if (m == null)
				return results(object("response", "3"));
			return results(object("response", "4", "users", object("userData", List.of(describe(m)))));
		}
		case "userCache": {
			if (me == null)
				return results(object("response", "-1"));
			int limit = number(p.get("limit"), 10), last = number(p.get("last"), 0);
			List<Object> list = new ArrayList<>();
			for (Member m : members)
				if (m.group.equals(me.group) && m.uid > last && list.size() < limit)
					list.add(describe(m));
			return results(object("response", "2", "users", object("userData", list)));
		}
		case "getNews": {
			if (me == null)
				return results(object("response", "0"));
			List<String[]> items = news.getOrDefault(me.group, List.of());
			int limit = number(p.get("limit"), 10), skip = number(p.get("last"), 0);
			List<Object> list = new ArrayList<>();
			for (int i = items.size() - 1 - skip; i >= 0 && list.size() < limit; i--) {
				String[] n = items.get(i);
				list.add(object("title", n[0], "news", n[1], "createdby", n[2], "datecreated", n[3]));
			}
			return results(object("response", "1", "news", object("newsData", list)));
		}
		case "createuser":
		case "updateUser": {
			if (me == null)
				return results(object("response", -1));
			if (me.level < 5)
				return results(object("response", 3));
			String first = p.getOrDefault("firstname", ""), last = p.getOrDefault("lastname", ""), badge = p.getOrDefault("badgeid", "");
			if (first.isEmpty() || last.isEmpty() || badge.isEmpty())
				return results(object("response", 2));
			Member m;
			if (action.equals("createuser")) {
				addMember(me.group, first, last, badge, 1, null, null);
				m = members.get(members.size() - 1);
			} else if ((m = member(p.getOrDefault("userid", ""), me.group)) == null)
				return results(object("response", 3));
			m.firstname = first;
			m.lastname = last;
			m.badgeid = badge;
			m.level = number(p.get("level"), 1);
			m.avatar = p.getOrDefault("avatar", "DEFAULT").replaceAll("\\s", "");
			return results(object("response", 1));
		}
		case "getEvents":
			return results(object("events", object("eventData", events)));
		case "getEventSchedule":
			return results(object("matches", object("matchData", schedules.getOrDefault(number(p.get("eid"), 0), List.of()))));
		case "getEventRank":
			return results(object("ranks", object("rankData", rankings.getOrDefault(number(p.get("eid"), 0), List.of()))));
		case "searchTeams": {
			String match = p.getOrDefault("match", "").toLowerCase();
			List<Object> found = new ArrayList<>();
			for (String g : groups)
				if (g.toLowerCase().contains(match) && found.size() < 3)
					found.add(object("teamname", g));
			return results(object("response", Integer.toString(found.size()), "teams", object("teamData", found)));
		}
		case "registerUser": {
			String email = p.getOrDefault("email", ""), group = p.getOrDefault("gname", "");
			for (Member m : members)
				if (email.equalsIgnoreCase(m.email))
					return userdata(object("response", 2));
			boolean joins = groups.contains(group);
			if (!joins)
				groups.add(group);
			addMember(group, p.get("firstname"), p.get("lastname"), "R" + (members.size() + 1), joins ? 1 : 7, email, p.get("password"));
			return userdata(object("response", joins ? 4 : 1));
		}
		default:
			return results(object("response", "0"));
		}
	}

	/** Checks a member in (1) or out (0): "4" done, "3" no such member, "-1" not signed in. */
	String mark(Member me, String cuid, int status) {
		if (me == null)
			return "-1";
		Member m = member(cuid == null ? "" : cuid, me.group);
		if (m == null)
			return "3";
		m.checkedin = status;
		return "4";
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static Map<String, Object> object(Object... keysAndValues) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	static Object userdata(Object o) {
		return object("userdata", List.of(o));
	}

	static Object results(Object o) {
		return object("results", List.of(o));
	}

	static void json(Object o, StringBuilder out) {
		if (o instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				out.append(sep);
				json(e.getKey(), out);
				out.append(':');
				json(e.getValue(), out);
				sep = ",";
			}
			out.append('}');
		} else if (o instanceof List) {
			out.append('[');
			String sep = "";
			for (Object item : (List<?>) o) {
				out.append(sep);
				json(item, out);
				sep = ",";
			}
			out.append(']');
		} else if (o instanceof Number) {
			out.append(o);
		} else {
			out.append('"');
			for (char c : String.valueOf(o).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		}
	}

	static void form(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	public void handle(HttpExchange exchange) {
		try {
			Map<String, String> p = new HashMap<>();
			form(exchange.getRequestURI().getRawQuery(), p);
			form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			StringBuilder reply = new StringBuilder();
			synchronized (this) {
				json(answer(p), reply);
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception {
		TeamServer handler = new TeamServer();
		char[] password = args[1].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// HTTPS is bound last: the build waits for port 443 before it runs the tests
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/team1323/index.php", handler);
			server.start();
		}
		System.out.println("TeamServer: http://127.0.0.1:80 and https://127.0.0.1:443, /team1323/index.php");
	}
}
