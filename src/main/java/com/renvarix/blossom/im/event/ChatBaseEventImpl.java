/*
 * Receives MobileIMSDK login and connection callbacks and logs each one. It also shows a green or
 * red status line on the BaseActivity given to setMainGUI, when one is set.
 */
package com.renvarix.blossom.im.event;

import android.util.Log;

import com.renvarix.blossom.base.BaseActivity;

import net.x52im.mobileimsdk.android.event.ChatBaseEvent;

import java.util.Observer;

/**
 * Login and link events of the IM client. A login response goes to the observer set by
 * setLoginOkForLaunchObserver as an Integer code (0 = logged in).
 */
public class ChatBaseEventImpl implements ChatBaseEvent {
    private static final String TAG = ChatBaseEventImpl.class.getSimpleName();

    private BaseActivity mainGUI = null;
    private Observer loginOkForLaunchObserver = null;

    @Override
    public void onLoginResponse(int errorCode) {
        Log.d(TAG, "IM login response: " + errorCode);
        // With no screen attached the event is only logged, but the observer below is still
        // notified.
        if (this.mainGUI != null) {
            if (errorCode == 0) {
                this.mainGUI.showIMInfo_green("IM login ok");
            } else {
                this.mainGUI.showIMInfo_red("IM login failed, code " + errorCode);
            }
        }
        // The observer fires once: it is cleared after the first login response, so a later login
        // reaches an observer only if setLoginOkForLaunchObserver is called again.
        if (loginOkForLaunchObserver != null) {
            loginOkForLaunchObserver.update(null, errorCode);
            loginOkForLaunchObserver = null;
        }
    }

    @Override
    public void onLinkClose(int errorCode) {
        Log.d(TAG, "IM link closed: " + errorCode);
        if (this.mainGUI != null) {
            this.mainGUI.showIMInfo_red("IM link closed, code " + errorCode);
        }
    }

    public void setLoginOkForLaunchObserver(Observer observer) {
        this.loginOkForLaunchObserver = observer;
    }

    public ChatBaseEventImpl setMainGUI(BaseActivity mainGUI) {
        this.mainGUI = mainGUI;
        return this;
    }
}
