/*
 * Binds the generic BaseDaoImpl to YxtUserzb rows, so every YxtUsesrDao operation runs through the
 * inherited implementation.
 */
package cn.com.tortalix.ecare.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.dao.YxtUsesrDao;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.utils.DBHelper;

public class YxtUsesrDaoImpl extends BaseDaoImpl<YxtUserzb> implements YxtUsesrDao{

	/**
	 * Each instance builds its own DBHelper from the caller's Context and passes it along with the
	 * entity class.
	 */
	public YxtUsesrDaoImpl(Context context) {
		super(new DBHelper(context), YxtUserzb.class);
	}
}
