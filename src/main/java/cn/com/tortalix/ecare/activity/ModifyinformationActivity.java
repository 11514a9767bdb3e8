/*
 * Edits one family member's record and saves it after SMS verification. setView parses the member
 * JSON passed in the intent, initView binds the widgets and fills them from that record, and
 * setListener wires the toggles, the send-code button, save and back. Sending a code starts a
 * one-second Timer that posts the remaining seconds to handler, while SendMessage posts the phone
 * number on a pool thread. Saving first runs checkRequires on the UI thread, then SaveUser merges
 * the form with the logged-in user from preferences and posts it. Both workers report to myHandler
 * with what 5 (show text) or 6 (success, finish on confirm).
 */
package cn.com.tortalix.ecare.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.model.YxtUserjtcy;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.IdcardUtils;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.EditTextWithDelete;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @desc  : 修改家庭成员信息
 */
public class ModifyinformationActivity extends BaseActivity {
	
//	成员姓名
	private EditTextWithDelete modifyin_name;
	
//	成员身份证
	private EditTextWithDelete modifyin_pcard;
	
//	成员手机
	private TextView modifyin_phone;
	
//	成员地址
	private EditTextWithDelete modifyin_dz;
	
//	获取验证码
	private EditTextWithDelete modifyin_checkmessage;
	
//	验证身份证
	private CheckBox cbxpcard;
	
//	性别
	private RadioGroup xb;
//	男
	private RadioButton boy;
//	女
	private RadioButton girl;
	
//	发送按钮
	private Button modifyin_send;
	
//	保存
	private Button modifyin_save;
	
//	页面对象
	private ModifyinformationActivity oThis = ModifyinformationActivity.this;
	
//	用户家庭成员
	private YxtUserList userList;
	
//	定时器
	private Timer timer;
	
//	性别代码
	private int sex = 1;
	
//	性别描述
	private String sexDis = "男";
	
//	计时
	private int count = 300;

	/**
	 * 计时消息处理
	 */
	private Handler handler = new Handler() {
        // msg.what carries the seconds left, so 0 ends the countdown by re-enabling the button and
        // stopping the timer, and any other value is shown as the label.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	modifyin_send.setEnabled(true);
            	modifyin_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
                // timer is always assigned in the send click before the first tick is posted, so
                // it is set by the time a 0 arrives here.
                timer.cancel();
                modifyin_send.setText("获取验证码");
            } else {
            	modifyin_send.setText(msg.what + "秒");
            }
        }
    };
	
	@Override
	public void setView() {
		// The member parsed below is read by initTextView, so this parse has to happen before
		// initView fills the form.
		setContentView(R.layout.modifyin);
//		获取上个页面传来的家庭成员信息
		userList = JSON.parseObject(getIntent().getStringExtra("userjtcy"), YxtUserList.class);
	}

	@Override
	public void initView() {
		modifyin_name = (EditTextWithDelete) findViewById(R.id.modifyin_name);
		
		modifyin_pcard = (EditTextWithDelete) findViewById(R.id.modifyin_pcard);
		
		modifyin_phone = (TextView) findViewById(R.id.modifyin_phone);
		
		modifyin_dz = (EditTextWithDelete) findViewById(R.id.modifyin_dz);
		
		modifyin_checkmessage = (EditTextWithDelete) findViewById(R.id.modifyin_checkmessage);
		
		cbxpcard = (CheckBox) findViewById(R.id.cbxpcard);
		
		xb = (RadioGroup) findViewById(R.id.modifyin_sex);
		
		boy = (RadioButton) findViewById(R.id.modifyin_boy);
		
		girl = (RadioButton) findViewById(R.id.modifyin_girl);
		
		modifyin_send = (Button) findViewById(R.id.modifyin_send);
		
		modifyin_save = (Button) findViewById(R.id.modifyin_save);
		
		// These menu fields are inherited rather than declared here; only leftMenu gets a
		// listener, in setListener.
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
      	menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
      	menuRight = (TextView) findViewById(R.id.action_right_tv);
      	leftMenu.setImageResource(R.drawable.back_btn);
      	menuTitle.setText("修改家庭成员信息");

		modifyin_name.setFocusable(true);

		initTextView();
	}

	/**
	 * 将页面数据填充
	 */
	private void initTextView() {
		modifyin_name.setText(userList.getName());
		
		modifyin_phone.setText(userList.getLxdh());
		
		modifyin_dz.setText(userList.getLxdz());
		
		// With no certificate number the ID field stays hidden; with one, the checkbox is ticked
		// so that checkRequires validates the number on save.
		if(StringUtil.isEmpty(userList.getCertno())){
			modifyin_pcard.setVisibility(View.GONE);
			modifyin_pcard.setText("");
		}else{
			cbxpcard.setChecked(true);
			modifyin_pcard.setVisibility(View.VISIBLE);
			modifyin_pcard.setText(userList.getCertno());
		}
		
		// Any description other than exactly "男" is treated as female, so sex and sexDis always
		// end up as the pair 1/男 or 2/女.
		sexDis = userList.getXbdis();
		
		if(sexDis.equals("男")){
			boy.setChecked(true);
			sex = 1;
			sexDis = "男";
		}else{
			girl.setChecked(true);
			sex = 2;
			sexDis = "女";
		}
		
	}

	@Override
	public void setListener() {
		// Tapping the name opens a confirm dialog whose confirm button clears the name.
		modifyin_name.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog();
			}

		});
		
