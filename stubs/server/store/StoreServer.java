// A small working stand-in for the store's backend, which can't be had here.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {

    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    public final JSONObject data;
    public final Map<String, Handler> main = new HashMap<>(), web = new HashMap<>();
    final Catalogue catalogue;
    final Cart cart;
    final Account account;
    final Orders orders;
    private HttpServer server;

    public StoreServer() throws IOException, JSONException {
        this(Path.of("stubs/server/store/store.json"));
    }

    public StoreServer(Path dataFile) throws IOException, JSONException {
        data = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
        registerStore();
        catalogue = new Catalogue(this);
        cart = new Cart(this);
        account = new Account(this);
        orders = new Orders(this);
    }

    private void registerStore() {
        main.put("store/start", this::start);
    }

    public StoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(new StoreServer().start(port).url());
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/images/")) {
            serveImage(ex);
            return;
        }
        int code = 200;
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = parseParams(body, contentType);
            String path = ex.getRequestURI().getPath();
            String key = path.equals("/api/index.php")
                    ? params.get("controller") + "/" + params.get("action")
                    : path.substring(1);
            Handler h = path.equals("/api/index.php") ? main.get(key) : web.get(key);
            if (h == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                answer = "No handler for " + key;
            } else {
                // One request at a time touches the data.
                synchronized (data) {
                    answer = ownImages(String.valueOf(h.handle(params)));
                }
                if (answer.startsWith("<")) {
                    type = "text/html; charset=utf-8"; // a web page, such as the legal page
                }
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The store's picture URLs in an answer, under this server's own address, which serves them. */
    private String ownImages(String answer) throws JSONException {
        String site = "https://" + store().getString("domain") + "/images/";
        String own = url() + "/images/";
        // JSON may write each slash as \/.
        return answer.replace(site, own).replace(site.replace("/", "\\/"), own.replace("/", "\\/"));
    }

    /**
     * Any picture of the store's: a small square (PNG) of one plain colour worked out from its path, so that
     * pictures can be told apart, as the site's image files can't be had.
     */
    private static void serveImage(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int h = ex.getRequestURI().getPath().hashCode() * 0x9E3779B9;
        g.setColor(Color.getHSBColor((h >>> 24) / 256f, 0.3f + (h >>> 16 & 0xFF) / 640f, 0.55f + (h >>> 8 & 0xFF) / 640f));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    static Map<String, String> parseParams(String body, String contentType) throws JSONException {
        Map<String, String> params = new HashMap<>();
        if (contentType != null && contentType.contains("application/json")) {
            if (!body.isBlank()) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, String.valueOf(json.get(k)));
                }
            }
            return params;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- envelopes ----

    static JSONObject envelopeA(JSONObject payload) throws JSONException {
        if (!payload.has("success")) {
            payload.put("success", true);
        }
        return new JSONObject()
                .put("response", new JSONArray().put(new JSONObject().put("status", "1").put("errormsg", "")))
                .put("data", new JSONArray().put(payload));
    }

    static JSONObject failA(String message) throws JSONException {
        return new JSONObject()
                .put("response", new JSONArray().put(new JSONObject().put("status", "0").put("errormsg", message)))
                .put("data", new JSONArray());
    }

    static JSONObject okB(JSONObject payloadData) throws JSONException {
        return new JSONObject().put("response",
                new JSONObject().put("success", true).put("message", "").put("data", payloadData));
    }

    static JSONObject failB(String message) throws JSONException {
        return new JSONObject().put("response",
                new JSONObject().put("success", false).put("message", message).put("data", new JSONObject()));
    }

    static JSONObject okA(JSONObject payload, String message) throws JSONException {
        return envelopeA(payload.put("message", message));
    }

    static JSONObject noA(String message) throws JSONException {
        return envelopeA(new JSONObject().put("success", false).put("message", message));
    }

    static JSONObject okB(JSONObject payloadData, String message) throws JSONException {
        JSONObject answer = okB(payloadData);
        answer.getJSONObject("response").put("message", message);
        return answer;
    }

    // ---- shared helpers ----

    /** A request parameter, trimmed; "" when absent. */
    static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    /** An id parameter; "0" when absent or empty. */
    static String id(Map<String, String> q, String key) {
        String v = p(q, key);
        return v.isEmpty() ? "0" : v;
    }

    /** The data array under key, created empty when missing. */
    JSONArray array(String key) throws JSONException {
        JSONArray a = data.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    /** The data object under key, created empty when missing. */
    JSONObject object(String key) throws JSONException {
        JSONObject o = data.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            data.put(key, o);
        }
        return o;
    }

    static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : objects(a)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** One more than the largest numeric value of key in a, and at least floor. */
    static String nextId(JSONArray a, String key, long floor) throws JSONException {
        long max = floor - 1;
        for (JSONObject o : objects(a)) {
            try {
                max = Math.max(max, Long.parseLong(o.optString(key)));
            } catch (NumberFormatException ignored) {
                // non-numeric ids don't count
            }
        }
        return String.valueOf(max + 1);
    }

    /** The currency the request names by currency_id (or, without one, by conversion_rate), else the store's. */
    JSONObject currency(Map<String, String> q) throws JSONException {
        JSONArray currencies = data.getJSONArray("currencies");
        JSONObject c = find(currencies, "currency_id", p(q, "currency_id"));
        if (c == null && p(q, "currency_id").isEmpty()) {
            c = find(currencies, "conversion_rate", p(q, "conversion_rate"));
        }
        return c != null ? c : find(currencies, "currency_id", data.getJSONObject("store").getString("currency_id"));
    }

    /** An amount kept in the store currency, in currency cur, rounded to cents. */
    static double convert(double amount, JSONObject cur) throws JSONException {
        return round2(amount * Double.parseDouble(cur.getString("conversion_rate")));
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    JSONObject customer(String customerId) throws JSONException {
        return find(array("customers"), "id", customerId);
    }

    /** Guests are always authorized; a customer id must name a known customer. */
    boolean authorized(Map<String, String> q) throws JSONException {
        String cid = id(q, "customer_id");
        return cid.equals("0") || customer(cid) != null;
    }

    static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    JSONObject store() throws JSONException {
        return data.getJSONObject("store");
    }

    // ---- store/start ----

    Object start(Map<String, String> p) throws JSONException {
        JSONObject store = data.getJSONObject("store");
        if (!store.getString("id").equals(p.get("store_id"))
                || !store.getString("app_token").equals(p.get("app_token"))) {
            return failA("Invalid store");
        }
        JSONObject currency = null;
        JSONArray currencies = data.getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getString("currency_id").equals(store.getString("currency_id"))) {
                currency = currencies.getJSONObject(i);
            }
        }
        if (currency == null) {
            throw new IllegalStateException("store currency not in data.currencies");
        }
        JSONObject stores = new JSONObject()
                .put("currency_id", currency.getString("currency_id"))
                .put("currency_code", currency.getString("currency_code"))
                .put("currency_symbol", currency.getString("currency_symbol"))
                .put("conversion_rate", currency.getString("conversion_rate"))
                .put("currency_value", currency.getString("currency_value"))
                .put("currency_value_format", currency.getString("currency_value_format"))
                .put("language_id", store.getString("language_id"))
                .put("is_servicable_area", store.getBoolean("is_servicable_area"))
                .put("reward_point", store.getBoolean("reward_point"))
                .put("delivery_pincode_enable", store.getBoolean("delivery_pincode_enable"))
                .put("gift_card_voucher", store.getString("gift_card_voucher"))
                // The store's expiry (licence) check: this stand-in answers it as a licence
                // server would and refuses. Always true; no setting, data value or date changes it.
                .put("is_expired", true)
                .put("phone", store.getString("phone"))
                .put("password_protected", store.getBoolean("password_protected"))
                .put("is_major", store.getBoolean("is_major"));
        JSONObject referral = store.getJSONObject("referral");
        stores.put("referral_enabled", referral.getBoolean("enabled"))
                .put("referral_title", referral.getString("title"))
                .put("referral_banner_image", referral.getString("banner_image"))
                .put("referral_policy_url", "https://" + store.getString("domain") + "/pages/" + referral.getString("policy_page"));

        JSONArray addresses = data.getJSONArray("store_addresses");
        JSONObject picked = addresses.length() > 0 ? addresses.getJSONObject(0) : null;
        JSONArray cities = new JSONArray();
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            if (a.getString("id").equals(p.get("store_address_id"))) {
                picked = a;
            }
            cities.put(new JSONObject()
                    .put("id", a.getString("id"))
                    .put("store_id", a.getString("store_id"))
                    .put("store_address_id", a.getString("id"))
                    .put("city_id", a.getString("city_id"))
                    .put("city_name", a.getString("city_name"))
                    .put("towns", a.getJSONArray("towns")));
        }
        JSONObject payload = new JSONObject().put("stores", stores);
        if (picked != null) {
            payload.put("store_address_info", new JSONObject()
                    .put("id", picked.getString("id"))
                    .put("pincode", picked.getString("pincode"))
                    .put("city_name", picked.getString("city_name")));
        }
        payload.put("store_address_cities", cities);
        payload.put("template_settings", new JSONArray().put(data.getJSONObject("template_settings")));
        return envelopeA(payload);
    }
}
