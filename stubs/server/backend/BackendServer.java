/*
 * Stands in for the blood-glucose app's backend, which can't be had here (see the README). Each
 * path the app posts to takes one form field "ht" (JSON text, or a raw body {"ht":{...}}) and
 * answers {"Result":{"Status":200,...}} with the data the app reads; any failure is a non-200
 * Status. All state is in memory; the fixed content (articles, doctors, security questions,
 * medicine catalogue, latest version) comes from one data file, stubs/server/backend-data.json.
 * SMS codes are printed on System.out.
 * Run: java -cp <classes>:<gson jar> backend.BackendServer [port=8089] [data file]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
	public static final String DEFAULT_DATA = "stubs/server/backend-data.json";
	static final String[] FBG_LABELS = {"小于6", "6-8", "8-11", "大于11"};

	/** A failed call, answered with this Status (never 200). */
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String msg) { super(msg); this.status = status; }
	}

	static class User {
		int id; String loginId, password, sa1 = "", sa2 = "";
		int sq1, sq2;
		JsonObject profile = new JsonObject();
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject data;
	private String latestVersion, updateMemo;
	private final Map<String, Function<JsonObject, JsonObject>> apis = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> doctors = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> medicines = new LinkedHashMap<>();

	private final Map<String, User> usersByLogin = new HashMap<>();
	private final Map<Integer, User> usersById = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();     // "reg:"/"reset:" + LoginID -> code
	private final Map<String, String> lastCodes = new HashMap<>(); // LoginID -> last code sent
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<Integer, TreeMap<Integer, JsonObject>> userMedicines = new HashMap<>(); // user -> UMID -> row
	private final Map<Integer, TreeMap<String, JsonObject>> readings = new HashMap<>();       // user -> minute#slot -> reading
	private final Map<Integer, List<JsonObject>> assessments = new HashMap<>();
	private final Map<Integer, List<JsonObject>> evaluations = new HashMap<>();
	private final Map<Integer, TreeMap<String, JsonObject>> records = new HashMap<>();        // user -> day -> record
	private final Map<Integer, Set<Integer>> likes = new HashMap<>();                         // article -> users
	private final Map<Integer, LinkedHashSet<Integer>> collected = new HashMap<>();           // user -> articles
	private int nextUserId = 10, nextUmid = 1, nextBgaid = 1, nextCeid = 1;
	private final Random random = new Random();

	public BackendServer(int port, String dataPath, String latestVersion) throws IOException {
		Path p = Paths.get(dataPath != null ? dataPath : System.getProperty("backend.data", DEFAULT_DATA));
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		JsonObject v = data.getAsJsonObject("LatestVersion");
		this.latestVersion = latestVersion != null ? latestVersion
				: System.getProperty("backend.version", v.get("Version").getAsString());
		this.updateMemo = v.has("Memo") ? v.get("Memo").getAsString() : "";
		for (JsonElement e : data.getAsJsonArray("Articles")) put(articles, e.getAsJsonObject(), "ArticleID");
		for (JsonElement e : data.getAsJsonArray("Doctors")) put(doctors, e.getAsJsonObject(), "DoctorID");
		for (JsonElement e : data.getAsJsonArray("Medicines")) put(medicines, e.getAsJsonObject(), "MedicineID");
		makeFiles();
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	public static BackendServer start(int port) throws IOException { return start(port, null); }

	public static BackendServer start(int port, String dataPath) throws IOException {
		BackendServer s = new BackendServer(port, dataPath, null);
		s.http.start();
		System.out.println("[backend] stand-in listening on " + s.baseUrl());
		return s;
	}

	public int port() { return http.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + port(); }
	public void stop() { http.stop(0); pool.shutdownNow(); }
	/** The last code "sent by SMS" to this LoginID, or null. */
	public synchronized String lastCode(String loginId) { return lastCodes.get(loginId); }
	public synchronized void setLatestVersion(String version) { latestVersion = version; }
	public synchronized List<JsonObject> feedback() { return new ArrayList<>(feedback); }

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (!"POST".equals(ex.getRequestMethod())) {
				byte[] body = files.get(path);
				if (body == null) { send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); return; }
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
						? "application/vnd.android.package-archive" : "text/html; charset=utf-8", body);
				return;
			}
			Function<JsonObject, JsonObject> api = apis.get(path);
			JsonObject result;
			String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (api == null) {
				result = failure(404);
			} else {
				try {
					JsonObject ht = readHt(raw, ex.getRequestURI().getRawQuery());
					synchronized (this) { result = api.apply(ht); }
				} catch (Fail f) {
					System.out.println("[backend] " + path + " -> " + f.status + " " + f.getMessage());
					result = failure(f.status);
				} catch (RuntimeException e) { // unreadable ht or value
					System.out.println("[backend] " + path + " -> 400 " + e);
					result = failure(400);
				}
			}
			JsonObject env = new JsonObject();
			env.add("Result", result);
			send(ex, api == null ? 404 : 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	/** ht from a form body, a raw JSON body {"ht":...} or the query; ht may itself be JSON text. */
	static JsonObject readHt(String body, String query) {
		body = body.trim();
		JsonElement ht = null;
		if (body.startsWith("{")) {
			ht = JsonParser.parseString(body).getAsJsonObject().get("ht");
		} else {
			for (String s : (body + "&" + (query == null ? "" : query)).split("&")) {
				int eq = s.indexOf('=');
				if (eq > 0 && "ht".equals(decode(s.substring(0, eq)))) { ht = JsonParser.parseString(decode(s.substring(eq + 1))); break; }
			}
		}
		if (ht != null && ht.isJsonPrimitive()) ht = JsonParser.parseString(ht.getAsString());
		if (ht == null || !ht.isJsonObject()) throw new Fail(400, "no ht object");
		return ht.getAsJsonObject();
	}

	static String decode(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
	}

	// ---------------------------------------------------------------- JSON helpers

	static JsonObject ok() { JsonObject r = new JsonObject(); r.addProperty("Status", 200); return r; }

	/** Failure replies carry an empty ListInfo, since several callers read it without a check. */
	static JsonObject failure(int status) {
		JsonObject r = new JsonObject(); r.addProperty("Status", status); r.add("ListInfo", new JsonArray()); return r;
	}

	static JsonObject ok(String key, JsonElement value) { JsonObject r = ok(); r.add(key, value); return r; }

	/** A value as text: strings verbatim, numbers and booleans as printed, absent/null as "". */
	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String k, int def) {
		try { return (int) Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return def; }
	}

	static double dbl(JsonObject o, String k, double def) {
		try { return Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return def; }
	}

	static boolean has(JsonObject o, String k) { return !str(o, k).trim().isEmpty(); }

	static String need(JsonObject o, String k) {
		String s = str(o, k).trim();
		if (s.isEmpty()) throw new Fail(400, k + " missing");
		return s;
	}

	static void put(Map<Integer, JsonObject> m, JsonObject o, String idKey) { m.put(o.get(idKey).getAsInt(), o); }

	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) if (src.has(k)) r.add(k, src.get(k).deepCopy());
		return r;
	}

	/** PageIndex is 1-based; past the end gives []. */
	static JsonArray page(List<JsonObject> all, JsonObject ht) {
		int index = Math.max(1, num(ht, "PageIndex", 1)), size = num(ht, "PageSize", 10);
		if (size <= 0) size = 10;
		JsonArray a = new JsonArray();
		long from = (long) (index - 1) * size;
		for (long i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get((int) i).deepCopy());
		return a;
	}

	static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

	String abs(String rel) { return rel.isEmpty() || rel.contains("://") ? rel : baseUrl() + "/" + rel; }

	// ---------------------------------------------------------------- accounts

	/** The user whose UserID and LoginToken the request carries; 401 otherwise. */
	User auth(JsonObject ht) {
		User u = optUser(ht);
		if (u == null) throw new Fail(401, "bad UserID/LoginToken");
		return u;
	}

	User optUser(JsonObject ht) {
		Integer id = tokens.get(str(ht, "LoginToken"));
		return id != null && str(ht, "UserID").trim().equals(String.valueOf(id)) ? usersById.get(id) : null;
	}

	User byLogin(JsonObject ht) {
		User u = usersByLogin.get(need(ht, "LoginID"));
		if (u == null) throw new Fail(404, "no such LoginID");
		return u;
	}

	private JsonObject sendCode(JsonObject ht, String kind) {
		String id = need(ht, "LoginID");
		if (kind.equals("reset")) byLogin(ht);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(kind + ":" + id, code);
		lastCodes.put(id, code);
		System.out.println("[backend] SMS to " + id + ": " + (kind.equals("reg") ? "注册" : "找回密码") + "验证码 " + code);
		return ok();
	}

	private void checkCode(String kind, String loginId, JsonObject ht) {
		String code = codes.get(kind + ":" + loginId);
		if (code == null || !code.equals(str(ht, "CAPTCHA").trim())) throw new Fail(400, "wrong CAPTCHA");
		codes.remove(kind + ":" + loginId);
	}

	private static final String[] PROFILE_KEYS = {"TrueName", "BirthYear", "BirthMonth", "BirthDay", "Height", "Weight"};
	private static final String[] HISTORY_KEYS = {"CoronaryHeartDisease", "Hypertension", "Nephroma", "Oculopathy", "FamilyGlycuresis"};

	private void setProfile(User u, JsonObject ht) {
		JsonObject p = u.profile;
		for (String k : PROFILE_KEYS) if (ht.has(k)) p.addProperty(k, str(ht, k));
		if (ht.has("TrueName")) p.addProperty("NickName", str(ht, "TrueName"));
		if (ht.has("Gender")) p.addProperty("Gender", num(ht, "Gender", 1));
		for (String k : HISTORY_KEYS) if (ht.has(k)) p.addProperty(k, num(ht, k, 0));
		if (ht.has("FBGRange")) {
			int i = num(ht, "FBGRange", 0); // the label, or an index 1-4
			p.addProperty("FBGRange", i >= 1 && i <= 4 && !str(ht, "FBGRange").contains("-") ? FBG_LABELS[i - 1] : str(ht, "FBGRange"));
		}
	}

	private JsonObject register(JsonObject ht) {
		String id = need(ht, "LoginID"), pwd = need(ht, "Password");
		if (usersByLogin.containsKey(id)) throw new Fail(409, "LoginID taken");
		checkCode("reg", id, ht);
		User u = new User();
		u.id = nextUserId++; u.loginId = id; u.password = pwd;
		for (String k : PROFILE_KEYS) u.profile.addProperty(k, "");
		u.profile.addProperty("Gender", 1);
		u.profile.addProperty("FBGRange", "");
		for (String k : HISTORY_KEYS) u.profile.addProperty(k, 0);
		setProfile(u, ht);
		if (str(u.profile, "NickName").isEmpty()) u.profile.addProperty("NickName", id);
		usersByLogin.put(id, u);
		usersById.put(u.id, u);
		JsonObject d = new JsonObject(); d.addProperty("UserID", String.valueOf(u.id));
		return ok("DetailInfo", d);
	}

	private JsonObject login(JsonObject ht) {
		User u = usersByLogin.get(str(ht, "LoginID").trim());
		if (u == null || !u.password.equals(str(ht, "Password"))) throw new Fail(401, "wrong LoginID or Password");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		JsonObject d = u.profile.deepCopy();
		d.addProperty("UserID", String.valueOf(u.id));
		d.addProperty("MobilePhone", u.loginId);
		d.addProperty("LoginToken", token);
		d.addProperty("HasSecurityQuestion", u.sq1 > 0 ? 1 : 0);
		return ok("DetailInfo", d);
	}

	private JsonArray questions(int... ids) {
		JsonArray a = new JsonArray();
		for (int id : ids)
			for (JsonElement e : data.getAsJsonArray("SecurityQuestions"))
				if (e.getAsJsonObject().get("SQID").getAsInt() == id) a.add(e.deepCopy());
		return a;
	}

	private JsonObject updateSecurity(JsonObject ht) {
		User u = auth(ht);
		int q1 = num(ht, "SecurityQuestion1", 0), q2 = num(ht, "SecurityQuestion2", 0);
		if (q1 == q2 || questions(q1, q2).size() != 2) throw new Fail(400, "unknown SQID");
		u.sq1 = q1; u.sq2 = q2;
		u.sa1 = need(ht, "SecurityAnswer1"); u.sa2 = need(ht, "SecurityAnswer2");
		return ok();
	}

	private JsonObject resetBySecurity(JsonObject ht) {
		User u = byLogin(ht);
		if (u.sq1 == 0 || num(ht, "SecurityQuestion1", 0) != u.sq1 || num(ht, "SecurityQuestion2", 0) != u.sq2
				|| !u.sa1.equals(str(ht, "SecurityAnswer1")) || !u.sa2.equals(str(ht, "SecurityAnswer2")))
			throw new Fail(400, "wrong security answers");
		u.password = need(ht, "Password");
		return ok();
	}

	// ---------------------------------------------------------------- medicines

	private JsonObject medicineRow(JsonObject m, int umid) {
		JsonObject r = pick(m, "MedicineID", "MedicineName", "Producer");
		r.addProperty("UMID", umid);
		return r;
	}

	private JsonObject submitMedicine(JsonObject ht) {
		User u = auth(ht);
		TreeMap<Integer, JsonObject> mine = userMedicines.computeIfAbsent(u.id, k -> new TreeMap<>());
		JsonObject row;
		int flag = num(ht, "Flag", 0);
		if (flag == 1) {
			JsonObject m = medicines.get(num(ht, "MedicineID", 0));
			if (m == null) throw new Fail(404, "no such MedicineID");
			row = medicineRow(m, nextUmid++);
			row.addProperty("Unit", m.has("Unit") ? m.get("Unit").getAsString() : "粒");
			row.addProperty("Dosage", ""); row.addProperty("BGTID", 0); row.addProperty("UseType", 1);
			mine.put(row.get("UMID").getAsInt(), row);
		} else if (flag == 2) {
			row = mine.get(num(ht, "UMID", 0));
			if (row == null) throw new Fail(404, "no such UMID");
		} else {
			throw new Fail(400, "Flag must be 1 or 2");
		}
		if (ht.has("Dosage")) row.addProperty("Dosage", str(ht, "Dosage"));
		if (has(ht, "Unit")) row.addProperty("Unit", str(ht, "Unit"));
		if (ht.has("BGTID")) row.addProperty("BGTID", num(ht, "BGTID", 0));
		if (ht.has("UseType")) row.addProperty("UseType", num(ht, "UseType", 1));
		JsonObject r = ok();
		r.addProperty("UMID", row.get("UMID").getAsInt());
		return r;
	}

	private JsonObject userMedicineList(JsonObject ht) {
		List<JsonObject> rows = new ArrayList<>(userMedicines.getOrDefault(auth(ht).id, new TreeMap<>()).values());
		rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("MedicineID").getAsInt()).thenComparingInt(o -> o.get("UMID").getAsInt()));
		JsonArray a = new JsonArray();
		rows.forEach(o -> a.add(o.deepCopy()));
		return ok("ListInfo", a);
	}

	// ---------------------------------------------------------------- blood glucose

	private boolean storeReading(User u, JsonObject in) {
		String time = str(in, "MeasureTime").trim();
		double value = dbl(in, "BloodGlucose", 0);
		if (time.length() < 10 || value <= 0) return false;
		if (time.length() < 16) time = time.substring(0, 10) + " 00:00"; // a bare date: that day at 00:00
		JsonObject r = new JsonObject();
		r.addProperty("UserID", String.valueOf(u.id));
		r.addProperty("MeasureTime", time);
		r.addProperty("BloodGlucoseType", num(in, "BloodGlucoseType", 11));
		r.addProperty("BloodGlucose", value);
		r.addProperty("IsDetected", num(in, "IsDetected", 1));
		r.addProperty("TakeMedicine", num(in, "TakeMedicine", 0));
		r.addProperty("Comment", str(in, "Comment"));
		readings.computeIfAbsent(u.id, k -> new TreeMap<>()).put(time.substring(0, 16) + "#" + r.get("BloodGlucoseType"), r); // upsert by minute and meal slot
		return true;
	}

	private JsonObject submitBatch(JsonObject ht) {
		User u = auth(ht);
		JsonElement list = ht.get("DataList");
		if (list != null && list.isJsonPrimitive()) list = JsonParser.parseString(list.getAsString());
		if (list == null || !list.isJsonArray()) throw new Fail(400, "DataList is not an array");
		int n = 0;
		for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject() && storeReading(u, e.getAsJsonObject())) n++;
		JsonObject d = new JsonObject(); d.addProperty("Count", n);
		return ok("DetailInfo", d);
	}

	private JsonObject bloodSync(JsonObject ht) {
		User u = auth(ht);
		String since = str(ht, "RecordCreateTime").trim();
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject r : readings.getOrDefault(u.id, new TreeMap<>()).values())
			if (since.isEmpty() || r.get("MeasureTime").getAsString().compareTo(since) >= 0) all.add(r);
		return ok("ListInfo", page(all, ht));
	}

	private int measureDays(User u) {
		Set<String> days = new HashSet<>();
		for (JsonObject a : assessments.getOrDefault(u.id, Collections.emptyList())) days.add(a.get("AssessDate").getAsString());
		return days.size();
	}

	/** Verdict: the fasting value's range, then the trend's sign (absent = too few readings). */
	static String assessText(double v, Double k) {
		String s = String.format(Locale.US, "空腹血糖%.1fmmol/L，", v);
		if (v < 3.9) s += "偏低，请注意预防低血糖，可适当加餐。";
		else if (v < 6.1) s += "在正常范围（3.9-6.1）内。";
		else if (v < 7.0) s += "略高于正常，属于空腹血糖受损，请注意饮食和运动。";
		else if (v < 11.1) s += "偏高，请遵医嘱控制血糖。";
		else s += "明显偏高，请尽快就医。";
		if (k == null) return s + "测量次数不足，暂不能判断趋势。";
		return s + (k > 0 ? "近期血糖呈上升趋势，请加强控制。" : k < 0 ? "近期血糖呈下降趋势，请继续保持。" : "近期血糖比较平稳。");
	}

	private JsonObject assess(JsonObject ht) {
		User u = auth(ht);
		double v = dbl(ht, "BloodGlucose", 0);
		if (v <= 0) throw new Fail(400, "BloodGlucose missing");
		Double k = has(ht, "BloodGlucoseAVG") ? dbl(ht, "BloodGlucoseAVG", 0) : null;
		String date = str(ht, "EvaluateDate").trim();
		JsonObject a = new JsonObject();
		a.addProperty("BGAID", nextBgaid++);
		a.addProperty("BloodGlucose", v);
		a.addProperty("BloodGlucoseAvg", k == null ? 0 : k);
		a.addProperty("AssessResult", assessText(v, k));
		a.addProperty("AssessDate", date.length() >= 10 ? date.substring(0, 10) : now("yyyy-MM-dd"));
		assessments.computeIfAbsent(u.id, x -> new ArrayList<>()).add(a);
		JsonObject d = pick(a, "BGAID", "AssessResult");
		d.addProperty("bgMeasureNum", measureDays(u));
		return ok("DetailInfo", d);
	}

	private JsonObject assessList(JsonObject ht) {
		List<JsonObject> all = new ArrayList<>(assessments.getOrDefault(auth(ht).id, Collections.emptyList()));
		all.sort(Comparator.comparing((JsonObject o) -> o.get("AssessDate").getAsString())
				.thenComparingInt(o -> o.get("BGAID").getAsInt()).reversed());
		return ok("ListInfo", page(all, ht));
	}

	// ---------------------------------------------------------------- comprehensive evaluation

	/**
	 * Risk points (ResultNum, higher = worse) out of ResultRange = 50:
	 * age <40:0, 40-54:4, 55-64:7, >=65:9; BMI (Weight kg / (Height m)^2) <24:0, 24-28:3, >=28:6;
	 * smoking 4; drinking 3; WorkingStrength 1..4 (taken as light..heavy) 3,2,1,0; no Exercise picked 4;
	 * coronary heart disease, hypertension, nephroma, oculopathy 3 each; fasting glucose from
	 * FBGRange 1-4 (else from FBG <6.1, <8, <11.1, higher) 0,3,6,9. Texts follow the answers;
	 * CalorieEvaluate compares TotalCalorie with (Height-105) x 25/30/35/40 kcal by WorkingStrength.
	 */
	static JsonObject evaluate(JsonObject ht) {
		int age = num(ht, "Age", 0), height = num(ht, "Height", 0), weight = num(ht, "Weight", 0);
		int work = Math.max(1, Math.min(4, num(ht, "WorkingStrength", 2)));
		boolean smoke = num(ht, "Smoking", 0) == 1, drink = num(ht, "Drinking", 0) == 1, sport = has(ht, "Exercise");
		int score = age >= 65 ? 9 : age >= 55 ? 7 : age >= 40 ? 4 : 0;
		double bmi = height > 0 ? weight / Math.pow(height / 100.0, 2) : 0;
		score += bmi >= 28 ? 6 : bmi >= 24 ? 3 : 0;
		score += (smoke ? 4 : 0) + (drink ? 3 : 0) + (4 - work) + (sport ? 0 : 4);
		for (String k : new String[] {"CoronaryHeartDisease", "Hypertension", "Nephroma", "Oculopathy"})
			score += num(ht, k, 0) == 1 ? 3 : 0;
		int fbg = num(ht, "FBGRange", 0);
		if (fbg < 1 || fbg > 4) {
			double v = dbl(ht, "FBG", 0);
			fbg = v <= 0 ? 1 : v < 6.1 ? 1 : v < 8 ? 2 : v < 11.1 ? 3 : 4;
		}
		score += (fbg - 1) * 3;
		int range = 50;
		JsonObject d = new JsonObject();
		d.addProperty("EvaluateResult", score <= 12 ? "综合评估为低风险，请保持良好的生活习惯，定期监测血糖。"
				: score <= 25 ? "综合评估为中等风险，建议改善生活方式，按时监测血糖。"
				: "综合评估为高风险，请尽快到医院内分泌科就诊。");
		int calorie = num(ht, "TotalCalorie", 0), needKcal = Math.max(0, height - 105) * (20 + 5 * work);
		d.addProperty("CalorieEvaluate", calorie <= 0 || needKcal <= 0 ? ""
				: calorie > needKcal * 1.1 ? "每日热量摄入" + calorie + "千卡，偏多（建议约" + needKcal + "千卡），请减少主食和油脂。"
				: calorie < needKcal * 0.9 ? "每日热量摄入" + calorie + "千卡，偏少（建议约" + needKcal + "千卡），注意营养均衡。"
				: "每日热量摄入" + calorie + "千卡，比较合适。");
		d.addProperty("DrinkEvaluate", !drink ? "您不饮酒，请继续保持。"
				: num(ht, "BaiJiu", 0) > 0 ? "您有饮酒习惯且喝白酒，酒精会影响血糖，建议戒酒。" : "您有饮酒习惯，建议限制饮酒量。");
		d.addProperty("ExerciseEvaluate", sport ? "您有运动习惯，建议每周运动5次，每次30分钟以上。" : "您缺少运动，建议每天快走30分钟。");
		d.addProperty("SmokeEvaluate", smoke ? "吸烟会加重血管损害，建议尽早戒烟。" : "您不吸烟，请继续保持。");
		d.addProperty("ResultNum", score);
		d.addProperty("ResultRange", range);
		return d;
	}

	private JsonObject comprehensive(JsonObject ht) {
		User u = auth(ht);
		JsonObject d = evaluate(ht);
		String date = str(ht, "EvaluateDate").trim();
		d.addProperty("CEID", nextCeid++);
		d.addProperty("EvaluateDate", date.isEmpty() ? now("yyyy-MM-dd HH:mm:ss") : date);
		d.addProperty("EvaluateIndex", d.get("ResultNum").getAsInt());
		evaluations.computeIfAbsent(u.id, k -> new ArrayList<>()).add(d);
		return ok("DetailInfo", d.deepCopy());
	}

	private JsonObject evaluateList(JsonObject ht) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject e : evaluations.getOrDefault(auth(ht).id, Collections.emptyList()))
			all.add(0, pick(e, "CEID", "EvaluateDate", "EvaluateIndex")); // newest first
		return ok("ListInfo", page(all, ht));
	}

	private JsonObject evaluateDetail(JsonObject ht) {
		int ceid = num(ht, "CEID", 0);
		for (JsonObject e : evaluations.getOrDefault(auth(ht).id, Collections.emptyList()))
			if (e.get("CEID").getAsInt() == ceid) return ok("DetailInfo", e.deepCopy());
		throw new Fail(404, "no such CEID");
	}

	// ---------------------------------------------------------------- health records

	private static final String[] RECORD_INTS = {"TakeMedicine", "StapleFood", "Vegetable", "Fruit", "Meat", "Milchigs",
			"LightPhysical", "MiddlePhysical", "HeavyPhysical", "Weight", "SBP", "DBP", "HeartRate"};

	private JsonObject submitRecord(JsonObject ht) {
		User u = auth(ht);
		String day = need(ht, "RecordDate");
		day = day.length() >= 10 ? day.substring(0, 10) : day;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			f.setLenient(false);
			day = f.format(f.parse(day));
		} catch (ParseException e) {
			throw new Fail(400, "RecordDate not yyyy-MM-dd");
		}
		JsonObject r = new JsonObject();
		r.addProperty("UserID", u.id);
		for (String k : RECORD_INTS) r.addProperty(k, num(ht, k, 0));
		r.addProperty("RecordDate", day);
		String created = now("yyyy-MM-dd HH:mm:ss");
		r.addProperty("RecordCreateTime", created);
		records.computeIfAbsent(u.id, k -> new TreeMap<>()).put(day, r);
		JsonObject res = ok();
		res.addProperty("RecordCreateTime", created);
		return res;
	}

	private JsonObject recordSync(JsonObject ht) {
		User u = auth(ht);
		String since = str(ht, "RecordCreateTime").trim();
		since = since.length() > 10 ? since.substring(0, 10) : since;
		List<JsonObject> all = new ArrayList<>(records.getOrDefault(u.id, new TreeMap<>()).tailMap(since, true).values());
		return ok("ListInfo", page(all, ht));
	}

	// ---------------------------------------------------------------- articles and doctors

	private JsonObject article(JsonObject ht) {
		JsonObject a = articles.get(num(ht, "ArticleID", 0));
		if (a == null) throw new Fail(404, "no such ArticleID");
		return a;
	}

	private int favourCount(JsonObject a) {
		return a.get("FavourCount").getAsInt() + likes.getOrDefault(a.get("ArticleID").getAsInt(), Collections.emptySet()).size();
	}

	private JsonObject listItem(JsonObject a, String... keys) {
		JsonObject r = pick(a, keys);
		r.addProperty("FavourCount", favourCount(a));
		if (r.has("LinkURL")) r.addProperty("LinkURL", abs(str(a, "LinkURL")));
		return r;
	}

	private JsonObject articleList(JsonObject ht) {
		int acid = num(ht, "ArticleCategoryID", 0);
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject a : articles.values())
			if (a.get("ACID").getAsInt() == acid) all.add(listItem(a, "ArticleID", "ACID", "SortOrder", "ArticleTitle",
					"PublishDate", "ArticleDescription", "Cover", "LinkTargetID", "LinkURL", "LinkTargetType"));
		all.sort(Comparator.comparingInt(o -> o.get("SortOrder").getAsInt())); // SortOrder 1 = header, newest first
		return ok("ListInfo", page(all, ht));
	}

	private JsonObject articleDetail(JsonObject ht) {
		JsonObject a = article(ht);
		User u = optUser(ht); // logged out or stale token: flags 0
		int id = a.get("ArticleID").getAsInt();
		JsonObject d = listItem(a, "ArticleID", "ArticleTitle", "ArticleContent", "LinkTargetID", "PublishDate");
		d.addProperty("HasCollection", u != null && collected.getOrDefault(u.id, new LinkedHashSet<>()).contains(id) ? 1 : 0);
		d.addProperty("HasFavour", u != null && likes.getOrDefault(id, Collections.emptySet()).contains(u.id) ? 1 : 0);
		d.add("Cover", a.get("Cover"));
		d.add("ACID", a.get("ACID"));
		d.addProperty("LinkURL", abs(str(a, "LinkURL")));
		return ok("DetailInfo", d);
	}

	private JsonObject favour(JsonObject ht, boolean on) {
		User u = auth(ht);
		JsonObject a = article(ht);
		Set<Integer> s = likes.computeIfAbsent(a.get("ArticleID").getAsInt(), k -> new HashSet<>());
		if (on) s.add(u.id); else s.remove(u.id);
		JsonObject d = new JsonObject();
		d.addProperty("FavourCount", favourCount(a));
		d.addProperty("HasFavour", on ? 1 : 0);
		return ok("DetailInfo", d);
	}

	private JsonObject collect(JsonObject ht, boolean on) {
		User u = auth(ht);
		int id = article(ht).get("ArticleID").getAsInt();
		LinkedHashSet<Integer> s = collected.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
		s.remove(id);
		if (on) s.add(id);
		JsonObject d = new JsonObject();
		d.addProperty("HasCollection", on ? 1 : 0);
		return ok("DetailInfo", d);
	}

	private JsonObject myArticles(JsonObject ht) {
		List<JsonObject> all = new ArrayList<>();
		for (int id : collected.getOrDefault(auth(ht).id, new LinkedHashSet<>()))
			all.add(0, listItem(articles.get(id), "ArticleID", "ArticleTitle", "PublishDate", "ArticleDescription", "Cover"));
		return ok("ListInfo", page(all, ht));
	}

	private JsonObject doctor(JsonObject d, boolean profile) {
		JsonObject r = pick(d, "DoctorID", "DoctorName", "Gender", "JobTitle", "MedicalJobTitle", "TeachJobTitle",
				"Education", "Department", "HospitalName", "Skill");
		r.addProperty("Avatar", abs(str(d, "Avatar")));
		if (profile) r.add("Resume", d.get("Resume"));
		return r;
	}

	// ---------------------------------------------------------------- version

	/** -1 when a is older than b; unparseable versions count as older when they differ. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
				if (c != 0) return c;
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.trim().equals(b.trim()) ? 0 : -1;
		}
	}

	private JsonObject checkUpdate(JsonObject ht) {
		JsonObject d = new JsonObject();
		d.addProperty("ClientUpdate", compareVersions(str(ht, "ClientVersion"), latestVersion) < 0);
		d.addProperty("ClientVersion", latestVersion);
		d.addProperty("ClientUpdateMemo", updateMemo);
		d.addProperty("ClientDownloadUrl", baseUrl() + "/download/app.apk");
		JsonObject r = ok("DetailInfo", d);
		for (String k : d.keySet()) r.add(k, d.get(k));
		return r;
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		apis.put("user/sendRegisterCAPTCHA", ht -> sendCode(ht, "reg"));
		apis.put("user/sendResetPasswordCAPTCHA", ht -> sendCode(ht, "reset"));
		apis.put("user/bgRegister", this::register);
		apis.put("user/pasmLogin", this::login);
		apis.put("user/ResetPassword", ht -> {
			User u = byLogin(ht);
			checkCode("reset", u.loginId, ht);
			u.password = need(ht, "Password");
			return ok();
		});
		apis.put("user/resetPasswordBySecurityQuestion", this::resetBySecurity);
		apis.put("user/getUserSecurityQuestionList", ht -> {
			User u = byLogin(ht);
			return ok("ListInfo", u.sq1 > 0 ? questions(u.sq1, u.sq2) : new JsonArray());
		});
		apis.put("user/getSecurityQuestionList", ht -> ok("ListInfo", data.getAsJsonArray("SecurityQuestions").deepCopy()));
		apis.put("user/updateSecurityQuestion", this::updateSecurity);
		apis.put("user/pasmPostProfile", ht -> { setProfile(auth(ht), ht); return ok(); });
		apis.put("user/updatePassword", ht -> {
			User u = auth(ht);
			if (!u.password.equals(str(ht, "CurrentPassword"))) throw new Fail(400, "wrong CurrentPassword");
			u.password = need(ht, "NewPassword");
			return ok();
		});
		apis.put("other/advice", ht -> {
			JsonObject f = new JsonObject();
			f.addProperty("UserID", auth(ht).id);
			f.addProperty("Content", need(ht, "Content"));
			f.addProperty("ContactInfo", str(ht, "ContactInfo"));
			f.addProperty("Time", now("yyyy-MM-dd HH:mm:ss"));
			feedback.add(f);
			System.out.println("[backend] feedback: " + f);
			return ok();
		});
		apis.put("other/checkUpdate", this::checkUpdate);

		apis.put("medicine/searchMedicine", ht -> {
			String kw = str(ht, "Keyword").trim().toLowerCase(Locale.ROOT);
			JsonArray a = new JsonArray();
			for (JsonObject m : medicines.values())
				if ((str(m, "MedicineName") + " " + str(m, "Producer")).toLowerCase(Locale.ROOT).contains(kw)) a.add(medicineRow(m, 0));
			return ok("ListInfo", a);
		});
		apis.put("medicine/getUserMedicineList", this::userMedicineList);
		apis.put("medicine/submitUserMedicine", this::submitMedicine);
		apis.put("medicine/deleteUserMedicine", ht -> {
			if (userMedicines.getOrDefault(auth(ht).id, new TreeMap<>()).remove(num(ht, "UMID", 0)) == null)
				throw new Fail(404, "no such UMID");
			return ok();
		});
		apis.put("medicine/deleteUserMedicineGroup", ht -> {
			int mid = num(ht, "MedicineID", 0);
			if (!userMedicines.getOrDefault(auth(ht).id, new TreeMap<>()).values().removeIf(r -> r.get("MedicineID").getAsInt() == mid))
				throw new Fail(404, "no entries for MedicineID");
			return ok();
		});

		apis.put("bloodGlucose/submitBloodGlucose", ht -> {
			if (!storeReading(auth(ht), ht)) throw new Fail(400, "bad BloodGlucose or MeasureTime");
			return ok();
		});
		apis.put("bloodGlucose/submitBloodGlucoseBatch", this::submitBatch);
		apis.put("bloodGlucose/bloodGlucoseSyncList", this::bloodSync);
		apis.put("bloodGlucose/bgMeasureNum", ht -> {
			JsonObject d = new JsonObject();
			d.addProperty("bgMeasureNum", measureDays(auth(ht)));
			return ok("DetailInfo", d);
		});
		apis.put("bloodGlucose/BloodGlucoseAssess", this::assess);
		apis.put("bloodGlucose/BloodGlucoseAssessList", this::assessList);

		apis.put("evaluate/comprehensiveEvaluate", this::comprehensive);
		apis.put("evaluate/comprehensiveEvaluateList", this::evaluateList);
		apis.put("evaluate/comprehensiveEvaluateDetail", this::evaluateDetail);

		apis.put("healthrecord/submitHealthRecord", this::submitRecord);
		apis.put("healthrecord/healthRecordSyncByMonthList", this::recordSync);

		apis.put("article/getArticleList", this::articleList);
		apis.put("article/getArticleDetail", this::articleDetail);
		apis.put("article/favourArticle", ht -> favour(ht, true));
		apis.put("article/cancleFavourArticle", ht -> favour(ht, false));
		apis.put("article/collectionArticle", ht -> collect(ht, true));
		apis.put("article/cancleCollectionArticle", ht -> collect(ht, false));
		apis.put("article/getMyArticleList", this::myArticles);

		apis.put("doctor/getDoctorList", ht -> {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject d : doctors.values()) all.add(doctor(d, false));
			return ok("ListInfo", page(all, ht));
		});
		apis.put("doctor/getDoctorProfile", ht -> {
			JsonObject d = doctors.get(num(ht, "DoctorID", 0));
			if (d == null) throw new Fail(404, "no such DoctorID");
			return ok("DetailInfo", doctor(d, true));
		});
	}

	// ---------------------------------------------------------------- files served by GET

	private void makeFiles() {
		int[] colours = {0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xF44336, 0x009688, 0x3F51B5, 0x795548};
		for (JsonObject a : articles.values()) {
			String cover = str(a, "Cover");
			files.put(cover, png(240, 135, colours[Math.floorMod(cover.hashCode(), colours.length)]));
			String link = str(a, "LinkURL");
			if (!link.isEmpty() && !link.contains("://"))
				files.put(link, html(str(a, "ArticleTitle"), str(a, "ArticleContent")));
		}
		for (JsonObject d : doctors.values())
			files.put(str(d, "Avatar"), png(96, 96, colours[d.get("DoctorID").getAsInt() % colours.length]));
		files.put("bloodglucose/protocol/protocol.html", html("保密协议",
				"<p>我们会妥善保管您的手机号、身体信息和血糖数据，仅用于为您提供血糖管理服务。</p>"
						+ "<p>未经您同意，我们不会向任何第三方提供您的个人信息。</p>"));
		files.put("bloodglucose/bloodError/bloodError.html", html("测量失败解决方案",
				"<ol><li>检查试纸是否过期、是否插到底。</li><li>重新采血，血量要充足。</li>"
						+ "<li>确认血糖仪与手机连接正常后再测一次。</li><li>仍然失败请联系客服。</li></ol>"));
		files.put("bloodglucose/privacy/privacy.html", html("隐私政策",
				"<p>本应用收集的信息包括账号、个人资料和血糖记录，只用于血糖管理和健康评估。</p>"
						+ "<p>您可以随时修改个人资料或联系我们删除数据。</p>"));
		files.put("bloodglucose/d.html", html("血糖管家",
				"<p>记录血糖，了解健康。</p><p><a href=\"/download/app.apk\">下载安卓客户端</a></p>"));
		byte[] apk = new byte[64 * 1024];
		byte[] head = "PK\u0003\u0004 stand-in apk".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < apk.length; i++) apk[i] = i < head.length ? head[i] : (byte) (i * 31);
		files.put("download/app.apk", apk);
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A solid-colour RGB PNG, written by hand (no AWT). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w); d.writeInt(h); d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t); crc.update(body);
		d.writeInt(body.length); d.write(t); d.write(body); d.writeInt((int) crc.getValue());
	}
}
