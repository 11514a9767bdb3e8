/*
 * Builds its screen in code, with no layout resource: a vertical layout holding the title, the
 * message and a button, all padded by a density-scaled margin. The launching Intent is kept in a
 * final local, so the click listener can read the target class name when the button is pressed.
 */
package cn.com.tortalix.ecare.push.org.androidpn.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one push notification's title and message; the button goes on to the activity named
 * in the extra callbackActivityClassName.
 */
public class NotificationDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Converts 16 dp to pixels: density 2.0 gives 32 and density 1.5 gives 24. The cast drops
		// any fraction.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(intent.getStringExtra("NOTIFICATION_TITLE"));
		layout.addView(title);
		TextView message = new TextView(this);
		message.setTextSize(16);
		message.setPadding(0, pad, 0, pad);
		message.setText(intent.getStringExtra("NOTIFICATION_MESSAGE"));
		layout.addView(message);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent next = new Intent();
				next.setClassName(NotificationDetailsActivity.this,
						intent.getStringExtra("callbackActivityClassName"));
				// NEW_TASK with CLEAR_TOP means that if the target is already in the task, the
				// activities above it are removed rather than a new copy being stacked.
				next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(next);
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
