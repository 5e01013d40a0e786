// Stand-in for the app's server, which cannot be had: the data interface (type codes S0001..S0050 on
// SERVER_ADDRESS + /Page/APPDataInterface/userHandler.ashx?type=), the portrait upload on the same path
// (form field typeid=S0039), the web pages under SERVER_ADDRESS/page/ and the image files under the host root.
// State lives in memory, seeded from stubs/server/seed.txt. Run from the project's root:
//   java stubs/server/java/standin/StandInServer.java 8083
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * An in-memory imitation of the app's server on one loopback HttpServer. serve() routes each
 * request by its lower-cased path to the data interface, a web page or a file. Data-interface
 * calls go through call(), which looks up the handler registered by on() for the type code.
 * call(), webPage() and file() are synchronized on this object, so the shared lists below are only
 * read or changed by one request at a time, even though the cached pool may run requests in
 * parallel.
 */
public class StandInServer {
	/**
	 * Stored lower case because serve() lower-cases the request path before comparing, so any
	 * casing the client sends matches.
	 */
	private static final String HANDLER = "/zhylt/page/appdatainterface/userhandler.ashx";
	/**
	 * HANDLER also starts with this prefix, so serve() must test HANDLER first or data calls would
	 * be taken for pages.
	 */
	private static final String PAGES = "/zhylt/page/";
	/**
	 * Local time to the second with a 'T' between date and time. Strings in this fixed-width form
	 * sort in time order, which byTimeDesc() and couponList()'s Expired test rely on, so seeded
	 * times must use the same form.
	 */
	private static final DateTimeFormatter T_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Fields returned by S0023, and with "id" in front by S0001; a key the user record lacks comes
	 * out as "".
	 */
	private static final String USER_KEYS = "Telephone,Password,NickName,RealName,Sex,Birthday,Address,HeadImg,Hobby,LastLoginTime,RegisterTime";
	private static final String COUPON_KEYS = "ID,Shopinfoid,DiscountNote,DiscountCount,DiscountPrice,ReachPrice,DiscountType,StartTime,EndTime,Remarks,ModifyTime,DiscountStatus";
	/**
	 * Items per page for page(); every paged list returns at most this many.
	 */
	private static final int PAGE_SIZE = 10;

	/** A stored record: text values by key, "" for a missing key. */
	static class R extends LinkedHashMap<String, String> {
		/**
		 * Never null: a missing key reads as "", so where() and equals() calls need no null
		 * checks, and a filter on "" matches records lacking that key.
		 */
		String s(String key) {
			return getOrDefault(key, "");
		}
	}

	/** A refused request: result "0" with this message. */
	static class Fail extends RuntimeException {
		/**
		 * Thrown by handlers and helpers. call() turns it into a result "0" reply, and qzone in
		 * webPage() catches it. Anywhere else it reaches serve()'s catch and becomes a 500.
		 */
		Fail(String msg) {
			super(msg);
		}
	}

	private final HttpServer http;
	/**
	 * A cached pool may serve requests on several threads at once; that is why the methods
	 * touching state are synchronized.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Handlers keyed by upper-case type code; call() upper-cases the incoming type before the
	 * lookup.
	 */
	private final Map<String, Function<Map<String, String>, Object>> api = new HashMap<>();
	/**
	 * Display name per type code; call() builds the success message from it.
	 */
	private final Map<String, String> apiNames = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Per-kind counters for nextId(); a kind's first id is "1".
	 */
	private final Map<String, Integer> ids = new HashMap<>();
	// seeded records by kind: type, shop, good, notice, message, offer, coupon, post, page
	private final Map<String, List<R>> seed = new HashMap<>();
	/**
	 * Lower-cased "images/..." values seen in the seed; file() draws a PNG only for these paths.
	 */
	private final Set<String> images = new HashSet<>();
	/**
	 * Drawn PNGs by path, so each image is rendered once and then served from here.
	 */
	private final Map<String, byte[]> pngs = new HashMap<>();
	// state built by the calls
	private final List<R> users = new ArrayList<>(), addresses = new ArrayList<>(), collections = new ArrayList<>(),
			orders = new ArrayList<>(), comments = new ArrayList<>(), takes = new ArrayList<>(), binds = new ArrayList<>();
	/**
	 * Phone number to the last code issued for it; issuing again replaces the old code, and
	 * useCode() removes it once used.
	 */
	private final Map<String, String> registCodes = new HashMap<>(), pwdCodes = new HashMap<>();
	/**
	 * Only the latest position per phone number is kept.
	 */
	private final Map<String, R> positions = new HashMap<>();
	/**
	 * Uploaded files by path relative to the host root, such as "upload/3_1.jpg", served by
	 * file().
	 */
	private final Map<String, byte[]> files = new HashMap<>();

	public static void main(String[] args) {
		// Port from the first argument, else 8083. Port 0 lets the system choose, and port() then
		// reports the real one.
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
		System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/ZHYLT");
	}

