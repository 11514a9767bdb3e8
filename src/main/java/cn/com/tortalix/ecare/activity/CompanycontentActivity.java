/*
 * About-us screen: it shows a static layout, titles the shared action bar "关于我们" with a back icon,
 * and that icon finishes the activity with a right-in animation.
 */
package cn.com.tortalix.ecare.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecareweb.activity.R;

/**
 * 
 * 关于我们
 *
 */
public class CompanycontentActivity extends BaseActivity {
	
	@Override
	public void setView() {
		setContentView(R.layout.companycontent);
	}

	@Override
	public void initView() {
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		// leftMenu must be assigned here, because setListener attaches the back handler to it.
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("关于我们");
	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
	}

}
