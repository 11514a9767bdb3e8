/*
 * Typed data-access contract for YxtUserzb rows; adds nothing beyond BaseDao.
 */
package cn.com.tortalix.ecare.dao;

import cn.com.tortalix.ecare.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.model.YxtUserzb;

public interface YxtUsesrDao extends BaseDao<YxtUserzb>{

}
