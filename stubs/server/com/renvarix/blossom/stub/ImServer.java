// Stand-in for the app's IM server (a MobileIMSDK server, not to be had): logins, who is online, chat messages and read acknowledgements.
package com.renvarix.blossom.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.str;

/**
 * Speaks the line protocol of the client in stubs/lib (see its LocalSocketProvider). A login names
 * the user's eid; its password is the eid AES-encrypted as the app's Aes128Util does it, with the
 * first 16 characters of the user's token as key. The app sends every chat command to user "0",
 * the server: msgType 0 carries a message (its content names the session, sender and recipient),
 * which goes to the recipient and back to the sender as the app's RecieveMessageBean, with the
 * server's fp and time; msgType 1 is the recipient's read acknowledgement of a message's fp, which
 * marks it read and reaches the sender as an ack.
 */
public class ImServer {
    static final int LOGIN_REJECTED = 2;
    static final int NOT_LOGGED_IN = 3;
    static final int BAD_MESSAGE = 4;

    private final StubServer server;
    private final ServerSocket listener;
    /** The connection of each user online, by eid. */
    private final Map<String, PrintWriter> online = new ConcurrentHashMap<>();

    ImServer(StubServer server, int port) throws IOException {
        this.server = server;
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket s = listener.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread t = new Thread(work, "IM-server");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        String eid = null;
        PrintWriter out = null;
        try (Socket s = socket; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                synchronized (server) {
                    switch (str(m, "type")) {
                        case "login":
                            if (eid != null) online.remove(eid, out);
                            eid = login(str(m, "userId"), str(m, "token")) ? str(m, "userId") : null;
                            if (eid != null) online.put(eid, out);
                            send(out, reply("login", "code", eid != null ? 0 : LOGIN_REJECTED));
                            break;
                        case "data":
                            if (eid == null) send(out, error(NOT_LOGGED_IN, "请先登录"));
                            else command(eid, out, JsonParser.parseString(str(m, "dataContent")).getAsJsonObject(), num(m, "typeu", -1));
                            break;
                        case "logout":
                            if (eid != null) online.remove(eid, out);
                            eid = null;
                            break;
                        default:
                            send(out, error(BAD_MESSAGE, "unknown type"));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // The connection ended or spoke no JSON: the user goes offline.
        }
        if (eid != null) online.remove(eid, out);
    }

    /** Whether the password is the eid sealed with the user's current token. */
    private boolean login(String eid, String password) {
        JsonObject user = user(eid);
        String token = user == null ? "" : str(user, "token");
        if (token.length() < 16) return false;
        try {
            byte[] sealed = Base64.getDecoder().decode(password);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(token.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(sealed, 0, 16));
            return eid.equals(new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject user(String eid) {
        for (JsonElement u : server.accounts.users()) {
            if (str(u.getAsJsonObject(), "eid").equals(eid)) return u.getAsJsonObject();
        }
        return null;
    }

    private void command(String eid, PrintWriter out, JsonObject cmd, int typeu) {
        JsonObject content = JsonParser.parseString(str(cmd, "content")).getAsJsonObject();
        String sessionId = str(content, "sessionId");
        if (num(cmd, "msgType", -1) == 0) {
            String to = str(content, "to");
            if (!eid.equals(str(content, "from")) || eid.equals(to) || str(cmd, "cFp").isEmpty()
                    || server.chat.session(sessionId, eid, to) == null) {
                send(out, error(BAD_MESSAGE, "不在此会话中"));
                return;
            }
            JsonObject bean = new JsonObject();
            bean.add("cFp", cmd.get("cFp"));
            bean.addProperty("fp", UUID.randomUUID().toString());
            bean.addProperty("message", str(cmd, "content"));
            bean.addProperty("msgType", 1);
            bean.addProperty("sendType", str(cmd, "sendType"));
            bean.addProperty("sessionId", sessionId);
            bean.addProperty("time", System.currentTimeMillis());
            JsonObject kept = bean.deepCopy();
            kept.addProperty("from", eid);
            kept.addProperty("to", to);
            kept.addProperty("read", false);
            server.data.getAsJsonArray("messages").add(kept);
            JsonObject line = reply("data", "from", eid);
            line.addProperty("dataContent", bean.toString());
            line.add("fp", bean.get("fp"));
            line.addProperty("typeu", typeu);
            send(online.get(to), line);
            send(out, line);
        } else if (num(cmd, "msgType", -1) == 1) {
            for (JsonElement e : server.data.getAsJsonArray("messages")) {
                JsonObject kept = e.getAsJsonObject();
                if (str(kept, "fp").equals(str(content, "fp")) && str(kept, "sessionId").equals(sessionId)
                        && str(kept, "to").equals(eid) && !kept.get("read").getAsBoolean()) {
                    kept.addProperty("read", true);
                    send(online.get(str(kept, "from")), reply("ack", "fp", str(kept, "fp")));
                }
            }
        } else {
            send(out, error(BAD_MESSAGE, "unknown msgType"));
        }
    }

    private static JsonObject reply(String type, String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add(key, StubServer.GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = reply("error", "code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** One JSON line to a connection; none when the user is offline. */
    private static void send(PrintWriter out, JsonObject line) {
        if (out == null) return;
        synchronized (out) {
            out.print(line + "\n");
            out.flush();
        }
    }
}
