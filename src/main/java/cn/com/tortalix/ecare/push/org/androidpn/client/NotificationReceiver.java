/*
 * Turns a show-notification broadcast into a Notifier call. onReceive reads the message fields
 * from the intent extras and records the message type in list_type if it has not been seen before.
 * It then hands every field, plus that list, to a new Notifier. The position of a type in
 * list_type is what Notifier later uses as the notification id and the pending-intent request
 * code.
 */
package cn.com.tortalix.ecare.push.org.androidpn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives show-notification broadcasts and passes them to the Notifier.
 * 
 */
public final class NotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationReceiver.class);

    /**
     * Holds one single-entry map per distinct type, keyed "type", in first-seen order; entries are
     * only added, never removed.
     */
    private List<Map<String, Object>> list_type = new ArrayList<Map<String, Object>>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);
        // Any other action is ignored after being logged.
        if ("cn.com.tortalix.ecare.push.org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
            String notificationId = intent
                    .getStringExtra("NOTIFICATION_ID");
            String notificationApiKey = intent
                    .getStringExtra("NOTIFICATION_API_KEY");
            String notificationTitle = intent
                    .getStringExtra("NOTIFICATION_TITLE");
            String notificationMessage = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            String notificationUri = intent
                    .getStringExtra("NOTIFICATION_URI");
            String notificationType = intent
                    .getStringExtra("NOTIFICATION_TYPE");
            String notificationremark = intent
                    .getStringExtra("NOTIFICATION_REMARK");
            String accountname = intent
                    .getStringExtra("ACCOUNTNAME");
            String mobilephone = intent
                    .getStringExtra("MOBILEPHONE");
            String hospitalcode = intent
                    .getStringExtra("HOSPITALCODE");
            String senddate = intent
                    .getStringExtra("SENDDATE");
            String yydm = intent
                    .getStringExtra("YYDM");
            String yymc = intent
                    .getStringExtra("YYMC");
            int i=0;
            // When no stored entry matches, the loop runs to the end and leaves i equal to the
            // list size, which the check below uses to append the new type. A match breaks early
            // with i below the size.
            for(i=0;i<list_type.size();i++){
			Map<String, Object> m = list_type.get(i);
				if (m.get("type").equals(notificationType)) {
					break;
				} 
            }
			// Example: with types "100" and "200" stored, a "300" message leaves i at 2, so "300"
			// is appended at index 2; a repeat "200" stops at 1 and adds nothing.
			if(i==list_type.size()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", notificationType);
				list_type.add(map);
			}
            Log.d(LOGTAG, "notificationId=" + notificationId);
            Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
            Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
            Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
            Log.d(LOGTAG, "notificationUri=" + notificationUri);

            Notifier notifier = new Notifier(context);
            notifier.notify(notificationId, notificationApiKey,
                    notificationTitle, notificationMessage, notificationUri,
                    notificationremark, notificationType, list_type,accountname,mobilephone,hospitalcode,senddate,
                    yydm,
                    yymc);
        }
    }
}
