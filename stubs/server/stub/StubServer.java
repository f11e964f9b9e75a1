// Stand-in for the app's account, binding, portal, update, report and download servers,
// for local runs and tests. JDK only; the app's host names reach it through stubs/hosts.
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/** One HTTP server on 127.0.0.1:80 answering for every host the app talks to. */
public final class StubServer {
	/** The update server's answer (data/update.json at start; tests may replace it). */
	public static volatile String updateJson;
	/** Decoded forms posted to the report server, in arrival order. */
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

	private static final String[] LEVELS = { "NEJ_1", "NEJ_2", "NEJ_3", "nej4_1" };
	/** Unit lesson ranges per level, as in the app's AppConfig.sectionStarts / sectionEnds. */
	private static final int[][] STARTS = { { 1, 4, 7, 10, 13, 17 }, { 1, 4, 7, 10, 13, 17 },
			{ 1, 4, 7, 10, 13, 17 }, { 1, 4, 7, 10, 13, 16 } };
	private static final int[][] ENDS = { { 3, 6, 9, 12, 16, 20 }, { 3, 6, 9, 12, 16, 20 },
			{ 3, 6, 9, 12, 16, 20 }, { 3, 6, 9, 12, 15, 18 } };
	private static final Pattern PACK = Pattern.compile("/resource/xbry\\d+/android/(NEJ_1|NEJ_2|NEJ_3|nej4_1)_(\\d+)_(\\d+)\\.hj");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final String PASS = "http://pass.langsite.example/signup/mobile/";

	private static HttpServer server;
	/** name -> { plain password, uid } */
	private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	/** "plat:openid" -> account name */
	private static final Map<String, String> bindings = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> packs = new ConcurrentHashMap<>();
	private static String lessonTemplate;
	private static List<String> titles;

	private StubServer() {
	}

	/** Loads the data and starts listening; later calls do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
			readPairs(dir.resolve("accounts.properties")).forEach((k, v) -> accounts.put(k, v.split(",")));
			bindings.putAll(readPairs(dir.resolve("bindings.properties")));
			updateJson = Files.readString(dir.resolve("update.json"), UTF_8).trim();
			lessonTemplate = Files.readString(dir.resolve("lesson.dat"), UTF_8);
			titles = Files.readAllLines(dir.resolve("titles.txt"), UTF_8);
			// The address is fixed to loopback port 80 with a backlog of 50; on systems that
			// reserve ports below 1024 for privileged users the bind fails and start() throws
			// UncheckedIOException.
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", StubServer::handle);
			// started from a daemon thread so the dispatcher thread it creates is a daemon too
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops listening, so the app meets an unreachable server; start() brings it back. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String key = host + path;
			boolean post = "POST".equals(ex.getRequestMethod());
			Map<String, String> form = post ? parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8))
					: Map.of();
			Matcher pack = PACK.matcher(path);
			if (post && key.equals("pass.langsite.example/signup/api/login.aspx")) {
				String name = form.get("loginname");
				text(ex, checks(name, form.get("password"))
						? "{\"Success\":1,\"Result\":{\"uid\":\"" + accounts.get(name)[1] + "\"}}" : "{\"Success\":0}");
			} else if (post && key.equals("yz.app.langsite.example/outapp/handle/mobile.ashx")) {
				String id = form.get("plat") + ":" + form.get("uid");
				if ("bind".equals(form.get("action"))) {
					if (!checks(form.get("loginname"), form.get("password"))) {
						text(ex, "{\"ret\":2,\"msg\":\"wrong password\"}");
						return;
					}
					bindings.put(id, form.get("loginname"));
				}
				String name = bindings.get(id);
				text(ex, name == null ? "{\"ret\":1,\"msg\":\"not bound\"}"
						: "{\"ret\":0,\"data\":{\"uid\":" + accounts.get(name)[1] + ",\"uname\":\"" + name + "\"}}");
			} else if (post && key.equals("m.portal.example/api/UserHandler.ashx")
					&& "action=user.id".equals(ex.getRequestURI().getQuery())) {
				String[] account = accounts.get(String.valueOf(form.get("uid")));
				text(ex, account != null && account[0].equals(form.get("pwd")) ? account[1] : "");
			} else if (post && key.equals("report.example/app/api/client_Utility.ashx")) {
				reports.add(form);
				text(ex, "1");
			} else if (!post && key.equals("update.example/app/api/mobile_Update.ashx")) {
				send(ex, 200, "application/json; charset=utf-8", updateJson.getBytes(UTF_8));
			} else if (!post && key.startsWith("update.example/app/download/") && path.length() > 14) {
				file(ex, filler(path, 6000));
			} else if (!post && host.equals("cdn.example") && pack.matches() && isUnit(pack)) {
				file(ex, packs.computeIfAbsent(path, p -> buildPack(pack.group(1),
						Integer.parseInt(pack.group(2)), Integer.parseInt(pack.group(3)))));
			} else if (key.equals("pass.langsite.example/signup/mobile/register.aspx")) {
				register(ex, form.get("username"), form.get("password"));
			} else if (!post && key.equals("pass.langsite.example/signup/mobile/Success.aspx")) {
				html(ex, "<p>注册成功</p><p><a href=\"" + PASS + "Success.aspx?back\">返回登录</a></p>");
			} else if (!post && key.equals("pass.langsite.example/uc/getpwd")) {
				html(ex, "<p>找回密码：请联系客服重置您的密码。</p>");
			} else
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	/** GET shows the form; POST creates the account and redirects to the success page. */
	private static void register(HttpExchange ex, String name, String password) throws IOException {
		synchronized (accounts) {
			if (name != null && !name.isEmpty() && !accounts.containsKey(name) && password != null) {
				int uid = accounts.values().stream().mapToInt(a -> Integer.parseInt(a[1])).max().orElse(1000) + 1;
				accounts.put(name, new String[] { password, String.valueOf(uid) });
				ex.getResponseHeaders().set("Location", PASS + "Success.aspx?username=" + URLEncoder.encode(name, UTF_8));
				send(ex, 302, "text/html", new byte[0]);
				return;
			}
		}
		html(ex, "<form method=\"post\">用户名 <input name=\"username\"><br>密码 <input name=\"password\""
				+ " type=\"password\"><br><input type=\"submit\" value=\"注册\"></form>");
	}

