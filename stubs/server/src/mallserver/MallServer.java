/*
 * Runs an in-memory HTTPS service that answers each registered path in the same steps. It merges
 * the query, a form, multipart or JSON body into one Req, runs the path's route while holding the
 * lock on the class, and writes the JSON reply with keys starting "_" removed. All state lives in
 * the static d and members objects, which load() fills once. Tokens issued by doLogin map to
 * member mobiles, and Req.m() fails for any request without a known Token header. Unrouted paths
 * fall back to file(), which serves uploads, pages and generated solid PNGs. start() serves port
 * 443 once per class loader and treats an already bound port as served.
 */
package mallserver;

/*
 * Stand-in for the brand's mall server, which can't be had here. Serves the endpoints of
 * ComonUrlConstant under BASE_URL from in-memory state seeded from stubs/server/mall-data.json
 * (system property mall.data). The SMS gateway is stood in for by the console: each code is printed
 * and kept in the system property mall.sms.<mobile>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MallServer {

	interface Route { Object run(Req r) throws Exception; }

	/** Wrong input: answered as result "false" with the message in value. */
	static class Fail extends RuntimeException {
		Fail(String msg) { super(msg); }
	}

	static class Req {
		JSONObject p = new JSONObject();
		Map<String, String> files = new LinkedHashMap<>();
		String member;

		String s(String k) { return p.isNull(k) ? "" : p.optString(k).trim(); }

		int i(String k, int def) {
			try { return (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
		}

		JSONObject m() {
			if (member == null) throw new Fail("请先登录");
			return members.optJSONObject(member);
		}
	}

	static final long DAY = 86400000L;
	static final Set<String> TIMES = Set.of("createTime", "couponStartTime", "couponEndTime", "activityStartDate",
			"activityEndDate", "consignTime", "productEffectiveDate", "_got", "_used");
	static final String[] STATE = {"", "未发货", "已发货", "已取消", "已完成"};
	static final Map<String, Route> routes = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static final Random rnd = new Random();
	static JSONObject d, members;
	static long seq = 1000;
	static boolean started;

	public static void main(String[] args) throws Exception {
		serve(args.length > 0 ? Integer.parseInt(args[0]) : 443);
	}

	public static synchronized void start() {
		if (started) return;
		try {
			serve(443);
		} catch (BindException e) {
			// already served by a start in another class loader
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	static void serve(int port) throws Exception {
		load();
		String host = System.getProperty("mall.bind", "127.0.0.1");
		HttpsServer s = HttpsServer.create(new InetSocketAddress(host, port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.createContext("/", MallServer::handle);
		s.start();
		System.out.println("[mall-server] listening on " + host + ":" + port);
	}

	/** TLS with the self-signed key of stubs/server/mall.p12, which the tests' JVM trusts (surefire's argLine). */
	static SSLContext tls() throws Exception {
		char[] pass = "mallserver".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server/mall.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	// ---------------------------------------------------------------- state

	static void load() throws Exception {
		d = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("mall.data",
				"stubs/server/mall-data.json"))), UTF_8));
		times(d, System.currentTimeMillis());
		members = d.getJSONObject("members");
		for (JSONObject m : each(d.getJSONArray("messages"))) m.put("messageId", id());
		for (Iterator<String> it = members.keys(); it.hasNext(); ) welcome(it.next());
		JSONArray seeds = d.getJSONArray("orders");
		d.put("orders", new JSONArray());
		for (JSONObject o : each(seeds)) {
			JSONObject n = order(o.getString("_m"), product(o.getString("productId")), o.getInt("indentPnums"), 0, o);
			n.put("createTime", o.getString("createTime"));
			ship(n, o.getString("_status"), o.optString("logisticsCompany"), o.optString("logisticsNumber"), o.optString("consignTime"));
		}
	}

	/** Seed times are days relative to now. */
	static void times(Object o, long now) throws Exception {
		if (o instanceof JSONArray a) for (int i = 0; i < a.length(); i++) times(a.get(i), now);
		if (!(o instanceof JSONObject j)) return;
		for (Iterator<String> it = j.keys(); it.hasNext(); ) {
			String k = it.next();
			Object v = j.get(k);
			if (TIMES.contains(k) && v instanceof Number n) {
				long t = now + (long) (n.doubleValue() * DAY);
				j.put(k, k.equals("productEffectiveDate") ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)) : "" + t);
			} else times(v, now);
		}
	}

	static String id() { return "" + ++seq; }

	static String now() { return "" + System.currentTimeMillis(); }

	static List<JSONObject> each(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static List<JSONObject> where(String name, Predicate<JSONObject> f) throws Exception {
		List<JSONObject> l = each(d.getJSONArray(name));
		l.removeIf(f.negate());
		return l;
	}

	static JSONObject find(String name, String key, String value, String msg) throws Exception {
		for (JSONObject o : each(d.getJSONArray(name))) if (o.optString(key).equals(value)) return o;
		throw new Fail(msg);
	}

	static JSONObject product(String id) throws Exception { return find("products", "productId", id, "商品不存在"); }

	static JSONObject post(String id) throws Exception { return find("posts", "postDetailId", id, "帖子不存在"); }

	static JSONArray arr(JSONObject o, String k) throws Exception {
		if (o.optJSONArray(k) == null) o.put(k, new JSONArray());
		return o.getJSONArray(k);
	}

	static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
		return false;
	}

	static JSONArray without(JSONArray a, String v) {
		JSONArray n = new JSONArray();
		for (int i = 0; i < a.length(); i++) if (!a.optString(i).equals(v)) n.put(a.opt(i));
		return n;
	}

	static JSONObject copy(JSONObject o) throws Exception { return new JSONObject(o.toString()); }

	static void welcome(String mob) throws Exception {
		for (JSONObject t : where("messages", m -> m.optString("_m").equals("*")))
			d.getJSONArray("messages").put(copy(t).put("_m", mob).put("messageId", id()));
	}

	static void message(String mob, String type, String title, String content) throws Exception {
		d.getJSONArray("messages").put(new JSONObject().put("_m", mob).put("_type", type).put("messageId", id())
				.put("messageTitle", title).put("messageContent", content).put("createTime", now()));
	}

	static void addPoints(String mob, int n, String why) throws Exception {
		JSONObject m = members.getJSONObject(mob);
		m.put("points", m.getInt("points") + n);
		d.getJSONArray("points").put(new JSONObject().put("_m", mob).put("pointsDesc", why)
				.put("points", (n >= 0 ? "+" : "") + n).put("createTime", now()));
	}

	static String name(String mob) {
		JSONObject m = members.optJSONObject(mob);
		String n = m == null ? "" : m.optJSONObject("detail").optString("udetailName");
		return n.isEmpty() && mob.length() == 11 ? mob.substring(0, 3) + "****" + mob.substring(7) : n;
	}

	static String logo(String mob) {
		JSONObject m = members.optJSONObject(mob);
		return m == null ? "" : m.optJSONObject("detail").optString("udetailLogo");
	}

	static JSONObject page(List<?> l, Req r, int size) throws Exception {
		int n = Math.max(1, r.i("numPerPage", r.i("pageSize", size))), p = Math.max(1, r.i("pageNum", 1));
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * n; i < Math.min(l.size(), p * n); i++) a.put(l.get(i));
		return new JSONObject().put("pages", (l.size() + n - 1) / n).put("total", l.size()).put("pageNum", p).put("list", a);
	}

	static <T> List<T> newest(List<T> l) {
		l.sort(Comparator.comparing(o -> -((JSONObject) o).optLong("createTime")));
		return l;
	}

	static JSONObject ok(Object v, String msg) throws Exception {
		return new JSONObject().put("result", "true").put("objValue", v == null ? "" : v).put("value", msg);
	}

	static JSONObject ok(Object v) throws Exception { return ok(v, "操作成功"); }

	/** Copy for the reply: internal keys (leading "_") dropped, own picture paths made absolute. */
	static Object out(Object v, String base) throws Exception {
		if (v instanceof JSONObject j) {
			JSONObject o = new JSONObject();
			for (Iterator<String> it = j.keys(); it.hasNext(); ) {
				String k = it.next();
				if (!k.startsWith("_")) o.put(k, out(j.get(k), base));
			}
			return o;
		}
		if (v instanceof JSONArray a) {
			JSONArray o = new JSONArray();
			for (int i = 0; i < a.length(); i++) o.put(out(a.get(i), base));
			return o;
		}
		return v instanceof String s && s.matches("/(pic|upload|html|download)/.*") ? base + s : v;
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes(), res;
		String path = x.getRequestURI().getPath(), type = "application/json;charset=UTF-8", host = x.getRequestHeaders().getFirst("Host");
		int code = 200;
		synchronized (MallServer.class) {
			try {
				Route rt = routes.get(path);
				if (rt == null) {
					res = file(path, x.getRequestURI().getRawQuery());
					type = URLConnection.guessContentTypeFromName(path);
					if (res == null) {
						code = 404;
						res = "{\"result\":\"false\",\"value\":\"not found\"}".getBytes(UTF_8);
						type = "application/json";
					}
				} else {
					Req r = new Req();
					r.member = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("Token")));
					form(x.getRequestURI().getRawQuery(), r.p);
					String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
					if (ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
					else if (ct.toLowerCase().contains("urlencoded")) form(new String(body, UTF_8), r.p);
					else if (new String(body, UTF_8).trim().startsWith("{")) {
						JSONObject j = new JSONObject(new String(body, UTF_8));
						for (Iterator<String> it = j.keys(); it.hasNext(); ) {
							String k = it.next();
							r.p.put(k, j.get(k));
						}
					}
					Object o;
					try {
						o = rt.run(r);
					} catch (Fail f) {
						o = new JSONObject().put("result", "false").put("objValue", "").put("value", f.getMessage());
					}
					String s = out(o, "https://" + (host == null ? "127.0.0.1" : host)).toString(), log = path + " " + r.p + " -> " + s;
					System.out.println("[mall-server] " + (log.length() > 400 ? log.substring(0, 400) + "..." : log));
					res = s.getBytes(UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				res = ("{\"result\":\"false\",\"value\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// The app download comes chunked, with no length, as many servers send files.
		x.sendResponseHeaders(code, path.startsWith("/download/") ? 0 : res.length);
		x.getResponseBody().write(res);
		x.close();
	}

	static void form(String q, JSONObject p) throws Exception {
		if (q == null) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
					e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static void multipart(byte[] b, String ct, Req r) throws Exception {
		String bound = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote(bound))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), v = part.substring(h + 4);
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			Matcher n = NAME.matcher(head), f = FILE.matcher(head);
			if (!n.find()) continue;
			if (f.find()) {
				if (!v.isEmpty()) r.files.put(n.group(1), save(v.getBytes(ISO_8859_1), f.group(1)));
			} else r.p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	static String save(byte[] b, String fileName) {
		int dot = fileName.lastIndexOf('.');
		String path = "/upload/" + id() + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase());
		uploads.put(path, b);
		return path;
	}

	/** The uploaded picture: a multipart file part, or base64 text under the same name. */
	static String upload(Req r, String key) {
		if (r.files.containsKey(key)) return r.files.get(key);
		String b64 = r.s(key).replaceFirst("^data:[^,]*,", "");
		if (b64.isEmpty()) throw new Fail("请选择图片");
		try {
			return save(Base64.getMimeDecoder().decode(b64), "image.jpg");
		} catch (IllegalArgumentException e) {
			throw new Fail("图片格式不正确");
		}
	}

	/** Uploaded files, the data's pages, the shared product page, the app's package archive that the version reply names
	 *  (the build's target/resources.ap_), and a plain solid picture for each picture path it names. */
	static byte[] file(String path, String query) throws Exception {
		if (uploads.containsKey(path)) return uploads.get(path);
		if (path.equals(d.getJSONObject("version").getString("downloadLink"))) return Files.readAllBytes(Paths.get("target/resources.ap_"));
		if (path.equals("/html/shareProduct/productDetail.html")) {
			JSONObject q = new JSONObject(), p;
			form(query, q);
			try {
				p = product(q.optString("id"));
			} catch (Fail f) {
				return null;
			}
			return ("<html><head><meta charset=\"utf-8\"><title>" + p.getString("productName") + "</title></head><body><img src=\""
					+ p.getString("productThumbnails") + "\"><h3>" + p.getString("productName") + "</h3><p>" + p.getString("productPoints")
					+ " 积分 · " + p.getString("productSpec") + "</p><p>" + p.getString("productDesc") + "</p></body></html>").getBytes(UTF_8);
		}
		if (path.startsWith("/html/")) {
			String h = d.getJSONObject("pages").optString(path, null);
			return h == null ? null : h.getBytes(UTF_8);
		}
		if (!path.matches("/pic/[\\w.-]+\\.png")) return null;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int c = path.hashCode() | 0x404040;
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- mall helpers

	static JSONObject order(String mob, JSONObject p, int n, int cost, JSONObject in) throws Exception {
		String id = id(), no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
		String addr = in.optString("indentUserAddress");
		JSONObject o = new JSONObject().put("_m", mob).put("tradeId", id).put("indentId", id).put("tradeCode", no)
				.put("indentNumber", no).put("tradeType", in.optString("tradeType", "1")).put("productId", p.getString("productId"))
				.put("indentPname", p.getString("productName")).put("indentThumbnails", p.getString("productThumbnails"))
				.put("indentPnums", "" + n).put("indentPoints", "" + cost).put("indentPcodes", in.optString("indentPcodes"))
				.put("indentUserName", in.optString("indentUserName")).put("indentUserMobile", in.optString("indentUserMobile"))
				.put("indentUserAddress", addr).put("showAddress", addr.replace("|", ","))
				.put("receiverName", in.optString("indentUserName")).put("receiverMobile", in.optString("indentUserMobile"))
				.put("receiverAddress", addr).put("delState", "0").put("createTime", now())
				.put("orderInfoViews", new JSONArray().put(new JSONObject().put("itemThumbnails", p.getString("productThumbnails"))
						.put("orderTitle", p.getString("productName")).put("itemPrice", p.getString("productPoints")).put("num", "" + n)));
		d.getJSONArray("orders").put(o);
		return ship(o, "1", "", "", "");
	}

	static JSONObject ship(JSONObject o, String state, String company, String number, String time) throws Exception {
		o.put("tradeStatus", state).put("indentState", state).put("indentStateName", STATE[Integer.parseInt(state)]);
		if (!company.isEmpty()) o.put("logisticsCompany", company).put("logisticsName", company).put("logisticsNumber", number)
				.put("indentSendNumber", number).put("consignTime", time).put("sendTime", time);
		return o;
	}

	static JSONObject myOrder(Req r, String key, String value) throws Exception {
		r.m();
		for (JSONObject o : where("orders", o -> o.optString("_m").equals(r.member) && o.optString("delState").equals("0")))
			if (o.optString(key).equals(value)) return o;
		throw new Fail("订单不存在");
	}

	static long monthsLater(long t, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	static JSONObject coupon(String id) throws Exception {
		JSONObject c = copy(find("coupons", "couponId", id, "优惠券不存在"));
		return c.put("couponTypeName", find("couponTypes", "couponTypeId", c.getString("couponTypeId"), "类型不存在").getString("couponTypeName"));
	}

	static long expiry(JSONObject mc) throws Exception {
		JSONObject c = coupon(mc.getString("couponId"));
		return c.getString("couponTimeType").equals("2") ? monthsLater(mc.getLong("_got"), c.getInt("couponValidTime"))
				: c.getLong("couponEndTime");
	}

	static JSONObject mine(JSONObject mc) throws Exception {
		JSONObject c = coupon(mc.getString("couponId")).put("relMcId", mc.getString("relMcId"))
				.put("couponCode", mc.getString("couponCode")).put("relIsUse", mc.has("_used") ? "1" : "0");
		if (c.getString("couponTimeType").equals("2")) c.put("couponStartTime", mc.getString("_got")).put("couponEndTime", "" + expiry(mc));
		return c;
	}

	static List<JSONObject> myCoupons(Req r) throws Exception {
		r.m();
		return where("memberCoupons", c -> c.optString("_m").equals(r.member));
	}

	// ---------------------------------------------------------------- community helpers

	static JSONObject postOut(JSONObject p, String mob) throws Exception {
		JSONObject o = copy(p), rels = p.optJSONObject("_rel");
		int praise = 0, collect = 0;
		JSONArray attend = new JSONArray();
		for (Iterator<String> it = rels == null ? Collections.emptyIterator() : rels.keys(); it.hasNext(); ) {
			String k = it.next();
			JSONObject rel = rels.getJSONObject(k);
			if (rel.optString("praise").equals("1")) praise++;
			if (rel.optString("collect").equals("1")) collect++;
			if (rel.optString("attend").equals("1") && members.has(k))
				attend.put(copy(members.getJSONObject(k).getJSONObject("detail")).put("memberaccount", k).put("mobileNumber", k));
		}
		JSONObject mine = rels == null || mob == null ? null : rels.optJSONObject(mob);
		JSONObject rel = new JSONObject();
		for (String k : new String[]{"attend", "collect", "praise"}) rel.put(k, mine == null ? "0" : mine.optString(k, "0"));
		String author = p.optString("_m");
		return o.put("praiseNum", "" + praise).put("collectNum", "" + collect).put("joinNum", "" + attend.length()).put("attendList", attend)
				.put("commentNum", "" + where("comments", c -> c.optString("_post").equals(p.optString("postDetailId"))).size())
				.put("relUserPost", rel).put("createName", name(author)).put("userAccount", name(author)).put("udetailLogo", logo(author));
	}

	static JSONObject commentOut(JSONObject c) throws Exception {
		return copy(c).put("userName", name(c.optString("_m"))).put("userLogo", logo(c.optString("_m")));
	}

	static JSONArray circles(Req r) throws Exception {
		return arr(r.m(), "_circles");
	}

	static JSONArray circleIds(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : r.s("communityTypeIds").split(",")) {
			if (id.trim().isEmpty()) continue;
			find("circles", "communityTypeId", id.trim(), "圈子不存在");
			if (!has(a, id.trim())) a.put(id.trim());
		}
		return a;
	}

	static void checkMobile(String mob) {
		if (!mob.matches("1\\d{10}")) throw new Fail("请填写正确的手机号码");
	}

	static String md5(Req r, String k) {
		if (!r.s(k).matches("[0-9a-fA-F]{32}")) throw new Fail("密码格式不正确");
		return r.s(k).toLowerCase();
	}

	static void checkSmsCode(String mob, String code) {
		if (code.isEmpty() || !code.equals(sms.get(mob))) throw new Fail("验证码错误");
		sms.remove(mob);
	}

	static void route(String path, Route r) { routes.put(path, r); }

	// ---------------------------------------------------------------- routes

	static {
		// ---- members
		route("/member/sendSms", r -> {
			String mob = r.s("mobile");
			boolean known = members.has(mob);
			String why = !mob.matches("1\\d{10}") ? "请填写正确的手机号码"
					: r.s("codeStatus").equals("0") && known ? "该手机号已注册"
					: r.s("codeStatus").equals("1") && !known ? "该手机号未注册" : null;
			if (why != null) return new JSONObject().put("code", "300").put("message", why);
			String code = String.format("%06d", rnd.nextInt(1000000));
			sms.put(mob, code);
			System.setProperty("mall.sms." + mob, code);
			System.out.println("[mall-server SMS] to " + mob + ": 验证码 " + code);
			return new JSONObject().put("code", "200").put("message", "验证码已发送");
		});
		route("/member/member/registMember", r -> {
			String mob = r.s("smaccount");
			checkMobile(mob);
			if (members.has(mob)) throw new Fail("该手机号已注册");
			String pwd = md5(r, "smpass");
			checkSmsCode(mob, r.s("randomnum"));
			members.put(mob, new JSONObject().put("_pwd", pwd).put("points", 0).put("_circles", new JSONArray())
					.put("_collects", new JSONArray()).put("_addresses", new JSONArray()).put("detail", new JSONObject()
							.put("udetailId", id()).put("udetailPhone", mob).put("isEditRecommendPhone", "0")
							.put("udetailRecommendPhone", r.s("udetailRecommendPhone"))));
			addPoints(mob, d.getJSONObject("settings").getInt("registerPoints"), "注册赠送积分");
			welcome(mob);
			return ok(null, "注册成功");
		});
		route("/member/member/doLogin", r -> {
			String mob = r.s("smaccount");
			JSONObject m = members.optJSONObject(mob);
			if (m == null) throw new Fail("该手机号未注册");
			if (!m.getString("_pwd").equalsIgnoreCase(r.s("smpass"))) throw new Fail("密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, mob);
			return ok(new JSONObject().put("token", token).put("userName", mob), "登录成功");
		});
		route("/member/member/validateMemberStatus", r -> {
			if (r.m().optString("_status").isEmpty()) throw new Fail("请先选择您的状态");
			return ok(r.m().getString("_status"));
		});
		route("/member/member/saveMemberStatus", r -> {
			JSONObject m = r.m(), dt = m.getJSONObject("detail");
			String st = r.s("memberStatus");
			if (!st.matches("[0-3]")) throw new Fail("请选择您的状态");
			String key = st.equals("1") ? "udetailDueDate" : st.equals("2") ? "udetailBabyaBirth" : null;
			if (key != null && !r.s(key).matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("请选择日期");
			if (key != null) dt.put(key, r.s(key));
			m.put("_status", st);
			return ok(null, "保存成功");
		});
		route("/member/member/forgetPassword", r -> {
			String mob = r.s("mobileNum");
			if (!members.has(mob)) throw new Fail("该手机号未注册");
			String pwd = md5(r, "newPwd");
			checkSmsCode(mob, r.s("randomNum"));
			members.getJSONObject(mob).put("_pwd", pwd);
			return ok(null, "密码重置成功");
		});
		route("/member/member/changePassword", r -> {
			JSONObject m = members.optJSONObject(r.s("mobileNum"));
			if (m == null) throw new Fail("该手机号未注册");
			if (!m.getString("_pwd").equalsIgnoreCase(r.s("oldPwd"))) throw new Fail("原密码错误");
			m.put("_pwd", md5(r, "newPwd"));
			return ok(null, "密码修改成功");
		});
		route("/member/member/getMemberCurrentPoint", r -> {
			String mob = r.s("mobileNum").isEmpty() ? r.member : r.s("mobileNum");
			JSONObject m = mob == null ? null : members.optJSONObject(mob);
			if (m == null) throw new Fail("该手机号未注册");
			String pts = m.getString("points");
			return ok(pts, "").put("code", "200").put("data", new JSONObject().put("tradePoints", pts));
		});
		route("/mall/points/list", r -> {
			r.m();
			return ok(page(newest(where("points", p -> p.optString("_m").equals(r.member))), r, 10));
		});
		Route detail = r -> ok(r.m().getJSONObject("detail"));
		route("/member/member/getMemberDetails", detail);
		Route saveDetail = r -> {
			JSONObject dt = r.m().getJSONObject("detail");
			String rec = r.s("udetailRecommendPhone");
			if (r.p.has("udetailRecommendPhone") && !rec.equals(dt.optString("udetailRecommendPhone"))) {
				if (dt.optString("isEditRecommendPhone").equals("1")) throw new Fail("推荐人手机号不能修改");
				if (!rec.isEmpty() && !rec.matches("1\\d{10}")) throw new Fail("推荐人手机号格式不正确");
				if (rec.equals(r.member)) throw new Fail("推荐人不能是自己");
				if (!rec.isEmpty()) dt.put("isEditRecommendPhone", "1");
			}
			for (String k : new String[]{"udetailName", "udetailSex", "udetailBirth", "udetailPhone", "udetailMail", "udetailCity",
					"udetailBabyaBirth", "udetailDueDate", "udetailRecommendPhone", "udetailDescribe"})
				if (r.p.has(k)) dt.put(k, r.s(k));
			return ok(dt, "保存成功");
		};
		route("/member/member/saveMemberDetail", saveDetail);
		route("/member/member/createSysUserDetail", saveDetail);
		route("/member/member/updateSysUserDetail", saveDetail);
		route("/member/member/uploadLogo", r -> {
			JSONObject dt = r.m().getJSONObject("detail");
			dt.put("udetailLogo", upload(r, "file"));
			return ok(dt.getString("udetailLogo"), "头像修改成功");
		});
		route("/community/socialsignin/doSignin", r -> {
			JSONObject m = r.m();
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(m.optString("_signin"))) throw new Fail("今天已经签到过了");
			m.put("_signin", today);
			addPoints(r.member, d.getJSONObject("settings").getInt("signinPoints"), "每日签到");
			return ok(m.getString("points"), "签到成功");
		});
		route("/member/mobile/checkVersion", r -> {
			JSONObject v = d.getJSONObject("version");
			String[] have = r.s("version").split("\\."), cur = v.getString("version").split("\\.");
			int cmp = 0;
			for (int i = 0; cmp == 0 && i < Math.max(have.length, cur.length); i++)
				cmp = Integer.compare(i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0,
						i < cur.length ? Integer.parseInt(cur[i]) : 0);
			return new JSONObject().put("needUpdate", cmp < 0 ? "true" : "false").put("version", v.getString("version"))
					.put("downloadLink", v.getString("downloadLink"));
		});
		route("/sysmanager/rest/getCustomerSupport", r -> ok(d.getJSONObject("support")));

		// ---- mall
		route("/mall/adConfig/list", r -> ok(page(each(d.getJSONArray("banners")), r, 10)));
		route("/mall/product/findParentProductClasses", r -> ok(new JSONArray(where("productClasses", c -> c.optString("_parent").isEmpty()))));
		route("/mall/product/findChildProductClasses", r -> {
			find("productClasses", "pcId", r.s("parentClassId"), "分类不存在");
			return ok(new JSONArray(where("productClasses", c -> c.optString("_parent").equals(r.s("parentClassId")))));
		});
		route("/mall/product/findProductFullInfoBySearchObject", r -> {
			if (!r.s("productId").isEmpty()) return ok(page(List.of(product(r.s("productId"))), r, 10));
			Set<String> cls = new HashSet<>();
			for (int i = 0; r.p.optJSONArray("productClassIds") != null && i < r.p.getJSONArray("productClassIds").length(); i++)
				cls.add(r.p.getJSONArray("productClassIds").getString(i));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : each(d.getJSONArray("products"))) {
				int pts = p.getInt("productPoints");
				String day = p.getString("productEffectiveDate");
				String parent = find("productClasses", "pcId", p.getString("_pc"), "分类不存在").optString("_parent");
				if (r.s("isTop").equals("1") && !p.optString("_top").equals("1")
						|| !cls.isEmpty() && !cls.contains(p.getString("_pc")) && !cls.contains(parent)
						|| !r.s("minPoints").isEmpty() && pts < r.i("minPoints", 0)
						|| !r.s("maxPoints").isEmpty() && pts > r.i("maxPoints", 0)
						|| !r.s("minEffectiveDate").isEmpty() && day.compareTo(r.s("minEffectiveDate")) < 0
						|| !r.s("maxEffectiveDate").isEmpty() && day.compareTo(r.s("maxEffectiveDate")) > 0) continue;
				l.add(p);
			}
			Comparator<JSONObject> c = switch (r.s("orderField")) {
				case "product_points" -> Comparator.comparingInt(p -> p.optInt("productPoints"));
				case "soldOutNum" -> Comparator.comparingInt(p -> p.optInt("soldOutNum"));
				case "product_effective_date" -> Comparator.comparing(p -> p.optString("productEffectiveDate"));
				default -> null;
			};
			if (c != null) l.sort(r.s("orderDirection").equalsIgnoreCase("DESC") ? c.reversed() : c);
			return ok(page(l, r, 10));
		});
		route("/mall/product/findProductImagesByProductId", r -> {
			JSONArray a = new JSONArray();
			for (int i = 0; i < product(r.s("productId")).getJSONArray("_images").length(); i++)
				a.put(new JSONObject().put("imagePath", product(r.s("productId")).getJSONArray("_images").getString(i)));
			return ok(a);
		});
		route("/mall/product/getCollectProductByUserId", r -> {
			product(r.s("productId"));
			return ok(has(arr(r.m(), "_collects"), r.s("productId")) ? "true" : "false");
		});
		route("/mall/product/collectProduct", r -> {
			JSONObject m = r.m();
			String id = product(r.s("productId")).getString("productId");
			JSONArray a = without(arr(m, "_collects"), id);
			if (r.s("enable").equals("true")) a.put(id);
			m.put("_collects", a);
			return ok(null, r.s("enable").equals("true") ? "收藏成功" : "取消收藏成功");
		});
		route("/mall/product/findCollectProductFullInfoByUserId", r -> {
			List<JSONObject> l = new ArrayList<>();
			JSONArray a = arr(r.m(), "_collects");
			for (int i = a.length() - 1; i >= 0; i--) l.add(product(a.getString(i)));
			return ok(page(l, r, 10));
		});
		route("/mall/address/list", r -> ok(page(each(arr(r.m(), "_addresses")), r, 100)));
		route("/mall/address/detail", r -> ok(address(r, r.s("addressId"))));
		route("/mall/address/create", r -> {
			JSONObject a = setAddress(r, new JSONObject().put("addreId", id()));
			arr(r.m(), "_addresses").put(a);
			return ok(a, "添加地址成功");
		});
		route("/mall/address/update", r -> ok(setAddress(r, address(r, r.s("addreId"))), "修改地址成功"));
		route("/mall/address/delete", r -> {
			JSONObject m = r.m();
			address(r, r.s("addressId"));
			JSONArray n = new JSONArray();
			for (JSONObject a : each(m.getJSONArray("_addresses"))) if (!a.getString("addreId").equals(r.s("addressId"))) n.put(a);
			m.put("_addresses", n);
			return ok(null, "删除地址成功");
		});
		route("/mall/indent/create", r -> {
			JSONObject m = r.m(), p = product(r.s("productId"));
			int n = r.i("indentPnums", 0), cost = n * p.getInt("productPoints");
			if (n < 1) throw new Fail("请选择兑换数量");
			if (r.s("indentUserName").isEmpty() || r.s("indentUserMobile").isEmpty() || r.s("indentUserAddress").isEmpty())
				throw new Fail("请新增地址");
			if (p.getInt("productNumber") < n) throw new Fail("库存不足");
			if (m.getInt("points") < cost) throw new Fail("积分不足");
			addPoints(r.member, -cost, "兑换商品 " + p.getString("productName"));
			p.put("productNumber", "" + (p.getInt("productNumber") - n)).put("soldOutNum", p.getInt("soldOutNum") + n);
			JSONObject o = order(r.member, p, n, cost, r.p);
			message(r.member, "2", "兑换成功", "您已兑换" + p.getString("productName") + " x" + n + "，订单号" + o.getString("tradeCode") + "。");
			return ok(m.getString("points"), "兑换成功");
		});
		route("/trade/rest/findTradeList", r -> {
			r.m();
			return ok(page(newest(where("orders", o -> o.optString("_m").equals(r.member) && o.optString("delState").equals("0")
					&& (r.s("tradeStatus").isEmpty() || o.optString("tradeStatus").equals(r.s("tradeStatus"))))), r, 20));
		});
		route("/mall/indent/indentDetail", r -> ok(myOrder(r, "indentNumber", r.s("indentNum"))));
		route("/trade/rest/confirmGoods", r -> {
			JSONObject o = myOrder(r, "tradeCode", r.s("tradeCode"));
			if (!o.getString("tradeStatus").equals("2")) throw new Fail("订单未发货");
			ship(o, "4", "", "", "");
			message(r.member, "2", "订单已完成", "订单" + o.getString("tradeCode") + "已确认收货。");
			return ok(null, "确认收货成功");
		});
		route("/mall/indent/cancel", r -> {
			JSONObject o = myOrder(r, "tradeId", r.s("indentId")), p = product(o.getString("productId"));
			if (!o.getString("tradeStatus").equals("1")) throw new Fail("订单已发货，不能取消");
			ship(o, "3", "", "", "");
			int n = o.getInt("indentPnums");
			p.put("productNumber", "" + (p.getInt("productNumber") + n)).put("soldOutNum", p.getInt("soldOutNum") - n);
			addPoints(r.member, o.getInt("indentPoints"), "取消兑换 " + p.getString("productName"));
			message(r.member, "2", "订单已取消", "订单" + o.getString("tradeCode") + "已取消，积分已退回。");
			return ok(members.getJSONObject(r.member).getString("points"), "取消订单成功");
		});
		route("/mall/indent/delete", r -> {
			JSONObject o = myOrder(r, "tradeId", r.s("indentId"));
			if (!o.getString("tradeStatus").matches("[34]")) throw new Fail("订单未完成，不能删除");
			o.put("delState", "1");
			return ok(null, "删除订单成功");
		});
		route("/mall/message/messageList", r -> {
			r.m();
			return ok(page(newest(where("messages", m -> m.optString("_m").equals(r.member) && m.optString("_type").equals(r.s("messageType")))), r, 10));
		});
		route("/mall/message/update", r -> {
			r.m();
			JSONArray n = new JSONArray();
			for (JSONObject m : each(d.getJSONArray("messages")))
				if (!(m.optString("_m").equals(r.member) && m.optString("messageId").equals(r.s("messageId")))) n.put(m);
			if (n.length() == d.getJSONArray("messages").length()) throw new Fail("消息不存在");
			d.put("messages", n);
			return ok(null, "删除消息成功");
		});

		// ---- coupons
		route("/store/coupon/findAllCouponType", r -> ok(d.getJSONArray("couponTypes")));
		route("/store/coupon/findCouponFullInfoByPage", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : each(d.getJSONArray("coupons")))
				if ((r.s("couponTypeId").isEmpty() || c.getString("couponTypeId").equals(r.s("couponTypeId")))
						&& !(c.getString("couponTimeType").equals("1") && c.getLong("couponEndTime") < System.currentTimeMillis()))
					l.add(coupon(c.getString("couponId")));
			return ok(page(l, r, 10));
		});
		route("/store/coupon/findCouponFullInfoById", r -> ok(coupon(r.s("couponId"))));
		route("/store/coupon/collectCoupon", r -> {
			r.m();
			JSONObject c = find("coupons", "couponId", r.s("couponId"), "优惠券不存在");
			long t = System.currentTimeMillis();
			if (c.getString("couponTimeType").equals("1") && c.getLong("couponEndTime") < t) throw new Fail("优惠券已过期");
			if (c.getString("couponTimeType").equals("1") && c.getLong("couponStartTime") > t) throw new Fail("优惠券还未开始领取");
			if (myCoupons(r).stream().filter(mc -> mc.optString("couponId").equals(c.optString("couponId"))).count() >= c.optInt("_limit", 1))
				throw new Fail("您已经领取过该优惠券");
			if (c.getInt("_left") < 1) throw new Fail("优惠券已领完");
			c.put("_left", c.getInt("_left") - 1);
			String id = id();
			d.getJSONArray("memberCoupons").put(new JSONObject().put("_m", r.member).put("couponId", c.getString("couponId"))
					.put("relMcId", id).put("couponCode", "C" + id + String.format("%04d", rnd.nextInt(10000))).put("_got", "" + t));
			return ok(id, "领取成功，可在我的优惠券中查看");
		});
		route("/store/coupon/findMemberCouponFullInfoByPage", r -> {
			boolean eff = r.s("effective").equals("true");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject mc : myCoupons(r))
				if (eff == (!mc.has("_used") && expiry(mc) >= System.currentTimeMillis())) l.add(mine(mc));
			Collections.reverse(l);
			return ok(page(l, r, 10));
		});
		route("/store/coupon/findMemberCouponFullInfoById", r -> {
			for (JSONObject mc : myCoupons(r)) if (mc.getString("relMcId").equals(r.s("relMcId"))) return ok(mine(mc));
			throw new Fail("优惠券不存在");
		});
		route("/store/coupon/transactCoupon", r -> {
			JSONObject mc = null;
			for (JSONObject c : myCoupons(r)) if (c.getString("couponCode").equals(r.s("couponCode"))) mc = c;
			if (mc == null) throw new Fail("优惠券不存在");
			if (mc.has("_used")) throw new Fail("优惠券已使用");
			if (expiry(mc) < System.currentTimeMillis()) throw new Fail("优惠券已过期");
			JSONObject c = find("coupons", "couponId", mc.getString("couponId"), "优惠券不存在");
			find("stores", "storeCode", r.s("storeCode"), "门店码无效");
			if (c.getJSONArray("_stores").length() > 0 && !has(c.getJSONArray("_stores"), r.s("storeCode")))
				throw new Fail("该门店不能使用此优惠券");
			if (find("couponTypes", "couponTypeId", c.getString("couponTypeId"), "类型不存在").optString("_needProduct").equals("1")) {
				if (r.s("productCode").isEmpty()) throw new Fail("请扫描产品码");
				if (!has(c.getJSONArray("_products"), r.s("productCode"))) throw new Fail("该产品不能使用此优惠券");
			}
			mc.put("_used", now()).put("_store", r.s("storeCode")).put("_product", r.s("productCode"));
			return ok(null, "使用成功");
		});

		// ---- community
		route("/community/socialcommtype/searchAllCommTypes", r -> ok(d.getJSONArray("circles")));
		route("/community/socialcommtype/searchMemberCommTypes", r -> {
			JSONArray a = new JSONArray(), mine = circles(r);
			for (JSONObject c : each(d.getJSONArray("circles"))) if (has(mine, c.getString("communityTypeId"))) a.put(c);
			return ok(a);
		});
		route("/community/socialcommtype/addMemberAndCommType", r -> {
			JSONArray mine = circles(r), add = circleIds(r);
			if (add.length() == 0) throw new Fail("请选择圈子");
			for (int i = 0; i < add.length(); i++) if (!has(mine, add.getString(i))) mine.put(add.getString(i));
			return ok(null, "加入圈子成功");
		});
		route("/community/socialcommtype/updMemberAndCommtype", r -> {
			r.m().put("_circles", circleIds(r));
			return ok(null, "修改圈子成功");
		});
		route("/community/socialcommtype/searchAllCommTagNames", r ->
				ok(find("circles", "communityTypeId", r.s("communityTypeId"), "圈子不存在").getJSONArray("_tags")));
		route("/community/post/listPost", r -> {
			List<JSONObject> l = newest(where("posts", p -> (r.s("postTypeId").isEmpty() || p.optString("postTypeId").equals(r.s("postTypeId")))
					&& (r.s("communityTypeId").isEmpty() || p.optString("communityTypeId").equals(r.s("communityTypeId")))));
			l.sort(Comparator.comparing(p -> !p.optString("top").equals("1")));
			List<JSONObject> o = new ArrayList<>();
			for (JSONObject p : l) o.add(postOut(p, r.member));
			return ok(page(o, r, 10));
		});
		route("/community/post/viewPost", r -> ok(postOut(post(r.s("postDetailId")), r.member)));
		route("/community/post/createPost", r -> {
			r.m();
			find("circles", "communityTypeId", r.s("communityTypeId"), "圈子不存在");
			if (r.s("postTitle").isEmpty()) throw new Fail("请输入标题");
			if (r.s("postContent").isEmpty()) throw new Fail("请输入内容");
			JSONArray res = new JSONArray();
			for (Map.Entry<String, String> f : r.files.entrySet())
				res.put(new JSONObject().put("resourcePath", f.getValue()).put("resourceType", f.getKey().startsWith("video") ? "0" : "1"));
			JSONObject p = new JSONObject().put("postDetailId", id()).put("postTypeId", "1").put("communityTypeId", r.s("communityTypeId"))
					.put("_m", r.member).put("postTitle", r.s("postTitle")).put("postContent", r.s("postContent"))
					.put("postTags", r.s("postTags")).put("createTime", now()).put("top", "0").put("boutique", "0")
					.put("activityType", "").put("resourceList", res).put("_rel", new JSONObject());
			d.getJSONArray("posts").put(p);
			return ok(p.getString("postDetailId"), "发表成功");
		});
		route("/community/comment/listCommentByPost", r -> {
			String id = post(r.s("postId")).getString("postDetailId");
			List<JSONObject> all = where("comments", c -> c.optString("_post").equals(id)), top = new ArrayList<>();
			for (JSONObject c : newest(new ArrayList<>(all))) {
				if (!c.getString("_parent").equals("-1")) continue;
				JSONArray replies = new JSONArray();
				for (JSONObject x : all) if (x.getString("_parent").equals(c.getString("commentDetailId"))) replies.put(commentOut(x));
				top.add(commentOut(c).put("replyList", replies));
			}
			return ok(page(top, r, 10).put("total", all.size()));
		});
		route("/community/comment/createComment", r -> {
			r.m();
			JSONObject p = post(r.s("postDetailId"));
			String parent = r.s("parentCommentId").isEmpty() ? "-1" : r.s("parentCommentId"), to = p.getString("_m");
			if (!parent.equals("-1")) {
				JSONObject c = find("comments", "commentDetailId", parent, "评论不存在");
				if (!c.getString("_post").equals(p.getString("postDetailId"))) throw new Fail("评论不存在");
				if (!c.getString("_parent").equals("-1")) parent = c.getString("_parent");
				to = c.getString("_m");
			}
			JSONArray pics = new JSONArray();
			for (String f : r.files.values()) pics.put(new JSONObject().put("resourcePath", f).put("resourceType", "1"));
			if (r.s("commentContent").isEmpty() && pics.length() == 0) throw new Fail("请输入评论内容");
			d.getJSONArray("comments").put(new JSONObject().put("commentDetailId", id()).put("_post", p.getString("postDetailId"))
					.put("_parent", parent).put("_m", r.member).put("commentContent", r.s("commentContent"))
					.put("createTime", now()).put("imageList", pics));
			if (!to.equals(r.member) && members.has(to))
				message(to, "3", "收到新评论", name(r.member) + " 评论了《" + p.getString("postTitle") + "》：" + r.s("commentContent"));
			return ok(null, "评论成功");
		});
		route("/community/post/handlePost", r -> {
			r.m();
			JSONObject p = post(r.s("postDetailId"));
			if (p.optJSONObject("_rel") == null) p.put("_rel", new JSONObject());
			JSONObject mine = p.getJSONObject("_rel").optJSONObject(r.member);
			if (mine == null) mine = new JSONObject().put("attend", "0").put("collect", "0").put("praise", "0");
			if (r.s("attend").equals("1") && !mine.optString("attend").equals("1")) {
				if (!p.optString("postTypeId").equals("3")) throw new Fail("该帖子不是活动");
				if (p.optLong("activityEndDate") < System.currentTimeMillis()) throw new Fail("活动已结束");
			}
			for (String k : new String[]{"attend", "collect", "praise"})
				if (r.p.has(k)) {
					if (!r.s(k).matches("[01]")) throw new Fail("参数错误");
					mine.put(k, r.s(k));
				}
			p.getJSONObject("_rel").put(r.member, mine);
			JSONObject o = postOut(p, r.member);
			return ok(new JSONObject().put("praiseNum", o.get("praiseNum")).put("collectNum", o.get("collectNum"))
					.put("joinNum", o.get("joinNum")).put("relUserPost", o.get("relUserPost")));
		});

		// ---- uploads, trial report, gift exchange
		route("/trial/trial/imageUpload", r -> ok(upload(r, "file"), "上传成功"));
		route("/giftcard/giftCard/imageUpload", r -> ok(upload(r, "file"), "上传成功"));
		route("/trial/trial/addTrialReport", r -> {
			r.m();
			find("trials", "trialId", r.s("trialId"), "试用活动不存在");
			if (r.s("reportTitle").isEmpty()) throw new Fail("请输入报告标题");
			if (r.s("reportContent").isEmpty()) throw new Fail("请输入报告内容");
			if (!where("reports", x -> x.optString("_m").equals(r.member) && x.optString("trialId").equals(r.s("trialId"))).isEmpty())
				throw new Fail("您已提交过该试用报告");
			arr(d, "reports").put(new JSONObject().put("_m", r.member).put("trialId", r.s("trialId")).put("reportTitle", r.s("reportTitle"))
					.put("reportContent", r.s("reportContent")).put("reportFrom", r.s("reportFrom")).put("createTime", now())
					.put("contentResourcePicPaths", r.p.optJSONArray("contentResourcePicPaths") == null ? new JSONArray() : r.p.getJSONArray("contentResourcePicPaths")));
			return ok(null, "提交成功");
		});
		route("/giftcard/giftCard/exchangeGiftCard", r -> {
			r.m();
			JSONObject g = find("giftCards", "giftId", r.s("giftId"), "礼品卡不存在");
			if (!g.getString("giftNum").equals(r.s("giftNum"))) throw new Fail("礼品卡号不正确");
			if (g.has("_used")) throw new Fail("该礼品卡已兑换");
			if (r.s("indentUserName").isEmpty() || r.s("indentUserMobile").isEmpty() || r.s("indentUserAddress").isEmpty())
				throw new Fail("请填写收货信息");
			if (r.s("giftPicPath").isEmpty()) throw new Fail("请上传礼品卡照片");
			JSONObject p = product(g.getString("productId"));
			if (p.getInt("productNumber") < 1) throw new Fail("库存不足");
			p.put("productNumber", "" + (p.getInt("productNumber") - 1)).put("soldOutNum", p.getInt("soldOutNum") + 1);
			JSONObject in = copy(r.p).put("tradeType", "2");
			JSONObject o = order(r.member, p, 1, 0, in);
			g.put("_used", now()).put("_m", r.member).put("_pic", r.s("giftPicPath")).put("_order", o.getString("tradeId"));
			message(r.member, "2", "礼品兑换成功", "礼品卡" + g.getString("giftNum") + "已兑换" + p.getString("productName") + "。");
			return ok(o.getString("tradeCode"), "兑换成功");
		});
	}

	static JSONObject address(Req r, String id) throws Exception {
		for (JSONObject a : each(arr(r.m(), "_addresses"))) if (a.getString("addreId").equals(id)) return a;
		throw new Fail("地址不存在");
	}

	static JSONObject setAddress(Req r, JSONObject a) throws Exception {
		for (String k : new String[]{"addrName", "addrMobile", "addrDetail"})
			if (r.s(k).isEmpty() && a.optString(k).isEmpty()) throw new Fail("请填写完整的收货信息");
		if (!r.s("addrMobile").isEmpty() && !r.s("addrMobile").matches("1\\d{10}")) throw new Fail("请填写正确的手机号码");
		for (String k : new String[]{"addrName", "addrMobile", "addrDetail"}) if (!r.s(k).isEmpty()) a.put(k, r.s(k));
		boolean def = r.s("isDefault").equals("1");
		if (def) for (JSONObject o : each(r.m().getJSONArray("_addresses"))) o.put("isDefault", "0");
		return a.put("isDefault", def ? "1" : "0");
	}
}
