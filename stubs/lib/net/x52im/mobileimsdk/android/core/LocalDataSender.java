// Stand-in for the MobileIMSDK client (not served): sends login, data and logout to the IM server (see LocalSocketProvider).
package net.x52im.mobileimsdk.android.core;

import android.os.AsyncTask;
import android.util.Log;

import net.x52im.mobileimsdk.android.ClientCoreSDK;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class LocalDataSender {
    private static final String TAG = "LocalDataSender";
    /** The send succeeded. */
    public static final int CODE_OK = 0;
    /** No connection to the IM server could be made or used. */
    public static final int CODE_NO_CONNECTION = 1;

    private static final LocalDataSender INSTANCE = new LocalDataSender();

    public static LocalDataSender getInstance() {
        return INSTANCE;
    }

    int sendLogin(String loginUserId, String loginToken) {
        ClientCoreSDK.getInstance().setCurrentLoginUserId(loginUserId);
        return send(message("login").putOpt("userId", loginUserId).putOpt("token", loginToken));
    }

    /**
     * Each data message goes out once: this stub never resends one that gets no receipt and never
     * reports it lost, unlike the library's QoS, which sends it again and then tells
     * MessageQoSEvent of the loss.
     */
    int sendCommonData(String dataContent, String toUserId, String fingerPrint, int typeu) {
        return send(message("data")
                .putOpt("to", toUserId)
                .putOpt("from", ClientCoreSDK.getInstance().getCurrentLoginUserId())
                .putOpt("dataContent", dataContent)
                .putOpt("fp", fingerPrint)
                .putOpt("typeu", typeu));
    }

    /** Sends the logout and closes the connection. */
    public int sendLoginout() {
        int code = send(message("logout"));
        LocalSocketProvider.getInstance().closeLocalSocket();
        ClientCoreSDK.getInstance().setCurrentLoginUserId(null);
        return code;
    }

    private static Message message(String type) {
        return new Message(type);
    }

    private int send(JSONObject message) {
        try {
            LocalSocketProvider.getInstance().send(message);
            return CODE_OK;
        } catch (IOException e) {
            Log.w(TAG, "IM send failed: " + e);
            return CODE_NO_CONNECTION;
        }
    }

    /** A JSON object whose putOpt does not throw. */
    private static final class Message extends JSONObject {
        Message(String type) {
            putOpt("type", type);
        }

        @Override
        public Message putOpt(String name, Object value) {
            try {
                super.putOpt(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    /** Connects and logs in off the main thread; fireAfterSendLogin gets 0 when the login was sent. */
    public abstract static class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer> {
        private final String loginUserId;
        private final String loginToken;

        public SendLoginDataAsync(String loginUserId, String loginToken) {
            this.loginUserId = loginUserId;
            this.loginToken = loginToken;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return getInstance().sendLogin(loginUserId, loginToken);
        }

        @Override
        protected void onPostExecute(Integer code) {
            fireAfterSendLogin(code);
        }

        protected abstract void fireAfterSendLogin(int code);
    }

    /** Sends data to a user off the main thread; onPostExecute gets 0 when it was sent. */
    public static class SendCommonDataAsync extends AsyncTask<Object, Integer, Integer> {
        private final String dataContent;
        private final String toUserId;
        private final String fingerPrint;
        private final int typeu;

        public SendCommonDataAsync(String dataContent, String toUserId) {
            this(dataContent, toUserId, Protocal.genFingerPrint(), -1);
        }

        public SendCommonDataAsync(String dataContent, String toUserId, String fingerPrint, int typeu) {
            this.dataContent = dataContent;
            this.toUserId = toUserId;
            this.fingerPrint = fingerPrint;
            this.typeu = typeu;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return getInstance().sendCommonData(dataContent, toUserId, fingerPrint, typeu);
        }

        @Override
        protected void onPostExecute(Integer code) {
        }
    }
}
