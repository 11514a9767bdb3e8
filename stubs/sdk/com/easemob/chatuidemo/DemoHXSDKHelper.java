// Stand-in for the Easemob chat demo helper (com.easemob.chatuidemo): the same singleton as
// HXSDKHelper, which reads the chat sign-in flag kept by EMChatManager.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}
}
