/*
 * Typed data-access contract for EMMessageLocal rows; adds nothing beyond BaseDao.
 */
package cn.com.tortalix.ecare.dao;

import cn.com.tortalix.ecare.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.model.EMMessageLocal;

public interface EMMessageLocalDao extends BaseDao<EMMessageLocal>{

}
