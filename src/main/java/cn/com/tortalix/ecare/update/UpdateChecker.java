/*
 * Checks a server for a newer build of the app and tells the user about it. A caller adds a
 * UpdateChecker fragment with no view through checkForDialog or checkForNotification, which put
 * the notice type in its arguments. onAttach reads that type and starts a worker thread. The
 * worker posts to the update endpoint and compares the first msg entry's versionCode with the
 * installed one. Back on the UI thread it then shows a dialog, a notification, or a no-update
 * toast. Accepting the dialog or tapping the notification starts DownloadService with the new
 * package URL.
 */
package cn.com.tortalix.ecare.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.com.tortalix.ecare.update.services.DownloadService;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.AlertDialog;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class UpdateChecker extends Fragment {
  /**
   * Values stored under NOTICE_TYPE_KEY; with any other value, a found update shows nothing.
   */
  private static final int NOTICE_DIALOG = 1;
  private static final int NOTICE_NOTIFICATION = 2;
  private static final String TAG = "UpdateChecker";
  private static final String NOTICE_TYPE_KEY = "type";

  /**
   * Set in onAttach and read from the worker thread, so the fragment must be attached before a
   * check runs.
   */
  private FragmentActivity mContext;
  private Thread mThread;
  private int mTypeOfNotice;

  private static String updateServerUrl;

  public static String getUpdateServerUrl() {
    return updateServerUrl;
  }

  public static void setUpdateServerUrl(String updateServerUrl) {
    UpdateChecker.updateServerUrl = updateServerUrl;
  }
  
  /**
   * The fragment is added with no container or tag, so it has no view. commit is asynchronous, so
   * the check starts later, when the transaction runs and onAttach fires.
   */
  public static void checkForDialog(FragmentActivity context) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
    UpdateChecker startUpdateChecker = new UpdateChecker();
    Bundle args = new Bundle();
    args.putInt(NOTICE_TYPE_KEY, NOTICE_DIALOG);
    startUpdateChecker.setArguments(args);
    ft.add(startUpdateChecker, null).commit();
  }

  public static void checkForNotification(FragmentActivity context) {
    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
    UpdateChecker startUpdateChecker = new UpdateChecker();
    Bundle args = new Bundle();
    args.putInt(NOTICE_TYPE_KEY, NOTICE_NOTIFICATION);
    startUpdateChecker.setArguments(args);
    ft.add(startUpdateChecker, null).commit();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mContext = (FragmentActivity) activity;
    // Arguments exist only when the fragment came from one of the two factories; a fragment built
    // any other way has none here.
    mTypeOfNotice = getArguments().getInt(NOTICE_TYPE_KEY);
    // Every attach starts a new request, so attaching the fragment again repeats the check.
    checkForUpdates();
  }

  private void checkForUpdates() {
    mThread = new Thread() {

      @Override
      public void run() {
        parseJson();
      }

    };
    mThread.start();
  }

  private void parseJson() {
    mThread.interrupt();
    // Each check runs on its own new thread, so prepare() runs once per thread; a second call on
    // the same thread would throw.
    Looper.prepare();
    try {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // Posts an empty parameter list. A null reply, success false, or an empty msg array ends the
      // check with nothing shown to the user.
      JSONObject result = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + URLUtils.URLUPDATE, params);
      if (result != null ) {
        if( result.getBoolean("success")){
          JSONArray list = result.getJSONArray("msg");
          if (list.size() > 0) {
            JSONObject object = list.getJSONObject(0);
            final String updateMessage = object.getString("updateMessage");
            final String url = object.getString("url");
            final int apkCode = object.getInteger("versionCode");
            
            final int versionCode = mContext.getPackageManager().getPackageInfo(
                mContext.getPackageName(), 0).versionCode;
           
            // dialog, notification and toast are shown from the UI thread
            mContext.runOnUiThread(new Runnable() {
              public void run() {
                // Only a strictly higher server code counts: server 12 against installed 11 shows
                // the notice, while 11 against 11 shows the no-update toast.
                if(apkCode > versionCode){
                  if (mTypeOfNotice == NOTICE_NOTIFICATION) {
                    showNotification(updateMessage, url);
                  } else if (mTypeOfNotice == NOTICE_DIALOG) {
                    showDialog(updateMessage, url);
                  }
                }else{
                  MessageUtils.showMsgToastBottom(mContext, mContext.getString(R.string.app_no_new_update));
                }
              }
            });
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    } catch (JSONException e) {
      // JSON errors are logged; a missing installed package, caught just above, is dropped without
      // any trace.
      Log.e(TAG, "parse json error", e);
    }
    
  }

  AlertDialog dialog;
  
  public void showDialog(final String content, final String apkUrl) {
    initDialog("升级", content, apkUrl);
  }
  
  public void initDialog(String title,final String content, final String apkUrl )
  {
	  dialog = new AlertDialog(mContext);
	  dialog.builder();
	  dialog.setTitle(title);
	  dialog.setMsg(content);
	  // Only a positive button is set, so closing without downloading is left to the Back key
	  // handling below.
	  dialog.setPositiveButton("确定", new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        goToDownload(apkUrl);
	      }
	  });
	  dialog.setCanceledOnTouchOutside(false);
	  dialog.show();
	  // The key listener is attached after show(). Back dismisses only on its first press, because
	  // a repeat count of 0 skips auto-repeat events. Returning false still passes the key on to
	  // default handling.
	  dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
		       if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
		                dialog.dismiss();
		        }
				return false;
			}
	    }); 
  }

  /**
   * Uses the same url and type extras as the notification's intent, so both paths start
   * DownloadService the same way.
   */
  private void goToDownload(String apkUrl) {
    Intent intent = new Intent(mContext, DownloadService.class);
    intent.putExtra("url", apkUrl);
    intent.putExtra("type", 6);
    mContext.startService(intent);
  }

  public void showNotification(final String content, final String apkUrl) {

    Intent myIntent = new Intent(mContext, DownloadService.class);
    myIntent.putExtra("url", apkUrl);
    myIntent.putExtra("type", 6);

    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and overwrites
    // its extras, so the latest URL wins.
    PendingIntent pendingIntent = PendingIntent.getService(mContext,
        0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    int smallIcon = mContext.getApplicationInfo().icon;

    Notification noti = new NotificationCompat.Builder(mContext)
        .setTicker(getString(R.string.newUpdateAvailable))
        .setContentTitle(getString(R.string.newUpdateAvailable))
        .setContentText(content)
        .setSmallIcon(smallIcon)
        .setContentIntent(pendingIntent)
        .getNotification();

    // Assigning rather than OR-ing leaves AUTO_CANCEL as the only flag, so a tap starts the
    // download and also removes the notification.
    noti.flags = Notification.FLAG_AUTO_CANCEL;
    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Because the id is fixed at 0, a later update notice replaces this one instead of stacking.
    manager.notify(0, noti);
  }

  /**
   * Returns true only when an active network exists and reports connected; a missing connectivity
   * service or no active network gives false.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      return false;
    } else {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      return info != null && info.isConnected();
    }
  }
}
