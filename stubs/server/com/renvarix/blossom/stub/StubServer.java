// Stand-in for the app's backend (its servers cannot be had): JSON POSTs under /blossomApp and /blossomGzh on this machine.
package com.renvarix.blossom.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every reply is {code, message, data}, computed from the request and the state kept here, which starts from
 * seed.json. Codes follow the app's convention: 1 ok, 100 empty, 102 no more pages, others show message.
 * Login-type replies carry data AES-encrypted as the app's AesUtil decrypts it. What a real server would send
 * by SMS is written to {@link #log}.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer shared;

    final HttpServer http;
    final Map<String, Function<JsonObject, Reply>> routes = new ConcurrentHashMap<>();
    /** What the server would have told the outside world (SMS codes and the like), one line each. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** Uploaded files by the path the server gave them, served to GET requests of that path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> seeds = new ArrayList<>();
    JsonObject data = new JsonObject();
    public final Accounts accounts;
    public final Posts posts;
    public final Store store;
    public final Orders orders;
    public final Chat chat;
    public final Pets pets;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        accounts = new Accounts(this);
        posts = new Posts(this);
        store = new Store(this);
        orders = new Orders(this);
        chat = new Chat(this);
        pets = new Pets(this);
        http.start();
    }

    /** One server for the whole JVM, on the port of the app's blossom.server setting, and the IM server on blossom.im's. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(java.net.URI.create(System.getProperty("blossom.server")).getPort());
            new ImServer(shared, java.net.URI.create("im://" + System.getProperty("blossom.im")).getPort());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Back to the seed data: each part's seed/NAME.json, whose lists join {@link #data}. */
    public synchronized void reset() throws IOException {
        data = new JsonObject();
        files.clear();
        for (String name : seeds) {
            try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + name + ".json")) {
                JsonObject part = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (String key : part.keySet()) data.add(key, part.get(key));
            }
        }
        log.clear();
    }

    /** A part of the server names its seed file; the seed is loaded now and at every reset. */
    void seed(String name) throws IOException {
        seeds.add(name);
        reset();
    }

    public void stop() {
        http.stop(0);
    }

    void route(String path, Function<JsonObject, Reply> handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/blossom(App|Gzh)", "");
        Function<JsonObject, Reply> handler = routes.get(path);
        byte[] file = files.get(path.replaceFirst("^/", ""));
        if (handler == null && file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Reply reply;
        if (handler == null) {
            reply = null;
        } else {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonElement json = type != null && type.startsWith("multipart/") ? form(raw, type)
                    : raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            synchronized (this) {
                reply = handler.apply(json.getAsJsonObject());
            }
        }
        byte[] out = reply == null ? "not found".getBytes(StandardCharsets.UTF_8)
                : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", reply == null ? "text/plain" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A multipart form as the routes read it: text fields as strings, each file as {filename, size, bytes (Base64)}. */
    static JsonObject form(byte[] raw, String type) throws IOException {
        JsonObject form = new JsonObject();
        try (MultipartReader reader = new MultipartReader(new Buffer().write(raw), MediaType.get(type).parameter("boundary"))) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.headers().get("Content-Disposition"));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.headers().get("Content-Disposition"));
                if (!name.find()) continue;
                if (file.find()) {
                    JsonObject upload = new JsonObject();
                    upload.addProperty("filename", file.group(1));
                    byte[] bytes = part.body().readByteArray();
                    upload.addProperty("size", bytes.length);
                    upload.addProperty("bytes", Base64.getEncoder().encodeToString(bytes));
                    form.add(name.group(1), upload);
                } else {
                    form.addProperty(name.group(1), part.body().readUtf8());
                }
            }
        }
        return form;
    }

    /** The reply every endpoint gives. */
    static class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    static Reply ok(Object data) {
        return new Reply(1, "成功", data);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    /** The AES-128-CBC (PKCS5, Base64) that the app's AesUtil opens, with the key and IV it holds. */
    static String seal(Object value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                    new IvParameterSpec("YOUR_AES_IV_16BY".getBytes()));
            return Base64.getEncoder().encodeToString(
                    cipher.doFinal(GSON.toJson(value).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsInt();
    }

    /** Starts the stand-in on the port given (default 8080) and runs until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        new ImServer(s, s.http.getAddress().getPort() + 1);
        System.out.println("stand-in server at " + s.url() + ", IM server on the next port");
    }
}
