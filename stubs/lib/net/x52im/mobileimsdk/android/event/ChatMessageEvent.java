// Stand-in for the MobileIMSDK client (not served): incoming messages and server errors, on the main thread.
package net.x52im.mobileimsdk.android.event;

public interface ChatMessageEvent {
    void onRecieveMessage(String fingerPrint, String fromUserId, String content, int typeu);

    void onErrorResponse(int errorCode, String errorMsg);
}
