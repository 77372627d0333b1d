/* Stand-in of the app's API server for tests and the start command: answers /api from data.json, serves its files and pages. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class ApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static ApiServer running;

    private HttpServer http;
    private ExecutorService pool;
    private final String host;
    private final JsonObject data;
    private final PrivateKey privateKey;
    private final File uploadDir;
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once per JVM on 127.0.0.1:port; later calls return the running one (also across Robolectric sandboxes). */
    public static synchronized ApiServer start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (Exception e) {
                throw new IllegalStateException("服务端替身启动失败: " + e, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (http != null) {
                http.stop(0);
                pool.shutdownNow();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = start(port);
        System.out.println("服务端替身已启动: " + server.host + "api");
    }

    private ApiServer(int port) throws Exception {
        host = "http://localhost:" + port + "/";
        data = JsonParser.parseString(new String(resource("/data.json"), UTF8)).getAsJsonObject();
        String pem = new String(resource("/private_key.pem"), UTF8).replaceAll("-----[A-Z ]+-----", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        uploadDir = Files.createTempDirectory("scrm-server-uploads").toFile();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Robolectric loads this class once per sandbox: the server of another sandbox may hold the port
            if (!answers(port)) throw e;
            return;
        }
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    private static boolean answers(int port) {
        try {
            InputStream in = new URL("http://127.0.0.1:" + port + "/api?no=80").openStream();
            return new String(readAll(in), UTF8).contains("\"no\":\"80\"");
        } catch (IOException e) {
            return false;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/api".equals(path)) {
                Map<String, String> p = new HashMap<String, String>();
                Map<String, byte[]> uploads = new HashMap<String, byte[]>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, boundary(type), p, uploads);
                } else {
                    parseForm(new String(body, UTF8), p);
                }
                send(ex, 200, "application/json; charset=utf-8", answer(p, uploads).getBytes(UTF8));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                String name = path.substring("/files/".length());
                byte[] bytes = name.startsWith("avatar/")
                        ? readFile(new File(uploadDir, name.substring("avatar/".length())))
                        : resource("/files/" + name);
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(UTF8));
                } else {
                    send(ex, 200, contentType(name), bytes);
                }
            } else if (path.startsWith("/mmalls/") && path.endsWith(".html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, ex.getRequestURI().getQuery()).getBytes(UTF8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "页面不存在".getBytes(UTF8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A tiny page naming the page and its query, so the pages the app opens exist. */
    private static String page(String path, String query) {
        String name = html(path.substring("/mmalls/".length()));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<h1>" + name + "</h1><p>参数: " + html(query == null ? "" : query) + "</p></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1).trim() : "";
    }

    /** Splits a multipart/form-data body at the boundary: text fields go to p, files to uploads (p gets their file names). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> uploads) {
        if (boundary.isEmpty()) return;
        for (String part : new String(body, LATIN1).split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = headerAttr(head, "name");
            if (name == null) continue;
            String fileName = headerAttr(head, "filename");
            byte[] bytes = value.getBytes(LATIN1);
            if (fileName != null) {
                uploads.put(name, bytes);
                p.put(name, fileName);
            } else {
                p.put(name, new String(bytes, UTF8));
            }
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readFile(File f) throws IOException {
        return f.isFile() ? readAll(new FileInputStream(f)) : null;
    }

    // ---- API ----

    /** Computes the answer of one /api request; {host} in the data becomes this server's address. */
    private synchronized String answer(Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
        String no = str(p, "no");
        JsonObject user = sessions.get(str(p, "token"));
        JsonObject r;
        boolean needsUser = no.equals("30") || no.equals("40") || no.equals("60") || no.equals("70") || no.equals("100");
        if (needsUser && user == null) {
            r = reply(-9, "登录已过期，请重新登录");
        } else if (no.equals("10")) {
            r = login(p);
        } else if (no.equals("20")) {
            r = reply(0, "");
            r.add("data", data.get("ad"));
        } else if (no.equals("30")) {
            r = home(user, str(p, "store_id"));
        } else if (no.equals("40")) {
            r = messages(user, str(p, "last_time"));
        } else if (no.equals("50")) {
            r = carOwners(str(p, "cpai"));
        } else if (no.equals("60")) {
            r = password(user, p);
        } else if (no.equals("70")) {
            r = avatar(user, p.get("head_img"), uploads.get("head_img"));
        } else if (no.equals("80")) {
            r = reply(0, "");
            r.add("data", data.get("version"));
        } else if (no.equals("90")) {
            JsonElement status = data.getAsJsonObject("pos_orders").get(str(p, "order_id"));
            r = status == null ? reply(-1, "订单不存在") : reply(0, status.getAsString());
        } else if (no.equals("100")) {
            r = reply(0, "");
            r.add("ai_helper_tips", data.get("ai_helper_tips"));
        } else {
            r = reply(-4, "参数错误");
        }
        r.addProperty("no", no);
        return gson.toJson(r).replace("{host}", host);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static JsonObject reply(int error, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("msg", msg);
        return r;
    }

    /** RSA/ECB/PKCS1Padding with the private key of the app's public key, of Base64 text; null if it does not decrypt. */
    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(str(p, "username").trim())) {
                u = e.getAsJsonObject();
            }
        }
        String password = decrypt(str(p, "password"));
        if (u == null || password == null || !password.equals(u.get("password").getAsString())) {
            return reply(-7, "用户名或密码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), u);

        JsonObject d = new JsonObject();
        for (String k : new String[]{"user_id", "user_name", "mobile", "dept_id", "dept_name", "store_id",
                "wid", "ismgall", "is_level", "push_mg_ids", "head_image"}) {
            d.add(k, u.get(k));
        }
        d.add("head_url", u.get("head_image"));
        d.addProperty("token", token.toString());
        JsonArray stores = new JsonArray();
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (JsonElement id : u.getAsJsonArray("stores")) {
            JsonObject store = store(id.getAsInt());
            JsonObject ms = new JsonObject();
            ms.addProperty("manage_store_id", id.getAsInt());
            ms.add("manage_store_name", store.get("name"));
            stores.add(ms);
            ids.append(ids.length() > 0 ? "," : "").append(id.getAsInt());
            names.append(names.length() > 0 ? "," : "").append(store.get("name").getAsString());
        }
        d.add("manage_stores", stores);
        d.addProperty("manage_store_ids", ids.toString());
        d.addProperty("manage_store_names", names.toString());
        d.addProperty("default_store_id", u.getAsJsonArray("stores").get(0).getAsString());
        d.add("store_name", store(u.get("store_id").getAsInt()).get("name"));
        d.add("push_data", u.get("push_data"));
        JsonObject r = reply(0, "登录成功");
        r.add("data", d);
        return r;
    }

    private JsonObject store(int id) {
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject home(JsonObject user, String storeId) {
        JsonObject store = null;
        for (JsonElement id : user.getAsJsonArray("stores")) {
            if (id.getAsString().equals(storeId.trim())) {
                store = store(id.getAsInt());
            }
        }
        if (store == null) {
            return reply(-4, "门店不存在或无权查看");
        }
        JsonObject d = new JsonObject();
        for (String k : new String[]{"home_menus", "banners", "statistics", "toolkit_menus"}) {
            d.add(k, store.get(k));
        }
        d.add("usercenter_menus", data.get("usercenter_menus"));
        JsonObject weather = new JsonObject();
        weather.add("text", store.get("weather"));
        d.add("weather", weather);
        JsonObject r = reply(0, "");
        r.add("data", d);
        return r;
    }

    /** Messages of the user newer than lastTime ("yyyy-MM-dd HH:mm", compared as text; "0" or "" means all). */
    private JsonObject messages(JsonObject user, String lastTime) {
        JsonArray list = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("messages")) {
            String time = e.getAsJsonObject().get("time").getAsString();
            if (lastTime.isEmpty() || "0".equals(lastTime) || time.compareTo(lastTime) > 0) {
                list.add(e);
            }
        }
        JsonObject d = new JsonObject();
        d.add("messages", list);
        JsonObject r = reply(0, "");
        r.add("data", d);
        return r;
    }

    private JsonObject carOwners(String cpai) throws IOException {
        String plate = cpai.replace(" ", "").trim().toUpperCase();
        JsonArray owners = new JsonArray();
        JsonElement found = data.getAsJsonObject("car_owners").get(plate);
        if (found != null) {
            for (JsonElement e : found.getAsJsonArray()) {
                JsonObject owner = e.getAsJsonObject().deepCopy();
                owner.addProperty("cpai", plate);
                owners.add(owner);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("add_url", data.get("car_owner_add_url").getAsString() + "?cpai=" + URLEncoder.encode(plate, "UTF-8"));
        d.add("car_owners", owners);
        JsonObject r = reply(0, owners.size() > 0 ? "" : "未找到该车牌的车主");
        r.add("data", d);
        return r;
    }

    private JsonObject password(JsonObject user, Map<String, String> p) {
        String old = decrypt(str(p, "old_password"));
        if (old == null || !old.equals(user.get("password").getAsString())) {
            return reply(-10, "原密码错误");
        }
        String fresh = decrypt(str(p, "new_password"));
        if (fresh == null || fresh.isEmpty()) {
            return reply(-4, "新密码格式不正确");
        }
        user.addProperty("password", fresh);
        return reply(0, "密码修改成功");
    }

    private JsonObject avatar(JsonObject user, String fileName, byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return reply(-4, "请选择头像图片");
        }
        String ext = fileName != null && fileName.matches(".*\\.[A-Za-z]{3,4}") ? fileName.substring(fileName.lastIndexOf('.')) : ".png";
        String name = user.get("user_id").getAsString() + "_" + System.currentTimeMillis() + ext.toLowerCase();
        FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
        out.write(bytes);
        out.close();
        String url = "{host}files/avatar/" + name;
        user.addProperty("head_image", url);
        JsonObject d = new JsonObject();
        d.addProperty("head_image", url);
        JsonObject r = reply(0, "头像上传成功");
        r.add("data", d);
        return r;
    }
}
