/*
 * Binds the generic BaseDaoImpl to YxtYycdk rows, so every YxtYycdkDao operation runs through the
 * inherited implementation.
 */
package cn.com.tortalix.ecare.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.model.YxtYycdk;
import cn.com.tortalix.ecare.utils.DBHelper;

public class YxtYycdkDaoImpl extends BaseDaoImpl<YxtYycdk> implements YxtYycdkDao{

	/**
	 * Each instance builds its own DBHelper from the caller's Context and passes it along with the
	 * entity class.
	 */
	public YxtYycdkDaoImpl(Context context) {
		super(new DBHelper(context), YxtYycdk.class);
	}

}
