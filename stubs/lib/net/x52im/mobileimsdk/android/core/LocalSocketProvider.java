// Stand-in for the MobileIMSDK client (not served): one TCP connection to the IM server, speaking JSON lines.
package net.x52im.mobileimsdk.android.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.android.conf.ConfigEntity;
import net.x52im.mobileimsdk.android.event.ChatBaseEvent;
import net.x52im.mobileimsdk.android.event.ChatMessageEvent;
import net.x52im.mobileimsdk.android.event.MessageQoSEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The protocol of this stand-in: TCP to ConfigEntity.serverIP:serverPort, UTF-8, one JSON object
 * per line ("\n"), the kind in "type".
 * <ul>
 * <li>client → server login: {"type":"login","userId":String,"token":String};
 *     server → client reply: {"type":"login","code":int} (0 = accepted) → ChatBaseEvent.onLoginResponse(code)</li>
 * <li>client → server data: {"type":"data","to":String,"from":String,"dataContent":String,"fp":String,"typeu":int}</li>
 * <li>server → client data: {"type":"data","from":String,"dataContent":String,"fp":String,"typeu":int}
 *     → ChatMessageEvent.onRecieveMessage(fp, from, dataContent, typeu)</li>
 * <li>server → client error: {"type":"error","code":int,"msg":String} → ChatMessageEvent.onErrorResponse(code, msg)</li>
 * <li>server → client receipt: {"type":"ack","fp":String} → MessageQoSEvent.messagesBeReceived(fp)</li>
 * <li>client → server logout: {"type":"logout"}; the client then closes the connection.</li>
 * </ul>
 * Events are delivered on the main thread. When the server closes the connection, or reading
 * fails, ChatBaseEvent.onLinkClose(-1) follows.
 */
public class LocalSocketProvider {
    private static final String TAG = "LocalSocketProvider";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final LocalSocketProvider INSTANCE = new LocalSocketProvider();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;
    private PrintWriter writer;

    public static LocalSocketProvider getInstance() {
        return INSTANCE;
    }

    /** Sends one JSON object, connecting first when needed. */
    synchronized void send(JSONObject message) throws IOException {
        // No keep-alive heartbeat is started with the connection in this stub, unlike the library,
        // which pings the server at intervals to notice a dead link.
        if (socket == null) {
            if (ConfigEntity.serverIP == null) throw new IOException("No IM server set in ConfigEntity");
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ConfigEntity.serverIP, ConfigEntity.serverPort), CONNECT_TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            socket = s;
            writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
            Thread reader = new Thread(() -> read(s), "IM-reader");
            reader.setDaemon(true);
            reader.start();
        }
        writer.print(message.toString() + "\n");
        writer.flush();
        if (writer.checkError()) {
            closeLocalSocket();
            throw new IOException("IM connection lost");
        }
    }

    public synchronized void closeLocalSocket() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        socket = null;
        writer = null;
    }

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) dispatch(line);
            }
        } catch (IOException e) {
            Log.d(TAG, "IM connection read ended", e);
        }
        boolean closedByServer;
        synchronized (this) {
            closedByServer = socket == s;
            if (closedByServer) closeLocalSocket();
        }
        // After onLinkClose this stub does nothing more, and the next send reconnects without a
        // new login, unlike the library, which reconnects and logs in again on its own.
        if (closedByServer) {
            mainHandler.post(() -> {
                ChatBaseEvent event = ClientCoreSDK.getInstance().getChatBaseEvent();
                if (event != null) event.onLinkClose(-1);
            });
        }
    }

    private void dispatch(String line) {
        final JSONObject message;
        try {
            message = new JSONObject(line);
        } catch (JSONException e) {
            Log.w(TAG, "Not a JSON line from the IM server: " + line);
            return;
        }
        final ClientCoreSDK sdk = ClientCoreSDK.getInstance();
        mainHandler.post(() -> {
            switch (message.optString("type")) {
                case "login": {
                    ChatBaseEvent event = sdk.getChatBaseEvent();
                    if (event != null) event.onLoginResponse(message.optInt("code", -1));
                    break;
                }
                case "data": {
                    ChatMessageEvent event = sdk.getChatMessageEvent();
                    if (event != null) {
                        event.onRecieveMessage(message.optString("fp", null), message.optString("from", null),
                                message.optString("dataContent", null), message.optInt("typeu", -1));
                    }
                    break;
                }
                case "error": {
                    ChatMessageEvent event = sdk.getChatMessageEvent();
                    if (event != null) event.onErrorResponse(message.optInt("code", -1), message.optString("msg", null));
                    break;
                }
                case "ack": {
                    MessageQoSEvent event = sdk.getMessageQoSEvent();
                    if (event != null) event.messagesBeReceived(message.optString("fp", null));
                    break;
                }
                default:
                    Log.w(TAG, "Unknown IM message: " + message);
            }
        });
    }
}
