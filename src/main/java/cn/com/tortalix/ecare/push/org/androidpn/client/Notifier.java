/*
 * Records an incoming push message and shows it as a system notification, one per message type.
 * notify checks the user's preference switches and stores the message in WX_PUSH through savedata.
 * It then posts a notification whose title carries the count of stored messages of that type for
 * the recipient that still have isshow '0'. The type's index in the shared list_type decides both
 * the notification id and the PendingIntent request code, so a newer message of a type replaces
 * the earlier notification of that type.
 */
package cn.com.tortalix.ecare.push.org.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.com.tortalix.ecare.common.MyTimeUtil;
import cn.com.tortalix.ecare.dao.WxPushDao;
import cn.com.tortalix.ecare.dao.impl.WxPushDaoImpl;
import cn.com.tortalix.ecare.model.WxPush;
import cn.com.tortalix.ecare.utils.PreferencesUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class is to notify the user of messages with NotificationManager.
 *
 */
public class Notifier {

    private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Passed on as an extra to the details activity; this class uses it nowhere else.
     */
    private String callbackActivityClassName = "cn.com.tortalix.ecare.activity.ReqActivity";
    private WxPushDao pushDao;
    public Notifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        pushDao = new WxPushDaoImpl(context);
    }
    
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    public void notify(String notificationId, String apiKey, String title,
            String message, String uri, String notificationremark,String notificationType,List<Map<String, Object>> list_type,String accountname,String mobilephone,String hospitalcode,String senddate,String yydm,String yymc) {
        Log.d(LOGTAG, "notify()...");
        Log.d(LOGTAG, "notificationId=" + notificationId);
        Log.d(LOGTAG, "notificationApiKey=" + apiKey);
        Log.d(LOGTAG, "notificationTitle=" + title);
        Log.d(LOGTAG, "notificationMessage=" + message);
        Log.d(LOGTAG, "notificationUri=" + uri);
        Log.d(LOGTAG, "notificationType=" + notificationType);
        Log.d(LOGTAG, "accountname=" + accountname);
        Log.d(LOGTAG, "mobilephone=" + mobilephone);
        Log.d(LOGTAG, "hospitalcode=" + hospitalcode);
        Log.d(LOGTAG, "sendDate=" + senddate);
        Log.d(LOGTAG, "yydm=" + yydm);
        Log.d(LOGTAG, "yymc=" + yymc);
        // This switch defaults to true when no preference is stored; when it is off, the message
        // is neither shown nor saved.
        if (isNotificationEnabled()) {

            // Show a toast message, if enabled
            if (isNotificationToastEnabled()) {
                Toast.makeText(context, title, Toast.LENGTH_LONG).show();
            }

            // Show a notification
			String tickerText = "";
			// Each listed type code gets its own fixed ticker label, and any other code falls back
			// to a catch-all label.
			if (notificationType.equals("100")) {
				tickerText = "排队提醒";
			} else if (notificationType.equals("200")) {
				tickerText = "挂号提醒";
			} else if (notificationType.equals("300")) {
				tickerText = "缴费提醒";
			} else if (notificationType.equals("301")) {
				tickerText = "一日清单提醒";
			} else if (notificationType.equals("400")) {
				tickerText = "导航提醒";
			} else {
				tickerText = "消息提醒";
			}

            // This bare Notification only collects icon, defaults, flags, time and ticker, which
            // are copied into the Builder-made notification below; this object itself is never
            // posted.
            Notification notification = new Notification();
            notification.icon = getNotificationIcon();
            // Lights are always on, and sound and vibration are added as bits when their switches,
            // both defaulting to true, are on.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            
            // Sound
            if (isNotificationSoundEnabled()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // Vibrate
            if (isNotificationVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            
            notification.tickerText = tickerText;

            Intent intent = new Intent(context, NotificationDetailsActivity.class);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            intent.putExtra("NOTIFICATION_API_KEY", apiKey);
            intent.putExtra("NOTIFICATION_TITLE", title);
            intent.putExtra("NOTIFICATION_MESSAGE", message);
            intent.putExtra("NOTIFICATION_URI", uri);
            intent.putExtra("NOTIFICATION_TYPE", notificationType);
            intent.putExtra("NOTIFICATION_REMARK", notificationremark);
            intent.putExtra("ACCOUNTNAME", accountname);
            intent.putExtra("MOBILEPHONE", mobilephone);
            intent.putExtra("HOSPITALCODE", hospitalcode);
            intent.putExtra("SENDDATE", senddate);
            intent.putExtra("YYDM", yydm);
            intent.putExtra("YYMC", yymc);
            intent.putExtra("callbackActivityClassName",
                    callbackActivityClassName);
            // NEW_TASK is needed because the activity is started from a non-activity context;
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the details activity
            // instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);//防止从最近任务栏启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除该Activity上的所有activity
            // Saving before the loop matters: the count in the title is read from the table, so it
            // already includes this message.
            savedata(notificationId, apiKey, title,
                    message, uri, notificationType,accountname,mobilephone,hospitalcode,senddate,yydm,yymc);
            // Only the entry equal to this type matches, since list_type holds each type once, and
            // its index i serves as request code and notification id. Example: with list_type
            // holding "100" then "200", a "200" message uses i = 1 for both.
            for (int i = 0; i < list_type.size(); i++) {
				Map<String, Object> m = list_type.get(i);
				if (m.get("type").equals(notificationType)) {
					// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
					// the same request code, so tapping opens the latest message of this type.
					PendingIntent contentIntent = PendingIntent.getActivity(context, i, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					String s = "";
					if (m.get("type").toString().equals("100")) {
						s = "排队提醒";
					} else if (m.get("type").toString().equals("200")) {
						s = "挂号提醒";
					} else if (m.get("type").toString().equals("300")) {
						s = "缴费提醒";
					}else if (m.get("type").toString().equals("301")) {
						s = "一日清单提醒";
					}else if (m.get("type").toString().equals("400")) {
						s = "导航提醒";
					}  else {
						s = "消息提醒";
					}
					// Example: three unshown "300" rows for this account, phone and hospital give
					// a title made of the "300" label followed by "(3条信息)".
					s += "("+getcount(m.get("type").toString(),accountname,mobilephone,hospitalcode)+"条信息)";
					  Notification n = new Notification.Builder(context).setSmallIcon(notification.icon)
							.setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults)
							.setContentTitle(s).setContentText("").setContentIntent(contentIntent).build();
					  // Adds FLAG_AUTO_CANCEL from the template, so a tap dismisses the
					  // notification.
					  n.flags |= notification.flags;
					  // Posting under the same id i replaces the previous notification of this
					  // type instead of adding a new one.
					  notificationManager.notify(i, n);
				}
			}

        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
        
    }
    /**
     * Counts the rows of the given type for this account, phone and hospital whose isshow is '0'.
     * It returns the value from the first result row, found under the column key "count(*)", as a
     * string.
     */
    public String getcount(String type,String accountname, String mobilephone, String hospitalcode){
    	List<Map<String, String>> l=pushDao.query2MapList("select count(*) from WX_PUSH where type='"+escapeSql(type)+"' and accountname ='"+escapeSql(accountname)+"' and mobilephone='"+escapeSql(mobilephone)+"' and hospitalcode='"+escapeSql(hospitalcode)+"' and isshow='0'",new String[]{});
    	return l.get(0).get("count(*)");
    }
    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeSql(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
    /**
     * Stores the message with the current time in MyTimeUtil's yyyy_MM_dd_HH_mm_ss format, isshow
     * "0" so it counts as not yet shown, and an empty memo. apiKey and uri are accepted but not
     * stored.
     */
    public void savedata(String notificationId, String apiKey, String title,
            String message, String uri,String notificationType,String accountname,String mobilephone,String hospitalcode,String senddate,String yydm,String yymc){
    	WxPush w=new WxPush();
    	w.setXh(notificationId);
    	w.setTitle(title);
    	w.setMessage(message);
    	w.setTime(MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd_HH_mm_ss, new Date()));
    	w.setType(notificationType);
    	w.setAccountname(accountname);
    	w.setMobilephone(mobilephone);
    	w.setHospitalcode(hospitalcode);
    	w.setSenddate(senddate);
    	w.setIsshow("0");
    	w.setMemo("");
        w.setYydm(yydm);
        w.setYymc(yymc);
    	pushDao.insert(w);
    }
    /**
     * Falls back to 0 when no icon preference is stored.
     */
    private int getNotificationIcon() {
        return PreferencesUtils.getInt(context,"NOTIFICATION_ICON", 0);
    }
    
    private boolean isNotificationEnabled() {
        return PreferencesUtils.getBoolean(context,"SETTINGS_NOTIFICATION_ENABLED", true);
    }
    
    private boolean isNotificationSoundEnabled() {
        return PreferencesUtils.getBoolean(context,"SETTINGS_SOUND_ENABLED", true);
    }
        
    private boolean isNotificationVibrateEnabled() {
        return PreferencesUtils.getBoolean(context,"SETTINGS_VIBRATE_ENABLED", true);
    }
    
    /**
     * Unlike the other switches, toasts default to off.
     */
    private boolean isNotificationToastEnabled() {
        return PreferencesUtils.getBoolean(context,"SETTINGS_TOAST_ENABLED", false);
    }
    
    /**
     * Removes every notification this app has posted, not only those made by notify.
     */
    public void closeNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
    
}
