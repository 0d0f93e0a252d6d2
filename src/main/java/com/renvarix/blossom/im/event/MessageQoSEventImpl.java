/*
 * Turns MobileIMSDK delivery reports into log lines and coloured notices on the BaseActivity set
 * through setMainGUI; without one, the reports are only logged.
 */
package com.renvarix.blossom.im.event;

import android.util.Log;

import com.renvarix.blossom.base.BaseActivity;

import net.x52im.mobileimsdk.android.event.MessageQoSEvent;
import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

/**
 * Delivery reports of the IM client: messages the server never acknowledged, and acknowledged
 * fingerprints.
 */
public class MessageQoSEventImpl implements MessageQoSEvent {
    private static final String TAG = MessageQoSEventImpl.class.getSimpleName();

    private BaseActivity mainGUI = null;

    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages) {
        // Only the count of lost messages is reported; the Protocal objects are neither kept nor
        // resent here.
        Log.d(TAG, "IM messages lost: " + lostMessages.size());
        if (this.mainGUI != null) {
            this.mainGUI.showIMInfo_brightred("[消息未成功送达]共" + lostMessages.size() + "条!");
        }
    }

    @Override
    public void messagesBeReceived(String theFingerPrint) {
        // The fingerprint is shown as it is; this class does not match it to a stored Message.
        Log.d(TAG, "IM message received by peer: " + theFingerPrint);
        if (this.mainGUI != null) {
            this.mainGUI.showIMInfo_blue("[收到对方消息应答]fp=" + theFingerPrint);
        }
    }

    public MessageQoSEventImpl setMainGUI(BaseActivity mainGUI) {
        this.mainGUI = mainGUI;
        return this;
    }
}
