// Stand-in for the Easemob chat SDK (com.easemob.chat): there is no chat server here, so there
// are no groups to load.
package com.easemob.chat;

import android.util.Log;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		Log.d("EMGroupManager", "groups: none here");
	}
}
