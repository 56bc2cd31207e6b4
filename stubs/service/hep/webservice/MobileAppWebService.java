// Stands in for the app's SOAP web service (MobileAppWebService.asmx, namespace hep.webservice), which cannot be had.
package hep.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A small working replacement of the web service: SOAP 1.1 calls answered with JSON text, state
 * (users, tokens, SMS codes, comments, flowers) in memory, the catalogue read from
 * root/catalogue.json, and any other GET served from the files under root (with Range).
 */
public class MobileAppWebService {
	static final String ENDPOINT = "/MobileAppWebService.asmx";
	/** menu code -> array key of the list replies */
	static final Map<String, String> LIST_KEYS = new HashMap<String, String>();
	static {
		LIST_KEYS.put("C0001", "CourseList");
		LIST_KEYS.put("C0002", "LiveList");
		LIST_KEYS.put("C0003", "InformationList");
		LIST_KEYS.put("C0006", "Booklist");
		LIST_KEYS.put("C0007", "LocCoursewareList");
	}
	/** calls that carry UserID + UserToKen */
	static final Set<String> USER_SCOPED = new HashSet<String>(Arrays.asList("MenuList", "QueryListByPaging",
			"QueryList", "GetBookListPaging", "QueryDetails", "CourseWareList", "GetComentPageInfo",
			"GetCommentByStrWherePageInfo", "GetFlowerByCourseId", "GetCommentSendFlowers", "GetMusicListInterface",
			"UpdateLoginPwd", "UpdateUserInfo", "UpdateUserHeadImg"));
	/** fields the app loads as they are (so they go out as full addresses) */
	static final Set<String> URL_KEYS = new HashSet<String>(Arrays.asList("head_img", "img_path", "browser", "varurl"));
	/** phone -> last SMS code sent */
	private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File root;
	private final JsonObject cat;
	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, String> tokens = new HashMap<Integer, String>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final Map<Integer, Integer> flowers = new HashMap<Integer, Integer>();
	private int nextUserId = 1, nextCommentId = 1;

