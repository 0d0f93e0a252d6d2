// Stand-in for the MobileIMSDK client (not served): delivery reports of sent messages, on the main thread.
package net.x52im.mobileimsdk.android.event;

import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public interface MessageQoSEvent {
    void messagesLost(ArrayList<Protocal> lostMessages);

    void messagesBeReceived(String theFingerPrint);
}
