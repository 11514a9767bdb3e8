/*
 * Settings hub that sends taps on its rows to AccountActivity, ModifypswActivity, CodeActivity,
 * CompanycontentActivity, DisclaimercontentActivity or the chat screens, runs an app version
 * check, and signs the user out. The version check first empties the download folder, then asks
 * AppCheckHandler for the newest release and compares version codes. A newer release leads to a
 * dialog whose button starts DownloadService. onResume refreshes an unread-message badge, and
 * logout clears stored login data and shows a progress dialog until MyApplication calls back.
 */
package cn.com.tortalix.ecare.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.DeleteDirectory;
import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.draw.WaterDrop;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.runner.AppCheckHandler;
import cn.com.tortalix.ecare.update.services.DownloadService;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.DeviceHelp;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.io.File;

public class AccountManageActivity extends BaseActivity 
{
	private RelativeLayout grxx,xgmm,bbgx,jzzs,gywm,mzsm,account;
	private ImageView account_dialog;
	private TextView bbxx;
	private Button login_button;
	private TextView textview_fx;
	private AlertDialog alert_msg;
	
	@Override
	public void setView() 
	{
		setContentView(R.layout.accountmanage);
	}
	
	@Override
	public void initView() 
	{
		gywm = (RelativeLayout)findViewById(R.id.gywm);
		grxx = (RelativeLayout)findViewById(R.id.grxx);
		mzsm = (RelativeLayout)findViewById(R.id.mzsm);
		xgmm = (RelativeLayout)findViewById(R.id.xgmm);
		bbgx = (RelativeLayout)findViewById(R.id.bbgx);
		jzzs = (RelativeLayout)findViewById(R.id.jzzs);
		bbxx = (TextView)findViewById(R.id.bbxx);
		account = (RelativeLayout)findViewById(R.id.account);
		
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle =   (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		menuLeft = (WaterDrop) findViewById(R.id.jzzs_num);
		//左边
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("账号管理");
		// The appVersion entry of the header params is shown as the version label; the cast needs
		// that value to be a CharSequence such as a String.
		bbxx.setText((CharSequence)(MyApplication.getInstance().getHeaderparams().get("appVersion")));
		
		login_button = (Button) findViewById(R.id.login_button);
	}
	
	@Override
	public void setListener() 
	{
		// 左边点击
		leftMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		
		jzzs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the chat SDK reports a login, groups and conversations are loaded before
				// the chat MainActivity opens; otherwise the user is sent to LoginActivity. This
				// screen finishes in both cases.
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					startActivity(new Intent(oThis,com.easemob.chatuidemo.activity.MainActivity.class));
					finish();
				} else {
				    startActivity(new Intent(oThis, LoginActivity.class));
					finish();
				}
				
				AnimUtils.inRightOutleft(oThis);
			}
		});
		
		gywm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
    			intent.setClass(oThis,CompanycontentActivity.class);
    			startActivity(intent);
    			AnimUtils.inRightOutleft(oThis);
			}
		});
		
		bbgx.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The download folder is emptied before each check, so files from earlier
				// downloads are removed before a new one can start.
				checkDir();//清空文件夹
				new AppCheckHandler(oThis).handingBusiness(new HandingBusiness() {
					public void onHandingSuccess(Object obj) {
						if(obj != null){
							// The handler's result is read as a JSON array string and only its
							// first element is used; a null result does nothing, and an empty
							// array counts as up to date.
							JSONArray maxversion = JSONArray.parseArray((String)obj);
							if(maxversion.size() > 0)
							{
								JSONObject version = maxversion.getJSONObject(0);
								String updatemessage = version.getString("updateMessage");
								final String appUrl = version.getString("url");
								int maxVersionCode = version.getIntValue("versionCode");
								DeviceHelp dh = new DeviceHelp(oThis);
								// The installed version code comes back as a string and is parsed,
								// so it must be numeric. Example: server versionCode 12 against
								// installed 10 shows the upgrade dialog; 10 against 10, or 9
								// against 10, shows the already-latest message.
								int versionCode = Integer.parseInt(dh.getPackageVersionCode());
								
								if (maxVersionCode > versionCode) {
									MessageUtils.showMsgDialogClick(oThis, "升级", updatemessage, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											goToDownload(appUrl);
										}
									});
								}else{
									MessageUtils.showMsgDialog(oThis, "当前已经是最新版本!");
								}
							}else{
								MessageUtils.showMsgDialog(oThis, "当前已经是最新版本!");
							}
						}
					}
					// Failures from the check are ignored, so the user gets no message when the
					// request fails.
					public void onHandingFail(String errcode, String errmsg) {
					}
				}, "");
			}
		});

		mzsm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
    			intent.setClass(oThis,DisclaimercontentActivity.class);
    			startActivity(intent);
    			AnimUtils.inRightOutleft(oThis);
			}
		});
		grxx.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
    			intent.setClass(oThis,AccountActivity.class);
    			startActivity(intent);
    			AnimUtils.inRightOutleft(oThis);
			}
		});

		xgmm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				 Intent intent = new Intent();
	    		 intent.setClass(oThis,ModifypswActivity.class);
				 startActivity(intent);
	    		 AnimUtils.inRightOutleft(oThis);
			}
		});

		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, CodeActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored login entries are blanked first, so they are gone even if logout reports
				// an error.
				PreferencesUtils.putString(oThis, "userinfo", "");
				PreferencesUtils.putString(oThis, "user", "");
				PreferencesUtils.putString(oThis, "dlzh", "");
				logout();
			}
		});
	}
	
	@Override
	public void logout(){
		final ProgressDialog pd = new ProgressDialog(oThis);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		// Touches outside do not close the dialog. It stays until the callback's UI-thread
		// runnable dismisses it, which also happens on error because onError calls onSuccess.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				oThis.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						finish();
						startActivity(new Intent(oThis, LoginActivity.class));
						AnimUtils.inRightOutleft(oThis);
					}
				});
				
			}
			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// the account is already signed out here: leave as on success
				onSuccess();
			}
		});
		
	}

	/**
	 * 功能：删除文件夹
	 */
	private String mSavePath;
	/**
	 * Picks the download folder: under the app's external files directory when external storage is
	 * mounted, otherwise the app-private "download" directory from getDir, which Android creates
	 * if absent. The path is kept in mSavePath, and that whole folder is then deleted.
	 */
	private void checkDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) // 判断是否插入SD卡
		{
			String sdpath = getExternalFilesDir(null) + "/";
			mSavePath = sdpath + "download";
		} else {
			mSavePath = getDir("download", MODE_PRIVATE).toString();
		}
		DeleteDirectory.getDeleteDirectory().deleteSDCardFolder(new File(mSavePath));
	}

	private void goToDownload(String appUrl) {
		// Hands the URL to DownloadService with type 6; the intent is built on the application
		// context, and the service carries out the download outside this activity.
		Intent intent = new Intent(oThis.getApplicationContext(), DownloadService.class);
		intent.putExtra("url", appUrl);
		intent.putExtra("type", 6);
		oThis.startService(intent);
	}

	private static final int DOWNLOAD = 11;
	private static final int DOWNLOAD_FINISH = 12;
	/**
	 * Both DOWNLOAD and DOWNLOAD_FINISH messages only close the progress dialog through
	 * closeProDialog; any other message code is ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				closeProDialog();
				break;
			case DOWNLOAD_FINISH:
				closeProDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The unread count is refreshed on every resume, so returning from the chat screens
		// updates the badge.
		updateMsg();
	}

	public void updateMsg() {
		AccountManageActivity.this.runOnUiThread(new Runnable() {
		    public void run() {
		    	// The badge shows the total unread count and is hidden with GONE when the count is
		    	// 0, so it then takes no layout space.
		    	menuLeft.setText(String.valueOf(getUnreadMsgCountTotal()));
				if(getUnreadMsgCountTotal() > 0){
					menuLeft.setVisibility(View.VISIBLE);
				}else{
					menuLeft.setVisibility(View.GONE);
				}
		    }
		});
	}
}
