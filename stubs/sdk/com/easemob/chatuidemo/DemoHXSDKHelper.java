// Stand-in for the Easemob chat demo helper (com.easemob.chatuidemo): the same singleton as
// HXSDKHelper, holding the chat sign-in flag.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}
}
