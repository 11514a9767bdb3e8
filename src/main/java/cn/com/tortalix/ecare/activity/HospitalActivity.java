/*
 * Lets the user pick a region and then a hospital, each in a child screen opened for a result, and
 * then continue to ReqActivity. The chosen names are shown in two fields and stored through
 * PreferencesUtils, which initView reads back so earlier choices reappear. The order is enforced:
 * a hospital can only be picked once a region name is shown, and the confirm button needs a
 * hospital name. Picking a new region clears the stored hospital.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecareweb.activity.R;

public class HospitalActivity extends BaseActivity
{

	private Button hospitalselect_qd_btn;
	private TextView hospitalselect_dqmc;
	private JDTextView hospitalselect_yymc;
	private LinearLayout hospitalselect_dq;
	private LinearLayout hospitalselect_yy;

	@Override
	public void setView()
	{
		setContentView(R.layout.hospital);
	}

	@Override
	public void initView()
	{
		hospitalselect_dq = (LinearLayout) findViewById(R.id.hospitalselect_dq);
		hospitalselect_yy = (LinearLayout) findViewById(R.id.hospitalselect_yy);
		hospitalselect_dqmc = (TextView) findViewById(R.id.hospitalselect_dqmc);
		hospitalselect_yymc = (JDTextView) findViewById(R.id.hospitalselect_yymc);
		hospitalselect_qd_btn = (Button) findViewById(R.id.hospitalselect_qd_btn);
		hospitalselect_dqmc.setText(PreferencesUtils.getString(oThis,"dzmc", ""));
		hospitalselect_yymc.setText(PreferencesUtils.getString(oThis,"yymc", ""));
		hospitalselect_yymc.requestFocus();
	}

	@Override
	public void setListener()
	{
		hospitalselect_dq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(oThis, HospitalDqSelActivity.class);
				oThis.startActivityForResult(in, 1);
				AnimUtils.inRightOutleft(oThis);
			}
		});

		hospitalselect_yy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The region field is the gate: it is filled from preferences or by the region
				// result, so an empty field means no region has been chosen yet.
				if (StringUtil.isNotEmpty(hospitalselect_dqmc.getText().toString().trim()))
				{
					Intent in = new Intent(oThis, HospitalSelActivity.class);
					oThis.startActivityForResult(in, 2);
					AnimUtils.inRightOutleft(oThis);
				}
				else
				{
					MessageUtils.showMsgDialog(oThis, "请选择地区！");
				}
			}
		});

		hospitalselect_qd_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the visible hospital name is checked here; the stored hospital code is not
				// read.
				if (StringUtil.isNotEmpty(hospitalselect_yymc.getText().toString().trim()))
				{
					Intent in = new Intent(oThis, ReqActivity.class);
					startActivity(in);
					AnimUtils.inRightOutleft(oThis);
				}
				else
				{
					MessageUtils.showMsgDialog(oThis, "请选择医院！");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The branch is chosen by resultCode, not requestCode, so the result codes the child
		// screens finish with decide what is stored; any other code, including a cancel, changes
		// nothing.
		switch (resultCode)
		{
		case 2:
			hospitalselect_yymc.setText(data.getStringExtra("yymc"));
			PreferencesUtils.putString(oThis, "yydm", data.getStringExtra("yydm"));
			PreferencesUtils.putString(oThis, "yymc", data.getStringExtra("yymc"));
			PreferencesUtils.putString(oThis,"yydetail",data.getStringExtra("yydetail"));
			PreferencesUtils.putString(oThis,"visiturl",data.getStringExtra("visiturl"));
			break;

		case 1:
			hospitalselect_dqmc.setText(data.getStringExtra("dzmc"));
			PreferencesUtils.putString(oThis, "dzbm", data.getStringExtra("dzbm"));
			PreferencesUtils.putString(oThis, "dzmc", data.getStringExtra("dzmc"));

			// 选择了地区,则清空上次所显示医院名称
			hospitalselect_yymc.setText("");
			// Clearing the stored hospital keys as well keeps a hospital from the old region from
			// being restored by initView next time.
			PreferencesUtils.putString(oThis, "yydm", "");
			PreferencesUtils.putString(oThis, "yymc", "");
			PreferencesUtils.putString(oThis,"yydetail","");
			PreferencesUtils.putString(oThis,"visiturl","");
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of a held back key finishes the screen; returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			oThis.finish();
			AnimUtils.inRightOutleft(oThis);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
