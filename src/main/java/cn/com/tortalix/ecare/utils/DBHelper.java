/*
 * Gives MyDBHelper the database file name, the schema version and the model classes it works with.
 */
package cn.com.tortalix.ecare.utils;

import android.content.Context;

import cn.com.tortalix.ecare.ahibernate.util.MyDBHelper;
import cn.com.tortalix.ecare.model.EMMessageLocal;
import cn.com.tortalix.ecare.model.WxPush;
import cn.com.tortalix.ecare.model.YxtYycdk;

public class DBHelper extends MyDBHelper {

	private static final String DBNAME = "EcareAndroid.db";
	private static final int DBVERSION = 2;

	/**
	 * Only the classes listed here are handed to MyDBHelper.
	 */
	private static final Class<?>[] clazz = { YxtYycdk.class, WxPush.class,EMMessageLocal.class };

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
