/*
 * Reports an outcome: an untyped result object on success, or a key and message on failure.
 */
package cn.com.tortalix.ecare.minterface;

/**
 * 回调接口
 *
 */
public interface HandingBusiness {
    void onHandingSuccess(Object obj);

    void onHandingFail(String failKey, String failMsg);
}
