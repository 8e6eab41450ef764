/*
 * Stand-in for the classifieds service's servers, which cannot be had here: its HTTP API (every
 * call the app's loaders make under /api/v1), its image server and its ad (promo) server. It does
 * the work on its own in-memory state, which starts from state.json and photos/ beside this class
 * (stubs/server/data/standin/server, on the class path or under the working directory). PINs for
 * phone and e-mail verification and replies to sellers stand in for SMS and e-mail: they are
 * printed and kept in outbox(). The user is the one named by the sign-in stand-in's cookie
 * "ds=<userId>:<url-encoded account name>".
 */
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    private static final String API = "/api/v1";
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR, VALIDITY = 30 * DAY, PIN_TTL = HOUR / 6;
    private static final int PIN_LIMIT = 3;
    private static final Pattern IMAGE_PATH = Pattern.compile("/img/(\\d+)\\.(png|jpg)");
    private static final Pattern PHONE = Pattern.compile("(\\+?420)?(\\d{9})");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Category { int id, parentId; String name; }
    static final class District { int id, regionId; String name; }
    static final class Town { int id, districtId; String name; double lat, lon; }
    static final class User {
        long id; String name, shopName, shopUrl;
        final List<String> phones = new ArrayList<>(), emails = new ArrayList<>();
    }
    static final class Advert {
        long id, userId, edited, validTo; int categoryId, price; Town town; String entityType = "municipality";
        String name, text, phone, email, status = "active"; boolean agreement, hidePhone, topped;
        final List<Long> images = new ArrayList<>();
    }
    static final class Pin { String code; long sent; int sends, wrong; }
    static final class Reply {
        final int code; final byte[] body; final String type;
        Reply(int code, String body, String type) {
            this.code = code; this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8); this.type = type;
        }
    }

    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, String> regions = new LinkedHashMap<>();
    private final Map<Integer, District> districts = new LinkedHashMap<>();
    private final Map<Integer, Town> towns = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Advert> adverts = new LinkedHashMap<>();
    private final Map<Long, byte[]> images = new HashMap<>();
    private final Map<String, Pin> pins = new HashMap<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private final List<String> blacklist = new ArrayList<>();
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final Random random = new Random();
    private long nextAdvertId = 100001, nextImageId = 1, promoCount;

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final ServerSocket imageSocket;

    private StandInServer(int port) throws IOException {
        load();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // The app appends "?fl=exf|res,..." to image URLs, which the JDK server rejects (a '|' is
        // no legal URI character), so images come from a plain socket on a port of their own.
        imageSocket = new ServerSocket(0, 50, loopback);
        http.start();
        pool.execute(this::acceptImages);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the starting state. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        System.getProperties().put("standin.outbox " + server.baseUrl(), server.outbox);
        log("listening on " + server.baseUrl() + " (images on port " + server.imageSocket.getLocalPort() + ")");
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            imageSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the system property sbazar.server, e.g. http://127.0.0.1:8081. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The SMS and e-mail texts "sent" so far (PINs, replies to sellers), oldest first. */
    public List<String> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /**
     * outbox() of the server at baseUrl, from whichever Robolectric sandbox (each loads this class
     * anew) started it.
     */
    @SuppressWarnings("unchecked")
    public static List<String> outbox(String baseUrl) {
        List<String> outbox = (List<String>) System.getProperties().get("standin.outbox " + baseUrl);
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            r = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()),
                    raw, ex.getRequestHeaders());
        } catch (JSONException e) {
            r = error(HttpURLConnection.HTTP_BAD_REQUEST, "not_valid");
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = error(HttpURLConnection.HTTP_INTERNAL_ERROR, "internal_error");
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body == null ? -1 : r.body.length);
        if (r.body != null) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private void acceptImages() {
        while (!imageSocket.isClosed()) {
            try {
                Socket s = imageSocket.accept();
                pool.execute(() -> serveImage(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveImage(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] line = String.valueOf(in.readLine()).split(" ");
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                // headers are not needed
            }
            String path = line.length > 1 ? line[1].replaceFirst("\\?.*", "") : "";
            Matcher m = IMAGE_PATH.matcher(path);
            byte[] data;
            synchronized (this) {
                data = m.matches() ? images.get(Long.parseLong(m.group(1))) : null;
            }
            String head = data == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                    : "HTTP/1.1 200 OK\r\nContent-Type: image/" + extension(data).replace("jpg", "jpeg")
                    + "\r\nContent-Length: " + data.length + "\r\n";
            OutputStream out = socket.getOutputStream();
            out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (data != null && !"HEAD".equals(line[0])) out.write(data);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    /** Query values are form-decoded, as a form-encoded query is: a '+' is a space, so '+' comes as %2B. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply json(int code, JSONObject o) {
        return new Reply(code, ascii(o.toString()), "application/json; charset=utf-8");
    }

    /**
     * JSON with every non-ASCII char (and '<') escaped as hex: two loaders read the body in the
     * JVM's default charset, which on Android is UTF-8 but on a JVM may be ASCII.
     */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) b.append(c < 128 && c != '<' ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    private static Reply ok(JSONObject o) {
        return json(HttpURLConnection.HTTP_OK, o);
    }

    private static Reply error(int code, String errorCode) {
        return json(code, o("errors", new JSONArray().put(o("error_code", errorCode))));
    }

    private static Reply noContent() {
        return new Reply(HttpURLConnection.HTTP_NO_CONTENT, null, null);
    }

    /** A JSON object from name/value pairs; a null value leaves its name out. */
    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String str(JSONObject o, String name) {
        return o == null || o.isNull(name) ? "" : o.optString(name).trim();
    }

    private static int num(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void log(String s) {
        System.out.println("[standin-server] " + s);
    }

    private void send(String to, String text) {
        outbox.add(to + ": " + text);
        log(to + ": " + text);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- routing

    private synchronized Reply route(String method, String path, Map<String, String> q, byte[] raw, Headers headers)
            throws JSONException {
        if (path.equals("/bare")) return promo(q);
        if (path.equals("/impress") || path.equals("/miss")) {
            log("ad " + path.substring(1) + " " + q);
            return new Reply(HttpURLConnection.HTTP_OK, "ok", "text/plain");
        }
        if (!path.startsWith(API + "/")) return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        String p = path.substring(API.length());
        String[] seg = p.split("/");
        long id = seg.length > 2 && seg[2].matches("\\d+") ? Long.parseLong(seg[2]) : 0;
        String call = method + " " + p.replaceAll("/\\d+", "/#");
        User user = user(headers);
        boolean open = call.equals("GET /categories/cached") || call.equals("GET /districts")
                || call.startsWith("GET /localities/") || call.equals("GET /items/suggest")
                || call.equals("GET /adverts/search") || call.equals("GET /adverts/#");
        if (!open && user == null) return error(HttpURLConnection.HTTP_UNAUTHORIZED, "unauthorized");
        JSONObject body = new JSONObject();
        String type = headers.getFirst("Content-Type");
        if (raw.length > 0 && type != null && type.startsWith("application/json")) {
            body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        }
        switch (call) {
            case "GET /categories/cached": return categoryTree(q);
            case "POST /categories/suggest": return categoryHint(str(body, "name"));
            case "GET /districts": return districts();
            case "GET /localities/suggest": return suggestTowns(q);
            case "GET /localities/resolve": return resolve(q);
            case "GET /items/suggest": return suggestItems(q);
            case "GET /adverts/search": return search(q);
            case "GET /adverts": return userAdverts(user, q);
            case "POST /adverts": return create(user, body);
            case "POST /adverts/status": return switchStatus(user, body);
            case "GET /adverts/#": return detail(user, id);
            case "PUT /adverts/#": return modify(user, id, body);
            case "DELETE /adverts/#": return delete(user, id);
            case "POST /adverts/#/images": return upload(user, id, type, raw);
            case "DELETE /adverts/#/images/#": return removeImage(user, id, Long.parseLong(seg[4]));
            case "POST /adverts/#/replies": return reply(user, id, body);
            case "GET /users/self": return ok(o("result", profile(user)));
            case "PATCH /users/self": return setProfile(user, body);
            case "GET /phones/verification": return phoneVerified(user, q.get("phone"));
            case "POST /phones/verification": return phonePin(user, body);
            case "GET /emails/verification": return ok(o("verified", user.emails.contains(q.getOrDefault("email", "").trim().toLowerCase())));
            case "POST /emails/verification": return emailPin(user, body);
            default: return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        }
    }

    /** The user named by the cookie "ds=<userId>:<url-encoded account name>", created on first sight. */
    private User user(Headers headers) {
        for (String cookie : headers.getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : cookie.split(";")) {
                String c = part.trim();
                if (!c.startsWith("ds=")) continue;
                String[] v = c.substring(3).split(":", 2);
                try {
                    long id = Long.parseLong(v[0]);
                    String name = v.length > 1 ? URLDecoder.decode(v[1], "UTF-8") : "user" + id;
                    User u = users.get(id);
                    User seller = users.values().stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
                    if (u == null && seller != null) {
                        // A seller of the starting state signs in: the account's id becomes the seller's.
                        u = users.remove(seller.id);
                        for (Advert a : adverts.values()) if (a.userId == seller.id) a.userId = id;
                        u.id = id;
                        users.put(id, u);
                    } else if (u == null) {
                        u = new User();
                        u.id = id;
                        u.name = name;
                        u.shopName = name.replaceFirst("@.*", "");
                        u.shopUrl = slug(u.shopName) + (shopUrlTaken(slug(u.shopName), u) ? "-" + id : "");
                        if (EMAIL.matcher(name).matches()) u.emails.add(name.toLowerCase());
                        users.put(id, u);
                    }
                    return u;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogue

    private Reply categoryTree(Map<String, String> q) {
        List<Category> all = new ArrayList<>(categories.values());
        int from = Math.min(num(q, "offset", 0), all.size()), to = Math.min(from + num(q, "limit", 1000), all.size());
        JSONArray a = new JSONArray();
        for (Category c : all.subList(from, Math.max(from, to))) {
            a.put(o("id", c.id, "parent_id", c.parentId, "level", level(c), "name", c.name));
        }
        return ok(o("results", a, "total", all.size()));
    }

    private int level(Category c) {
        return c.parentId == 0 || !categories.containsKey(c.parentId) ? 1 : 1 + level(categories.get(c.parentId));
    }

    private boolean inCategory(int categoryId, int wanted) {
        for (Category c = categories.get(categoryId); c != null; c = categories.get(c.parentId)) {
            if (c.id == wanted) return true;
        }
        return false;
    }

    /** Scores each category by the title's words found in its adverts' titles and in its name. */
    private Reply categoryHint(String title) {
        Map<Integer, Integer> score = new HashMap<>();
        for (String w : fold(title).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() < 3) continue;
            for (Advert a : adverts.values()) {
                if (fold(a.name).contains(w)) score.merge(a.categoryId, 2, Integer::sum);
            }
            for (Category c : categories.values()) {
                if (fold(c.name).contains(w)) score.merge(c.id, 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        score.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).limit(3)
                .forEach(e -> a.put(o("id", e.getKey(), "name", categories.get(e.getKey()).name, "score", e.getValue())));
        return ok(o("results", a));
    }

    private Reply districts() {
        JSONArray a = new JSONArray();
        for (District d : districts.values()) {
            a.put(o("id", d.id, "name", d.name, "region", o("id", d.regionId, "name", regions.get(d.regionId))));
        }
        return ok(o("results", a));
    }

    private Reply suggestTowns(Map<String, String> q) {
        String phrase = fold(q.getOrDefault("phrase", "")).trim();
        JSONArray a = new JSONArray();
        if (!phrase.isEmpty()) {
            towns.values().stream().filter(t -> wordStart(fold(t.name), phrase) >= 0)
                    .sorted(Comparator.comparingInt((Town t) -> wordStart(fold(t.name), phrase)).thenComparing(t -> fold(t.name)))
                    .limit(num(q, "count", 10))
                    .forEach(t -> a.put(o("suggest_first_row", t.name,
                            "suggest_second_row", regions.get(districts.get(t.districtId).regionId),
                            "entity_id", t.id, "entity_type", "municipality")));
        }
        return ok(o("results", a));
    }

    /** The district and region of the municipality nearest to the position, if within 50 km. */
    private Reply resolve(Map<String, String> q) {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("gps_lat"));
            lon = Double.parseDouble(q.get("gps_lon"));
        } catch (RuntimeException e) {
            return error(HttpURLConnection.HTTP_BAD_REQUEST, "not_valid");
        }
        Town best = null;
        double bestKm = Double.MAX_VALUE;
        for (Town t : towns.values()) {
            double dx = (t.lon - lon) * Math.cos(Math.toRadians(lat)) * 111.32, dy = (t.lat - lat) * 110.57;
            double km = Math.sqrt(dx * dx + dy * dy);
            if (km < bestKm) {
                bestKm = km;
                best = t;
            }
        }
        if (best == null || bestKm > 50) return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        District d = districts.get(best.districtId);
        return ok(o("result", o("municipality_id", best.id, "municipality", best.name, "district_id", d.id,
                "district", d.name, "region_id", d.regionId, "region", regions.get(d.regionId))));
    }

    /** Titles of public adverts with a word starting with the phrase, the match as [from, to]. */
    private Reply suggestItems(Map<String, String> q) {
        String phrase = fold(q.getOrDefault("phrase", "")).trim();
        Map<String, JSONObject> found = new LinkedHashMap<>();
        if (!phrase.isEmpty()) {
            for (Advert a : sorted(publicAdverts(), "")) {
                int i = wordStart(fold(a.name), phrase);
                if (i >= 0 && found.size() < num(q, "count", 10)) {
                    found.putIfAbsent(fold(a.name), o("sentence", a.name,
                            "highlight", new JSONArray().put(i).put(i + phrase.length())));
                }
            }
        }
        return ok(o("results", new JSONArray(found.values())));
    }

    // ---------------------------------------------------------------- adverts

    private List<Advert> publicAdverts() {
        return adverts.values().stream().filter(a -> a.status.equals("active") && a.validTo > now())
                .collect(Collectors.toList());
    }

    private Reply search(Map<String, String> q) throws JSONException {
        String[] words = fold(q.getOrDefault("phrase", "")).trim().split("\\s+");
        String[] locality = q.getOrDefault("locality", "").split(",");
        List<Advert> hits = new ArrayList<>();
        for (Advert a : publicAdverts()) {
            String text = fold(a.name + " " + a.text);
            District d = districts.get(a.town.districtId);
            if (Arrays.stream(words).allMatch(text::contains)
                    && (!q.containsKey("user_id") || String.valueOf(a.userId).equals(q.get("user_id")))
                    && (locality.length < 2 || (locality[0].equals("dist") ? "" + d.id : "" + d.regionId).equals(locality[1]))) {
                hits.add(a);
            }
        }
        JSONObject r = new JSONObject();
        if (q.containsKey("phrase")) {
            Map<Integer, Integer> counts = new HashMap<>();
            hits.forEach(a -> counts.merge(a.categoryId, 1, Integer::sum));
            JSONArray sub = new JSONArray();
            counts.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed())
                    .forEach(e -> sub.put(o("catId", e.getKey(), "count", e.getValue())));
            r.put("subCategory", sub);
        }
        int category = num(q, "category_id", 0);
        hits.removeIf(a -> category > 0 && !inCategory(a.categoryId, category));
        r.put("results", page(sorted(hits, q.get("sort")), q, false));
        r.put("total", hits.size());
        return ok(r);
    }

    private Reply userAdverts(User user, Map<String, String> q) throws JSONException {
        List<Advert> own = adverts.values().stream().filter(a -> a.userId == user.id).collect(Collectors.toList());
        return ok(o("results", page(sorted(own, q.get("sort")), q, true), "total", own.size()));
    }

    /** sort is "" (newest), "[-]price" or "[-]edit_date"; "-" sorts descending. */
    private static List<Advert> sorted(List<Advert> list, String sort) {
        String s = sort == null || sort.isEmpty() ? "-edit_date" : sort;
        Comparator<Advert> c = s.endsWith("price") ? Comparator.comparingInt(a -> a.price) : Comparator.comparingLong(a -> a.edited);
        if (s.startsWith("-")) c = c.reversed();
        List<Advert> r = new ArrayList<>(list);
        r.sort(c.thenComparing(Comparator.comparingLong((Advert a) -> a.id).reversed()));
        return r;
    }

    private JSONArray page(List<Advert> list, Map<String, String> q, boolean owner) throws JSONException {
        int from = Math.min(Math.max(num(q, "offset", 0), 0), list.size());
        int to = Math.min(from + Math.max(num(q, "limit", 20), 0), list.size());
        JSONArray a = new JSONArray();
        for (Advert ad : list.subList(from, to)) a.put(listed(ad, owner));
        return a;
    }

    private JSONObject listed(Advert a, boolean owner) throws JSONException {
        District d = districts.get(a.town.districtId);
        JSONArray pictures = new JSONArray();
        for (long i : a.images) pictures.put(o("id", i, "url", imageUrl(i)));
        JSONObject r = o("id", a.id, "name", a.name, "price", a.price, "price_by_agreement", a.agreement,
                "advert_price_type_cb", a.agreement ? "agreement" : a.price == 0 ? "free" : "price",
                "edit_date", dates.format(new Date(a.edited)), "topped", a.topped,
                "locality", o("municipality", a.town.name, "district", d.name, "district_id", d.id,
                        "region", regions.get(d.regionId), "region_id", d.regionId,
                        "entity_id", a.town.id, "entity_type", a.entityType),
                "category", o("id", a.categoryId), "user", o("id", a.userId), "images", pictures);
        if (owner) {
            r.put("status", a.status).put("approval_admin", "approved").put("valid_to", dates.format(new Date(a.validTo)))
                    .put("advert_contact_email_verified", users.get(a.userId).emails.contains(a.email.toLowerCase()) ? 1 : 0);
        }
        return r;
    }

    private String imageUrl(long imageId) {
        return "//127.0.0.1:" + imageSocket.getLocalPort() + "/img/" + imageId + "." + extension(images.get(imageId));
    }

    private static String extension(byte[] data) {
        return data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png" : "jpg";
    }

    /** One advert; its owner also gets the contact e-mail, the hidden phone and the state. */
    private Reply detail(User user, long id) throws JSONException {
        Advert a = adverts.get(id);
        if (a == null) return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        boolean owner = user != null && user.id == a.userId;
        User seller = users.get(a.userId);
        JSONObject r = listed(a, owner).put("description", a.text).put("seo_name", a.id + "-" + slug(a.name))
                .put("category", o("id", a.categoryId, "name", categories.get(a.categoryId).name))
                .put("user", o("id", seller.id, "user_service", o("shop_name", seller.shopName, "shop_url", seller.shopUrl)));
        if (owner || !a.hidePhone) r.put("phone", a.phone);
        if (owner) r.put("email", a.email).put("dont_show_phone", a.hidePhone);
        return ok(o("result", r));
    }

    /** The fields of a create or modify body that are wrong, each with its error code. */
    private Map<String, String> validate(User user, JSONObject body) {
        Map<String, String> errors = new LinkedHashMap<>();
        if (!body.optBoolean("terms_of_use")) errors.put("terms_of_use", "terms_of_use_not_approved");
        if (str(body, "name").isEmpty()) errors.put("name", "required");
        if (str(body, "description").isEmpty()) errors.put("description", "required");
        int category = body.optInt("category_id");
        if (category <= 0) errors.put("category_id", "required");
        else if (!categories.containsKey(category) || categories.values().stream().anyMatch(c -> c.parentId == category)) {
            errors.put("category_id", "not_valid");
        }
        if (body.optInt("price", -1) < 0) errors.put("price", "not_valid");
        JSONObject locality = body.optJSONObject("locality");
        String entityType = str(locality, "entity_type");
        if (entityType.equals("district") || entityType.equals("region")) errors.put("locality", "large_locality_error");
        else if (!entityType.equals("municipality") || !towns.containsKey(locality.optInt("entity_id"))) errors.put("locality", "not_valid");
        String email = str(body, "email");
        if (email.isEmpty()) errors.put("email", "required");
        else if (!EMAIL.matcher(email).matches()) errors.put("email", "not_valid");
        String phone = str(body, "phone");
        if (phone.isEmpty()) errors.put("phone", "required");
        else if (phoneKey(phone) == null) errors.put("phone", "not_valid");
        else if (!user.phones.contains(phoneKey(phone))) errors.put("phone", "phone_verified_error");
        return errors;
    }

    private void fill(Advert a, JSONObject body) {
        a.name = str(body, "name");
        a.text = str(body, "description");
        a.categoryId = body.optInt("category_id");
        a.price = body.optInt("price");
        a.agreement = body.optBoolean("price_by_agreement");
        Object hide = body.opt("dont_show_phone");
        a.hidePhone = Boolean.TRUE.equals(hide) || hide instanceof Number && ((Number) hide).intValue() != 0;
        a.email = str(body, "email");
        a.phone = phoneKey(str(body, "phone"));
        a.town = towns.get(body.optJSONObject("locality").optInt("entity_id"));
        a.edited = now();
    }

    private Reply create(User user, JSONObject body) throws JSONException {
        Map<String, String> errors = validate(user, body);
        if (!errors.isEmpty()) {
            JSONArray e = new JSONArray();
            errors.forEach((field, code) -> e.put(o("error_code", code, "field", field)));
            return json(422, o("status_code", 422, "errors", e));
        }
        Advert a = new Advert();
        a.id = nextAdvertId++;
        a.userId = user.id;
        fill(a, body);
        a.validTo = a.edited + VALIDITY;
        adverts.put(a.id, a);
        log("advert " + a.id + " created by user " + user.id + ": " + a.name);
        JSONObject r = o("status_code", 201, "id", a.id);
        if (!user.emails.contains(a.email.toLowerCase())) {
            sendPin(user, "e-mail", a.email.toLowerCase());
            r.put("info", o("advert_contact_email", "send_verification_email"));
        }
        return json(HttpURLConnection.HTTP_CREATED, r);
    }

    private Advert own(User user, long id) {
        Advert a = adverts.get(id);
        return a != null && a.userId == user.id ? a : null;
    }

    private Reply notOwn(long id) {
        return adverts.containsKey(id) ? error(HttpURLConnection.HTTP_FORBIDDEN, "forbidden") : error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
    }

    private Reply modify(User user, long id, JSONObject body) throws JSONException {
        Advert a = own(user, id);
        if (a == null) return notOwn(id);
        Map<String, String> errors = validate(user, body);
        if (!errors.isEmpty()) {
            JSONObject e = new JSONObject();
            for (Map.Entry<String, String> x : errors.entrySet()) {
                String f = x.getKey();
                e.put(f.equals("phone") ? "advert_contact_phone" : f.equals("locality") ? "advert_locality"
                        : f.equals("email") ? "advert_contact_email" : f, x.getValue());
            }
            return json(422, o("result", o("status", 422, "errors", e)));
        }
        fill(a, body);
        log("advert " + a.id + " modified");
        return ok(o("result", o("status", 200, "id", a.id)));
    }

    private Reply delete(User user, long id) {
        Advert a = own(user, id);
        if (a == null) return notOwn(id);
        adverts.remove(id);
        a.images.forEach(images::remove);
        log("advert " + id + " deleted");
        return noContent();
    }

    private Reply switchStatus(User user, JSONObject body) {
        JSONArray ids = body.optJSONArray("ids");
        if (ids == null || !body.has("status_active")) return error(HttpURLConnection.HTTP_BAD_REQUEST, "required");
        boolean active = body.optInt("status_active") != 0;
        JSONArray summary = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Advert a = adverts.get(ids.optLong(i));
            if (a == null) continue;
            if (a.userId == user.id) {
                a.status = active ? "active" : "inactive";
                if (active && a.validTo <= now()) a.validTo = now() + VALIDITY;
            }
            summary.put(o("advert_id", a.id, "current_status", a.status));
        }
        return ok(o("summary", summary));
    }

    /** Stores the "file" part of a multipart/form-data body as a new image of the advert. */
    private Reply upload(User user, long id, String type, byte[] raw) {
        Advert a = own(user, id);
        if (a == null) return notOwn(id);
        byte[] data = type == null || !type.contains("boundary=") ? null
                : filePart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        boolean image = data != null && data.length > 3 && ((data[0] & 0xff) == 0x89 || (data[0] & 0xff) == 0xff);
        if (!image) return json(422, o("errors", new JSONArray().put(o("error_code", "not_valid", "field", "file"))));
        long imageId = nextImageId++;
        images.put(imageId, data);
        a.images.add(imageId);
        log("image " + imageId + " (" + data.length + " bytes) added to advert " + id);
        return json(HttpURLConnection.HTTP_CREATED, o("id", imageId, "url", imageUrl(imageId)));
    }

    private static byte[] filePart(byte[] raw, String boundary) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?is).*content-disposition:[^\r\n]*[; ]name=\"file\".*")) continue;
            String content = part.substring(head + 4);
            return content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private Reply removeImage(User user, long id, long imageId) {
        Advert a = own(user, id);
        if (a == null || !a.images.remove(imageId)) return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        images.remove(imageId);
        return noContent();
    }

    private Reply reply(User user, long id, JSONObject body) {
        Advert a = adverts.get(id);
        if (a == null) return error(HttpURLConnection.HTTP_NOT_FOUND, "not_found");
        String message = str(body, "message"), email = str(body, "user_email");
        String code = !publicAdverts().contains(a) ? "advert_not_active" : message.isEmpty() || email.isEmpty() ? "required"
                : !EMAIL.matcher(email).matches() ? "not_valid" : null;
        if (code != null) return json(422, o("status_code", 422, "errors", new JSONArray().put(o("error_code", code))));
        replies.add(o("id", replies.size() + 1, "advert_id", id, "user_id", user.id, "user_email", email, "message", message));
        send("e-mail to " + a.email, "reply to advert " + id + " from " + email + ": " + message);
        return json(HttpURLConnection.HTTP_CREATED, o("status_code", 201, "id", replies.size()));
    }

    // ---------------------------------------------------------------- users

    private JSONObject profile(User u) {
        JSONArray phones = new JSONArray(), emails = new JSONArray();
        u.phones.forEach(p -> phones.put(o("phone", p)));
        u.emails.forEach(e -> emails.put(o("email", e)));
        return o("id", u.id, "name", u.name, "user_service", o("shop_name", u.shopName, "shop_url", u.shopUrl),
                "phones", phones, "emails", emails);
    }

    private boolean shopUrlTaken(String url, User except) {
        return users.values().stream().anyMatch(u -> u != except && url.equals(u.shopUrl));
    }

    private Reply setProfile(User u, JSONObject body) {
        boolean isUrl = body.has("shop_url");
        String value = str(body, isUrl ? "shop_url" : "shop_name"), folded = fold(value);
        String code = value.isEmpty() ? "required"
                : value.length() > 40 ? (isUrl ? "shop_url_too_long" : "shop_name_too_long")
                : blacklist.stream().anyMatch(folded::contains) ? (isUrl ? "shop_url_in_blacklist" : "shop_name_in_blacklist")
                : isUrl && !value.matches("[a-z0-9-]+") ? "invalid_format"
                : isUrl && shopUrlTaken(value, u) ? "not_unique" : null;
        if (code != null) return error(422, code);
        if (isUrl) u.shopUrl = value;
        else u.shopName = value;
        return ok(o("result", profile(u)));
    }

    /** A Czech number as +420 and nine digits, or null when it is none. */
    private static String phoneKey(String phone) {
        Matcher m = PHONE.matcher(phone.replaceAll("[\\s-]", ""));
        return m.matches() ? "+420" + m.group(2) : null;
    }

    private Reply phoneVerified(User user, String phone) {
        String key = phone == null ? null : phoneKey(phone);
        if (key == null) return error(HttpURLConnection.HTTP_BAD_REQUEST, "phone_is_invalid");
        return ok(o("verified", user.phones.contains(key)));
    }

    /** Without "pin": sends a PIN by SMS; with it: checks it and marks the phone verified. */
    private Reply phonePin(User user, JSONObject body) {
        String phone = str(body, "phone"), key = phoneKey(phone);
        String code = phone.isEmpty() ? "empty" : key == null ? "phone_is_invalid"
                : user.phones.contains(key) ? "phone_is_already_verified"
                : body.has("pin") ? checkPin(user, "SMS", key, str(body, "pin"), "pin_expired", "pin_invalid")
                : sendPin(user, "SMS", key);
        if (code != null) return error(422, code);
        if (body.has("pin")) user.phones.add(0, key);
        return ok(new JSONObject());
    }

    /** Without "pin": sends a PIN by e-mail; with it: checks it and marks the address verified. */
    private Reply emailPin(User user, JSONObject body) {
        String email = str(body, "email").toLowerCase();
        String code = !EMAIL.matcher(email).matches() ? "not_valid"
                : user.emails.contains(email) ? "email_is_already_verified"
                : body.has("pin") ? checkPin(user, "e-mail", email, str(body, "pin"), "verification_pin_expired", "email_verification_failed")
                : sendPin(user, "e-mail", email);
        if (code != null) return error(422, code);
        if (body.has("pin")) user.emails.add(email);
        return ok(new JSONObject());
    }

    private String sendPin(User user, String channel, String address) {
        Pin p = pins.computeIfAbsent(user.id + " " + address, k -> new Pin());
        if (p.sends >= PIN_LIMIT) return "pin_limit_reached";
        p.code = String.format("%04d", random.nextInt(10000));
        p.sent = now();
        p.sends++;
        p.wrong = 0;
        send(channel + " to " + address, "PIN " + p.code);
        return null;
    }

    private String checkPin(User user, String channel, String address, String pin, String expired, String wrong) {
        Pin p = pins.get(user.id + " " + address);
        if (p == null || p.code == null || now() - p.sent > PIN_TTL) return expired;
        if (p.wrong >= PIN_LIMIT) return "pin_limit_reached";
        if (!p.code.equals(pin)) {
            p.wrong++;
            return wrong;
        }
        pins.remove(user.id + " " + address);
        log(channel + " " + address + " verified for user " + user.id);
        return null;
    }

    // ---------------------------------------------------------------- ads

    /**
     * The ad server's reply: HTML wrapping one ad as JSON, its impression link in the first src.
     * Ads show public adverts with photos in turn, a banner for 320 to 479 px wide slots, a list
     * of three from 480 px and an app promo from 720 px; with no zone, a narrower slot or nothing
     * to show, the reply is the "miss" link alone.
     */
    private Reply promo(Map<String, String> q) throws JSONException {
        String base = baseUrl();
        List<Advert> shown = sorted(publicAdverts(), "").stream().filter(a -> !a.images.isEmpty()).collect(Collectors.toList());
        long slot = promoCount++;
        if (!q.containsKey("zoneId") || num(q, "gflag", 0) < 320 || shown.isEmpty()) {
            return new Reply(HttpURLConnection.HTTP_OK, "<!-- ad stand-in: nothing to show -->\n<img src=\"" + base + "/miss?slot=" + slot
                    + "&amp;width=" + num(q, "gflag", 0) + "\" width=\"1\" height=\"1\">\n", "text/html; charset=utf-8");
        }
        JSONObject ad;
        if (num(q, "gflag", 0) >= 720) {
            Advert a = shown.get((int) (slot % shown.size()));
            String photo = "http:" + imageUrl(a.images.get(0));
            ad = o("type", "promoAnd", "appId", "cz.obrirel.sbazar", "appName", "Sbazar", "appIcon", photo,
                    "appdetail", "market://details?id=cz.obrirel.sbazar", "image", photo, "text", a.name,
                    "click", base + API + "/adverts/" + a.id);
        } else if (num(q, "gflag", 0) >= 480 && shown.size() >= 3) {
            JSONArray blocks = new JSONArray();
            for (int i = 0; i < 3; i++) {
                Advert a = shown.get((int) ((slot + i) % shown.size()));
                blocks.put(o("title", a.name, "price", a.agreement ? "Dohodou" : a.price == 0 ? "Zdarma" : a.price + " Kč",
                        "image", "http:" + imageUrl(a.images.get(0)), "click", base + API + "/adverts/" + a.id,
                        "detail", a.town.name));
            }
            ad = o("type", "productlist3", "header", "Z inzerátů", "blocks", blocks,
                    "logo", o("image", blocks.getJSONObject(0).getString("image"), "click", base + "/"),
                    "footer", o("text", "Další inzeráty", "click", base + "/"));
        } else {
            Advert a = shown.get((int) (slot % shown.size()));
            ad = o("type", "banner", "image", "http:" + imageUrl(a.images.get(0)), "click", base + API + "/adverts/" + a.id);
        }
        return new Reply(HttpURLConnection.HTTP_OK, "<!-- ad stand-in -->\n<div class=\"ad\"><img src=\"" + base + "/impress?slot=" + slot
                + "&amp;width=" + num(q, "gflag", 0) + "\" width=\"1\" height=\"1\">\n" + ascii(ad.toString())
                + "\n</div>\n", "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- text and data

    /** Lower case without accents, one char per char, so indexes carry over to the original text. */
    private static String fold(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) b.append(Character.toLowerCase(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0)));
        return b.toString();
    }

    private static String slug(String s) {
        return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** Where a word of text starts with the phrase, or -1. */
    private static int wordStart(String text, String phrase) {
        for (int i = text.indexOf(phrase); i >= 0; i = text.indexOf(phrase, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) return i;
        }
        return -1;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) in = new FileInputStream("stubs/server/data/standin/server/" + name);
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    private void load() throws IOException {
        try {
            JSONObject state = new JSONObject(new String(read("state.json"), StandardCharsets.UTF_8));
            JSONArray a = state.getJSONArray("categories");
            for (int i = 0; i < a.length(); i++) {
                Category c = new Category();
                c.id = a.getJSONObject(i).getInt("id");
                c.parentId = a.getJSONObject(i).getInt("parent_id");
                c.name = a.getJSONObject(i).getString("name");
                categories.put(c.id, c);
            }
            a = state.getJSONArray("regions");
            for (int i = 0; i < a.length(); i++) {
                regions.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("name"));
                JSONArray ds = a.getJSONObject(i).getJSONArray("districts");
                for (int j = 0; j < ds.length(); j++) {
                    District dist = new District();
                    dist.id = ds.getJSONObject(j).getInt("id");
                    dist.regionId = a.getJSONObject(i).getInt("id");
                    dist.name = ds.getJSONObject(j).getString("name");
                    districts.put(dist.id, dist);
                    JSONArray ts = ds.getJSONObject(j).getJSONArray("towns");
                    for (int k = 0; k < ts.length(); k++) {
                        Town t = new Town();
                        t.id = ts.getJSONObject(k).getInt("id");
                        t.districtId = dist.id;
                        t.name = ts.getJSONObject(k).getString("name");
                        t.lat = ts.getJSONObject(k).getDouble("lat");
                        t.lon = ts.getJSONObject(k).getDouble("lon");
                        towns.put(t.id, t);
                    }
                }
            }
            a = state.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.getJSONObject(i);
                User u = new User();
                u.id = j.getLong("id");
                u.name = j.getString("name");
                u.shopName = j.getString("shop_name");
                u.shopUrl = j.getString("shop_url");
                u.phones.add(phoneKey(j.getString("phone")));
                u.emails.add(j.getString("email"));
                users.put(u.id, u);
            }
            a = state.getJSONArray("blacklist");
            for (int i = 0; i < a.length(); i++) blacklist.add(a.getString(i));
            Map<String, byte[]> photos = new HashMap<>();
            long start = now();
            a = state.getJSONArray("adverts");
            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.getJSONObject(i);
                Advert ad = new Advert();
                ad.id = nextAdvertId++;
                ad.userId = j.getLong("user");
                ad.categoryId = j.getInt("cat");
                ad.town = towns.get(j.getInt("town"));
                ad.name = j.getString("name");
                ad.text = j.getString("text");
                ad.price = j.getInt("price");
                ad.agreement = j.optBoolean("agreement");
                ad.topped = j.optBoolean("topped");
                ad.hidePhone = j.optBoolean("hide_phone");
                ad.status = j.optString("status", "active");
                ad.phone = users.get(ad.userId).phones.get(0);
                ad.email = users.get(ad.userId).emails.get(0);
                ad.edited = start - j.getLong("age") * HOUR;
                ad.validTo = ad.edited + VALIDITY;
                JSONArray ps = j.getJSONArray("photos");
                for (int k = 0; k < ps.length(); k++) {
                    String file = "photos/" + ps.getString(k) + ".png";
                    if (!photos.containsKey(file)) photos.put(file, read(file));
                    images.put(nextImageId, photos.get(file));
                    ad.images.add(nextImageId++);
                }
                adverts.put(ad.id, ad);
            }
        } catch (JSONException e) {
            throw new IOException("bad state.json", e);
        }
    }
}