	/** Thrown for a request that gets a SOAP fault. */
	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	private MobileAppWebService(int port, File dir) throws IOException {
		// root holds catalogue.json and files/; a folder holding data/catalogue.json also works.
		root = (new File(dir, "catalogue.json").exists() ? dir : new File(dir, "data")).getCanonicalFile();
		try (InputStreamReader in = new InputStreamReader(
				Files.newInputStream(new File(root, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
			cat = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (JsonElement e : cat.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(u.get("id").getAsInt(), u);
			nextUserId = Math.max(nextUserId, u.get("id").getAsInt() + 1);
		}
		for (JsonElement e : cat.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("id", nextCommentId++);
			comments.add(c);
		}
		for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("flowers").entrySet()) {
			flowers.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) serving the data under root. */
	public static MobileAppWebService start(int port, File root) throws IOException {
		return new MobileAppWebService(port, root);
	}

	/** The app's "ip" setting, e.g. http://127.0.0.1:8080/ */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The stand-in SMS sender: the last code sent to this phone, or null. */
	public static String lastSmsCode(String phone) {
		return SMS.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MobileAppWebService s = start(port, new File(args.length > 1 ? args[1] : "stubs"));
		System.out.println(s.address());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equalsIgnoreCase(ENDPOINT) && method.equals("POST")) {
				soap(ex);
			} else if (path.equalsIgnoreCase(ENDPOINT)) {
				send(ex, 200, "text/html; charset=utf-8",
						"<html><body>MobileAppWebService</body></html>".getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") || method.equals("HEAD")) {
				file(ex, path);
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** Serves root/path, with "Range: bytes=N-", "bytes=N-M" and "bytes=-N". */
	private void file(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
		if (partial) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, len - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String type = Files.probeContentType(f.toPath());
		byte[] body = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		send(ex, partial ? 206 : 200, type != null ? type : contentType(f.getName()), body);
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "epub": return "application/epub+zip";
		case "pdf": return "application/pdf";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		case "html": return "text/html; charset=utf-8";
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}

	// ---------------------------------------------------------------- SOAP

	private void soap(HttpExchange ex) throws IOException {
		String method = null, json;
		try {
			byte[] in = readAll(ex.getRequestBody());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setExpandEntityReferences(false);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(in));
			Element body = child(doc.getDocumentElement(), "Body");
			Element header = child(doc.getDocumentElement(), "Header");
			Element verify = header == null ? null : child(header, "SoapHeaderVerification");
			if (verify == null || child(verify, "AppId") == null || child(verify, "Authorize") == null) {
				throw new Fault("SoapHeaderVerification{AppId, Authorize} header missing");
			}
			Element call = body == null ? null : firstElement(body);
			if (call == null) {
				throw new Fault("no method in the SOAP body");
			}
			method = call.getLocalName();
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					boolean nil = "true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
					p.put(n.getLocalName(), nil ? null : n.getTextContent());
				}
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			json = call(method, p, host != null ? "http://" + host + "/" : address());
		} catch (Fault e) {
			fault(ex, e.getMessage());
			return;
		} catch (Exception e) {
			fault(ex, "bad request: " + e);
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ method + "Response xmlns=\"hep.webservice\"><" + method + "Result>" + escape(json) + "</" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void fault(HttpExchange ex, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- the web methods

	/** Answers one call with its JSON text; dates go out as new Date(ms). */
	private synchronized String call(String m, Map<String, String> p, String base) throws Fault {
		JsonObject u = null;
		if (USER_SCOPED.contains(m)) {
			u = users.get(num(p.get("UserID")));
			String token = u == null ? null : tokens.get(num(p.get("UserID")));
			if (token == null || !token.equals(p.get("UserToKen"))) {
				return out(reply(1, "用户身份验证失败,请重新登录"));
			}
		}
		return out(dispatch(m, p, base, u));
	}

	private JsonObject dispatch(String m, Map<String, String> p, String base, JsonObject u) throws Fault {
		switch (m) {
		case "UserLogin": {
			JsonObject user = byLogin(p.get("LoginName"));
			if (user == null) {
				return reply(1, "用户名不存在");
			}
			if (!user.get("pwd").getAsString().equals(p.get("LoginPwd"))) {
				return reply(1, "密码错误");
			}
			tokens.put(user.get("id").getAsInt(), new java.math.BigInteger(128, random).toString(16));
			user.addProperty("login_num", (user.has("login_num") ? user.get("login_num").getAsInt() : 0) + 1);
			user.addProperty("login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return loginReply(user, base, "登录成功");
		}
		case "UserRegister": {
			String login = str(p, "LoginName"), pwd = str(p, "LoginPwd");
			if (login.isEmpty() || pwd.isEmpty()) {
				return reply(1, "注册信息填写不完整");
			}
			if (byLogin(login) != null) {
				return reply(1, "该登录名已被注册");
			}
			JsonObject user = new JsonObject();
			user.addProperty("id", nextUserId++);
			user.addProperty("email", login);
			user.addProperty("pwd", pwd);
			user.addProperty("name", str(p, "NikeName"));
			user.addProperty("sex", str(p, "sex"));
			user.addProperty("mob", str(p, "TelPhone"));
			user.addProperty("head_img", cat.get("defaultHead").getAsString());
			user.addProperty("input_time", System.currentTimeMillis());
			user.addProperty("update_time", System.currentTimeMillis());
			users.put(user.get("id").getAsInt(), user);
			return loginReply(user, base, "注册成功");
		}
		case "SMSSendCode": {
			JsonObject user = byLogin(p.get("LoginName"));
			if (user == null) {
				return reply(1, "用户名不存在");
			}
			String phone = str(p, "TelPhone");
			if (!phone.equals(user.get("mob").getAsString())) {
				return reply(1, "手机号与账号不符");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			SMS.put(phone, code);
			System.out.println("[SMS to " + phone + "] 验证码: " + code);
			return reply(0, "验证码已发送");
		}
		case "SMSUpdateLoginPwd": {
			JsonObject user = byLogin(p.get("loginName"));
			if (user == null) {
				return reply(1, "用户名不存在");
			}
			String phone = user.get("mob").getAsString(), code = SMS.get(phone), pwd = str(p, "NewLoginPwd");
			if (code == null || !code.equals(str(p, "SMSCode"))) {
				return reply(1, "验证码错误");
			}
			if (pwd.isEmpty() || !pwd.equals(p.get("ReLoginPwd"))) {
				return reply(1, "两次输入密码不一致");
			}
			user.addProperty("pwd", pwd);
			SMS.remove(phone);
			return reply(0, "密码修改成功");
		}
		case "UpdateLoginPwd": {
			if (!u.get("pwd").getAsString().equals(p.get("oldLoginPwd"))) {
				return reply(1, "原密码错误");
			}
			if (str(p, "NewLoginPwd").isEmpty()) {
				return reply(1, "新密码不能为空");
			}
			u.addProperty("pwd", p.get("NewLoginPwd"));
			return reply(0, "密码修改成功");
		}
		case "UpdateUserInfo": {
			String login = str(p, "LoginName");
			JsonObject other = byLogin(login);
			if (login.isEmpty()) {
				return reply(1, "登录名不能为空");
			}
			if (other != null && other != u) {
				return reply(1, "该登录名已被使用");
			}
			u.addProperty("email", login);
			u.addProperty("name", str(p, "NikeName"));
			u.addProperty("mob", str(p, "TelPhone"));
			u.addProperty("sex", str(p, "sex"));
			u.addProperty("update_time", System.currentTimeMillis());
			return loginReply(u, base, "修改成功");
		}
		case "UpdateUserHeadImg": {
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(str(p, "Strheadimg"));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length == 0) {
				return reply(1, "头像数据无效");
			}
			String ext = str(p, "typename").matches("\\.[A-Za-z0-9]{1,5}") ? p.get("typename") : ".jpg";
			String rel = "files/head/u" + u.get("id").getAsInt() + "_" + System.currentTimeMillis() + ext;
			try {
				File f = new File(root, rel);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), img);
			} catch (IOException e) {
				return reply(1, "头像保存失败");
			}
			u.addProperty("head_img", rel);
			return loginReply(u, base, "头像修改成功");
		}
		case "MenuList": {
			JsonArray menus = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("menus")) {
				String type = p.get("MenuShowType");
				if (type == null || num(type) == e.getAsJsonObject().get("showtype").getAsInt()) {
					menus.add(item(e.getAsJsonObject(), base, false));
				}
			}
			return listReply("menulist", menus, menus.size());
		}
		case "QueryListByPaging":
		case "QueryList":
		case "GetBookListPaging": {
			String code = m.equals("GetBookListPaging") ? "C0006" : str(p, "MenuCode");
			if (!LIST_KEYS.containsKey(code)) {
				return reply(1, "菜单编码错误");
			}
			JsonArray all = cat.getAsJsonObject("lists").getAsJsonArray(code), page = new JsonArray();
			int size = num(p.get("PageSize")), from = size > 0 ? (Math.max(1, num(p.get("PageNo"))) - 1) * size : 0;
			for (int i = from; i < all.size() && (size <= 0 || i < from + size); i++) {
				page.add(item(all.get(i).getAsJsonObject(), base, code.equals("C0007")));
			}
			return listReply(LIST_KEYS.get(code), page, all.size());
		}
		case "QueryDetails": {
			String code = str(p, "MenuCode");
			String key = code.equals("C0001") ? "Coursemodel" : code.equals("C0002") ? "Livemodel" : null;
			JsonObject rec = key == null ? null : find(code, num(p.get("CourseID")));
			if (rec == null) {
				return reply(1, key == null ? "菜单编码错误" : "记录不存在");
			}
			rec.addProperty("clicks", (rec.has("clicks") ? rec.get("clicks").getAsInt() : 0) + 1);
			return dataReply(key, item(rec, base, false));
		}
		case "CourseWareList": {
			JsonObject course = find("C0001", num(p.get("CourseId")));
			if (course == null) {
				return reply(1, "课程不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("chapters")) {
				if (e.getAsJsonObject().get("course_id").getAsInt() == course.get("id").getAsInt()) {
					JsonObject c = item(e.getAsJsonObject(), base, false);
					c.addProperty("course_name", course.get("name").getAsString());
					list.add(c);
				}
			}
			return listReply("CoursewareList", list, list.size());
		}
		case "GetCommentByStrWherePageInfo":
		case "GetComentPageInfo": {
			int courseId = num(p.get("courseId"));
			if (find("C0001", courseId) == null) {
				return reply(1, "课程不存在");
			}
			if (m.equals("GetCommentByStrWherePageInfo")) {
				if (str(p, "comment").trim().isEmpty()) {
					return reply(1, "请填写评论");
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", nextCommentId++);
				c.addProperty("course_id", courseId);
				c.addProperty("user_id", u.get("id").getAsInt());
				c.addProperty("content", p.get("comment"));
				c.addProperty("input_time", System.currentTimeMillis());
				comments.add(c);
			}
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).get("course_id").getAsInt() == courseId) {
					mine.add(comments.get(i));
				}
			}
			int size = Math.max(1, num(p.get("PageSize"))), from = (Math.max(1, num(p.get("PageNo"))) - 1) * size;
			JsonArray page = new JsonArray();
			for (int i = from; i < mine.size() && i < from + size; i++) {
				page.add(comment(mine.get(i)));
			}
			return listReply("commentlist", page, mine.size());
		}
		case "GetFlowerByCourseId":
		case "GetCommentSendFlowers": {
			int courseId = num(p.get("courseId"));
			if (find("C0001", courseId) == null) {
				return reply(1, "课程不存在");
			}
			Integer have = flowers.get(courseId);
			int count = have == null ? 0 : have;
			if (m.equals("GetCommentSendFlowers")) {
				if (num(p.get("flowerCount")) <= 0) {
					return reply(1, "请选择鲜花");
				}
				flowers.put(courseId, count += num(p.get("flowerCount")));
			}
			JsonObject model = new JsonObject();
			model.addProperty("flowerCount", count);
			JsonObject r = reply(0, m.equals("GetCommentSendFlowers") ? "送花成功" : "");
			r.add("ResultDataList", new JsonObject());
			r.getAsJsonObject("ResultDataList").add("userModel", model);
			return r;
		}
		case "GetMusicListInterface": {
			JsonObject album = find("C0007", num(p.get("fid")));
			if (album == null || album.get("restype").getAsInt() != 2) {
				return reply(1, "专辑不存在");
			}
			JsonArray songs = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("songs")) {
				if (e.getAsJsonObject().get("fid").getAsInt() == album.get("id").getAsInt()) {
					songs.add(item(e.getAsJsonObject(), base, true));
				}
			}
			return listReply("LocCoursewareList", songs, songs.size());
		}
		case "GetVersionData": {
			JsonObject v = item(cat.getAsJsonObject("version"), base, false);
			v.addProperty("EndPoint", num(p.get("EndPoint")));
			return dataReply("VersionModel", v);
		}
		case "GetBookDetails": {
			JsonObject book = find("C0006", num(p.get("BookID")));
			return book == null ? reply(1, "图书不存在") : dataReply("Bookmodel", item(book, base, false));
		}
		default:
			throw new Fault("unknown method " + m);
		}
	}

	// ---------------------------------------------------------------- reply building

	private JsonObject reply(int code, String desc) {
		JsonObject r = new JsonObject();
		r.addProperty("Code", code);
		r.addProperty("Desc", desc);
		r.addProperty("MenuVer", cat.get("MenuVer").getAsString());
		r.addProperty("DataRecordsCount", 0);
		return r;
	}

	private JsonObject listReply(String key, JsonArray list, int total) {
		JsonObject r = reply(0, "");
		r.addProperty("DataRecordsCount", total);
		r.add("ResultDataList", new JsonObject());
		r.getAsJsonObject("ResultDataList").add(key, list);
		return r;
	}

	private JsonObject dataReply(String key, JsonObject rec) {
		JsonObject r = reply(0, "");
		r.addProperty("DataRecordsCount", 1);
		r.add("ResultData", new JsonObject());
		r.getAsJsonObject("ResultData").add(key, rec);
		return r;
	}

	/** Login shape: UserToKen and ResultData.UserInfo. */
	private JsonObject loginReply(JsonObject user, String base, String desc) {
		JsonObject r = dataReply("UserInfo", item(user, base, false));
		String token = tokens.get(user.get("id").getAsInt());
		r.addProperty("Desc", desc);
		r.addProperty("UserToKen", token == null ? "" : token);
		r.addProperty("Message", desc);
		return r;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject user = users.get(c.get("user_id").getAsInt()), o = new JsonObject();
		o.add("id", c.get("id"));
		o.add("content", c.get("content"));
		o.add("student_id", c.get("user_id"));
		o.addProperty("student_name", user == null ? "" : user.get("name").getAsString());
		o.addProperty("student_email", user == null ? "" : user.get("email").getAsString());
		// joined by the app to the server address less its last character
		o.addProperty("student_img", user == null ? "" : "/" + user.get("head_img").getAsString());
		o.addProperty("owner_type", "course");
		o.add("owner_id", c.get("course_id"));
		o.addProperty("father_id", 0);
		o.addProperty("is_approvaled", "1");
		o.add("input_user_id", c.get("user_id"));
		o.add("input_time", c.get("input_time"));
		o.add("update_time", c.get("input_time"));
		return item(o, null, false);
	}

	/**
	 * A copy of a record as it goes out: *_time numbers become dates, head_img / img_path /
	 * browser / varurl full addresses (the app loads them as they are), file_path a full address
	 * when fullFiles (amusement videos, songs) and otherwise "/" + path (the app joins it to the
	 * server address less its last character).
	 */
	private JsonObject item(JsonObject src, String base, boolean fullFiles) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : src.entrySet()) {
			String k = e.getKey();
			JsonElement v = e.getValue();
			boolean path = v.isJsonPrimitive() && (URL_KEYS.contains(k) || k.equals("file_path"))
					&& !v.getAsString().isEmpty() && !v.getAsString().startsWith("http");
			if ((k.equals("input_time") || k.equals("update_time")) && v.isJsonPrimitive()
					&& v.getAsJsonPrimitive().isNumber()) {
				o.addProperty(k, "\u0001" + v.getAsLong());
			} else if (path && (URL_KEYS.contains(k) || fullFiles)) {
				o.addProperty(k, base + v.getAsString());
			} else if (path) {
				o.addProperty(k, "/" + v.getAsString());
			} else {
				o.add(k, v.deepCopy());
			}
		}
		return o;
	}

	/** JSON text with the date marks written as new Date(ms). */
	private String out(JsonObject reply) {
		return gson.toJson(reply).replaceAll("\"\\\\u0001(\\d+)\"", "new Date($1)");
	}

	private JsonObject find(String code, int id) {
		for (JsonElement e : cat.getAsJsonObject("lists").getAsJsonArray(code)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject byLogin(String login) {
		for (JsonObject u : users.values()) {
			if (login != null && u.get("email").getAsString().equalsIgnoreCase(login.trim())) {
				return u;
			}
		}
		return null;
	}

	static String str(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
