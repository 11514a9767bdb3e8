/*
 * DAO for EMMessageLocal rows. All query and insert logic comes from BaseDaoImpl; here it is bound
 * to a new DBHelper for the given context and to the EMMessageLocal table.
 */
package cn.com.tortalix.ecare.dao.impl;

import android.content.Context;

import cn.com.tortalix.ecare.ahibernate.dao.impl.BaseDaoImpl;
import cn.com.tortalix.ecare.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.model.EMMessageLocal;
import cn.com.tortalix.ecare.utils.DBHelper;

public class EMMessageLocalImpl extends BaseDaoImpl<EMMessageLocal> implements EMMessageLocalDao{

	public EMMessageLocalImpl(Context context) {
		super(new DBHelper(context), EMMessageLocal.class);
	}
}
