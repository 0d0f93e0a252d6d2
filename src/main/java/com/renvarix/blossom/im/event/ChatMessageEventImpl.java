/*
 * Receives chat-message and server-error callbacks from the IM SDK, logs each one, and forwards it
 * to the screen set through setMainGUI; while no screen is set, events are only logged.
 */
package com.renvarix.blossom.im.event;

import android.util.Log;

import com.renvarix.blossom.base.BaseActivity;

import net.x52im.mobileimsdk.android.event.ChatMessageEvent;

public class ChatMessageEventImpl  implements ChatMessageEvent {
	private static final String TAG = ChatMessageEventImpl.class.getSimpleName();
	private BaseActivity mainGUI = null;

	@Override
	public void onRecieveMessage(String fingerPrintOfProtocal, String fromUserId, String messageContent, int typeu) {
		Log.d(TAG, "【DEBUG_UI】[fingerPrintOfProtocal = "+ fingerPrintOfProtocal + " typeu="+typeu+"]收到来自用户" + fromUserId + "的消息:" + messageContent);

		if(this.mainGUI != null)
			this.mainGUI.showIMInfo_black(fingerPrintOfProtocal, messageContent);
	}

	@Override
	public void onErrorResponse(int errorCode, String errorMsg) {
		Log.d(TAG, "【DEBUG_UI】收到服务端错误消息，errorCode="+errorCode + ", errorMsg=" + errorMsg);
		// Error code 301 is logged but never shown on screen.
		if(errorCode != 301 && this.mainGUI != null){
			this.mainGUI.showIMInfo_red("Server反馈错误码："+errorCode+",errorMsg="+errorMsg);
		}
	}
	
	
	/**
	 * Returns this so the setter can be chained right after construction.
	 */
	public ChatMessageEventImpl setMainGUI(BaseActivity mainGUI)
	{
		this.mainGUI = mainGUI;
		return this;
	}
}
