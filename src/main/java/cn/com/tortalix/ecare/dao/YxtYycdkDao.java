/*
 * Typed data-access contract for YxtYycdk rows; adds nothing beyond BaseDao.
 */
package cn.com.tortalix.ecare.dao;

import cn.com.tortalix.ecare.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.model.YxtYycdk;

public interface YxtYycdkDao extends BaseDao<YxtYycdk>{

}
