// Stand-in for the MobileIMSDK client (not served): login and connection events, on the main thread.
package net.x52im.mobileimsdk.android.event;

public interface ChatBaseEvent {
    /** 0 when the server accepted the login. */
    void onLoginResponse(int errorCode);

    void onLinkClose(int errorCode);
}
