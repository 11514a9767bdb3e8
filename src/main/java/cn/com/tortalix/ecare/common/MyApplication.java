/*
 * Application singleton. onCreate stores the instance for getInstance, obtains the OSS service,
 * and puts the app's versionName into the shared header map under appVersion. It also holds the
 * current URL and the chat login name and password that BaseActivity.emLogin sets. Login state and
 * logout are delegated to DemoHXSDKHelper.
 */
package cn.com.tortalix.ecare.common;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局: 当前网页地址、请求头参数、聊天登录、OSS存储
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public OSSService ossService;

	private String url;
	private String userName;
	private String password;
	private Map<String, Object> headerparams = new HashMap<String, Object>();

	public static MyApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ossService = OSSServiceProvider.getService();
		try {
			headerparams.put("appVersion",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Map<String, Object> getHeaderparams() {
		return headerparams;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 是否已登录聊天服务 */
	public boolean isLogin() {
		return DemoHXSDKHelper.getInstance().isLogined();
	}

	/** 退出聊天服务, 清除登录信息, 完成后回调callback */
	public void logout(EMCallBack callback) {
		// The credentials are cleared before the chat logout starts, whatever its outcome.
		userName = null;
		password = null;
		DemoHXSDKHelper.getInstance().logout(callback);
	}
}