//		验证身份证
		cbxpcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking also clears the text, so saveUser then sends an empty certificate
				// number.
				if (isChecked) {
					modifyin_pcard.setVisibility(View.VISIBLE);
				} else {
					modifyin_pcard.setVisibility(View.GONE);
					modifyin_pcard.setText("");
				}
			}
		});

//		性别选择
		xb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Keeps the numeric code and its description in step; saveUser sends both.
				if (checkedId == boy.getId()) {
					sex = 1;
					sexDis = "男";
				} else if (checkedId == girl.getId()) {
					sex = 2;
					sexDis = "女";
				}

			}
		});
		
//		发送验证码
		modifyin_send.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
	
				int ecolor = Color.RED;// whatever color you want
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				
				// The phone is the record's number shown read-only, so this error only appears
				// when the record had none.
				if (StringUtil.isEmpty(modifyin_phone.getText().toString().trim())) {
					String estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					modifyin_phone.setError(ssbuilder);
				} else {
						// Each tick posts count and then decrements it, giving 60, 59, … 0; the 0
						// reaches handler about 60 seconds after the click and resets the button.
						// Disabling the button keeps a second timer from starting while one runs.
						count = 60;
					modifyin_send.setEnabled(false);
					modifyin_send.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.login1grey2x));
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(count--);
						}
					}, 0, 1000);
					// This progress dialog is closed by myHandler once sendMessage reports its
					// what-5 result.
					openProDialog("短信发送中");
					ThreadPoolUtils.execute(new SendMessage());
				}
				
			}
		});

		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		
		modifyin_save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Validation runs on the UI thread, and the network save is started only when it
				// passes.
				if(checkRequires()){
					openProDialog("修改中。。。");
					ThreadPoolUtils.execute(new SaveUser());
				}
			}
		
		});
		
	}
	
	/**
	 * Shows the prompt layout as a modal dialog that cannot be dismissed by touching outside:
	 * confirm clears the member name, cancel only closes it.
	 */
	protected void dialog() {
		// 加载布局文件
		View view = LayoutInflater.from(this).inflate(
				R.layout.prompt_dialog, null);

		// 生成dialog对象
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog outdialog = builder.create();
		outdialog.setView(view);
		outdialog.setCanceledOnTouchOutside(false);
		outdialog.show();
		// The content view is set after show(), so the window uses the custom layout, and the
		// buttons are looked up from the dialog rather than from the inflated view.
		outdialog.getWindow().setContentView(R.layout.prompt_dialog);
		Window mWindow = outdialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setAttributes(lp);
		Button prompt_dialog_qd = (Button) outdialog
				.findViewById(R.id.prompt_dialog_qd);

		prompt_dialog_qd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				outdialog.dismiss();
				modifyin_name.setText("");
			}
		});

		Button prompt_dialog_qx = (Button) outdialog
				.findViewById(R.id.prompt_dialog_qx);
		prompt_dialog_qx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				outdialog.dismiss();
			}
		});

	}	
	
	/**
	 * 非空或条件校验
	 * @return boolean
	 */
	private boolean checkRequires() {
		// Checks run in order and stop at the first failure, which marks its own field with a red
		// error and returns false: ID number (only when the box is ticked), then a non-empty code,
		// then an address under 500 characters, then forbidden substrings.
		boolean result = false;
		int ecolor = Color.RED;// whatever color you want
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		
		if (cbxpcard.isChecked()&&!IdcardUtils.validateCard(modifyin_pcard.getText().toString().trim())) {
			String estring = "请输入正确的身份证";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_pcard.setError(ssbuilder);
		}else if (StringUtil.isEmpty(modifyin_checkmessage.getText().toString().trim())) {
			String estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_checkmessage.setError(ssbuilder);
		}else if(modifyin_dz.getText().toString().trim().length()>=500){
			String estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			modifyin_dz.setError(ssbuilder);
		}else{
			String lxdz = modifyin_dz.getText().toString().trim();
			int flag = 0;
			// indexOf gives -1 when absent, so each missing substring adds 0 and each present one
			// adds its position plus 1, at least 1. For "a;b", ";" sits at 1 and is tested twice,
			// so flag is 4. flag is nonzero exactly when any listed substring occurs.
			flag += lxdz.indexOf("'") + 1;
			flag += lxdz.indexOf(";") + 1;
			flag += lxdz.indexOf("1=1") + 1;
			flag += lxdz.indexOf("|") + 1;
			flag += lxdz.indexOf("<") + 1;
			flag += lxdz.indexOf(">") + 1;
			flag += lxdz.indexOf(";") + 1;
			flag += lxdz.indexOf("--") + 1;
			if (flag != 0) {
				String estring = "输入非法字符";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				modifyin_dz.setError(ssbuilder);
			}else{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 更改家庭成员信息
	 */
	private void saveUser() {
		if(modifyin_dz.getText().toString().trim().contains("'")){
			
		}
		// Runs on a pool thread; the result goes back to the UI thread only through myHandler.
		Message msg = myHandler.obtainMessage();
		// The logged-in user stored under "user" supplies sfzh and dlzh, so this needs a prior
		// login to have saved that entry.
		YxtUserzb userzb = JSON.parseObject(PreferencesUtils.getString(oThis, "user"), YxtUserzb.class);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		YxtUserjtcy userjtcy = new YxtUserjtcy();
		userjtcy.setSfzh(userzb.getSfzh());
		userjtcy.setDlzh(userzb.getDlzh());
		// The id from the passed record selects which member the server updates; the other fields
		// come from the form.
		userjtcy.setID(userList.getId());
		userjtcy.setCertno(modifyin_pcard.getText().toString().trim());
		userjtcy.setName(modifyin_name.getText().toString().trim());
		userjtcy.setLxdh(modifyin_phone.getText().toString().trim());
		userjtcy.setLxdz(modifyin_dz.getText().toString().trim());
		userjtcy.setXb(sex);
		userjtcy.setXbDis(sexDis);
		// The relationship is always sent as 10/"其他", whatever the record held.
		userjtcy.setHzgx(10);
		userjtcy.setHzgxDis("其他");
		Map<String, Object> map = new HashMap<String, Object>();
		// The entity and the SMS code entered are serialized together, nulls included, as the
		// single jsonReq parameter.
		map.put("entity", userjtcy);
		map.put("message", modifyin_checkmessage.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!updateJtcy.do", params);
		// A null response or any exception while reading the fields gives what 5 with a
		// connection-failure text; only success true gives what 6 with the server's msg.
		try {
			if(json != null){
				if (json.getBoolean("success") ) {
					msg.what = 6;
					msg.obj = json.getString("msg");
				}else{
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			}else{
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * 发送短信验证码
	 */
	private void sendMessage() {
		// Every outcome here, success included, uses what 5, so the result is only shown in a
		// dialog and the countdown keeps running.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sjh",  modifyin_phone.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do", params);
		try {
			if(json != null){
				if (json.getBoolean("success") ) {
					msg.what = 5;
					msg.obj = json.getString("msg");
				}else{
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			}else{
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
	
	/**
	 * 保存家庭成员
	 */
	private class SaveUser implements Runnable{
		/**
		 * Wraps saveUser so ThreadPoolUtils can run the network call off the UI thread.
		 */
		@Override
		public void run() {
			saveUser();
		}
	}
	
	/**
	 * 发送短信
	 */
	private class SendMessage implements Runnable{
		/**
		 * Wraps sendMessage for the thread pool in the same way.
		 */
		@Override
		public void run() {
			sendMessage();
		}
	}
	
	
	/**
	 * 结果处理
	 */
	private Handler myHandler = new Handler() {
		// Both cases close the progress dialog first; a null obj then shows nothing, and other
		// what values are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 5:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialog(oThis,(String) msg.obj);
				}
				break;
			case 6:
				closeProDialog();
				if (msg.obj != null) {
					// The activity finishes only from the dialog's callback, so the success text
					// stays visible until the user confirms it.
					MessageUtils.redirectToRecevier(oThis, (String) msg.obj,
							new MessageUtils.CommonClickCallBack() {
								@Override
								public void onCommonClickCallBack() {
										oThis.finish();
										AnimUtils.inRightOutleft(oThis);
								}
							});
				}
				break;
			}
		}
	};
	
	/**
	 * timer stays null until the send button has been used, hence the check.
	 */
	@Override
	protected void onDestroy() {
		// a countdown still running stops with the screen
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
