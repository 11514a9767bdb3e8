/*
 * Reads the versionCode of the app's own installed package and returns it as text.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用包信息
 */
public class DeviceHelp {

	private Context context;

	public DeviceHelp(Context context) {
		this.context = context;
	}

	/** 当前安装包的versionCode */
	public String getPackageVersionCode() {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (NameNotFoundException e) {
			// Falls back to "0" when the package manager cannot find the package.
			return "0";
		}
	}
}
