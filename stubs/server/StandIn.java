/*
 * Stand-in for the app's back-end servers, written from the app's callers (com.jalsaRex.protocals.*,
 * Data/CommunityData, Data/FytUpdateBean, belvetra/general/Data/ImageList + ImageItem,
 * lib/GPS/GpsLocationCorrectorBaidu). It answers for
 * <city>.service.example, <city>.estate-service.example, <city>.house-data.example,
 * fyt.service.example:8081, api.map.baidu.com (coordinate convert) and the www.* help pages.
 * JDK 17 only; not compiled with the app.
 *
 * Start: java stubs/server/StandIn.java [dataDir [seedFile]]   (or stubs/server/start.sh)
 * Defaults: dataDir target/standin-data, seed stubs/standin-seed.txt. Ports: 127.0.0.1:80 and :8081
 * (environment STANDIN_PORTS=80,8081 overrides). State lives in memory and in <dataDir>/state.txt
 * (same line format as the seed), picture files in <dataDir>/pic, the update package in <dataDir>/pkg.
 * Routing: the last path segment (plus /pic/, /fyt/pkg/, /ag/coord/convert); the city is the first
 * label of the Host header. Query, urlencoded and multipart parameters are merged (UTF-8).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * All state lives in static fields and is read and changed only inside route, which handle runs
 * under LOCK, so handlers need no other locking. Every handler that changes state calls save
 * before replying, so state.txt keeps pace with memory.
 */
public class StandIn {
	static final Charset UTF8 = StandardCharsets.UTF_8;
	/**
	 * handle holds this around route, so only one request is handled at a time across both ports
	 * and all pool threads. Reading and parsing the request body happens outside it.
	 */
	static final Object LOCK = new Object();
	static final SecureRandom RND = new SecureRandom();
	/**
	 * Only hosts of the three per-city services yield a city, taken from the first label:
	 * "qd.house-data.example" gives "qd". Any other host leaves Req.city null.
	 */
	static final Pattern CITY_HOST = Pattern.compile("^([a-z0-9]+)\\.(service|estate-service|house-data)\\.example$");
	/**
	 * Set once in main before the servers start. picDir holds the JPEG files served under /pic/,
	 * and pkgDir the packages served under /fyt/pkg/.
	 */
	static Path dataDir, picDir, pkgDir;

	// ---------------------------------------------------------------- state
	static class City { String code, name, province; Map<String, String> districts = new LinkedHashMap<>(); }
	/**
	 * pwd is kept exactly as sent at registration; auth accepts either that text or its MD5 hex.
	 */
	static class User { String uid, pwd, realName, email, regPhone, phone, created; }
	/** A community ("ha"). city = the city code, or the city name (without 市) for a city not on the list. */
	static class Ha {
		/**
		 * The code here tests status for "pending", "approved" and "refused". insertHa sets
		 * pending, and myStatus and myList count approved as confirmed. settled "1" marks a paid
		 * community.
		 */
		String id, city, distCode, district, province, haclcode, name, address, street, lon, lat, imagePrice,
				price, lease, status, owner, settled, offerTime, checkTime, checkReason, remark;
	}
	/**
	 * status is tested for pending, confirmed and refused, and settled "1" marks a paid picture.
	 * ha is the owning community's id. photoTime and offerTime use the now() format, so their text
	 * order is time order.
	 */
	static class Pic { int id; String ha, uid, status, settled, photoTime, offerTime, checkTime, checkReason, lon, lat; }

	static final Map<String, String> config = new LinkedHashMap<>();
	static final Map<String, City> cities = new LinkedHashMap<>();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Ha> has = new LinkedHashMap<>();
	/**
	 * A TreeMap, so upload can take lastKey()+1 as the next id and listings walk pictures in id
	 * order.
	 */
	static final Map<Integer, Pic> pics = new TreeMap<>();
	static final List<String[]> charges = new ArrayList<>();     // uid, phone, amount, time
	static final List<String[]> feedbacks = new ArrayList<>();   // time, kind, uid, ha, haname, remark, client, version, contact, region
	/**
	 * All three values are strings, so the map saves through rec. getPin drops expired entries,
	 * and regist counts failures and rejects a pin after five.
	 */
	static final Map<String, String[]> pins = new LinkedHashMap<>(); // id -> code, expires (ms), failed attempts
	static String[] notice;  // id, content, link, active
	static String[] update;  // build, version, update time, file name, message