	/** Whether the account exists and md5 is the lowercase hex MD5 of its password. */
	private static boolean checks(String name, String md5) {
		String[] account = name == null ? null : accounts.get(name);
		return account != null && md5(account[0]).equals(md5);
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isUnit(Matcher m) {
		int level = Arrays.asList(LEVELS).indexOf(m.group(1));
		for (int i = 0; level >= 0 && i < STARTS[level].length; i++)
			if (m.group(2).equals(String.valueOf(STARTS[level][i])) && m.group(3).equals(String.valueOf(ENDS[level][i])))
				return true;
		return false;
	}

	/** The unit pack: list.bat, then per lesson k its k.dat and three audio files, under LEVEL_a_b/. */
	private static byte[] buildPack(String level, int a, int b) {
		String dir = level + "_" + a + "_" + b + "/";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			StringBuilder list = new StringBuilder();
			for (int n = a; n <= b; n++) {
				int k = n - a + 1;
				String title = titles.get((n - 1) % titles.size());
				list.append("第").append(n).append("课 ").append(title).append('\n');
				entry(zip, dir + k + ".dat", lessonTemplate.replace("{n}", String.valueOf(n)).replace("{title}", title)
						.getBytes(UTF_8));
				for (String part : new String[] { "word", "preamble", "text" })
					entry(zip, dir + k + "_" + part + ".mp3", filler(dir + k + part, 400));
			}
			entry(zip, dir + "list.bat", list.toString().getBytes(UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** Deterministic bytes seeded by the name. */
	private static byte[] filler(String name, int size) {
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		return data;
	}

	/** A file answer with HEAD and single "bytes=a-b" / "bytes=a-" ranges (206). */
	private static void file(HttpExchange ex, byte[] data) throws IOException {
		Headers headers = ex.getResponseHeaders();
		headers.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only a single range with an explicit start matches here, so suffix ranges such as
		// "bytes=-500" and comma-separated lists fall through to a plain 200 with the whole body,
		// which HTTP allows because a server may ignore Range.
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		if (!m.matches()) {
			send(ex, 200, "application/octet-stream", data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		if (from > to) {
			headers.set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		headers.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", body.getBytes(UTF_8));
	}

	private static void html(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8",
				("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return form;
	}

	/** Lines "key=value" (the first '=' splits), skipping blanks and '#' comments. */
	private static Map<String, String> readPairs(Path file) throws IOException {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String line : Files.readAllLines(file, UTF_8)) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0)
				pairs.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return pairs;
	}
}
