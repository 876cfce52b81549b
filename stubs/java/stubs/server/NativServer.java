// Stands in for the app's backend: the API Gateway service that NativClient calls
// (@Service https://api.example/real_prod_june, served here under /real_prod_june), the storage
// its upload_link points at (/uploads/<id>), the host of report videos, thumbnails and news media
// (/media/<name>), and the vehicle-plate and place lookups of CarLicenseClient and
// PlaceSearchClient (/lookup). It binds to 127.0.0.1 only and keeps all state in memory;
// settings, quiz, news, plates and places come from stubs/data (class path /stubdata/).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NativServer {
    private static final String API = "/real_prod_june";
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final int PAGE_SIZE = 10;
    private static final Pattern REPORT = Pattern.compile("/reports/(\\d+)(/form|/approve_changes)?");
    private static final Pattern PAGE = Pattern.compile("/users/me/reports/pagination/(\\d+)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A stored report: its owner, the JSON the app reads, and the uploaded zip. */
    private static final class Report {
        final int userId;
        final JsonObject json;
        byte[] zip;
        String uploadError;  // S3-style error code the upload link answers with, or null
        int uploadStatus = 200;  // the status a stored PUT answers with

        Report(int userId, JsonObject json) {
            this.userId = userId;
            this.json = json;
        }
    }

    /** One HTTP answer. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();            // phone -> last code
    private final Map<String, JsonObject> users = new LinkedHashMap<>();  // phone -> user
    private final Map<String, JsonObject> tokens = new HashMap<>();       // in_app_token -> user
    private final Map<String, double[]> locations = new HashMap<>();      // phone -> {lat, lng}
    private final Map<Integer, Report> reports = new TreeMap<>();
    private final Map<String, List<String>> feedback = new HashMap<>();   // kind -> texts
    private int nextUserId = 1;
    private int nextReportId = 1001;

    private NativServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nativ-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static NativServer start(int port) throws IOException {
        return new NativServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String apiEndpoint() {
        return base() + API;
    }

    public String lookupEndpoint() {
        return base() + "/lookup";
    }

    /** Points the app's API client and lookups at this server. */
    public void useAsEndpoint() {
        System.setProperty("nativ.api.endpoint", apiEndpoint());
        System.setProperty("nativ.lookup.endpoint", lookupEndpoint());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code made for the phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The live user record of the phone (changes show in later replies), or null. */
    public synchronized JsonObject user(String phone) {
        return users.get(phone);
    }

    /** The live report record (e.g. set "form_changes_csv" or "status" in a test), or null. */
    public synchronized JsonObject report(int id) {
        Report r = reports.get(id);
        return r == null ? null : r.json;
    }

    /** All reports, oldest first. */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> all = new ArrayList<>();
        for (Report r : reports.values()) all.add(r.json);
        return all;
    }

    /** The zip uploaded for the report, or null. */
    public synchronized byte[] upload(int reportId) {
        Report r = reports.get(reportId);
        return r == null ? null : r.zip;
    }

    /**
     * Makes PUTs to the report's upload link fail as the storage behind a signed link does:
     * "ExpiredToken" (the link's signature ran out) answers 400, any other code (e.g. "SlowDown")
     * 503, each with that code in an S3-style XML body; null lets uploads through again.
     */
    public synchronized void failUploads(int reportId, String code) {
        reports.get(reportId).uploadError = code;
    }

    /** Makes a stored PUT to the report's upload link answer with this status (e.g. 201 Created) instead of 200. */
    public synchronized void answerUploads(int reportId, int status) {
        reports.get(reportId).uploadStatus = status;
    }

    /** Texts sent to /feedback/{kind}: "general", "improvements" or "user-response" ("id: text"). */
    public synchronized List<String> feedback(String kind) {
        return new ArrayList<>(feedback.getOrDefault(kind, new ArrayList<>()));
    }

    /** The last {lat, lng} sent by the phone's user, or null. */
    public synchronized double[] lastLocation(String phone) {
        return locations.get(phone);
    }

    public static void main(String[] args) throws Exception {
        NativServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.useAsEndpoint();
        System.out.println("nativ.api.endpoint=" + server.apiEndpoint());
        System.out.println("nativ.lookup.endpoint=" + server.lookupEndpoint());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, q, ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        System.out.println("[nativ-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, Headers h, byte[] body) {
        if (path.startsWith(API + "/")) return api(method, path.substring(API.length()), q, h, body);
        if (path.startsWith("/lookup/") && method.equals("GET")) return lookup(path.substring(8), q);
        if (path.startsWith("/uploads/")) return upload(method, path.substring(9), body);
        if (path.startsWith("/media/") && method.equals("GET")) return media(path.substring(7));
        return error(404, "Not Found");
    }

    private Reply api(String method, String path, Map<String, String> q, Headers h, byte[] raw) {
        JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (method + " " + path) {
            case "POST /request-access": return requestAccess(str(body, "phone"));
            case "POST /login": return login(body);
            case "GET /settings": return ok(data("settings.json"));
            case "GET /quiz": return ok(data("quiz.json"));
            case "GET /news": return ok(data("news.json"));
        }
        String token = token(h, q, body);
        JsonObject user = token == null ? null : tokens.get(token);
        Matcher report = REPORT.matcher(path), page = PAGE.matcher(path);
        boolean known = path.equals("/block-check") || path.startsWith("/users/me") || path.startsWith("/feedback/")
                || path.equals("/reports") || report.matches();
        if (!known) return error(404, "Not Found");
        if (user == null) return error(401, "Unauthorized");
        switch (method + " " + path) {
            case "POST /block-check":
                return blocked(user) ? error(403, "User is blocked") : ok(new JsonObject());
            case "GET /users/me": return ok(userReply(user, token));
            case "POST /users/me": return ok(updateUser(user, body, token));
            case "POST /users/me/location":
                locations.put(str(user, "phone"), new double[]{num(q.get("lat")), num(q.get("lng"))});
                return ok(new JsonObject());
            case "GET /users/me/reports": return ok(userReports(user, 0, Integer.MAX_VALUE, false));
            case "POST /reports": return createReport(user, q);
            case "POST /feedback/general":
            case "POST /feedback/improvements":
                return addFeedback(path.substring(10), q.get("description"));
            case "POST /feedback/user-response":
                return addFeedback("user-response", q.get("report_id") + ": " + q.get("body"));
        }
        if (method.equals("GET") && page.matches()) {
            int p = Integer.parseInt(page.group(1));
            return ok(userReports(user, p * PAGE_SIZE, PAGE_SIZE, true));
        }
        if (report.matches()) {
            Report r = reports.get(Integer.parseInt(report.group(1)));
            if (r == null || r.userId != user.get("id").getAsInt()) return error(404, "No such report");
            String action = report.group(2) == null ? method : method + " " + report.group(2);
            switch (action) {
                case "GET": return ok(r.json);
                case "POST": return setFlags(r, q);
                case "POST /form": return submitForm(r, body);
                case "POST /approve_changes": return approveChanges(r, q);
            }
        }
        return error(404, "Not Found");
    }

    // ---- users ----

    private Reply requestAccess(String phone) {
        if (phone == null || phone.isEmpty()) return error(400, "phone is required");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[nativ-server] verification code for " + phone + ": " + code);
        String file = System.getProperty("nativ.codes.file",
                Paths.get(System.getProperty("java.io.tmpdir"), "nativ-verification-codes.txt").toString());
        try {
            Files.write(Paths.get(file), (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[nativ-server] cannot write " + file + ": " + e);
        }
        return ok(new JsonObject());
    }

    private Reply login(JsonObject body) {
        String phone = str(body, "phone");
        String code = str(body, "phone_verification_code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) return error(401, "Wrong verification code");
        JsonObject user = users.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextUserId++);
            user.addProperty("phone", phone);
            user.addProperty("is_active", true);
            user.addProperty("quiz_status", 0);
            user.addProperty("status", 1);
            user.addProperty("is_expired", false);
            users.put(phone, user);
        }
        String device = str(body, "device_token");
        if (device != null && !device.isEmpty()) user.addProperty("device_token", device);
        String token = newToken();
        user.addProperty("in_app_token", token);
        tokens.put(token, user);
        return ok(userReply(user, token));
    }

    private JsonObject updateUser(JsonObject user, JsonObject body, String token) {
        for (String key : new String[]{"name", "email", "idn", "device_token"}) {
            String value = str(body, key);
            if (value != null && !value.isEmpty()) user.addProperty(key, value);
        }
        String quiz = str(body, "quiz_status");
        if (quiz != null && !quiz.isEmpty()) user.addProperty("quiz_status", Integer.parseInt(quiz.trim()));
        return userReply(user, token);
    }

    private JsonObject userReply(JsonObject user, String token) {
        JsonObject reply = user.deepCopy();
        reply.addProperty("in_app_token", token);
        boolean pending = false;
        for (Report r : reports.values()) {
            pending |= r.userId == user.get("id").getAsInt() && "2".equals(str(r.json, "status"))
                    && !r.json.get("is_hidden").getAsBoolean();
        }
        reply.addProperty("has_pending_reports", pending);
        return reply;
    }

    private static boolean blocked(JsonObject user) {
        return !user.get("is_active").getAsBoolean() || user.get("status").getAsInt() != 1;
    }

    // ---- reports ----

    private Reply createReport(JsonObject user, Map<String, String> q) {
        int id = nextReportId++;
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("status", "0");
        json.addProperty("created_at", now());
        json.addProperty("is_hidden", false);
        json.addProperty("is_favorite", false);
        json.addProperty("letter_type", "");
        json.addProperty("form_changes_csv", "");
        json.addProperty("file_proc_status", "0");
        if (isNumber(q.get("lat"))) json.addProperty("lat_to_display", num(q.get("lat")));
        if (isNumber(q.get("lng"))) json.addProperty("lng_to_display", num(q.get("lng")));
        json.addProperty("file_data_md5", q.get("file_data_md5"));
        json.addProperty("processed_link", base() + "/media/report_" + id + ".mp4");
        json.addProperty("thumbnail_link", base() + "/media/report_" + id + ".png");
        json.add("user_messages", new JsonArray());
        reports.put(id, new Report(user.get("id").getAsInt(), json));
        JsonObject reply = new JsonObject();
        reply.addProperty("report_id", id);
        reply.addProperty("upload_link", base() + "/uploads/" + id);
        reply.addProperty("read_link", base() + "/uploads/" + id);
        reply.addProperty("created_at", str(json, "created_at"));
        return ok(reply);
    }

    /**
     * The user's reports, newest first, from index `from` on; past the end it is []. The pages
     * (uploadedOnly) list a report only once its zip has arrived.
     */
    private JsonArray userReports(JsonObject user, int from, int count, boolean uploadedOnly) {
        List<Report> mine = new ArrayList<>();
        for (Report r : reports.values()) {
            if (r.userId == user.get("id").getAsInt() && (r.zip != null || !uploadedOnly)) mine.add(0, r);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < mine.size() && i - from < count; i++) page.add(mine.get(i).json.deepCopy());
        return page;
    }

    /** PUT stores the zip; the clip counts as processed at once, so the report awaits its form. */
    private Reply upload(String method, String idText, byte[] body) {
        Report r = idText.matches("\\d+") ? reports.get(Integer.parseInt(idText)) : null;
        if (r == null) return error(404, "No such upload");
        if (method.equals("GET") && r.zip != null) return new Reply(200, "application/zip", r.zip);
        // Before any PUT, a GET gets a JSON 404 here, where S3 answers NoSuchKey in XML.
        if (!method.equals("PUT")) return error(404, "Not Found");
        if (r.uploadError != null) {
            // The body holds only Code, where S3's error XML also carries Message and RequestId.
            return new Reply("ExpiredToken".equals(r.uploadError) ? 400 : 503, "application/xml",
                    ("<Error><Code>" + r.uploadError + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
        }
        r.zip = body;
        r.json.addProperty("file_proc_status", "1");
        if ("0".equals(str(r.json, "status")) || "1".equals(str(r.json, "status"))) r.json.addProperty("status", "2");
        // No ETag header is sent, unlike S3, which answers a stored PUT with one.
        return new Reply(r.uploadStatus, null, new byte[0]);
    }

    private Reply setFlags(Report r, Map<String, String> q) {
        for (String key : new String[]{"is_hidden", "is_favorite"}) {
            String value = q.get(key);
            if ("true".equals(value) || "false".equals(value)) r.json.addProperty(key, Boolean.parseBoolean(value));
        }
        return ok(r.json);
    }

    private Reply submitForm(Report r, JsonObject form) {
        JsonObject stored = form.deepCopy();
        for (String key : new String[]{"is_disqualified", "is_in_city", "has_multiple_violations"}) {
            String value = str(stored, key);
            stored.remove(key);
            if ("true".equals(value) || "false".equals(value)) stored.addProperty(key, Boolean.parseBoolean(value));
        }
        if (!stored.has("violations") && stored.has("violation_type")) stored.add("violations", stored.get("violation_type"));
        stored.addProperty("created_at", now());
        r.json.add("report_form", stored);
        r.json.addProperty("status", "3");
        JsonObject message = new JsonObject();
        message.addProperty("admin", "צוות הסינון");
        message.addProperty("body", "תודה! הטופס התקבל והדיווח בטיפול.");
        message.addProperty("created_at", now());
        r.json.getAsJsonArray("user_messages").add(message);
        return ok(new JsonObject());
    }

    private Reply approveChanges(Report r, Map<String, String> q) {
        r.json.addProperty("changes_approval_status", q.get("changes_approval_status"));
        r.json.addProperty("changes_approval_comment", q.get("comment"));
        r.json.addProperty("last_changes_approval_date", now());
        r.json.addProperty("form_changes_csv", "");
        return ok(r.json);
    }

    private Reply addFeedback(String kind, String text) {
        feedback.computeIfAbsent(kind, k -> new ArrayList<>()).add(text);
        return ok(new JsonObject());
    }

    // ---- lookups and media ----

    private Reply lookup(String what, Map<String, String> q) {
        String text = q.getOrDefault("q", "").trim();
        if (what.equals("car")) {
            JsonObject car = JsonParser.parseString(data("plates.json")).getAsJsonObject()
                    .getAsJsonObject(q.getOrDefault("plate", "").replaceAll("\\D", ""));
            if (car == null) return error(404, "Unknown plate");
            JsonObject reply = new JsonObject();
            reply.addProperty("description", str(car, "manufacturer") + " " + str(car, "model") + " "
                    + str(car, "colour") + " " + str(car, "year"));
            return ok(reply);
        }
        JsonObject places = JsonParser.parseString(data("places.json")).getAsJsonObject();
        List<String> names = new ArrayList<>();
        if (what.equals("localities")) {
            names.addAll(places.keySet());
        } else if (what.equals("streets")) {
            JsonArray streets = places.getAsJsonArray(q.getOrDefault("city", "").trim());
            if (streets != null) for (JsonElement s : streets) names.add(s.getAsString());
        } else {
            return error(404, "Not Found");
        }
        JsonArray found = new JsonArray();
        for (String n : names) if (n.startsWith(text)) found.add(n);
        for (String n : names) if (!n.startsWith(text) && n.contains(text)) found.add(n);
        return ok(found);
    }

    /** Images get the placeholder PNG; a report's video is the first .mp4 in its uploaded zip. */
    private Reply media(String name) {
        if (!name.endsWith(".mp4")) return new Reply(200, "image/png", resource("placeholder.png"));
        Matcher m = Pattern.compile("report_(\\d+)\\.mp4").matcher(name);
        Report r = m.matches() ? reports.get(Integer.parseInt(m.group(1))) : null;
        if (r != null && r.zip != null) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.zip))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().endsWith(".mp4")) return new Reply(200, "video/mp4", zip.readAllBytes());
                }
            } catch (IOException e) {
                System.out.println("[nativ-server] bad zip for report " + m.group(1) + ": " + e);
            }
        }
        return new Reply(200, "video/mp4", "placeholder video".getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A data file's text, with ${media} pointing at this server's media path. */
    private String data(String file) {
        return new String(resource(file), StandardCharsets.UTF_8).replace("${media}", base() + "/media");
    }

    private static byte[] resource(String file) {
        try (InputStream in = NativServer.class.getResourceAsStream("/stubdata/" + file)) {
            if (in == null) throw new IllegalStateException("missing /stubdata/" + file);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first of Authorization, in_app_token (header, query or body) and token (query) that names a user. */
    private String token(Headers h, Map<String, String> q, JsonObject body) {
        String[] candidates = {h.getFirst("Authorization"), h.getFirst("in_app_token"), q.get("in_app_token"),
                q.get("token"), str(body, "in_app_token")};
        for (String t : candidates) if (t != null && tokens.containsKey(t)) return t;
        return null;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static double num(String s) {
        return isNumber(s) ? Double.parseDouble(s) : 0;
    }

    private static String now() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    private static Reply ok(Object json) {
        String text = json instanceof String ? (String) json : GSON.toJson(json);
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
