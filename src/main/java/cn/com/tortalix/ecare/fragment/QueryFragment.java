/*
 * Tab fragment that inflates query_content without attaching it to container. On every resume it
 * writes 查询 to MainActivity.currFagTag as the visible tab.
 */
package cn.com.tortalix.ecare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.activity.MainActivity;
import cn.com.tortalix.ecareweb.activity.R;

/**
 * Fragment 查询
 *
 */
public class QueryFragment extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.query_content, container, false);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		MainActivity.currFagTag = "查询";
	}
}
