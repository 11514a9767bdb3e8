/*
 * Binds the generic BaseDaoImpl to WxPush rows, so every WxPushDao operation runs through the
 * inherited implementation.
 */
package cn.com.tortalix.ecare.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.dao.WxPushDao;
import cn.com.tortalix.ecare.model.WxPush;
import cn.com.tortalix.ecare.utils.DBHelper;

public class WxPushDaoImpl extends BaseDaoImpl<WxPush> implements WxPushDao{

	/**
	 * Each instance builds its own DBHelper from the caller's Context and passes it along with the
	 * entity class.
	 */
	public WxPushDaoImpl(Context context) {
		super(new DBHelper(context), WxPush.class);
	}
}
