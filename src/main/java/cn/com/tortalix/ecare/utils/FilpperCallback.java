/*
 * Single-method callback that receives an int currId from whoever triggers it.
 */
package cn.com.tortalix.ecare.utils;

public interface FilpperCallback {
	void subjectChange(int currId);
}
