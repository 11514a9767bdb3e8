/*
 * Recovers a password by phone number: the user requests an SMS code, enters it, and submits both
 * to the server. The send button checks the number, disables itself and starts a Timer countdown,
 * while SendMessage posts to user!saveMessage.do on the thread pool. The save button checks all
 * fields and runs FindUser against user!findPassword.do. Both workers send their result to
 * myHandler, where what 4 shows a success notice that finishes the activity and what 5 shows any
 * other message.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.EditTextWithDelete;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Findpassword extends BaseActivity {

	// 手机号码
	private EditTextWithDelete sjh;
	// 验证码
	private EditTextWithDelete checkmessage;
	// 发送验证码按钮
	private Button messagebutton;
	private Button save_button;

	
	//倒计时60秒内不可点击
	private int count = 60;
	private Timer timer; 
	/**
	 * Runs on the thread that created the activity: message 0 ends the countdown by re-enabling
	 * the button and cancelling the timer, and any other value is shown as the seconds left.
	 */
	private Handler handler = new Handler() { 
	    @Override
	    public void handleMessage(Message msg) {
	        if (msg.what == 0) {
	            messagebutton.setEnabled(true); 
	            messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
	            timer.cancel(); //倒计时结束停止定时器 
	            messagebutton.setText("发送");
	        } else { 
	        	messagebutton.setText(msg.what+"秒"); //显示倒计时
	        }
	 
	    } 
	}; 	
	
	/**
	 * initUserZb is called here; initView pre-fills the phone field from userzb and skips it when
	 * userzb is null.
	 */
	@Override
	public void setView() {
		// 加载activity视图
		setContentView(R.layout.findpassword);
		// 初始化用户信息
		this.initUserZb();
	}

	@Override
	public void initView() {
		this.sjh = (EditTextWithDelete) this.findViewById(R.id.phoneno);
		if (userzb != null) {
			this.sjh.setText(userzb.getLxdh());
		}
		this.checkmessage = (EditTextWithDelete) this.findViewById(R.id.checkmessage);
		this.messagebutton = (Button) this.findViewById(R.id.messagebutton);
		this.save_button = (Button) this.findViewById(R.id.save_button);

		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);

		this.leftMenu.setImageResource(R.drawable.back_btn);
		this.menuTitle.setText("找回密码");
		this.menuRight.setText("立即注册");
		this.menuRight.setTextSize(14);

	}

	@Override
	public void setListener() {
		// 返回按钮
		this.leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		// 立即注册
		this.menuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(oThis,RegisterActivity.class);
			    startActivity(intent);
			    AnimUtils.inRightOutleft(oThis);
			}
		});
		// 发送短信按钮
		this.messagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				int ecolor = Color.RED;
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				String estring;
				// The phone checks match checkRequires: empty first, then isMobile, each marking
				// the field with a red error text.
				if (StringUtil.isEmpty(sjh.getText().toString().trim())) {
					estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					sjh.setError(ssbuilder);
				} else if (!StringUtil.isMobile(sjh.getText().toString().trim())) {
					estring = "请输入正确的手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					sjh.setError(ssbuilder);
				} else {
					count=60;
					messagebutton.setEnabled(false); //点击之后将按钮置灰并不可用
					messagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					timer = new Timer(); 
			        // The task runs at once and then every 1000 ms, sending 60, 59, … 0, so the
			        // button reads "60秒" down to "1秒" and the 0 message cancels the timer about 60
			        // seconds later.
			        timer.schedule(new TimerTask() { 
			          @Override
			          public void run() { 
			            handler.sendEmptyMessage(count--); 
			          } 
			        }, 0, 1000); 					
					// myHandler closes this progress dialog when SendMessage posts its result.
					openProDialog("短信发送中");
					ThreadPoolUtils.execute(new SendMessage());
				}
			}
		});
		
		// 提交找回密码按钮
		this.save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkRequires()){
					// The form is checked on the UI thread before the request is queued; an
					// invalid form only marks its first failing field.
					ThreadPoolUtils.execute(new FindUser());
				}
			}
		});
	}

	/**
	 * Checks phone presence, phone format and code presence in that order, flags only the first
	 * failing field with a red error, and returns true only when all three pass.
	 */
	public boolean checkRequires(){
		boolean compelete=false;
		int ecolor = Color.RED;
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring;
		if (StringUtil.isEmpty(this.sjh.getText().toString().trim())) {
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			this.sjh.setError(ssbuilder);
		} else if (!StringUtil.isMobile(this.sjh.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			this.sjh.setError(ssbuilder);
		}  else if (StringUtil.isEmpty(this.checkmessage.getText().toString().trim())){
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			this.checkmessage.setError(ssbuilder);
		} else {
			compelete=true;
		}
		
		return compelete;
	}
	
	// 处理请求结果
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the server's msg goes to MessageUtils.redirectToRecevier, whose callback
			// finishes the activity with the slide animation; a null msg only closes the progress
			// dialog.
			case 4: // 找回成功
				closeProDialog();
				if(msg.obj != null){
					MessageUtils.redirectToRecevier(oThis, (String) msg.obj, new MessageUtils.CommonClickCallBack() {
						@Override
						public void onCommonClickCallBack() {
							oThis.finish();
							AnimUtils.inRightOutleft(oThis);
						}
					});
				}
				break;
			// Carries every non-success outcome and both outcomes of the SMS request.
			case 5: // 提示信息
				closeProDialog();
				if(msg.obj != null){
					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 *  线程发送方法
	 */
	private class SendMessage implements Runnable {
		@Override
		public void run() {
			sendMessage();
		}
	}
	
	
	/**
	 * 手机短信发送
	 */
	public void sendMessage() { 
		// Runs on a pool thread: sends {"sjh": phone} as the jsonReq form parameter and maps the
		// reply to what 5, with the server's msg on success or err on failure.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> map= new HashMap<String,String>();
		map.put("sjh", this.sjh.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do", params);
 		// A null reply, or any exception while reading it such as a missing success field, becomes
 		// the connection-failure text.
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
	
	/**
	 *  线程找回密码方法
	 */
	private class FindUser implements Runnable {
		@Override
		public void run() {
			findUser();
		}
	}
	
	/**
	 * 找回密码
	 */
	public void findUser() { 
		// Same request pattern as sendMessage, adding the entered code under "message"; only a
		// reply whose success is true yields what 4.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> map= new HashMap<String,String>();
		map.put("sjh", this.sjh.getText().toString().trim());
		map.put("message", this.checkmessage.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!findPassword.do", params);
 		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					msg.what = 4;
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
