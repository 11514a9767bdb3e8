/*
 * Collects a new family member's details in a form, requests an SMS verification code for the
 * entered phone, and submits the member to the server. The button listeners validate input on the
 * UI thread and pass network work to ThreadPoolUtils as Runnables. sendMessage and saveUser each
 * post one jsonReq parameter and report back through myHandler, using what=5 for text to show and
 * what=6 for a saved member. A separate Timer drives handler once per second to count down the
 * resend button. Saving reads the logged-in user stored under "user" and, on success, stores the
 * returned member under "userjtcy" before opening ReqActivity.
 */
package cn.com.tortalix.ecare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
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
 * 新增家庭成员
 */
public class RegisterJtcyActivity extends BaseActivity {
	private RegisterJtcyActivity oThis = this;// 当前的对象;
	private EditTextWithDelete name;
	private EditTextWithDelete pcard;
	private EditTextWithDelete phone;
	private EditTextWithDelete address;
	private EditTextWithDelete checkmessage;
	private RadioGroup xb;
	private RadioButton boy;
	private RadioButton girl;
	private Button messagebutton;
	private Button save;

	private CheckBox cbxpcard;

	private ProgressDialog proDialog; // 进度条

	/**
	 * Numeric code and display label are kept in step: the radio listener changes both together,
	 * and saveUser sends both.
	 */
	private int sex = 1;
	private String sexDis = "男";
	private String state = "";

	/**
	 * The send click resets this to 60 before each countdown, so the starting value of 300 is not
	 * what the button shows.
	 */
	private int count = 300; // 验证码计时

	@Override
	public void setView() {
		setContentView(R.layout.registeruserinfo);
	}

	@Override
	public void initView() {
		name = (EditTextWithDelete) findViewById(R.id.registeruserinfo_name);
		pcard = (EditTextWithDelete) findViewById(R.id.registeruserinfo_pcard);
		phone = (EditTextWithDelete) findViewById(R.id.registeruserinfo_phone);
		address = (EditTextWithDelete) findViewById(R.id.registeruserinfo_dz);
		checkmessage = (EditTextWithDelete) findViewById(R.id.registeruserinfo_checkmessage);
		xb = (RadioGroup) findViewById(R.id.registeruserinfo_sex);
		boy = (RadioButton) findViewById(R.id.registeruserinfo_boy);
		girl = (RadioButton) findViewById(R.id.registeruserinfo_girl);
		messagebutton = (Button) findViewById(R.id.registeruserinfo_send);
		save = (Button) findViewById(R.id.registeruserinfo_save);

		// 标题部分
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("新增家庭成员");
		cbxpcard = (CheckBox) findViewById(R.id.cbxpcard);
	}

