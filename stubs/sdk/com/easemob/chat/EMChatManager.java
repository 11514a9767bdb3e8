// Stand-in for the Easemob chat SDK (com.easemob.chat): there is no chat server here. It keeps
// the signed-in flag that the app's login sets and logout clears; there are no conversations.
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private volatile boolean loggedIn;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Any credentials succeed, and onSuccess runs at once on the caller's thread; Easemob's SDK
	 * signs in over the network before calling back.
	 */
	public void login(String username, String password, EMCallBack callback) {
		loggedIn = true;
		Log.d("EMChatManager", "chat sign-in: " + username);
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		loggedIn = false;
		callback.onSuccess();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void loadAllConversations() {
		Log.d("EMChatManager", "conversations: none here");
	}
}
