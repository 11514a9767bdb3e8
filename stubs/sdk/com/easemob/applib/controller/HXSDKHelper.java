// Stand-in for the Easemob chat SDK helper (com.easemob.applib.controller): there is no chat
// service here; it reads and clears the chat sign-in kept by EMChatManager.
package com.easemob.applib.controller;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public class HXSDKHelper {

	private static final HXSDKHelper instance = new DemoHXSDKHelper();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	public void notifyForRecevingEvents() {
		// No chat server here, so no events arrive
		Log.d("HXSDKHelper", "chat events: none here");
	}
}
