// Stand-in for the Easemob chat demo's main screen (com.easemob.chatuidemo.activity): the chat
// service is not available here, and this screen says so.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("聊天服务在此不可用");
		setContentView(text);
	}
}
