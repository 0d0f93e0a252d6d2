package com.renvarix.blossom.im;

import android.content.Context;

import com.renvarix.blossom.im.event.ChatBaseEventImpl;
import com.renvarix.blossom.im.event.ChatMessageEventImpl;
import com.renvarix.blossom.im.event.MessageQoSEventImpl;

import net.x52im.mobileimsdk.android.ClientCoreSDK;

/**
 * Owns the MobileIMSDK client: starts it and registers the three event listeners, which forward
 * to the current BaseActivity. BaseActivity.doLogin points it at the IM server.
 */
public class IMClientManager {

    private static IMClientManager instance = null;

    private final Context context;

    private final ChatBaseEventImpl baseEventListener = new ChatBaseEventImpl();
    private final ChatMessageEventImpl transDataListener = new ChatMessageEventImpl();
    private final MessageQoSEventImpl messageQoSListener = new MessageQoSEventImpl();

    public static synchronized IMClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMClientManager(context);
        }
        return instance;
    }

    private IMClientManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initMobileIMSDK();
    }

    /**
     * Safe to call again: does nothing while the SDK is running.
     */
    public void initMobileIMSDK() {
        if (!ClientCoreSDK.getInstance().isInitialed()) {
            ClientCoreSDK.getInstance().init(context);
            ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
            ClientCoreSDK.getInstance().setChatMessageEvent(transDataListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
        }
    }

    /**
     * Stops the SDK (after a logout); the next initMobileIMSDK starts it again.
     */
    public void release() {
        ClientCoreSDK.getInstance().release();
    }

    public ChatBaseEventImpl getBaseEventListener() {
        return baseEventListener;
    }

    public ChatMessageEventImpl getTransDataListener() {
        return transDataListener;
    }

    public MessageQoSEventImpl getMessageQoSListener() {
        return messageQoSListener;
    }
}