	@Override
	public void setListener() {

		// 返回键
		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		}); // 返回键监听器结束

		// Unchecking hides and clears the ID field, so checkRequires skips ID validation and
		// saveUser sends an empty certno.
		cbxpcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					pcard.setVisibility(View.VISIBLE);
				} else {
					pcard.setVisibility(View.GONE);
					pcard.setText("");
				}
			}
		});
		xb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == boy.getId()) {
					sex = 1;
					sexDis = "男";
				} else if (checkedId == girl.getId()) {
					sex = 2;
					sexDis = "女";
				}
			}
		});

		messagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int ecolor = android.graphics.Color.RED;
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				String estring;

				// The phone is checked before the countdown starts, so an empty or malformed
				// number shows a red error and sends no request.
				if (StringUtil.isEmpty(phone.getText().toString().trim())) {
					estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

					phone.setError(ssbuilder);

				} else if (!StringUtil.isMobile(phone.getText().toString().trim())) {
					estring = "请输入正确的手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

					phone.setError(ssbuilder);
				} else {
					// The button stays disabled until handler receives 0, which prevents a second
					// request during the countdown.
					count = 60;
					messagebutton.setEnabled(false);
					messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					// A new Timer is created for each countdown, and handler cancels it. A delay
					// of 0 makes the first tick show 60 immediately.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Posts the current value and then decrements it. The button shows 60
							// through 1, and then 0 restores it.
							handler.sendEmptyMessage(count--);
						}
					}, 0, 1000);

					// The request runs alongside the countdown, and the countdown continues
					// whatever the request returns.
					ThreadPoolUtils.execute(new SendMessage());
				}
			}
		});

		// 菜单右
		menuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is opened only after validation passes, and myHandler closes
				// it on what 5 or 6.
				if (checkRequires()) {
					openProDialog("保存中。。。");
					ThreadPoolUtils.execute(new SaveUser());
				}
			}
		});
	}

	private class SendMessage implements Runnable {

		@Override
		public void run() {
			sendMessage();
		}

	}

	/**
	 * Runs on a pool thread and posts the phone number under key "sjh". Every outcome becomes
	 * what=5: the server's "msg" on success, its "err" on failure, and a fixed connection-failure
	 * text on a null response or an exception. The user therefore always gets a dialog.
	 */
	private void sendMessage() {
		Message msg = myHandler.obtainMessage();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sjh", phone.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					msg.what = 5;
					msg.obj = json.getString("msg");
				} else {
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	private class SaveUser implements Runnable {

		@Override
		public void run() {
			saveUser();
		}

	}

	/**
	 * Builds the member from the stored login user's sfzh and dlzh plus the trimmed form fields.
	 * It wraps the member as "entity", together with the entered verification code as "message",
	 * into one jsonReq post.
	 */
	private void saveUser() {
		Message msg = myHandler.obtainMessage();
		YxtUserzb userzb = JSON.parseObject(PreferencesUtils.getString(oThis, "user"), YxtUserzb.class);
		Map<String, Object> map;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		YxtUserjtcy userjtcy = new YxtUserjtcy();
		userjtcy.setSfzh(userzb.getSfzh());
		userjtcy.setDlzh(userzb.getDlzh());
		userjtcy.setCertno(pcard.getText().toString().trim());
		userjtcy.setName(name.getText().toString().trim());
		userjtcy.setLxdh(phone.getText().toString().trim());
		userjtcy.setLxdz(address.getText().toString().trim());
		userjtcy.setXb(sex);
		userjtcy.setXbDis(sexDis);
		// The relation is always sent as 10 with label "其他"; the form has no field for choosing
		// it.
		userjtcy.setHzgx(10);
		userjtcy.setHzgxDis("其他");

		map = new HashMap<String, Object>();
		map.put("entity", userjtcy);
		map.put("message", checkmessage.getText().toString().trim());

		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveJtcy.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					// 写入家庭成员
					YxtUserjtcy yxtUserjtcy = JSON.parseObject(json.getString("msg"), YxtUserjtcy.class);
					PreferencesUtils.putString(oThis, "userjtcy", JsonBuilder.getInstance().toJsonWithNull(yxtUserjtcy));

					// The raw "msg" string is passed on so that handleMessage navigates only when
					// it is non-null.
					msg.what = 6;
					msg.obj = json.getString("msg");
				} else {
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/****
	 * Handler部分
	 */

	private Handler myHandler = new Handler() {

		// Runs on the thread that created the activity. Every case closes the progress dialog
		// first. Case 5 shows the text in a dialog. Case 6 opens ReqActivity and finishes this
		// screen.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				closeProDialog();
				break;
			case 5:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			case 6:
				closeProDialog();
				if (msg.obj != null) {
					Intent intent = new Intent(oThis, ReqActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
					oThis.finish();
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Replaced on each send click and cancelled by handler once the countdown reaches 0.
	 */
	private Timer timer;
	/**
	 * Receives the remaining seconds as msg.what. Any non-zero value is shown as "N秒", for example
	 * 60 becomes "60秒". A value of 0 re-enables the button, restores its blue background and
	 * label, and stops the timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				messagebutton.setEnabled(true);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				timer.cancel();
				messagebutton.setText("获取验证码");
			} else {
				messagebutton.setText(msg.what + "秒");
			}
		}
	};

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only that one field
	 * gets a red error. The order is name, ID (only when the checkbox is ticked), phone empty,
	 * phone format, code empty, then address length. It returns true only when every check passes.
	 */
	private boolean checkRequires() {
		boolean result = false;
		int ecolor = android.graphics.Color.RED;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring;

		if (StringUtil.isEmpty(name.getText().toString().trim())) {
			estring = "真实姓名不能为空";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

			name.setError(ssbuilder);
		} else if (cbxpcard.isChecked() && !IdcardUtils.validateCard(pcard.getText().toString().trim())) {
			estring = "请输入正确的身份证";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

			pcard.setError(ssbuilder);
		} else if (StringUtil.isEmpty(phone.getText().toString().trim())) {
			estring = "手机号不能为空";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

			phone.setError(ssbuilder);
		} else if (!StringUtil.isMobile(phone.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

			phone.setError(ssbuilder);
		} else if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
		} else if (address.getText().toString().trim().length() >= 500) {
			estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			address.setError(ssbuilder);
		}

		else {
			result = true;
		}
		return result;
	}

}
