/*
 * Main screen with a bottom tab bar. Each tab press reaches onClickCallBack, which swaps the
 * fragment for the matching tag into main_content; the screen starts on 业务.
 */
package cn.com.tortalix.ecare.activity;

import cn.com.tortalix.ecare.fragment.BaseFragment;
import cn.com.tortalix.ecare.ui.BottomPanelLayout;
import cn.com.tortalix.ecareweb.activity.R;

/**
 * 主界面：顶部面板、底部四个标签（业务、查询、建议、设置）及其 Fragment.
 */
public class MainActivity extends BaseActivity implements BottomPanelLayout.BottomPanelCallBackProtocal {

	/** 当前显示的标签，由各 Fragment 的 onResume 设置 */
	public static String currFagTag = "";

	private BottomPanelLayout bottomPanel;

	@Override
	public void setView() {
		setContentView(R.layout.main_tab);
	}

	@Override
	public void initView() {
		bottomPanel = (BottomPanelLayout) findViewById(R.id.bottom_panel);
		bottomPanel.initBottomPanel();
		bottomPanel.defaultChecked();
		showFragment("业务");
	}

	@Override
	public void setListener() {
		bottomPanel.setCallBackProtocal(this);
	}

	@Override
	public void onClickCallBack(int btn) {
		// Each button code from BottomPanelLayout picks a tag; any other code changes nothing.
		switch (btn) {
		case 2:
			showFragment("业务");
			break;
		case 4:
			showFragment("查询");
			break;
		case 8:
			showFragment("建议");
			break;
		case 16:
			showFragment("设置");
			break;
		}
	}

	private void showFragment(String tag) {
		// replace drops the fragment shown before, so every tab press builds a new fragment from
		// its tag.
		getFragmentManager().beginTransaction().replace(R.id.main_content, BaseFragment.newInstance(tag), tag).commit();
	}
}
