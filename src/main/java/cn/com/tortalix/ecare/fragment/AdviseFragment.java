/*
 * Shows the advice tab by inflating a fixed layout, and marks itself as the current tab in
 * MainActivity each time it resumes.
 */
package cn.com.tortalix.ecare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.activity.MainActivity;
import cn.com.tortalix.ecareweb.activity.R;

/**
 * Fragment 建议
 *
 */
public class AdviseFragment extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.advise_content, container, false);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// The string must match the tag BaseFragment.newInstance maps to AdviseFragment.
		MainActivity.currFagTag = "建议";
	}
}
