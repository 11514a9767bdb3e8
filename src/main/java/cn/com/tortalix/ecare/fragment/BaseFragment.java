/*
 * Shared parent of the tab fragments, with a factory that turns a tab's text tag into a new
 * fragment of the matching subclass.
 */
package cn.com.tortalix.ecare.fragment;

import android.app.Fragment;

import cn.com.tortalix.ecare.utils.StringUtil;

/**
 * Fragment 父类
 *
 */
public abstract class BaseFragment extends Fragment{
	
	public static final String TAG = "base";
	
	/**
	 * Compares through StringUtil.isEquals against four fixed tags; any other tag falls through
	 * all branches and returns null, so callers must check the result.
	 */
	public static BaseFragment newInstance(String positionTag) {
		
		BaseFragment targetFragment = null;
		
		if (StringUtil.isEquals(positionTag, "业务")) {
		
			targetFragment = new BussinessFragment();
			
		}else if (StringUtil.isEquals(positionTag, "查询")) {
			
			targetFragment = new QueryFragment();
			
		}else if (StringUtil.isEquals(positionTag, "建议")) {
			
			targetFragment = new AdviseFragment();
			
		}else if (StringUtil.isEquals(positionTag, "设置")) {
			
			targetFragment = new SettingsFragment();
		}
		return targetFragment;
	}
}