	// ---------------------------------------------------------------- start
	public static void main(String[] args) throws Exception {
		// Headless mode lets the picture and check-code drawing run on machines without a display.
		System.setProperty("java.awt.headless", "true");
		dataDir = Paths.get(args.length > 0 ? args[0] : "target/standin-data");
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/standin-seed.txt");
		picDir = dataDir.resolve("pic");
		pkgDir = dataDir.resolve("pkg");
		Files.createDirectories(picDir);
		Files.createDirectories(pkgDir);
		Path state = dataDir.resolve("state.txt");
		// Only the first start reads the seed. Afterwards state.txt wins, and edits to the seed
		// are ignored until state.txt is deleted.
		boolean fresh = !Files.exists(state);
		load(fresh ? seed : state);
		log("state loaded from " + (fresh ? seed : state) + ": " + cities.size() + " cities, " + has.size()
				+ " communities, " + users.size() + " users, " + pics.size() + " pictures");
		// Writing state.txt at once makes the next start read it, even if no request ever changes
		// anything.
		if (fresh)
			save();
		prepareFiles();
		String ports = System.getenv().getOrDefault("STANDIN_PORTS", "80,8081");
		for (String p : ports.split(",")) {
			// Each port gets its own server bound to loopback, with a backlog of 50 and its own
			// six-thread pool. All of them share one handler and one state.
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(p.trim())), 50);
			s.createContext("/", StandIn::handle);
			s.setExecutor(Executors.newFixedThreadPool(6));
			s.start();
		}
		log("listening on 127.0.0.1 ports " + ports + ", data " + dataDir.toAbsolutePath());
	}

	/**
	 * Records are applied in file order, so a district line must follow its city line, or
	 * cities.get gives null. A later record with the same key replaces an earlier one.
	 */
	static void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, UTF8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			// The -1 limit keeps trailing empty fields, so "user|u1|pw||||" still yields all its
			// columns.
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = unesc(f[i]);
			// Padding to 24 fields lets short lines read their missing trailing fields as ""
			// instead of failing. The longest record, ha, uses 22.
			f = java.util.Arrays.copyOf(f, Math.max(f.length, 24));
			for (int i = 0; i < f.length; i++)
				if (f[i] == null) f[i] = "";
			switch (f[0]) {
			case "config": config.put(f[1], f[2]); break;
			case "city": { City c = new City(); c.code = f[1]; c.name = f[2]; c.province = f[3]; cities.put(c.code, c); break; }
			case "district": cities.get(f[1]).districts.put(f[2], f[3]); break;
			case "user": {
				User u = new User(); u.uid = f[1]; u.pwd = f[2]; u.realName = f[3]; u.email = f[4]; u.regPhone = f[5]; u.phone = f[6]; u.created = f[7];
				users.put(u.uid, u); break;
			}
			case "ha": {
				Ha h = new Ha(); h.id = f[1]; h.city = f[2]; h.distCode = f[3]; h.district = f[4]; h.province = f[5]; h.haclcode = f[6];
				h.name = f[7]; h.address = f[8]; h.street = f[9]; h.lon = f[10]; h.lat = f[11]; h.imagePrice = f[12]; h.price = f[13];
				h.lease = f[14]; h.status = f[15]; h.owner = f[16]; h.settled = f[17]; h.offerTime = f[18]; h.checkTime = f[19];
				h.checkReason = f[20]; h.remark = f[21];
				City c = cities.get(h.city);
				// A community saved with no district or province name inherits them from its
				// listed city, looking the district up by distCode.
				if (c != null && h.district.isEmpty()) h.district = c.districts.getOrDefault(h.distCode, "");
				if (c != null && h.province.isEmpty()) h.province = c.province;
				has.put(h.id, h); break;
			}
			case "pic": {
				Pic p = new Pic(); p.id = Integer.parseInt(f[1]); p.ha = f[2]; p.uid = f[3]; p.status = f[4]; p.settled = f[5];
				p.photoTime = f[6]; p.offerTime = f[7]; p.checkTime = f[8]; p.checkReason = f[9]; p.lon = f[10]; p.lat = f[11];
				pics.put(p.id, p); break;
			}
			case "charge": charges.add(new String[] { f[1], f[2], f[3], f[4] }); break;
			// Keeps fields 1 to 10, the ten columns listed at feedbacks.
			case "feedback": feedbacks.add(java.util.Arrays.copyOfRange(f, 1, 11)); break;
			case "pin": pins.put(f[1], new String[] { f[2], f[3], f[4] }); break;
			case "notice": notice = new String[] { f[1], f[2], f[3], f[4] }; break;
			case "update": update = new String[] { f[1], f[2], f[3], f[4], f[5] }; break;
			default: log("seed: unknown record " + line);
			}
		}
	}

	/**
	 * Rebuilds the whole file from memory on every call, in the order load needs: each city before
	 * its districts. Writing a temporary file and then moving it over state.txt means a crash
	 * mid-write leaves the previous state. A failure is only logged, so the change stays in memory
	 * and the request still succeeds.
	 */
	static void save() {
		StringBuilder sb = new StringBuilder("# Stand-in for the app's back-end servers: saved state (format of stubs/standin-seed.txt)\n");
		config.forEach((k, v) -> rec(sb, "config", k, v));
		for (City c : cities.values()) {
			rec(sb, "city", c.code, c.name, c.province);
			c.districts.forEach((k, v) -> rec(sb, "district", c.code, k, v));
		}
		for (User u : users.values())
			rec(sb, "user", u.uid, u.pwd, u.realName, u.email, u.regPhone, u.phone, u.created);
		for (Ha h : has.values())
			rec(sb, "ha", h.id, h.city, h.distCode, h.district, h.province, h.haclcode, h.name, h.address, h.street, h.lon, h.lat,
					h.imagePrice, h.price, h.lease, h.status, h.owner, h.settled, h.offerTime, h.checkTime, h.checkReason, h.remark);
		for (Pic p : pics.values())
			rec(sb, "pic", "" + p.id, p.ha, p.uid, p.status, p.settled, p.photoTime, p.offerTime, p.checkTime, p.checkReason, p.lon, p.lat);
		for (String[] c : charges)
			rec(sb, "charge", c);
		for (String[] f : feedbacks)
			rec(sb, "feedback", f);
		pins.forEach((k, v) -> rec(sb, "pin", k, v[0], v[1], v[2]));
		if (notice != null)
			rec(sb, "notice", notice);
		if (update != null)
			rec(sb, "update", update);
		try {
			Path tmp = dataDir.resolve("state.txt.tmp");
			Files.write(tmp, sb.toString().getBytes(UTF8));
			Files.move(tmp, dataDir.resolve("state.txt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			log("cannot save state: " + e);
		}
	}

	/**
	 * Escapes "%" first, so the codes added for "|", newline and CR are not escaped a second time.
	 * A null field is written as empty.
	 */
	static void rec(StringBuilder sb, String kind, String... f) {
		sb.append(kind);
		for (String s : f)
			sb.append('|').append(s == null ? "" : s.replace("%", "%25").replace("|", "%7C").replace("\n", "%0A").replace("\r", "%0D"));
		sb.append('\n');
	}

	/**
	 * Reverses rec, with "%25" last so escaped text stays literal. rec turns the text "%7C" into
	 * "%257C", and this turns it back into "%7C", not "|".
	 */
	static String unesc(String s) {
		return s.replace("%7C", "|").replace("%0A", "\n").replace("%0D", "\r").replace("%25", "%");
	}

	/** Draws the seeded pictures that have no files yet and builds the update package. */
	static void prepareFiles() throws IOException {
		int made = 0;
		for (Pic p : pics.values()) {
			// A picture counts as drawn once its large file exists, so restarts keep both drawn
			// and uploaded files.
			if (Files.exists(picDir.resolve("p" + p.id + "_l.jpg")))
				continue;
			Ha h = has.get(p.ha);
			String name = h == null ? p.ha : h.name;
			// The hue comes from the community and picture id, so the same seeded picture gets the
			// same colour in every data directory.
			Color bg = Color.getHSBColor((Math.abs((p.ha + "/" + p.id).hashCode()) % 360) / 360f, 0.45f, 0.75f);
			// The picture is labelled with the community's name, or with its id when the community
			// is unknown, plus the photo time.
			BufferedImage img = picture(800, 600, bg, name, "No." + p.ha + "  p" + p.id, p.photoTime);
			writePicFiles(p.id, img);
			made++;
		}
		if (made > 0)
			log("drew " + made + " seeded pictures");
		// The package is built only when no file of that name exists, so a file already placed in
		// pkg/ is served as it is.
		if (update != null && !Files.exists(pkgDir.resolve(update[3]))) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bo)) {
				z.putNextEntry(new ZipEntry("META-INF/STANDIN.txt"));
				z.write(("Stand-in update package, build " + update[0] + ", version " + update[1] + "\n").getBytes(UTF8));
				z.closeEntry();
				z.putNextEntry(new ZipEntry("assets/filler.bin"));
				byte[] fill = new byte[48 * 1024];
				// Seeding with the build's hash gives the same filler bytes for the same build on
				// every run.
				new java.util.Random(update[0].hashCode()).nextBytes(fill);
				z.write(fill);
				z.closeEntry();
			}
			Files.write(pkgDir.resolve(update[3]), bo.toByteArray());
		}
	}

	// ---------------------------------------------------------------- HTTP front end
	static class Req {
		/**
		 * seg is the last path segment and chooses the handler for most requests. city is the
		 * first host label for per-city hosts, otherwise null.
		 */
		String method, host, path, seg, city, contentType;
		int port;
		Headers headers;
		/**
		 * p holds query, urlencoded and text multipart parameters. files holds multipart parts
		 * sent with a filename.
		 */
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();

		/**
		 * Absent and blank parameters both read as "", and values come back trimmed, so handlers
		 * test isEmpty() rather than null.
		 */
		String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
	}

	static class Res {
		int status; String type; byte[] body;
		Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	/**
	 * Errors from parsing or routing become a 500 reply carrying the exception text, so every
	 * request gets an answer.
	 */
	static void handle(HttpExchange ex) throws IOException {
		Req q = null;
		Res r;
		try {
			q = parse(ex);
			synchronized (LOCK) {
				r = route(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Res(500, "text/plain; charset=UTF-8", ("500 " + e).getBytes(UTF8));
		}
		// The log shows text replies cut to 160 characters, and only the size of binary ones.
		String summary = r.type.startsWith("text") ? new String(r.body, UTF8) : r.body.length + " bytes";
		if (summary.length() > 160)
			summary = summary.substring(0, 160) + "...";
		if (q != null)
			log(q.method + " " + q.host + ":" + q.port + q.path + " " + logParams(q) + " -> " + r.status + " " + summary.replace('\n', ' '));
		ex.getResponseHeaders().set("Content-Type", r.type);
		// A length of -1 tells HttpServer the reply has no body, which an empty reply needs.
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		ex.close();
	}

	static String logParams(Req q) {
		StringBuilder sb = new StringBuilder("{");
		// Passwords are logged as *** and file parts only by their size.
		q.p.forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(k.equals("pwd") ? "***" : v));
		q.files.forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(k).append("=<").append(v.length).append(" bytes>"));
		return sb.append('}').toString();
	}

	static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.method = ex.getRequestMethod();
		q.headers = ex.getRequestHeaders();
		q.port = ex.getLocalAddress().getPort();
		String host = q.headers.getFirst("Host");
		host = host == null ? "" : host.toLowerCase(Locale.ROOT);
		// The port is cut off at the last colon: "qd.service.example:8081" becomes
		// "qd.service.example". A host without a colon stays whole.
		int colon = host.lastIndexOf(':');
		q.host = colon > 0 ? host.substring(0, colon) : host;
		Matcher m = CITY_HOST.matcher(q.host);
		q.city = m.matches() ? m.group(1) : null;
		// The raw path keeps percent escapes, so segments are matched exactly as sent.
		q.path = ex.getRequestURI().getRawPath();
		if (q.path == null || q.path.isEmpty())
			q.path = "/";
		// "/x/dealhalist_sec.html" gives "dealhalist_sec.html", and a path ending in "/" gives "".
		q.seg = q.path.substring(q.path.lastIndexOf('/') + 1);
		// Query parameters are stored first and parseForm never overwrites, so for a repeated name
		// the query value wins over the body.
		parseForm(ex.getRequestURI().getRawQuery(), q.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = q.headers.getFirst("Content-Type");
		q.contentType = ct == null ? "" : ct;
		// ISO-8859-1 maps each body byte to one char, which pct turns back into the same byte
		// before decoding UTF-8.
		if (q.contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
			parseForm(new String(body, StandardCharsets.ISO_8859_1), q.p);
		else if (q.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/"))
			parseMultipart(body, q);
		return q;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			// A pair without "=" gives the name with an empty value.
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			// A name repeated within the same form keeps its first value.
			into.putIfAbsent(k, v);
		}
	}

	/** UTF-8 percent-decoding; a value that still holds %XX sequences after one pass is decoded once more. */
	static String decode(String s) {
		String v = pct(s, false);
		// Example: "%2541" decodes to "%41", which still looks escaped, so the strict second pass
		// gives "A". If the second pass meets a stray "%" or produces invalid UTF-8 (seen as
		// U+FFFD), the first result is kept.
		if (v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) {
			String w = pct(v, true);
			if (w != null && w.indexOf('\uFFFD') < 0)
				v = w;
		}
		return v;
	}

	/**
	 * '+' always becomes a space. With strict false, a '%' not followed by two hex digits stays
	 * literal; with strict true it makes the call return null.
	 */
	static String pct(String s, boolean strict) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+')
				b.write(' ');
			else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '%' && strict)
				return null;
			else if (c < 0x100)
				b.write(c); // the request line arrives as ISO-8859-1 characters: one char per raw byte
			else
				b.writeBytes(String.valueOf(c).getBytes(UTF8));
		}
		// Chars above 0xFF were re-encoded as UTF-8 above, so they survive this decode. Bytes that
		// are not valid UTF-8 become U+FFFD here, which decode checks for.
		return new String(b.toByteArray(), UTF8);
	}

	/**
	 * Gives -1 for a non-hex char, which pct tests before decoding.
	 */
	static int hex(char c) {
		return Character.digit(c, 16);
	}

	/**
	 * Walks the parts between boundary lines. Each part's headers end at a blank line, and its
	 * content ends at CRLF plus the next boundary. Parsing stops quietly at the closing marker or
	 * at anything malformed, keeping the parts already read.
	 */
	static void parseMultipart(byte[] body, Req q) {
		// Without a boundary in Content-Type, the body is ignored.
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(q.contentType);
		if (!m.find())
			return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// Right after "--boundary", "--" marks the closing boundary. Fewer than two remaining
			// bytes means the body is cut short.
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (hEnd < 0)
				break;
			String heads = new String(body, start, hEnd - start, UTF8);
			int next = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), hEnd + 4);
			if (next < 0)
				break;
			byte[] content = java.util.Arrays.copyOfRange(body, hEnd + 4, next);
			// Requiring ";" or whitespace before name= keeps the filename="..." attribute from
			// matching.
			Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(heads);
			// A part without a name is stored as part0, part1 and so on, numbered by how many file
			// parts are stored so far.
			String name = nm.find() ? nm.group(1) : "part" + q.files.size();
			// Any part whose headers mention filename= is treated as a file, even if empty. Other
			// parts become text parameters that do not replace earlier ones.
			if (heads.toLowerCase(Locale.ROOT).contains("filename="))
				q.files.put(name, content);
			else
				q.p.putIfAbsent(name, new String(content, UTF8));
			// Skips the CRLF, so pos lands on the next "--boundary".
			pos = next + 2;
		}
	}

	/**
	 * Plain byte-by-byte search starting at from. Returns -1 when b does not fit in what remains.
	 */
	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/**
	 * Picture and package downloads go by path prefix and coordinate conversion by exact path.
	 * Everything else goes by the last segment alone, whatever the host or the earlier path, so
	 * "/any/dir/citylist_sec.html" on any host reaches cityList.
	 */
	static Res route(Req q) throws Exception {
		if (q.path.startsWith("/pic/"))
			return fileReply(picDir, q.seg, "p\\d+_[sblo]\\.jpg", "image/jpeg");
		if (q.path.startsWith("/fyt/pkg/"))
			return fileReply(pkgDir, q.seg, "[A-Za-z0-9._-]+\\.apk", "application/vnd.android.package-archive");
		if (q.path.equals("/ag/coord/convert"))
			return coordConvert(q);
		switch (q.seg) {
		case "fytnotice.php": return notice();
		case "fytupdate.php": return updateInfo();
		case "getpin_sec.html": return getPin();
		case "regist_sec.html": return regist(q);
		case "muserlogin_sec.html": return login(q);
		case "bindaccount_sec.html": return bind(q);
		case "dealhalist_sec.html": return haList(q);
		case "insertha_sec.html": return insertHa(q);
		case "haimagestatus_sec.html": return haImageStatus(q);
		case "dealhaimages_sec.html": return haImages(q);
		case "mystatus_sec.html": return myStatus(q);
		case "cohistory_sec.html": return coHistory(q);
		case "mylist_sec.html": return myList(q);
		case "updateha_sec.html": return updateHa(q);
		case "clientfeedback_sec.html": return feedback(q, "client");
		case "hafeedback_sec.html": return feedback(q, "ha");
		case "uploadimage_sec.html": return upload(q);
		case "citylist_sec.html": return cityList();
		case "districtlist_sec.html": return districtList(q);
		default: break;
		}
		// Help pages answer only GET on www hosts, for ".html", ".htm" or an empty segment. Other
		// requests fall through to a logged 404.
		if (q.host.startsWith("www.") && q.method.equals("GET") && (q.seg.isEmpty() || q.seg.endsWith(".html") || q.seg.endsWith(".htm")))
			return page(q);
		StringBuilder hd = new StringBuilder();
		// Unknown requests are logged with all their headers.
		q.headers.forEach((k, v) -> hd.append(k).append(": ").append(String.join(",", v)).append("; "));
		log("UNKNOWN " + q.method + " " + q.host + ":" + q.port + q.path + " headers[" + hd + "]");
		return new Res(404, "text/plain; charset=UTF-8", ("404 not found: " + q.path).getBytes(UTF8));
	}

	// ---------------------------------------------------------------- replies
	static Res code(int code, String desc) {
		// Results are the text "<code>=<desc>" with HTTP 200, even for errors. code(3041, ...)
		// sends "3041=...". A code of 0 means success, and desc then carries the result, such as a
		// new id.
		return new Res(200, "text/plain; charset=UTF-8", (code + "=" + desc).getBytes(UTF8));
	}

	static Res xml(CharSequence s) {
		return new Res(200, "text/xml; charset=UTF-8", s.toString().getBytes(UTF8));
	}

	/** XML with one element a line, as servers commonly indent it (the status and payout replies). */
	static Res indentedXml(CharSequence s) {
		// Every "><" becomes a line break plus a tab, so "<a><b>1</b></a>" becomes three lines:
		// "<a>", "\t<b>1</b>" and "\t</a>".
		return xml(s.toString().replace("><", ">\n\t<"));
	}

	/**
	 * A name that does not match allowed, or that names no regular file, gives 404.
	 */
	static Res fileReply(Path dir, String name, String allowed, String type) throws IOException {
		Path f = dir.resolve(name);
		if (!name.matches(allowed) || !Files.isRegularFile(f))
			return new Res(404, "text/plain; charset=UTF-8", ("404 no file " + name).getBytes(UTF8));
		return new Res(200, type, Files.readAllBytes(f));
	}

	/** Coordinate convert: x/y plus the configured offset, each as Base64 of the decimal text, in the JSONP wrapper. */
	static Res coordConvert(Req q) {
		// An empty callback parameter falls back to a fixed default name.
		String cb = q.get("callback").isEmpty() ? "BMap.Convertor.cbk_7594" : q.get("callback");
		String body;
		try {
			// coordOffset is "dx,dy" added to x and y. The default "0,0" returns the coordinates
			// unchanged.
			String[] off = config.getOrDefault("coordOffset", "0,0").split(",");
			double dx = Double.parseDouble(off[0].trim()), dy = Double.parseDouble(off[1].trim());
			double x = Double.parseDouble(q.get("x")), y = Double.parseDouble(q.get("y"));
			// With a zero offset the sent text is echoed as it is: x "120.380000" comes back as
			// the Base64 of "120.380000". Otherwise the reply carries Double.toString of the sum.
			String xs = dx == 0 ? q.get("x") : Double.toString(x + dx), ys = dy == 0 ? q.get("y") : Double.toString(y + dy);
			Base64.Encoder e = Base64.getEncoder();
			body = cb + "({\"error\":0,\"x\":\"" + e.encodeToString(xs.getBytes(UTF8)) + "\",\"y\":\"" + e.encodeToString(ys.getBytes(UTF8)) + "\"})";
		} catch (Exception e) {
			// Any parse failure, including a missing x or y or a malformed offset, gives error 1
			// inside the same wrapper.
			body = cb + "({\"error\":1})";
		}
		return new Res(200, "text/javascript; charset=UTF-8", body.getBytes(UTF8));
	}

	/** The notice. */
	static Res notice() {
		// Only a notice whose fourth field is "true", in any case, is reported. leaf leaves out an
		// empty link or content.
		if (notice == null || !"true".equalsIgnoreCase(notice[3]))
			return xml("<resultlist><ishave>false</ishave></resultlist>");
		StringBuilder sb = new StringBuilder("<resultlist><ishave>true</ishave>");
		leaf(sb, "id", notice[0]);
		leaf(sb, "noticelink", notice[2]);
		leaf(sb, "content", notice[1]);
		return xml(sb.append("</resultlist>"));
	}

	/** The update check. */
	static Res updateInfo() {
		// Build 0 reports that no update exists.
		if (update == null)
			return xml("<update><build>0</build></update>");
		StringBuilder sb = new StringBuilder("<update>");
		leaf(sb, "build", update[0]);
		leaf(sb, "version", update[1]);
		leaf(sb, "updatetime", update[2]);
		// The link points at port 8081 under /fyt/pkg/, which route serves from pkgDir.
		leaf(sb, "updateurl", "http://fyt.service.example:8081/fyt/pkg/" + update[3]);
		leaf(sb, "message", update[4]);
		return xml(sb.append("</update>"));
	}

	/** Check code: "<pinid>\n" + a JPEG showing a random 4-digit code. */
	static Res getPin() throws IOException {
		long now = System.currentTimeMillis();
		// Expired pins are dropped only here, whenever a new pin is requested.
		pins.values().removeIf(v -> Long.parseLong(v[1]) < now);
		// Eight random bytes give a 16-character hex id.
		byte[] idb = new byte[8];
		RND.nextBytes(idb);
		StringBuilder id = new StringBuilder();
		for (byte b : idb)
			id.append(String.format("%02x", b & 0xff));
		// A number from 0 to 9999 padded to four digits: 42 becomes "0042".
		String codeText = String.format("%04d", RND.nextInt(10000));
		// pinTtlMinutes may be fractional: "1.5" gives 90000 ms.
		long ttl = (long) (Double.parseDouble(config.getOrDefault("pinTtlMinutes", "10")) * 60000);
		pins.put(id.toString(), new String[] { codeText, Long.toString(now + ttl), "0" });
		// Saved, so the pin still works after a restart.
		save();
		log("check code " + id + " = " + codeText);
		BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, 120, 44);
		for (int i = 0; i < 8; i++) {
			g.setColor(Color.getHSBColor(RND.nextFloat(), 0.4f, 0.8f));
			g.drawLine(RND.nextInt(120), RND.nextInt(44), RND.nextInt(120), RND.nextInt(44));
		}
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
			for (int i = 0; i < 4; i++) {
				g.setColor(Color.getHSBColor(RND.nextFloat(), 0.8f, 0.45f));
				// Digits sit 26 pixels apart starting at x 12, with the baseline jittered between
				// 29 and 34.
				g.drawString(codeText.substring(i, i + 1), 12 + i * 26, 32 + RND.nextInt(6) - 3);
			}
		} catch (Throwable t) {
			// Without fonts the image keeps only its lines, while the code is still logged.
			log("cannot draw the check code text: " + t);
		}
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The reply is the id in ASCII, then a newline, then the JPEG bytes, so the id ends at the
		// first newline.
		bo.write((id + "\n").getBytes(StandardCharsets.US_ASCII));
		ImageIO.write(img, "jpg", bo);
		return new Res(200, "application/octet-stream", bo.toByteArray());
	}

	/** Registration. */
	static Res regist(Req q) {
		// Checks run in a fixed order: field formats, then the pin, then the name. A badly formed
		// field is therefore reported without using up a pin attempt.
		String uid = q.get("uid"), pwd = q.get("pwd"), phone = q.get("phone"), email = q.get("email");
		if (!uid.matches("[\\p{L}\\p{N}_]{3,20}"))
			return code(4000, "用户名须为3-20位字母、数字或下划线");
		if (pwd.length() < 6 || pwd.length() > 20)
			return code(4000, "密码须为6-20位");
		if (!phone.matches("1\\d{10}"))
			return code(4000, "手机号码格式错误");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+"))
			return code(4000, "邮箱格式错误");
		String[] pin = pins.get(q.get("pinid"));
		// A pin is refused once expired or after five wrong tries. The failure count is never
		// reset.
		if (pin == null || Long.parseLong(pin[1]) < System.currentTimeMillis() || Integer.parseInt(pin[2]) >= 5)
			return code(3045, "验证码错误或已过期，请刷新验证码");
		if (!pin[0].equalsIgnoreCase(q.get("pin"))) {
			// A wrong code raises the failure count, and the new count is saved at once.
			pin[2] = Integer.toString(Integer.parseInt(pin[2]) + 1);
			save();
			return code(3045, "验证码错误");
		}
		// Names must be unique regardless of case, yet users are stored and looked up under the
		// exact name sent.
		for (String existing : users.keySet())
			if (existing.equalsIgnoreCase(uid))
				return code(3046, "用户名已存在");
		User u = new User();
		// The login phone starts equal to the registration phone. realName comes from the username
		// parameter.
		u.uid = uid; u.pwd = pwd; u.realName = q.get("username"); u.email = email; u.regPhone = phone; u.phone = phone; u.created = now();
		users.put(uid, u);
		// The pin is removed only on success, so one pin serves one registration.
		pins.remove(q.get("pinid"));
		save();
		return code(0, uid);
	}

	/** Login. */
	static Res login(Req q) {
		String ver = q.get("version");
		// The version check runs only when the client sends a version. compareVersion("1.2.3",
		// "1.10") is 2-10 = -8, so 1.2.3 counts as older and is refused.
		if (!ver.isEmpty() && compareVersion(ver, config.getOrDefault("minLoginVersion", "1.0")) < 0)
			return code(3043, "客户端版本过低，请升级到最新版本");
		User u = auth(q);
		if (u == null)
			return code(3041, "用户名或密码错误");
		// A user with no bound phone is refused with 3042; bind sets the phone.
		if (u.phone.isEmpty())
			return code(3042, "帐号尚未绑定手机");
		// On success the bound phone number is sent as the description.
		return code(0, u.phone);
	}

	/** Bind a phone number. */
	static Res bind(Req q) {
		User u = auth(q);
		if (u == null)
			return code(3041, "用户名或密码错误");
		String phone = q.get("phone");
		if (!phone.matches("1\\d{10}"))
			return code(4000, "手机号码格式错误");
		// A number already bound to another user is refused. Binding the user's own number again
		// succeeds.
		for (User o : users.values())
			if (o != u && phone.equals(o.phone))
				return code(3047, "该手机号已绑定其他帐号");
		u.phone = phone;
		save();
		return code(0, phone);
	}

	/** Community list (search). */
	static Res haList(Req q) {
		// cityKey gives null when the host has no city and op_flag is not 1. Then nothing matches,
		// and the reply has total 0.
		String key = cityKey(q);
		String type = q.get("haclcode"), keyword = q.get("keyword"), hapic = q.get("hapic");
		double lon = 0, lat = 0, radius = 0;
		// location is "lon|lat" or "lon|lat|radius", with the radius in metres like distance's
		// result. Numbers that cannot be parsed read as 0.
		String[] loc = q.get("location").split("\\|");
		if (loc.length >= 2) {
			lon = num(loc[0], 0);
			lat = num(loc[1], 0);
			radius = loc.length > 2 ? num(loc[2], 0) : 0;
		}
		// A position of exactly 0,0 counts as no position, so no distances are computed or sorted
		// on.
		boolean hasPos = lon != 0 || lat != 0;
		List<Ha> found = new ArrayList<>();
		Map<String, Double> dist = new HashMap<>();
		for (Ha h : has.values()) {
			// Refused communities are never listed. Pending ones are listed and marked hatype 2.
			if (key == null || !key.equals(h.city) || h.status.equals("refused"))
				continue;
			if (!type.isEmpty() && !type.equals(h.haclcode))
				continue;
			if (!keyword.isEmpty() && !(h.name + " " + h.address + " " + h.street).contains(keyword))
				continue;
			int count = confirmedCount(h.id);
			// hapic "1" keeps only communities with confirmed pictures, and "2" only those
			// without.
			if ((hapic.equals("1") && count == 0) || (hapic.equals("2") && count > 0))
				continue;
			if (hasPos) {
				double d = distance(lon, lat, num(h.lon, 0), num(h.lat, 0));
				// The radius limits only searches without a keyword. A keyword search returns
				// matches at any distance, still sorted nearest first.
				if (keyword.isEmpty() && radius > 0 && d > radius)
					continue;
				dist.put(h.id, d);
			}
			found.add(h);
		}
		// Without a position the order is by id as text, so "9999" sorts after "10001".
		found.sort(hasPos ? Comparator.comparingDouble((Ha h) -> dist.get(h.id)) : Comparator.comparing((Ha h) -> h.id));
		// percount is held to 1..100 (default 20) and page to at least 1. Page 3 at 20 a page
		// skips 40. A skip past the end gives an empty page that still reports the full total.
		int per = (int) Math.max(1, Math.min(100, num(q.get("percount"), 20))), page = (int) Math.max(1, num(q.get("page"), 1));
		int skip = (page - 1) * per;
		StringBuilder sb = new StringBuilder("<resultlist type=\"ha\" total=\"" + found.size() + "\" skip=\"" + skip + "\">");
		for (Ha h : found.subList(Math.min(skip, found.size()), Math.min(skip + per, found.size()))) {
			sb.append("<ha>");
			leaf(sb, "id", h.id);
			leaf(sb, "name", h.name);
			leaf(sb, "address", h.address);
			leafAttr(sb, "district", "id", h.distCode, h.district);
			// The street id is derived from a hash of the city and street name, so the same street
			// gets the same id in every reply.
			leafAttr(sb, "street", "id", h.street.isEmpty() ? "" : "st" + (Math.abs((h.city + h.street).hashCode()) % 100000), h.street);
			Pic newest = null;
			// The thumbnail is the newest confirmed picture by photoTime. On equal times the
			// higher id wins, because pics iterates in id order and >= replaces the earlier one.
			for (Pic p : pics.values())
				if (p.ha.equals(h.id) && p.status.equals("confirmed") && (newest == null || p.photoTime.compareTo(newest.photoTime) >= 0))
					newest = p;
			leaf(sb, "imageurl", newest == null ? "--" : picUrl(newest, "s"));
			leaf(sb, "imagecount", Integer.toString(confirmedCount(h.id)));
			// An empty image price is reported as 0.5.
			leaf(sb, "imageprice", h.imagePrice.isEmpty() ? "0.5" : h.imagePrice);
			leafAttr(sb, "price", "new", "false", h.price);
			leaf(sb, "leaseprice", h.lease);
			leaf(sb, "location", h.lon + "," + h.lat);
			if (hasPos)
				leaf(sb, "distance", Long.toString(Math.round(dist.get(h.id))));
			leaf(sb, "hatype", h.status.equals("pending") ? "2" : "1");
			sb.append("</ha>");
		}
		return xml(sb.append("</resultlist>"));
	}

	/** Add a community. */
	static Res insertHa(Req q) {
		User u = auth(q);
		if (u == null)
			return code(3041, "用户名或密码错误");
		String key = cityKey(q), name = q.get("haname");
		// A request with no city from either the host or re_city is refused.
		if (key == null || key.isEmpty())
			return code(4000, "无法确定小区所在城市");
		if (name.isEmpty())
			return code(4000, "小区名称不能为空");
		double[] gps = gps(q.get("gps"));
		if (gps == null)
			return code(4000, "缺少GPS坐标");
		// Duplicates are looked for in the same city, comparing names trimmed and ignoring case.
		// Refused communities are skipped, so a refused name can be added again.
		if (findByName(key, name, null) != null)
			return code(3050, "小区已存在");
		City c = cities.get(key);
		Ha h = new Ha();
		// New ids continue from the largest numeric id, starting at 10001. Ids that are not
		// numbers count as 0.
		int max = 10000;
		for (String id : has.keySet())
			max = Math.max(max, (int) num(id, 0));
		h.id = Integer.toString(max + 1);
		h.city = key;
		// dist_code is kept only when it names a district of a listed city. Otherwise the district
		// name comes from re_district.
		h.distCode = c != null && c.districts.containsKey(q.get("dist_code")) ? q.get("dist_code") : "";
		h.district = !h.distCode.isEmpty() ? c.districts.get(h.distCode) : q.get("re_district");
		h.province = !q.get("re_province").isEmpty() ? q.get("re_province") : c != null ? c.province : "";
		h.haclcode = q.get("haclcode").isEmpty() ? "pa" : q.get("haclcode");
		h.name = name;
		// The street parameter becomes the address, and street takes re_street when it is sent.
		// Otherwise street holds the same text, which updateHa uses to keep the two in step.
		h.address = q.get("street");
		h.street = !q.get("re_street").isEmpty() ? q.get("re_street") : q.get("street");
		h.lon = fmt6(gps[0]);
		h.lat = fmt6(gps[1]);
		// New communities start pending, unsettled and priced 1.0 a picture, owned by the caller.
		h.imagePrice = "1.0";
		h.price = ""; h.lease = ""; h.checkTime = ""; h.checkReason = "";
		h.status = "pending";
		h.owner = u.uid;
		h.settled = "0";
		h.offerTime = now();
		h.remark = q.get("remark");
		has.put(h.id, h);
		save();
		return code(0, h.id);
	}

	/** A community's review counts: hacode = 2|<city>|<id> (or 1|<city name>|<id>) */
	static Res haImageStatus(Req q) {
		String hc = q.get("hacode");
		// "2|qd|10001" gives id "10001". A hacode without "|" is the id itself, and an empty
		// hacode falls back to the id parameter.
		String id = hc.contains("|") ? hc.substring(hc.lastIndexOf('|') + 1) : !hc.isEmpty() ? hc : q.get("id");
		int[] n = new int[4];
		for (Pic p : pics.values())
			if (p.ha.equals(id)) {
				n[0]++;
				// Index 3 counts every status other than confirmed and pending.
				n[p.status.equals("confirmed") ? 1 : p.status.equals("pending") ? 2 : 3]++;
			}
		return xml("<resultlist><result uploaded=\"" + n[0] + "\" confirmed=\"" + n[1] + "\" unconfirmed=\"" + n[2] + "\" refused=\"" + n[3] + "\"/></resultlist>");
	}

	/** A community's picture list. */
	static Res haImages(Req q) {
		String id = q.get("id");
		// op_flag 1 lists waiting pictures and anything else lists confirmed ones. useimagecount
		// is always the confirmed count.
		String want = q.get("op_flag").equals("1") ? "pending" : "confirmed";
		List<Pic> list = new ArrayList<>();
		for (Pic p : pics.values())
			if (p.ha.equals(id) && p.status.equals(want))
				list.add(p);
		// Newest photo first.
		list.sort(Comparator.comparing((Pic p) -> p.photoTime).reversed());
		StringBuilder sb = new StringBuilder("<resultlist imagecount=\"" + list.size() + "\" useimagecount=\"" + confirmedCount(id) + "\">");
		for (Pic p : list) {
			sb.append("<items>");
			leafAttr(sb, "item", "name", "small", picUrl(p, "s"));
			leafAttr(sb, "item", "name", "big", picUrl(p, "b"));
			leafAttr(sb, "item", "name", "large", picUrl(p, "l"));
			leaf(sb, "phototime", p.photoTime);
			leaf(sb, "photostatus", p.status.equals("confirmed") ? "1" : "0");
			sb.append("</items>");
		}
		return xml(sb.append("</resultlist>"));
	}

	/** User statistics and earnings: the counts match myList's totals per con_flag. */
	static Res myStatus(Req q) {
		// A failed login gives all-zero counts rather than an error.
		User u = auth(q);
		// The index order matches the names array below and the slots used by count.
		int[] pc = new int[6], hc = new int[6]; // uploaded, unconfirmed, confirmed, refused, checkouted, uncheckout
		double payment = 0, balance = 0;
		double haPrice = num(config.getOrDefault("pricePerHa", "2.0"), 2.0);
		if (u != null) {
			for (Pic p : pics.values()) {
				if (!p.uid.equals(u.uid))
					continue;
				Ha h = has.get(p.ha);
				// Each confirmed picture earns its community's imagePrice, or 0.5 when the
				// community is gone or its price cannot be parsed. Settled pictures add to
				// payment, the rest to balance.
				double price = h == null ? 0.5 : num(h.imagePrice, 0.5);
				count(pc, p.status, p.settled);
				if (p.status.equals("confirmed")) {
					if (p.settled.equals("1")) payment += price;
					else balance += price;
				}
			}
			// Approved communities count as confirmed, so they reach the settled and unsettled
			// slots.
			for (Ha h : has.values())
				if (u.uid.equals(h.owner))
					count(hc, h.status.equals("approved") ? "confirmed" : h.status, h.settled);
		}
		StringBuilder sb = new StringBuilder("<resultlist><result>");
		String[] names = { "uploaded", "unconfirmed", "confirmed", "refused", "checkouted", "uncheckout" };
		for (int i = 0; i < 6; i++)
			leaf(sb, names[i], Integer.toString(pc[i]));
		for (int i = 0; i < 6; i++)
			leaf(sb, names[i] + "ha", Integer.toString(hc[i]));
		leaf(sb, "payment", money(payment));
		leaf(sb, "balance", money(balance));
		// Community earnings are a count times pricePerHa (default 2.0): three settled communities
		// give paymentha "6.00".
		leaf(sb, "paymentha", money(hc[4] * haPrice));
		leaf(sb, "balanceha", money(hc[5] * haPrice));
		return indentedXml(sb.append("</result></resultlist>"));
	}

	/**
	 * c[0] counts every item. Pending adds to 1 and refused to 3. Confirmed adds to 2, then to 4
	 * if settled is "1", else to 5. Any other status adds only to c[0].
	 */
	static void count(int[] c, String status, String settled) {
		c[0]++;
		if (status.equals("pending")) c[1]++;
		else if (status.equals("refused")) c[3]++;
		else if (status.equals("confirmed")) {
			c[2]++;
			c[settled.equals("1") ? 4 : 5]++;
		}
	}

	/** Payout history. */
	static Res coHistory(Req q) {
		User u = auth(q);
		// A failed login gives success -1 instead of a code reply.
		if (u == null)
			return xml("<resultlist success=\"-1\"/>");
		List<String[]> mine = new ArrayList<>();
		for (String[] c : charges)
			if (c[0].equals(u.uid))
				mine.add(c);
		// Newest first, by the time text.
		mine.sort(Comparator.comparing((String[] c) -> c[3]).reversed());
		StringBuilder sb = new StringBuilder("<resultlist success=\"1\"><items>");
		for (String[] c : mine) {
			sb.append("<item>");
			leaf(sb, "uid", c[0]);
			// An empty phone is shown as "-".
			leaf(sb, "phone", c[1].isEmpty() ? "-" : c[1]);
			leaf(sb, "amount", c[2]);
			leaf(sb, "time", c[3]);
			sb.append("</item>");
		}
		return indentedXml(sb.append("</items></resultlist>"));
	}

	/** Upload history: type=image|ha, con_flag mask [approved, refused, waiting], count = total before paging. */
	static Res myList(Req q) {
		User u = auth(q);
		boolean ha = q.get("type").equals("ha");
		// con_flag is three 0/1 chars for confirmed, refused and waiting. Anything else means all
		// three.
		String mask = q.get("con_flag").matches("[01]{3}") ? q.get("con_flag") : "111";
		// A percount of 0 or missing disables paging: slice then returns the whole list.
		int per = (int) num(q.get("percount"), 0), page = (int) Math.max(1, num(q.get("page"), 1));
		StringBuilder sb = new StringBuilder();
		if (ha) {
			List<Ha> list = new ArrayList<>();
			for (Ha h : has.values())
				if (u != null && u.uid.equals(h.owner) && inMask(mask, h.status.equals("approved") ? "confirmed" : h.status))
					list.add(h);
			// Newest offer first; on equal times the higher id comes first.
			list.sort(Comparator.comparing((Ha h) -> h.offerTime).thenComparing(h -> num(h.id, 0)).reversed());
			// count is the total before paging.
			sb.append("<resultlist type=\"ha\" page=\"" + page + "\" count=\"" + list.size() + "\" hacount=\"" + list.size() + "\">");
			for (Ha h : slice(list, per, page)) {
				sb.append("<result");
				commonAttrs(sb, h, h.status.equals("approved") ? "confirmed" : h.status, h.offerTime, h.checkTime, h.checkReason);
				attr(sb, "re_mark", h.remark);
				sb.append("/>");
			}
		} else {
			List<Pic> list = new ArrayList<>();
			for (Pic p : pics.values())
				if (u != null && p.uid.equals(u.uid) && inMask(mask, p.status))
					list.add(p);
			list.sort(Comparator.comparing((Pic p) -> p.offerTime).thenComparing(p -> p.id).reversed());
			sb.append("<resultlist type=\"image\" page=\"" + page + "\" count=\"" + list.size() + "\" imagecount=\"" + list.size() + "\">");
			// Pictures on one page are grouped under their community, in order of first
			// appearance. A community whose pictures span two pages appears on both.
			Map<String, List<Pic>> groups = new LinkedHashMap<>();
			for (Pic p : slice(list, per, page))
				groups.computeIfAbsent(p.ha, k -> new ArrayList<>()).add(p);
			for (Map.Entry<String, List<Pic>> e : groups.entrySet()) {
				sb.append("<ha ha_code=\"").append(esc(e.getKey())).append("\">");
				// If the community no longer exists, its group's results lack the city and
				// community attributes.
				Ha h = has.get(e.getKey());
				for (Pic p : e.getValue()) {
					sb.append("<result");
					commonAttrs(sb, h, p.status, p.offerTime, p.checkTime, p.checkReason);
					attr(sb, "imageurl", picUrl(p, "b"));
					sb.append("/>");
				}
				sb.append("</ha>");
			}
		}
		return xml(sb.append("</resultlist>"));
	}

	static void commonAttrs(StringBuilder sb, Ha h, String status, String offer, String check, String reason) {
		if (h != null) {
			City c = cities.get(h.city);
			attr(sb, "city_code", c != null ? c.code : "");
			// For an unlisted city, h.city holds the city name, so it becomes city_name and
			// city_code is left out.
			attr(sb, "city_name", c != null ? c.name : h.city);
			attr(sb, "ha_code", h.id);
			attr(sb, "ha_name", h.name);
			// street falls back to the street name when the address is empty.
			attr(sb, "street", h.address.isEmpty() ? h.street : h.address);
		}
		attr(sb, "offer_time", offer);
		attr(sb, "check_time", check);
		// flag 0 means waiting, 1 confirmed, and 2 any other status.
		attr(sb, "flag", status.equals("pending") ? "0" : status.equals("confirmed") ? "1" : "2");
		attr(sb, "check_reason", reason);
	}

	/**
	 * Statuses other than confirmed, refused and pending never match.
	 */
	static boolean inMask(String mask, String status) {
		return (status.equals("confirmed") && mask.charAt(0) == '1') || (status.equals("refused") && mask.charAt(1) == '1')
				|| (status.equals("pending") && mask.charAt(2) == '1');
	}

	static <T> List<T> slice(List<T> l, int per, int page) {
		if (per <= 0)
			return l;
		// from is clamped, so a page past the end yields an empty list. Both callers keep page at
		// least 1.
		int from = Math.min(l.size(), (page - 1) * per);
		return l.subList(from, Math.min(l.size(), from + per));
	}

	/** Edit a community: only the owner's waiting community can be edited. */
	static Res updateHa(Req q) {
		User u = auth(q);
		if (u == null)
			return code(3041, "用户名或密码错误");
		Ha h = has.get(q.get("ha"));
		// Editing needs the owner and a pending status, so approved and refused communities cannot
		// change.
		if (h == null || !u.uid.equals(h.owner) || !h.status.equals("pending"))
			return code(3042, "小区不存在或已审核，不能修改");
		String name = q.get("haname");
		// The new name must not match another community in the same city; the community itself is
		// excluded from the check.
		if (!name.isEmpty() && findByName(h.city, name, h) != null)
			return code(4000, "小区名称已存在");
		if (!name.isEmpty())
			h.name = name;
		if (!q.get("street").isEmpty()) {
			// street follows the address only while the two are equal, as insertHa leaves them
			// without re_street. A separately set street is kept.
			if (h.street.equals(h.address))
				h.street = q.get("street");
			h.address = q.get("street");
		}
		// Sending remark, even empty, replaces it; leaving it out keeps the old one.
		if (q.p.containsKey("remark"))
			h.remark = q.get("remark");
		save();
		return code(0, "修改成功");
	}

	/** App feedback (kind client) and community feedback (kind ha). */
	static Res feedback(Req q, String kind) {
		User u = auth(q);
		// Community feedback needs a login. Client feedback may be anonymous, but if a uid is sent
		// it must authenticate.
		if (u == null && (kind.equals("ha") || !q.get("uid").isEmpty()))
			return code(3041, "用户名或密码错误");
		if (q.get("remark").isEmpty())
			return code(4000, "反馈内容不能为空");
		// With op_flag 1 the four region fields are joined with spaces and trimmed at the ends.
		// Otherwise the region is empty.
		String region = q.get("op_flag").equals("1")
				? String.join(" ", q.get("re_province"), q.get("re_city"), q.get("re_district"), q.get("re_street")).trim() : "";
		// The field order matches the feedbacks list comment and load's feedback record.
		feedbacks.add(new String[] { now(), kind, q.get("uid"), q.get("ha_code"), q.get("ha_name"), q.get("remark"), q.get("client"),
				q.get("version"), q.get("contact"), region });
		save();
		return code(0, "提交成功，感谢您的反馈");
	}

	/** Picture upload: store the JPEG, make _s/_b/_l sizes, record a waiting picture. */
	static Res upload(Req q) throws IOException {
		User u = auth(q);
		if (u == null)
			return code(3041, "用户验证失败");
		// ha_code wins over ha. Pending communities accept pictures; refused ones do not.
		String haId = q.get("ha_code").isEmpty() ? q.get("ha") : q.get("ha_code");
		Ha h = has.get(haId);
		if (h == null || h.status.equals("refused"))
			return code(3042, "小区不存在");
		// The part named "file" is used, otherwise the first file part of any name.
		byte[] data = q.files.containsKey("file") ? q.files.get("file") : q.files.isEmpty() ? null : q.files.values().iterator().next();
		if (data == null || data.length == 0)
			return code(4000, "没有收到图片");
		BufferedImage img;
		try {
			// ImageIO gives null for formats it cannot read, and an exception is treated the same
			// way.
			img = ImageIO.read(new ByteArrayInputStream(data));
		} catch (Exception e) {
			img = null;
		}
		if (img == null)
			return code(4000, "图片数据无法识别");
		// The next id is one above the highest, or 1 for the first picture. The cast works because
		// pics is created as a TreeMap.
		int id = pics.isEmpty() ? 1 : ((TreeMap<Integer, Pic>) pics).lastKey() + 1;
		// The received bytes are kept unchanged as _o, while the scaled sizes come from the
		// decoded image.
		Files.write(picDir.resolve("p" + id + "_o.jpg"), data);
		writePicFiles(id, img);
		double[] gps = gps(q.get("gps"));
		Pic p = new Pic();
		p.id = id; p.ha = h.id; p.uid = u.uid; p.status = "pending"; p.settled = "0";
		p.photoTime = now(); p.offerTime = p.photoTime; p.checkTime = ""; p.checkReason = "";
		// gps is optional here: a missing or bad value leaves the location empty.
		p.lon = gps == null ? "" : fmt6(gps[0]);
		p.lat = gps == null ? "" : fmt6(gps[1]);
		pics.put(id, p);
		save();
		return code(0, Integer.toString(id));
	}

	/** City list. */
	static Res cityList() {
		StringBuilder sb = new StringBuilder("<resultlist count=\"" + cities.size() + "\">");
		for (City c : cities.values())
			sb.append("<city code=\"").append(esc(c.code)).append("\" name=\"").append(esc(c.name)).append("\" province=\"").append(esc(c.province)).append("\"/>");
		return xml(sb.append("</resultlist>"));
	}

	/** A city's district list. */
	static Res districtList(Req q) {
		// An explicit city parameter wins over the host's city. An unknown code yields count 0 and
		// no districts.
		String code = q.get("city").isEmpty() ? (q.city == null ? "" : q.city) : q.get("city");
		City c = cities.get(code);
		Map<String, String> d = c == null ? Map.of() : c.districts;
		StringBuilder sb = new StringBuilder("<resultlist city=\"" + esc(code) + "\" count=\"" + d.size() + "\">");
		d.forEach((k, v) -> sb.append("<district code=\"").append(esc(k)).append("\" name=\"").append(esc(v)).append("\"/>"));
		return xml(sb.append("</resultlist>"));
	}

	/** Web pages for the WebView (help, terms, notice detail). */
	static Res page(Req q) {
		String title, text;
		Matcher m = Pattern.compile("notice/(\\w+)\\.html$").matcher(q.path);
		// A notice page needs the current notice's id in its path: ".../notice/7.html" matches
		// notice id "7". The notice need not be active.
		if (m.find() && notice != null && notice[0].equals(m.group(1))) {
			title = "公告";
			text = notice[1];
		} else if (q.seg.equals("help.html")) {
			title = "使用帮助";
			text = "登录后，应用会列出您附近的小区。选择小区拍照并上传，照片审核通过后计入您的收益；找不到的小区可以自行添加。";
		} else if (q.seg.equals("right.html")) {
			title = "用户协议";
			text = "您上传的照片须为本人拍摄的真实照片。审核通过的照片按小区标价结算，结算款将打入您绑定的手机帐户。";
		} else {
			// Any other page uses its own segment as the title, or a default title for the site
			// root.
			title = q.seg.isEmpty() ? "照片采集" : q.seg;
			text = "页面 http://" + q.host + q.path + " 暂无更多内容。";
		}
		// Title and text are escaped before going into the HTML.
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
		return new Res(200, "text/html; charset=UTF-8", html.getBytes(UTF8));
	}

	// ---------------------------------------------------------------- helpers
	static User auth(Req q) {
		// The uid must match exactly, case included. A missing user or an empty password fails.
		User u = users.get(q.get("uid"));
		String pw = q.get("pwd");
		if (u == null || pw.isEmpty())
			return null;
		// The password may be sent as stored, or as its MD5 hex in either case.
		return pw.equalsIgnoreCase(md5(u.pwd)) || pw.equals(u.pwd) ? u : null;
	}

	/** The city code from the host, or for op_flag=1 (a city not on the list) the name sent in re_city. */
	static String cityKey(Req q) {
		// With op_flag 1 the city comes from re_city. The text before the first 市 (when it is not
		// the first char) is matched against the listed city names. A match gives the city's code;
		// otherwise the bare name is returned and becomes Ha.city.
		if (q.get("op_flag").equals("1") && !q.get("re_city").isEmpty()) {
			String name = q.get("re_city");
			if (name.indexOf('市') > 0)
				name = name.substring(0, name.indexOf('市'));
			for (City c : cities.values())
				if (c.name.equals(name))
					return c.code;
			return name;
		}
		// Otherwise the host's city, which may be null.
		return q.city;
	}

	/**
	 * Returns the first community in the same city whose trimmed name matches ignoring case,
	 * skipping refused ones and except.
	 */
	static Ha findByName(String city, String name, Ha except) {
		for (Ha h : has.values())
			if (h != except && h.city.equals(city) && !h.status.equals("refused") && h.name.trim().equalsIgnoreCase(name.trim()))
				return h;
		return null;
	}

	static int confirmedCount(String haId) {
		int n = 0;
		for (Pic p : pics.values())
			if (p.ha.equals(haId) && p.status.equals("confirmed"))
				n++;
		return n;
	}

	static String picUrl(Pic p, String size) {
		Ha h = has.get(p.ha);
		// The host label is the community's city when that city is listed, otherwise the fixed
		// label "qd". route serves /pic/ files on any host.
		String city = h != null && cities.containsKey(h.city) ? h.city : "qd";
		return "http://" + city + ".house-data.example/pic/p" + p.id + "_" + size + ".jpg";
	}

	static double[] gps(String s) {
		// Accepts "lon,lat" with or without parentheses. Any other shape, or a part that is not a
		// number, gives null.
		String[] f = s.replace("(", "").replace(")", "").split(",");
		if (f.length != 2)
			return null;
		try {
			return new double[] { Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Haversine distance in metres on a sphere of radius 6371000 m, with arguments in degrees.
	 */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static int compareVersion(String a, String b) {
		// Compares the numeric runs part by part, reading missing parts as 0, and returns the
		// first difference. "1.0" equals "1", and "2.a" reads as 2.
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (int) num(i < x.length ? x[i] : "0", 0) - (int) num(i < y.length ? y[i] : "0", 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static double num(String s, double def) {
		try {
			// Null, blank or malformed text gives def.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String money(double d) {
		// Locale.ROOT keeps a dot as the decimal point whatever the default locale.
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static String fmt6(double d) {
		return String.format(Locale.ROOT, "%.6f", d);
	}

	static String now() {
		// Local time, in a form whose text order is time order; the sorts and comparisons above
		// rely on that.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Uppercase hex, two chars per digest byte.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		// "&" is replaced first, so the entities added afterwards are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Compact XML: a leaf is only written when it has text. */
	static void leaf(StringBuilder sb, String tag, String text) {
		if (text != null && !text.isEmpty())
			sb.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	static void leafAttr(StringBuilder sb, String tag, String attr, String value, String text) {
		// Like leaf, nothing is written when the text is empty, even if the attribute has a value.
		if (text == null || text.isEmpty())
			return;
		sb.append('<').append(tag);
		attr(sb, attr, value);
		sb.append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	static void attr(StringBuilder sb, String name, String value) {
		if (value != null && !value.isEmpty())
			sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
	}

	static void log(String s) {
		// Flushing keeps the lines in order when output goes to a pipe or a file.
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [standin] " + s);
		System.out.flush();
	}

	// ---------------------------------------------------------------- pictures
	static BufferedImage picture(int w, int h, Color bg, String... lines) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(bg.darker());
		// The lower third is drawn darker, then four lighter blocks span the middle third.
		g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
		g.setColor(bg.brighter());
		for (int i = 0; i < 4; i++)
			g.fillRect(w / 10 + i * w / 5, h / 3, w / 8, h / 3);
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// The font size is a twelfth of the height, at least 10. For a height of 600 that
			// gives 50, with baselines at 100, 175 and 250.
			Font f = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 12));
			g.setFont(f);
			g.setColor(Color.WHITE);
			int y = h / 6;
			for (String s : lines) {
				// Lines the font cannot fully show are skipped rather than drawn with missing
				// glyphs.
				if (s == null || s.isEmpty() || f.canDisplayUpTo(s) != -1)
					continue;
				g.drawString(s, w / 16, y);
				y += f.getSize() * 3 / 2;
			}
		} catch (Throwable t) {
			// no fonts on this machine: the picture stays without text
		}
		g.dispose();
		return img;
	}

	static void writePicFiles(int id, BufferedImage src) throws IOException {
		// Scaling to the image's own longest side makes a full-size RGB copy without alpha, a form
		// the JPEG writer accepts whatever the upload's colour model.
		BufferedImage rgb = scale(src, Math.max(src.getWidth(), src.getHeight()));
		// Each size caps the longest side at 1600, 600 or 240 and never enlarges. An 800×600 image
		// gives _l 800×600, _b 600×450 and _s 240×180.
		ImageIO.write(scale(rgb, 1600), "jpg", picDir.resolve("p" + id + "_l.jpg").toFile());
		ImageIO.write(scale(rgb, 600), "jpg", picDir.resolve("p" + id + "_b.jpg").toFile());
		ImageIO.write(scale(rgb, 240), "jpg", picDir.resolve("p" + id + "_s.jpg").toFile());
	}

	/** An RGB copy whose longer side is at most max pixels. */
	static BufferedImage scale(BufferedImage src, int max) {
		// k is at most 1, and each side is at least 1 pixel: a 3000×10 image scaled to 240 becomes
		// 240×1.
		double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}
}