	/**
	 * The seed path is relative to the working directory, so the server must run from the project
	 * root; a read failure comes out unchecked.
	 */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port, Path.of("stubs/server/seed.txt"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Seed data is loaded and every handler registered before http.start(), so no request can see
	 * a half-built api map.
	 */
	private StandInServer(int port, Path seedFile) throws IOException {
		loadSeed(seedFile);
		on("S0001", "登录", this::login);
		// S0002 and S0004 share issueCode() but keep separate code maps, so a registration code
		// can't reset a password and the reverse.
		on("S0002", "获取验证码", p -> issueCode(registCodes, p, false));
		on("S0003", "注册", this::regist);
		on("S0004", "获取验证码", p -> issueCode(pwdCodes, p, true));
		on("S0005", "重置密码", this::resetPwd);
		on("S0007", "获取通知公告", this::notices);
		on("S0008", "获取消息", this::messages);
		on("S0010", "添加地址", this::addAddress);
		on("S0011", "删除地址", this::delAddress);
		on("S0012", "修改地址", this::modifyAddress);
		// Not paged: every address of the user, in insertion order.
		on("S0013", "获取地址", p -> where(addresses, "UserinfoID", userOf(p, "userid").s("id")));
		on("S0014", "获取默认地址", this::defaultAddress);
		on("S0015", "设置默认地址", this::setDefaultAddress);
		on("S0016", "收藏", this::collect);
		on("S0017", "获取收藏", this::collections);
		on("S0018", "删除收藏", this::delCollections);
		on("S0019", "获取订单", this::orders);
		on("S0021", "评价", this::comment);
		on("S0022", "获取评价", this::myComments);
		on("S0023", "查询用户信息", p -> pick(userOf(p, "userid"), USER_KEYS));
		on("S0024", "修改个人信息", this::modifySelf);
		on("S0026", "绑定手机", this::bindPhone);
		on("S0027", "获取绑定手机", this::bindPhones);
		on("S0028", "获取服务类型", p -> pickAll(seed("type"), "ID,GoodsTypeName,Remarks"));
		on("S0029", "获取服务", this::goods);
		// userid is optional here; without it IsCollection is decided for the empty user id.
		on("S0030", "获取商品详情", p -> good(one(seed("good"), "ID", req(p, "id"), "商品不存在"), opt(p, "userid")));
		on("S0031", "获取商户详情", p -> shop(one(seed("shop"), "ID", req(p, "id"), "商户不存在"), opt(p, "userid")));
		on("S0033", "更新位置", this::uploadLocation);
		on("S0034", "获取位置", this::location);
		on("S0035", "申请售后", this::applyAfterSale);
		on("S0038", "提交订单", this::postOrder);
		on("S0039", "上传头像", this::uploadPortrait);
		on("S0040", "搜索", this::search);
		on("S0041", "获取商品评论", this::goodComments);
		// OrderStatus values set in this class: "0" placed, "1" received (here), "2" commented,
		// "6" after-sale applied.
		on("S0042", "确认收货", p -> {
			order(p).put("OrderStatus", "1");
			return "";
		});
		on("S0043", "删除订单", p -> {
			// List.remove compares records with map equality, but order IDs come from nextId() and
			// differ, so only the looked-up order is removed.
			orders.remove(order(p));
			return "";
		});
		on("S0045", "获取优惠券", this::couponList);
		on("S0046", "领取优惠券", this::takeCoupon);
		on("S0048", "获取商家优惠券", this::shopCoupons);
		on("S0049", "获取优惠活动", p -> page(pickAll(seed("offer"), "ID,TITLE,ATRANSACTOR,Brief"), opt(p, "page")));
		on("S0050", "获取活动商家", this::offerShops);
		on("SHOPAFTERSALE", "售后处理", this::answerAfterSale);
		// Bound to the loopback address only; backlog 0 leaves the queue length to the system
		// default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// One context for every path; serve() does all routing itself.
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/**
	 * A second registration for the same code replaces the first handler and name.
	 */
	private void on(String type, String name, Function<Map<String, String>, Object> handler) {
		api.put(type, handler);
		apiNames.put(type, name);
	}

	// ---------------------------------------------------------------- seed

	private void loadSeed(Path file) throws IOException {
		// Line form is kind|Key=value|Key=value. For example "shop|ID=3|Name=A" adds {ID=3,
		// Name=A} to seed["shop"]. Values split at the first '=', so they may hold '=' but not
		// '|', and keys and values are trimmed.
		for (String line : Files.readAllLines(file, UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			R r = new R();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				String value = parts[i].substring(eq + 1).trim();
				r.put(parts[i].substring(0, eq).trim(), value);
				// Lower-cased to match serve(), which lower-cases request paths before file()
				// looks them up.
				if (value.startsWith("images/")) {
					images.add(value.toLowerCase(Locale.ROOT));
				}
			}
			seed.computeIfAbsent(parts[0].trim(), k -> new ArrayList<>()).add(r);
		}
	}

	private List<R> seed(String kind) {
		// An unknown kind gives an empty immutable list, so lookups on it just find nothing.
		return seed.getOrDefault(kind, List.of());
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			// Query parameters go in first and body parameters after, so a body field overrides a
			// query field of the same name.
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(Objects.toString(ex.getRequestURI().getRawQuery(), ""), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parseMultipart(body, contentType, p);
			} else {
				parseForm(new String(body, UTF_8), p);
			}
			if (path.equals(HANDLER)) {
				// The portrait upload sends its code as typeid rather than type. With neither
				// present the type is "" and call() replies with its unknown-type failure.
				String type = p.containsKey("type") ? p.get("type") : opt(p, "typeid");
				send(ex, 200, "application/json; charset=utf-8", call(type, p).getBytes(UTF_8));
			} else if (path.startsWith(PAGES)) {
				// The rest of the path after PAGES, already lower case, is what webPage() matches
				// against.
				String html = webPage(path.substring(PAGES.length()), p);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? html("找不到页面", "<p>该页面不存在</p>") : html).getBytes(UTF_8));
			} else {
				// Any other path is a file relative to the host root, e.g. "/images/a.jpg" looks
				// up "images/a.jpg".
				byte[] file = file(path.substring(1));
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				} else {
					// Only a ".png" suffix gives image/png; every other file is labelled JPEG.
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				}
			}
		} catch (RuntimeException e) {
			// Any unchecked exception that escapes the routing, including a Fail thrown outside
			// call(), gives a 500 whose body is the exception's text.
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		// For HttpExchange, -1 means no response body, so an empty reply is sent without one;
		// writing the empty array afterwards adds nothing.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String text, Map<String, String> p) {
		// Pairs split on '&'. A pair without '=' becomes a key with value "", and a repeated key
		// keeps its last value, e.g. "a=1&b&a=2" gives {a=2, b=""}.
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Each value is URL-decoded once; a value that is not valid %-encoding is kept as it came. */
	private static String decode(String s) {
		try {
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Form fields go into p decoded; a file part goes in as its bytes held one per char (ISO-8859-1). */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> p) {
		// Takes the boundary from the header, quoted or not; without one the body adds no
		// parameters.
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) {
			return;
		}
		// The lookbehind stops "filename=" from being read as the field name.
		Pattern namePattern = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
		// ISO-8859-1 maps each byte to one char and back unchanged, so binary file data survives
		// the string split on "--" plus the boundary.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			// Headers end at the first blank line; the preamble and the closing "--" piece carry
			// no name and are skipped.
			int head = part.indexOf("\r\n\r\n");
			Matcher name = namePattern.matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			// Drops the CRLF that precedes the next boundary line.
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, head).contains("filename=")) {
				// File data stays as one char per byte; uploadPortrait() turns it back into bytes
				// with the same charset.
				p.put(name.group(1), value);
			} else {
				// Text fields are re-read as UTF-8 and then URL-decoded like form values.
				p.put(name.group(1), decode(new String(value.getBytes(ISO_8859_1), UTF_8)));
			}
		}
	}

	/**
	 * Synchronized, so handlers run one at a time and may change the shared lists without further
	 * locking.
	 */
	private synchronized String call(String type, Map<String, String> p) {
		Map<String, Object> reply = new LinkedHashMap<>();
		// Upper-cased so that, for example, "s0001" still reaches the S0001 handler.
		Function<Map<String, String>, Object> handler = api.get(type.toUpperCase(Locale.ROOT));
		try {
			if (handler == null) {
				throw new Fail("未知的接口类型:" + type);
			}
			// The handler runs before any reply key is set, so on a Fail the reply is still empty
			// and the failure branch fills all four keys in the same order.
			Object data = handler.apply(p);
			reply.put("result", "1");
			reply.put("respCode", 200);
			reply.put("msg", apiNames.get(type.toUpperCase(Locale.ROOT)) + "成功");
			reply.put("data", data);
		} catch (Fail f) {
			reply.put("result", "0");
			reply.put("respCode", 400);
			reply.put("msg", f.getMessage());
			reply.put("data", "");
		}
		return json(reply);
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				// Keys are always written as quoted strings.
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object item : (Collection<?>) o) {
				sb.append(sep);
				write(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			// respCode therefore comes out bare (200), while "result" is the quoted string "1" or
			// "0".
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- shared helpers

	private static String req(Map<String, String> p, String key) {
		// A missing or all-blank value fails with the key's name; otherwise the value is returned
		// trimmed.
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail("缺少必填参数:" + key);
		}
		return v.trim();
	}

	private static String opt(Map<String, String> p, String key) {
		// Missing keys read as "", and values come back trimmed.
		return p.getOrDefault(key, "").trim();
	}

	private static String now() {
		return LocalDateTime.now().format(T_TIME);
	}

	private String nextId(String kind) {
		// merge() stores 1 for a kind not yet seen and adds 1 after that, so ids run "1", "2", ...
		// per kind.
		return String.valueOf(ids.merge(kind, 1, Integer::sum));
	}

	/**
	 * Arguments must come in key, value pairs; later pairs overwrite earlier ones with the same
	 * key.
	 */
	private static R rec(String... keyValues) {
		R r = new R();
		for (int i = 0; i < keyValues.length; i += 2) {
			r.put(keyValues[i], keyValues[i + 1]);
		}
		return r;
	}

	/** A new row with the given keys of r (comma-joined), "" for a missing one. */
	private static Map<String, Object> pick(R r, String keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys.split(",")) {
			m.put(k, r.s(k));
		}
		return m;
	}

	private static List<Map<String, Object>> pickAll(List<R> list, String keys) {
		List<Map<String, Object>> out = new ArrayList<>();
		list.forEach(r -> out.add(pick(r, keys)));
		return out;
	}

	/** Copies params into r by "param:Key" pairs; only params that were sent. */
	private static void copy(Map<String, String> p, R r, String pairs) {
		// For example "uname:Name" with p {uname=" Ann "} sets r.Name to "Ann". A param that was
		// sent empty overwrites the field with "".
		for (String pair : pairs.split(",")) {
			String[] kv = pair.split(":");
			if (p.containsKey(kv[0])) {
				r.put(kv[1], p.get(kv[0]).trim());
			}
		}
	}

	private static List<R> where(List<R> list, String key, String value) {
		List<R> out = new ArrayList<>();
		for (R r : list) {
			// Exact string match; a record without the key matches only the value "".
			if (r.s(key).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	private static R find(List<R> list, String key, String value) {
		List<R> found = where(list, key, value);
		// The first match in list order, or null when none matches.
		return found.isEmpty() ? null : found.get(0);
	}

	private static R one(List<R> list, String key, String value, String failMsg) {
		R r = find(list, key, value);
		if (r == null) {
			throw new Fail(failMsg);
		}
		return r;
	}

	private static int count(List<R> list, String key, String value) {
		return where(list, key, value).size();
	}

	/**
	 * The state lists grow by appending, so the reversed copy puts the latest records first.
	 */
	private static <T> List<T> newestFirst(List<T> list) {
		List<T> out = new ArrayList<>(list);
		Collections.reverse(out);
		return out;
	}

	private static List<R> byTimeDesc(List<R> list, String key) {
		List<R> out = new ArrayList<>(list);
		// Descending string order, which is time order only for T_TIME-style values; the sort is
		// stable, so equal times keep their seed order.
		out.sort(Comparator.comparing((R r) -> r.s(key)).reversed());
		return out;
	}

	/** Page n (from 1, "" = 1) of PAGE_SIZE items; past the end = []. */
	private static <T> List<T> page(List<T> list, String page) {
		// Non-numeric or "0" pages count as page 1. With 25 items, page "3" covers items 20 to 24
		// (5 items), and page "4" starts at 25 and gives [].
		int n = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		int from = Math.min(list.size(), (n - 1) * PAGE_SIZE);
		// A copy, so the reply doesn't hold a view into the list.
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	private R userOf(Map<String, String> p, String key) {
		// Users are keyed by lower-case "id", unlike most seeded records' "ID".
		return one(users, "id", req(p, key), "用户不存在");
	}

	private R order(Map<String, String> p) {
		return one(orders, "ID", req(p, "oid"), "订单不存在");
	}

	private R shopById(String id) {
		return one(seed("shop"), "ID", id, "商户不存在");
	}

	private R goodById(String id) {
		return one(seed("good"), "ID", id, "商品不存在");
	}

	/**
	 * True if the user has a collection with this type code and target id.
	 */
	private boolean collected(String uid, String ctype, String infoid) {
		for (R c : where(collections, "userid", uid)) {
			if (c.s("ctype").equals(ctype) && c.s("infoid").equals(infoid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collection type code to seed kind: "1" shop, "2" good, "3" post; any other code fails.
	 */
	private static String collectKind(String ctype) {
		switch (ctype) {
			case "1": return "shop";
			case "2": return "good";
			case "3": return "post";
			default: throw new Fail("收藏类型错误:" + ctype);
		}
	}

	/**
	 * Seeded sales plus orders placed here: ConCount=5 with 2 orders for the good gives 7; a
	 * missing or non-numeric base counts as 0.
	 */
	private int conCount(R good) {
		String base = good.s("ConCount");
		return (base.matches("\\d+") ? Integer.parseInt(base) : 0) + count(orders, "WaresInfoID", good.s("ID"));
	}

	// ---------------------------------------------------------------- users

	private Object login(Map<String, String> p) {
		// Looked up by phone number; the password is compared as stored text.
		R u = one(users, "Telephone", req(p, "tel"), "用户不存在");
		if (!u.s("Password").equals(req(p, "pwd"))) {
			throw new Fail("密码错误");
		}
		// Last-login time is updated before the reply, so the returned record already shows this
		// login.
		u.put("LastLoginTime", now());
		return pick(u, "id," + USER_KEYS);
	}

	/** S0002 (tel must not be registered) and S0004 (tel must be registered): a 6-digit code as data. */
	private Object issueCode(Map<String, String> codes, Map<String, String> p, boolean registered) {
		String tel = req(p, "tel");
		if (registered && find(users, "Telephone", tel) == null) {
			throw new Fail("该手机号未注册");
		}
		if (!registered && find(users, "Telephone", tel) != null) {
			throw new Fail("该手机号已注册");
		}
		// Zero-padded to six digits, e.g. 4721 becomes "004721".
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		return code;
	}

	/** The code issued for tel is used up; a "code" param, if sent, must match it. */
	private static void useCode(Map<String, String> codes, String tel, Map<String, String> p) {
		String code = codes.get(tel);
		if (code == null) {
			throw new Fail("验证码错误,请先获取验证码");
		}
		// The code parameter is optional: when it is not sent, any issued code is accepted. Either
		// way the code is used up, so a second attempt fails until a new one is issued.
		if (p.containsKey("code") && !code.equals(opt(p, "code"))) {
			throw new Fail("验证码错误");
		}
		codes.remove(tel);
	}

	private Object regist(Map<String, String> p) {
		String tel = req(p, "tel"), pwd = req(p, "pwd");
		// The duplicate check runs before useCode(), so a refused registration leaves the issued
		// code usable.
		if (find(users, "Telephone", tel) != null) {
			throw new Fail("该手机号已注册");
		}
		useCode(registCodes, tel, p);
		String time = now();
		// The nickname ends with the last four digits of the number, e.g. "13800001234" gives
		// "1234"; a shorter number is used whole.
		users.add(rec("id", nextId("user"), "Telephone", tel, "Password", pwd,
				"NickName", "用户" + tel.substring(Math.max(0, tel.length() - 4)), "RealName", "", "Sex", "",
				"Birthday", "", "Address", "", "HeadImg", "", "Hobby", "", "LastLoginTime", time, "RegisterTime", time));
		return "";
	}

	private Object resetPwd(Map<String, String> p) {
		String tel = req(p, "tel"), pwd = req(p, "pwd");
		// The user must exist before the code is used up.
		R u = one(users, "Telephone", tel, "用户不存在");
		useCode(pwdCodes, tel, p);
		u.put("Password", pwd);
		return "";
	}

	private Object modifySelf(Map<String, String> p) {
		// Only the fields that were sent change; the rest keep their values.
		copy(p, userOf(p, "userid"), "nickname:NickName,realname:RealName,sex:Sex,birthday:Birthday,"
				+ "address:Address,headimg:HeadImg,hobby:Hobby");
		return "";
	}

	private Object uploadPortrait(Map<String, String> p) {
		R u = userOf(p, "uid");
		String file = p.get("file");
		if (file == null || file.isEmpty()) {
			throw new Fail("缺少上传文件:file");
		}
		// For example user 3's first upload is stored as "upload/3_1.jpg". file() serves it at the
		// host root as JPEG, and the same path becomes HeadImg and the reply data.
		String path = "upload/" + u.s("id") + "_" + nextId("file") + ".jpg";
		files.put(path, file.getBytes(ISO_8859_1));
		u.put("HeadImg", path);
		return path;
	}

	private Object bindPhone(Map<String, String> p) {
		R u = userOf(p, "userid");
		String tel = req(p, "bindingtel");
		// The bound number must belong to a registered user; binding it twice succeeds without
		// adding a second row.
		one(users, "Telephone", tel, "该手机号未注册");
		for (R b : where(binds, "userid", u.s("id"))) {
			if (b.s("tel").equals(tel)) {
				return "";
			}
		}
		binds.add(rec("userid", u.s("id"), "tel", tel));
		return "";
	}

	private Object bindPhones(Map<String, String> p) {
		// Each row holds only the bound number.
		return page(pickAll(where(binds, "userid", userOf(p, "userid").s("id")), "tel"), opt(p, "page"));
	}

	private Object uploadLocation(Map<String, String> p) {
		String tel = req(p, "tel");
		// Replaces any earlier position for this number. The keys are stored and returned with
		// this exact casing ("longitude", "Latitude").
		positions.put(tel, rec("tel", tel, "longitude", req(p, "longitude"), "Latitude", req(p, "latitude"),
				"address", opt(p, "address")));
		return "";
	}

	private Object location(Map<String, String> p) {
		R pos = positions.get(req(p, "tel"));
		if (pos == null) {
			throw new Fail("暂无对方的位置信息");
		}
		// R is a Map, so json() writes the stored record as an object.
		return pos;
	}

	// ---------------------------------------------------------------- addresses

	private static final String ADDRESS_PARAMS = "uname:Name,addr:Addr,tel:Tel,remarks:Remarks";

	private Object addAddress(Map<String, String> p) {
		R u = userOf(p, "userid");
		// Required fields are checked before anything is created, so a refused call adds no
		// address.
		req(p, "uname");
		req(p, "addr");
		req(p, "tel");
		// A new address starts with Status "0", not default; defaultAddress() falls back to the
		// first address when none is marked.
		R a = rec("ID", nextId("address"), "UserinfoID", u.s("id"), "Name", "", "Addr", "", "Tel", "", "Remarks", "",
				"Status", "0");
		copy(p, a, ADDRESS_PARAMS);
		addresses.add(a);
		return "";
	}

	private Object delAddress(Map<String, String> p) {
		// Looks up by address ID alone, across all users.
		addresses.remove(one(addresses, "ID", req(p, "aid"), "地址不存在"));
		return "";
	}

	private Object modifyAddress(Map<String, String> p) {
		R a = one(addresses, "ID", req(p, "modifyid"), "地址不存在");
		req(p, "uname");
		req(p, "addr");
		req(p, "tel");
		copy(p, a, ADDRESS_PARAMS);
		return "";
	}

	private Object defaultAddress(Map<String, String> p) {
		List<R> mine = where(addresses, "UserinfoID", userOf(p, "userid").s("id"));
		R a = find(mine, "Status", "1");
		// Order of choice: the address marked "1", else the user's first address, else an empty
		// object.
		return a != null ? a : mine.isEmpty() ? new R() : mine.get(0);
	}

	private Object setDefaultAddress(Map<String, String> p) {
		R u = userOf(p, "userid");
		// The address must belong to the user, or the call fails with nothing changed.
		R a = one(where(addresses, "UserinfoID", u.s("id")), "ID", req(p, "aid"), "地址不存在");
		for (R other : where(addresses, "UserinfoID", u.s("id"))) {
			// Compared by identity: the loop sees the same record objects as the lookup, so
			// exactly one address ends up "1" and the others "0".
			other.put("Status", other == a ? "1" : "0");
		}
		return "";
	}

	// ---------------------------------------------------------------- shops, goods, collections

	/** A good as S0029/S0030/S0040 read it. */
	private Map<String, Object> good(R g, String uid) {
		// The good's shop must exist in the seed, or listing the good fails.
		R s = shopById(g.s("BusinessesId"));
		Map<String, Object> m = pick(g, "ID,BusinessesId,GoodsTypeID,GoodsName,DetailName,GoodsInfo,Price,img,"
				+ "CheckTime,IsDiscount,DiscountInfo,DiscountTime,Remark,DiscountType,Star,longlat");
		m.put("ShopName", s.s("Name"));
		m.put("Tel", s.s("Tel"));
		m.put("Saddresee", s.s("Address"));
		m.put("ComCount", String.valueOf(count(comments, "GoodsInfoID", g.s("ID"))));
		m.put("ConCount", String.valueOf(conCount(g)));
		m.put("Ischeck", "1");
		// Collected with type code "2" (good) by this user id.
		m.put("IsCollection", collected(uid, "2", g.s("ID")) ? "1" : "0");
		return m;
	}

	/** A shop as S0031/S0040 read it. */
	private Map<String, Object> shop(R s, String uid) {
		Map<String, Object> m = pick(s, "ID,Name,Address,DrumbeatingPic,BusinessHours,wordsSynopsis,linkman,Tel,"
				+ "CustomServiceTel,PassCheckDate,Remarks,Star,Showinfotype,Price,xnyl_serviceitems");
		int sold = 0;
		// Shop sales are the sum of conCount() over the shop's goods.
		for (R g : where(seed("good"), "BusinessesId", s.s("ID"))) {
			sold += conCount(g);
		}
		m.put("id", s.s("ID"));
		m.put("isCheck", "1");
		m.put("ComCount", String.valueOf(count(comments, "ShopInfoId", s.s("ID"))));
		m.put("ConCount", String.valueOf(sold));
		m.put("IsCollection", collected(uid, "1", s.s("ID")) ? "1" : "0");
		return m;
	}

	private Object goods(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		// typeid is required and filters goods by their type.
		for (R g : where(seed("good"), "GoodsTypeID", req(p, "typeid"))) {
			out.add(good(g, opt(p, "uid")));
		}
		return page(out, opt(p, "page"));
	}

	private Object search(Map<String, String> p) {
		// contains("") is true, so an empty Keyname matches every shop or good.
		String key = opt(p, "Keyname"), type = req(p, "keytype"), uid = opt(p, "uid");
		List<Map<String, Object>> out = new ArrayList<>();
		if (type.equals("0")) {
			for (R s : seed("shop")) {
				if (s.s("Name").contains(key) || s.s("Address").contains(key)) {
					out.add(shop(s, uid));
				}
			}
		} else if (type.equals("1")) {
			for (R g : seed("good")) {
				if (g.s("GoodsName").contains(key) || g.s("DetailName").contains(key)) {
					out.add(good(g, uid));
				}
			}
		} else {
			throw new Fail("搜索类型错误:" + type);
		}
		return page(out, opt(p, "page"));
	}

	private Object collect(Map<String, String> p) {
		R u = userOf(p, "userid");
		String ctype = req(p, "ctype"), infoid = req(p, "infoid");
		// The target must exist in the seeded kind for its type code, and each user may collect a
		// target once.
		one(seed(collectKind(ctype)), "ID", infoid, "收藏的对象不存在");
		if (collected(u.s("id"), ctype, infoid)) {
			throw new Fail("已经收藏过了");
		}
		collections.add(rec("id", nextId("collection"), "userid", u.s("id"), "ctype", ctype, "infoid", infoid,
				"url", opt(p, "url"), "remarks", opt(p, "remarks")));
		return "";
	}

	private Object collections(Map<String, String> p) {
		// Not paged: every collection of the user with this type code, in the order made.
		String uid = userOf(p, "userid").s("id"), ctype = req(p, "ctype"), kind = collectKind(ctype);
		List<Map<String, Object>> out = new ArrayList<>();
		for (R c : where(where(collections, "userid", uid), "ctype", ctype)) {
			R t = find(seed(kind), "ID", c.s("infoid"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", c.s("id"));
			if (kind.equals("post")) {
				// A post is flattened into the row, and its author becomes a nested UserInfo
				// object whose authorid key is renamed id.
				m.putAll(pick(t, "url,title,bs,createtime"));
				Map<String, Object> author = pick(t, "authorid,NickName,HeadImg");
				author.put("id", author.remove("authorid"));
				m.put("UserInfo", author);
			} else {
				boolean isShop = kind.equals("shop");
				m.put("ComCount", String.valueOf(count(comments, isShop ? "ShopInfoId" : "GoodsInfoID", t.s("ID"))));
				m.put("userid", uid);
				m.put("curl", c.s("url"));
				m.put("svalue", t.s(isShop ? "Name" : "GoodsName"));
				m.put("drumbeatingPic", t.s(isShop ? "DrumbeatingPic" : "img"));
				m.put("star", t.s("Star"));
				m.put("price", t.s("Price"));
				m.put("showtype", isShop ? t.s("Showinfotype")
						: find(seed("type"), "ID", t.s("GoodsTypeID")).s("GoodsTypeName"));
			}
			out.add(m);
		}
		return out;
	}

	private Object delCollections(Map<String, String> p) {
		// Comma-separated ids with optional spaces, e.g. "4, 7" gives 4 and 7.
		List<String> cids = Arrays.asList(req(p, "cid").split("\\s*,\\s*"));
		// Removes matching ids whoever owns them; it fails only if none matched.
		if (!collections.removeIf(c -> cids.contains(c.s("id")))) {
			throw new Fail("收藏不存在");
		}
		return "";
	}

	// ---------------------------------------------------------------- orders and comments

	private Object postOrder(Map<String, String> p) {
		R u = userOf(p, "userid");
		R g = goodById(req(p, "waresinfoid"));
		R s = shopById(req(p, "shopinfoid"));
		String discount = opt(p, "discount");
		R take = null;
		// A coupon given by ID must be seeded and taken but not yet spent by this user.
		if (!discount.isEmpty()) {
			take = unspentTake(u.s("id"), one(seed("coupon"), "ID", discount, "优惠券不存在"));
			if (take == null) {
				throw new Fail("优惠券未领取或已使用");
			}
		}
		String name = opt(p, "waresname"), info = opt(p, "waresinfo");
		// Every req() in this record runs before add(). A missing price, count, address, linkman
		// or tel therefore fails with no order created and the coupon still unspent.
		orders.add(rec("ID", nextId("order"), "WaresInfoID", g.s("ID"), "UserInfoID", u.s("id"),
				"ShopInfoID", s.s("ID"), "WaresName", name.isEmpty() ? g.s("GoodsName") : name,
				"WaresInfo", info.isEmpty() ? g.s("GoodsInfo") : info, "Price", req(p, "price"),
				"Count", req(p, "count"), "freight", "0", "OrderDate", now(), "OrderStatus", "0", "PaymentDate", "",
				"Remarks", opt(p, "orderremark"), "SaleStatus", "", "SalesReason", "", "SalesService", "",
				"SalesDate", "", "ServicesDate", "", "Address", req(p, "address"), "Consignee", req(p, "linkman"),
				"RecipientTel", req(p, "tel"), "DiscountID", discount));
		if (take != null) {
			// The coupon is marked spent only after the order is stored.
			take.put("spent", "1");
		}
		return "";
	}

	private Object orders(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		// Newest orders first; each row copies the whole order record and adds its shop and good
		// details.
		for (R o : newestFirst(where(orders, "UserInfoID", userOf(p, "userid").s("id")))) {
			R g = goodById(o.s("WaresInfoID"));
			R coupon = find(seed("coupon"), "ID", o.s("DiscountID"));
			Map<String, Object> m = new LinkedHashMap<>(o);
			m.put("shopname", shopById(o.s("ShopInfoID")).s("Name"));
			m.put("img", g.s("img"));
			m.put("gprice", g.s("Price"));
			m.put("Isdiscount", coupon == null ? "0" : "1");
			m.put("DiscountInfo", coupon == null ? "" : coupon.s("DiscountNote"));
			out.add(m);
		}
		// This call reads its page number from "Page" with a capital P.
		return page(out, opt(p, "Page"));
	}

	private Object comment(Map<String, String> p) {
		// cid is the order's ID here, not a collection id.
		R o = one(orders, "ID", req(p, "cid"), "订单不存在");
		R u = userOf(p, "userid");
		String star = req(p, "star");
		// Status "2" marks an order already commented, so each order takes one comment; an order
		// in any other status is accepted.
		if (o.s("OrderStatus").equals("2")) {
			throw new Fail("该订单已评价");
		}
		comments.add(rec("ID", nextId("comment"), "UserInfoID", u.s("id"), "orderID", o.s("ID"),
				"Evaluate", opt(p, "evaluate"), "Star", star, "EvaluateTime", now(), "Remarks", opt(p, "remarks"),
				"GoodsInfoID", o.s("WaresInfoID"), "ShopInfoId", o.s("ShopInfoID"), "Count", o.s("Count")));
		o.put("OrderStatus", "2");
		return "";
	}

	private Object myComments(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		// Not paged: every comment of the user, newest first.
		for (R c : newestFirst(where(comments, "UserInfoID", userOf(p, "userid").s("id")))) {
			R g = goodById(c.s("GoodsInfoID"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("evaluate", c.s("Evaluate"));
			m.put("star", c.s("Star"));
			// The 'T' between date and time is shown as a space.
			m.put("date", c.s("EvaluateTime").replace('T', ' '));
			m.put("img", g.s("img"));
			m.put("goodsname", g.s("GoodsName"));
			m.put("price", g.s("Price"));
			m.put("count", c.s("Count"));
			m.put("goodsinfo", g.s("GoodsInfo"));
			out.add(m);
		}
		return out;
	}

	private Object goodComments(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (R c : newestFirst(where(comments, "GoodsInfoID", req(p, "id")))) {
			// A comment whose user cannot be found still lists, with empty nickname and avatar.
			R u = find(users, "id", c.s("UserInfoID"));
			Map<String, Object> m = pick(c, "ID,UserInfoID,orderID,Evaluate,Star,EvaluateTime,Remarks,GoodsInfoID,ShopInfoId");
			m.put("nickname", u == null ? "" : u.s("NickName"));
			m.put("headimg", u == null ? "" : u.s("HeadImg"));
			out.add(m);
		}
		return page(out, opt(p, "page"));
	}

	private Object applyAfterSale(Map<String, String> p) {
		R o = order(p);
		// Status "6" is what answerAfterSale() requires; SaleStatus "0" marks the request as
		// pending.
		o.put("OrderStatus", "6");
		o.put("SaleStatus", "0");
		o.put("SalesReason", opt(p, "salesreason"));
		o.put("SalesDate", now());
		return "";
	}

	/** The shop's side, which the app doesn't call: answers an after-sale ("2" = 售后受理完成). */
	private Object answerAfterSale(Map<String, String> p) {
		R o = order(p);
		if (!o.s("OrderStatus").equals("6")) {
			throw new Fail("该订单未申请售后");
		}
		// The status value is stored as sent.
		o.put("SaleStatus", req(p, "salestatus"));
		o.put("SalesService", opt(p, "salesservice"));
		o.put("ServicesDate", now());
		return "";
	}

	// ---------------------------------------------------------------- coupons

	private Map<String, Object> coupon(R c) {
		Map<String, Object> m = pick(c, COUPON_KEYS);
		// Counts every take of the coupon, spent or not.
		m.put("ReceiveCount", String.valueOf(count(takes, "did", c.s("ID"))));
		return m;
	}

	private Object couponList(Map<String, String> p) {
		String uid = opt(p, "uid"), sid = opt(p, "sid");
		List<Map<String, Object>> out = new ArrayList<>();
		// sid is optional; without it coupons of all shops are listed.
		for (R c : sid.isEmpty() ? seed("coupon") : where(seed("coupon"), "Shopinfoid", sid)) {
			R s = shopById(c.s("Shopinfoid"));
			R take = find(where(takes, "uid", uid), "did", c.s("ID"));
			Map<String, Object> m = coupon(c);
			m.put("Shopname", s.s("Name"));
			m.put("Shopimg", s.s("DrumbeatingPic"));
			m.put("uinfoid", uid);
			// Isuse is "1" once the user has taken the coupon, whether or not it has been spent.
			m.put("Isuse", take == null ? "0" : "1");
			m.put("Ucid", take == null ? "" : take.s("id"));
			// A string comparison of EndTime with the current time, valid only if EndTime is in
			// the T_TIME form.
			m.put("Expired", c.s("EndTime").compareTo(now()) < 0 ? "1" : "0");
			out.add(m);
		}
		return page(out, opt(p, "page"));
	}

	private Object takeCoupon(Map<String, String> p) {
		R u = userOf(p, "uid");
		req(p, "shopid");
		R c = one(seed("coupon"), "ID", req(p, "did"), "优惠券不存在");
		if (find(where(takes, "uid", u.s("id")), "did", c.s("ID")) != null) {
			throw new Fail("您已领取过该优惠券");
		}
		// The coupon's DiscountCount caps the takes: with DiscountCount 3 and 3 takes, a fourth
		// fails. The value must be numeric, or parseInt throws and serve() answers 500.
		if (count(takes, "did", c.s("ID")) >= Integer.parseInt(c.s("DiscountCount"))) {
			throw new Fail("优惠券已领完");
		}
		takes.add(rec("id", nextId("take"), "uid", u.s("id"), "did", c.s("ID"), "spent", "0"));
		return "";
	}

	/** The user's take of the coupon, if it isn't spent on an order yet; else null. */
	private R unspentTake(String uid, R coupon) {
		// Filters the user's takes, then the coupon's, then unspent ones; the first match is
		// returned.
		return find(where(where(takes, "uid", uid), "did", coupon.s("ID")), "spent", "0");
	}

	/** The coupons of the shop that the user took and hasn't spent. */
	private Object shopCoupons(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (R c : where(seed("coupon"), "Shopinfoid", req(p, "shopid"))) {
			// uid is optional; with none given, only takes recorded for the empty user id count.
			if (unspentTake(opt(p, "uid"), c) != null) {
				out.add(coupon(c));
			}
		}
		return page(out, opt(p, "page"));
	}

	// ---------------------------------------------------------------- notices, messages, offers

	private Object notices(Map<String, String> p) {
		String type = req(p, "Noticetype");
		List<Map<String, Object>> out = new ArrayList<>();
		// Notices of the requested type, newest first by ATIME.
		for (R n : byTimeDesc(where(seed("notice"), "Noticetype", type), "ATIME")) {
			Map<String, Object> m = pick(n, "ID,TITLE,ATRANSACTOR,ATIME,Brief");
			m.put("IFCHANGE", "0");
			m.put("InfoType", type);
			out.add(m);
		}
		return page(out, opt(p, "page"));
	}

	private Object messages(Map<String, String> p) {
		return page(pickAll(byTimeDesc(seed("message"), "ATIME"),
				"ID,wid,TITLE,contents,ATRANSACTOR,IFCHANGE,InfoType,Brief,ATIME"), opt(p, "page"));
	}

	private Object offerShops(Map<String, String> p) {
		R offer = one(seed("offer"), "ID", req(p, "did"), "优惠活动不存在");
		List<Map<String, Object>> out = new ArrayList<>();
		// shops holds comma-separated shop IDs, and each must be seeded or the call fails.
		for (String id : offer.s("shops").split(",")) {
			R s = shopById(id.trim());
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("shopid", s.s("ID"));
			m.put("shopname", s.s("Name"));
			m.put("shopimg", s.s("DrumbeatingPic"));
			out.add(m);
		}
		return page(out, opt(p, "page"));
	}

	// ---------------------------------------------------------------- web pages and files

	private static String esc(String s) {
		// Escapes the four characters that matter in HTML text and quoted attributes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The title is escaped here, but the body is inserted as given, so callers escape what goes
	 * into it.
	 */
	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h3>"
				+ esc(title) + "</h3>\n" + body + "</body></html>\n";
	}

	/** The page at SERVER_ADDRESS/page/ + sub (lower case), or null if there is none. */
	private synchronized String webPage(String sub, Map<String, String> p) {
		if (sub.equals("notice/noticeinfo.aspx")) {
			R n = find(seed("notice"), "ID", opt(p, "id"));
			// The id is looked up among notices first, then messages.
			n = n != null ? n : find(seed("message"), "ID", opt(p, "id"));
			return n == null ? null : html(n.s("TITLE"), "<p>" + esc(n.s("ATIME").replace('T', ' ')) + " "
					+ esc(n.s("ATRANSACTOR")) + "</p>\n<p>" + esc(n.s("Text") + n.s("contents")) + "</p>\n");
		}
		if (sub.equals("notice/preferentialinfo.aspx")) {
			R o = find(seed("offer"), "ID", opt(p, "id"));
			if (o == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder("<p>" + esc(o.s("ATRANSACTOR")) + ": " + esc(o.s("Brief")) + "</p>\n<ul>\n");
			for (String id : o.s("shops").split(",")) {
				R s = shopById(id.trim());
				sb.append("<li>").append(esc(s.s("Name") + " " + s.s("Address"))).append("</li>\n");
			}
			return html(o.s("TITLE"), sb + "</ul>\n");
		}
		if (sub.equals("community/qzone.aspx")) {
			StringBuilder sb = new StringBuilder("<ul>\n");
			// A collect request from the page link goes through collect() directly, not call().
			// The synchronized webPage() keeps that change serialized with the data calls.
			if (p.containsKey("collect")) {
				try {
					collect(rec("ctype", "3", "infoid", opt(p, "collect"), "userid", opt(p, "aid")));
					sb.insert(0, "<p>收藏成功</p>\n");
				} catch (Fail f) {
					// A refused collect is shown on the page instead of failing the request.
					sb.insert(0, "<p>收藏失败," + esc(f.getMessage()) + "</p>\n");
				}
			}
			for (R post : byTimeDesc(seed("post"), "createtime")) {
				sb.append("<li>").append(esc(post.s("NickName") + ": " + post.s("title") + " ("
						+ post.s("createtime").replace('T', ' ') + ")"))
						.append(" <a href=\"/ZHYLT/page/Community/Qzone.aspx?collect=")
						.append(esc(post.s("ID"))).append("&amp;aid=").append(esc(opt(p, "aid"))).append("\">收藏</a></li>\n");
			}
			return html("社区圈子", sb + "</ul>\n");
		}
		// Other pages come from seed records whose path must be stored lower case to match.
		R page = find(seed("page"), "path", sub);
		if (page == null) {
			return null;
		}
		// A greeting is added only when aid matches a user's id.
		R u = find(users, "id", opt(p, "aid"));
		String title = page.s("title") + (p.containsKey("typeName") ? " - " + opt(p, "typeName") : "");
		return html(title, (u == null ? "" : "<p>您好," + esc(u.s("NickName")) + "</p>\n")
				+ "<p>" + esc(page.s("text")) + "</p>\n"
				+ (page.s("tel").isEmpty() ? "" : "<p><a href=\"tel:" + esc(page.s("tel")) + "\">" + esc(page.s("tel")) + "</a></p>\n"));
	}

	/** An uploaded file, or a seeded images/ path as a small solid-colour PNG (one colour per path). */
	private synchronized byte[] file(String path) {
		// Uploads are checked before seeded images.
		if (files.containsKey(path)) {
			return files.get(path);
		}
		if (!images.contains(path)) {
			return null;
		}
		// The 48x48 image is drawn once per path and cached, so repeated requests get the same
		// bytes.
		return pngs.computeIfAbsent(path, k -> {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			// The hue comes from the low 16 bits of the path's hash, divided by 65536 into the
			// range 0 to 1; saturation and brightness are fixed.
			int rgb = java.awt.Color.HSBtoRGB((k.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}
}
