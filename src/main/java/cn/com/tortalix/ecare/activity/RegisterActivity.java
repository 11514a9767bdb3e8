/*
 * Registers a new account with a phone number, an SMS verification code and a password entered
 * twice. Requesting a code validates the phone number, starts a 60-second countdown on the send
 * button and posts the number to the server. Saving runs checkRequires on the UI thread, then
 * posts the account and code from a pool task. Server replies come back through myHandler: code 5
 * shows a text dialog, and code 6 follows a successful registration whose user record has already
 * been written to preferences and asks whether to complete the profile. Saving is only possible
 * while the agreement checkbox is ticked.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.model.YxtUserzc;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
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
 * 注册
 *
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
	private EditTextWithDelete password, repassword, checkmessage, lxdh;
	private Button saveButton,messagebutton;
	/**
	 * Seconds left on the send button; reset to 60 on each code request and decremented by the
	 * timer task.
	 */
	private int count = 60;
	private Timer timer;
	// 性别
	private int sex = 1;
	// 性别描述
	private String sexDis = "男";	
	// 验证码按钮倒计时
	private Handler handler = new Handler() {
		// Receives the countdown value as the message code: any non-zero value is shown as
		// seconds, and 0 restores the button and stops the timer.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				messagebutton.setEnabled(true);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
				timer.cancel();
				messagebutton.setText("发送");
			} else {
				messagebutton.setText(msg.what + "秒");
			}
		}
	};
	
	/**
	 * Error and plain-text results use code 5; code 6 is sent only by saveUser after success.
	 */
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 5:
                        closeProDialog();
                        if (msg.obj != null) {
                                MessageUtils.showMsgDialog(oThis, (String) msg.obj);                                
                        }
                        break;
                case 6:
			closeProDialog();
			if (msg.obj != null) {
				 // Both answers finish this screen: confirming opens PerfectUserActivity,
				 // declining opens ReqActivity.
				 MessageUtils.showMsgDialogClick(oThis,"提示","立即完善注册信息?",new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	Intent intent = new Intent(oThis, PerfectUserActivity.class);
			    				startActivity(intent);
			    				oThis.finish();
			    				AnimUtils.inRightOutleft(oThis);
			                }
			            },new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	Intent intent = new Intent(oThis, ReqActivity.class);
			    				startActivity(intent);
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
	 * 设置布局文件
	 */
	@Override
	public void setView() {
		setContentView(R.layout.register);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		password = (EditTextWithDelete) findViewById(R.id.password);
		repassword = (EditTextWithDelete) findViewById(R.id.repassword);
		lxdh = (EditTextWithDelete) findViewById(R.id.lxdh);
		checkmessage = (EditTextWithDelete) findViewById(R.id.checkmessage);
		saveButton = (Button) findViewById(R.id.savebutton);
		messagebutton = (Button) findViewById(R.id.messagebutton);

		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("注册");
		
		smcbx = (CheckBox) findViewById(R.id.smcbx);
		smcont = (TextView) findViewById(R.id.smcont);

		// Prefills phone and both password fields from the extras etusername and etpassword, so
		// the same password lands in both and passes the match check.
		if (getIntent() != null) {
			lxdh.setText(getIntent().getStringExtra("etusername"));
			password.setText(getIntent().getStringExtra("etpassword"));
			repassword.setText(getIntent().getStringExtra("etpassword"));
		}		
	}
	
	private CheckBox smcbx;
	private TextView smcont;

	/**
	 * 设置监听事件
	 */
	@Override
	public void setListener() {

		// The save button follows the agreement checkbox, enabled only while it is checked.
		smcbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog and the SaveUser task are started only when every field
				// passes validation; otherwise errors show on the fields.
				if (checkRequires()) {
					openProDialog("注册中");
					ThreadPoolUtils.execute(new SaveUser());
				}
			}
		});
		
		smcont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis,DisclaimercontentActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});

		messagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String estring = null;
				int ecolor = Color.RED;
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				if (StringUtil.isEmpty(lxdh.getText().toString().trim())) {
					estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					lxdh.setError(ssbuilder);
					return;
				} else {
					if (!StringUtil.isMobile(lxdh.getText().toString().trim())) {
						estring = "请输入正确的手机号";
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
						ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
						lxdh.setError(ssbuilder);
						return;
					}
				}
				// Trace: the first tick fires at once and sends 60, then one value per second, 59,
				// 58 and so on, so 0 arrives about 60 seconds later and re-enables the button. The
				// countdown runs whatever the outcome of the SMS request.
				count = 60;
				messagebutton.setEnabled(false);
				messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(count--);
					}
				}, 0, 1000);
				openProDialog("短信发送中");
        				ThreadPoolUtils.execute(new SendMessage());
				return;
			}
		});
	}

	/**
	 * 用户注册数据有效性检验
	 * 
	 * @return
	 */
	public boolean checkRequires() {
		// Checks fields in order and stops at the first failure, marking only that field with a
		// red error: phone empty, phone format, verification code empty, password empty, then
		// password and repeat mismatch. Values are trimmed, so spaces alone count as empty.
		boolean result = false;
		String estring = null;
		int ecolor = Color.RED;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		if (StringUtil.isEmpty(lxdh.getText().toString().trim())) {
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			lxdh.setError(ssbuilder);
			return result;
		} else {
			if (!StringUtil.isMobile(lxdh.getText().toString().trim())) {
				estring = "请输入正确的手机号";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				lxdh.setError(ssbuilder);
				return result;
			}
		}
		if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			checkmessage.setError(ssbuilder);
			return result;
		}		
		if (StringUtil.isEmpty(password.getText().toString().trim())) {
			estring = "请输入密码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			password.setError(ssbuilder);
			return result;
		} else {
			// The mismatch error is attached to the repeat field, not the first password field.
			if (!StringUtil.isEquals(password.getText().toString().trim(),repassword.getText().toString().trim())) {
				estring = "两次密码输入不一致";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				repassword.setError(ssbuilder);
				return result;
			}
		}
		result = true;
		return result;
	}
	
	private class SendMessage implements Runnable {
		public void run() {
			sendMessage();
		}
	}

	/**
	 * Sends the trimmed phone number as sjh inside jsonReq; success and failure both surface as
	 * code 5, with the server's msg or err text shown in a dialog.
	 */
	public void sendMessage() {
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> map= new HashMap<String,String>();
		map.put("sjh", lxdh.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));	
		// Unlike QueryActivity, this address comes from URLUtils.HOSTMAIN, not from the stored
		// visiturl preference.
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do", params);// 请求服务器
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					msg.what = 5;
					msg.obj = json.getString("msg");
				}else {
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
		public void run() {
			saveUser();
		}
	}

	/**
	 * Field values are read when the pool task runs, not when save was tapped. The phone number
	 * serves as both login account and contact number.
	 */
	public void saveUser() {
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		YxtUserzc userzc = new YxtUserzc();
		userzc.setDlzh(lxdh.getText().toString().trim());
		userzc.setDlmm(password.getText().toString().trim());
		userzc.setLxdh(lxdh.getText().toString().trim());
		// Registration type 1 is described as APP and active state 2 as 游客, each code paired with
		// its description.
		userzc.setZclx(1);
		userzc.setZclxDis("APP");
		userzc.setActive(2);
		userzc.setActiveDis("游客");
		Map<String,Object> map= new HashMap<String,Object>();
		map.put("entity", userzc);
		map.put("message", checkmessage.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!regUser.do", params);// 请求服务器
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					YxtUserzb yxtUserzb  = JSON.parseObject(json.getString("msg"), YxtUserzb.class);
					// The returned user is stored as JSON under user and its account under dlzh
					// before the handler is told, so the next screen can read them.
					PreferencesUtils.putString(oThis, "user", JsonBuilder.getInstance().toJsonWithNull(yxtUserzb));
					PreferencesUtils.putString(oThis, "dlzh", yxtUserzb.getDlzh());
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

}
