// Stands in for the platform's API server (api.media.example), its store (store.media.example)
// and its update server (update-server.example), for local runs and tests.
// Clients reach it as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package com.quasator.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
	static final String API = "api.media.example";
	static final String STORE = "store.media.example";
	static final String UPDATE = "update-server.example";
	static final String BACKUP_KEY = "BACKUP_KEY_PLACEHOLDER";
	static final byte[] DES_KEY = "Icc#Vid8".getBytes(StandardCharsets.US_ASCII);

	static class Video {
		String id, owner, uploader, category, date, title;
		long size;
		boolean servable;
	}

	private final File stubsDir;
	private final Map<String, String> userKeys = new HashMap<>();
	private final List<String[]> subUsers = new ArrayList<>();
	private final Map<String, Video> videos = new LinkedHashMap<>();

	private StandInServer(File stubsDir) throws IOException {
		this.stubsDir = stubsDir;
		for (String line : Files.readAllLines(new File(stubsDir, "standin-data.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				userKeys.put(f[1], f[2]);
			} else if (f[0].equals("sub")) {
				subUsers.add(new String[] { f[1], f[2], f[3] });
			} else if (f[0].equals("video")) {
				addVideo(f[1], f[2], f[3], f[4], f[5], Long.parseLong(f[6]), f[7].equals("yes"), f[8]);
			} else if (f[0].equals("bulk")) {
				int count = Integer.parseInt(f[2]);
				LocalDate first = LocalDate.parse(f[6]);
				for (int i = 1; i <= count; i++) {
					// spread the dates over one year from the first date
					String date = first.plusDays((long) (i - 1) * 365 / count).toString();
					addVideo(String.format("%s%04d", f[1], i), f[3], f[4], f[5], date, Long.parseLong(f[7]), true,
							String.format("%s %04d", f[8], i));
				}
			}
		}
	}

	private void addVideo(String id, String owner, String uploader, String category, String date, long size,
			boolean servable, String title) {
		Video v = new Video();
		v.id = id;
		v.owner = owner;
		v.uploader = uploader;
		v.category = category;
		v.date = date;
		v.size = size;
		v.servable = servable;
		v.title = title;
		videos.put(id, v);
	}

	public static HttpServer start(int port, File stubsDir) throws IOException {
		StandInServer stub = new StandInServer(stubsDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = start(port, new File("stubs"));
		System.out.println("StandInServer listening on http://127.0.0.1:" + server.getAddress().getPort()
				+ " (use it as HTTP proxy for " + API + ", " + STORE + ", " + UPDATE + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			host = host.toLowerCase(Locale.ROOT);
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			Map<String, String> p = params(query);
			if (host.equals(API) && (path.equals("/api/user/subuser") || path.equals("/api/videos/icc/count")
					|| path.equals("/api/videos/icc/search"))) {
				String key = userKeys.get(p.get("userid"));
				if (key == null || !signed(query, p, key)) {
					send(ex, 403, "text/plain; charset=UTF-8", "forbidden: bad signature or unknown user");
				} else if (path.endsWith("subuser")) {
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><subusers>");
					for (String[] s : subUsers) {
						if (s[0].equals(p.get("userid"))) {
							sb.append("<subuser><id>").append(xml(s[1])).append("</id><email>").append(xml(s[2]))
									.append("</email></subuser>");
						}
					}
					send(ex, 200, "text/xml; charset=UTF-8", sb.append("</subusers>").toString());
				} else if (path.endsWith("count")) {
					send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><total>"
							+ filter(p).size() + "</total></response>");
				} else {
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>1</result>");
					for (Video v : filter(p)) {
						sb.append("<video><id>").append(encryptId(v.id)).append("</id><title>").append(xml(v.title))
								.append("</title><filesize>").append(v.size).append("</filesize></video>");
					}
					send(ex, 200, "text/xml; charset=UTF-8", sb.append("</response>").toString());
				}
			} else if (host.equals(STORE) && path.equals("/servlet/videobackup")) {
				if (!signed(query, p, BACKUP_KEY)) {
					send(ex, 403, "text/plain; charset=UTF-8", "forbidden: bad signature");
					return;
				}
				Video v = videos.get(p.get("videoids"));
				if (v == null || !v.servable) {
					send(ex, 200, "application/json; charset=UTF-8", "{\"result\":0,\"videos\":[]}");
				} else {
					send(ex, 200, "application/json; charset=UTF-8", "{\"result\":1,\"videos\":[{\"url\":\""
							+ json("http://" + STORE + "/video/" + v.id + ".mp4") + "\",\"md5\":\"" + hex(md5(bytes(v)), false)
							+ "\",\"videoname\":\"" + json(v.title + ".mp4") + "\",\"size\":" + v.size + "}]}");
				}
			} else if (host.equals(STORE) && path.startsWith("/video/") && path.endsWith(".mp4")) {
				Video v = videos.get(path.substring(7, path.length() - 4));
				if (v == null || !v.servable) {
					send(ex, 404, "text/plain; charset=UTF-8", "no such video");
				} else {
					sendVideo(ex, v);
				}
			} else if (host.equals(UPDATE) && path.equals("/icc/update.json")) {
				String version = System.getProperty("stub.update.version", "1.0.0");
				String force = System.getProperty("stub.update.force", "0").trim();
				send(ex, 200, "application/json; charset=UTF-8", "{\"version\":\"" + json(version) + "\",\"forceUpdate\":"
						+ (force.matches("-?\\d+(\\.\\d+)?") ? force : "0") + ",\"description\":\"" + json("新版本 " + version + "：修复若干问题，提升下载稳定性。")
						+ "\",\"downloadUrl\":\"http://" + UPDATE + "/icc/updateFile.zip\"}");
			} else if (host.equals(UPDATE) && path.equals("/icc/updateFile.zip")) {
				send(ex, 200, "application/zip", updateZip());
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found: " + host + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", "stand-in error: " + e);
		} finally {
			ex.close();
		}
	}

	/** Checks hash = MD5("qs&time=T&salt=KEY"), qs being the raw query before the last "&time=". */
	private static boolean signed(String query, Map<String, String> p, String key) throws Exception {
		int at = query.lastIndexOf("&time=");
		String hash = p.get("hash");
		if (at < 0 || hash == null || p.get("time") == null) {
			return false;
		}
		String plain = query.substring(0, at) + "&time=" + p.get("time") + "&salt=" + key;
		return hex(md5(plain.getBytes(StandardCharsets.UTF_8)), true).equals(hash);
	}

	private List<Video> filter(Map<String, String> p) {
		String owner = p.get("userid");
		String uploader = p.get("uploaduserid");
		String title = p.getOrDefault("title", "").toLowerCase(Locale.ROOT);
		String cats = p.getOrDefault("categoryid", "");
		List<String> catList = cats.isEmpty() ? null : Arrays.asList(cats.split(","));
		String from = p.getOrDefault("start_date", "");
		String to = p.getOrDefault("end_date", "");
		List<Video> out = new ArrayList<>();
		for (Video v : videos.values()) {
			if (v.owner.equals(owner) && (uploader == null || uploader.equals(v.uploader))
					&& v.title.toLowerCase(Locale.ROOT).contains(title)
					&& (catList == null || catList.contains(v.category))
					&& (from.isEmpty() || v.date.compareTo(from) >= 0) && (to.isEmpty() || v.date.compareTo(to) <= 0)) {
				out.add(v);
			}
		}
		out.sort(Comparator.comparing((Video v) -> v.date).thenComparing(v -> v.id));
		return out;
	}

	private void sendVideo(HttpExchange ex, Video v) throws IOException {
		byte[] data = bytes(v);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.trim().startsWith("bytes=")) {
			send(ex, 200, "video/mp4", data);
			return;
		}
		String[] r = range.trim().substring(6).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = r.length > 1 && !r[1].isBlank() ? Math.min(Integer.parseInt(r[1].trim()), data.length - 1) : data.length - 1;
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain; charset=UTF-8", "range not satisfiable");
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, "video/mp4", Arrays.copyOfRange(data, from, to + 1));
	}

	/** The video's bytes, generated from its id; nothing is stored. */
	private static byte[] bytes(Video v) {
		byte[] data = new byte[(int) v.size];
		new Random(v.id.hashCode()).nextBytes(data);
		return data;
	}

	private byte[] updateZip() throws IOException {
		String version = System.getProperty("stub.update.version", "1.0.0");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("./start.sh"));
			zip.write(Files.readAllBytes(new File(stubsDir.getAbsoluteFile().getParentFile(), "start.sh").toPath()));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("config/autoupdate.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autoupdate>\n\t<version>" + xml(version)
					+ "</version>\n\t<download>http://" + UPDATE + "/icc/update.json</download>\n</autoupdate>\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(name, value);
			}
		}
		return p;
	}

	private static String encryptId(String id) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
		return hex(cipher.doFinal(id.getBytes(StandardCharsets.UTF_8)), true);
	}

	private static byte[] md5(byte[] data) throws IOException {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String hex(byte[] data, boolean upper) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format(upper ? "%02X" : "%02x", b));
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
