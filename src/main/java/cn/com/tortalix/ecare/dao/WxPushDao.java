/*
 * Typed data-access contract for WxPush rows; adds nothing beyond BaseDao.
 */
package cn.com.tortalix.ecare.dao;

import cn.com.tortalix.ecare.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.model.WxPush;

public interface WxPushDao extends BaseDao<WxPush>{

}
