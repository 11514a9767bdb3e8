/*
 * Runs the phone-number login screen: login() checks the number on the main thread, then
 * LoginHandler runs logining() on a pool thread, which posts the credentials and sends back
 * exactly one Message whose what code picks a branch in myHandler. On success the server's user
 * record and account are saved to preferences before the message is sent, and branch 4 then loads
 * the family-member list and sends the user to complete the profile, pick a member, bind a card,
 * or back to the web view. The preference keys "user", "dlzh" and "userinfo" are shared state
 * between logining, myHandler, initHis and onResume.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.runner.UserlistHandler;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {
	private EditTextWithDelete etusername;
	private EditTextWithDelete etpassword;
	private Button loginButton;
	private TextView tv;
	Dialog builder;
	EditText setIP;
	Button setIP_confirm;
	Button setIP_test;
	Button setIP_cancel;
	private String versionName;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The progress dialog opened in login stays up through emLogin and the user-list
			// download and is closed only in the download callback.
			case 4:
				UserlistHandler handler = new UserlistHandler(oThis);
				emLogin();
				handler.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack() {
					@Override
					public void onUserinfoDownloaded() {
						closeProDialog();
						initUserZb();
						// The checks run in order: no name in the saved profile goes to
						// PerfectUserActivity, no chosen member goes to UserListActivity, a member
						// with sfbk "0" goes to TiecardActivity, and any other case reloads the
						// web view; each choice finishes this screen.
						if (StringUtil.isEmpty(userzb.getName())) {
							MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(oThis, PerfectUserActivity.class);
									startActivity(intent);
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
						}else{
							// "userinfo" holds the chosen family member as JSON; logining empties
							// it when the account differs from the last saved dlzh.
							if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))){
								MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(oThis, UserListActivity.class);
										startActivity(intent);
										oThis.finish();
										AnimUtils.inRightOutleft(oThis);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										oThis.finish();
										AnimUtils.inRightOutleft(oThis);
									}
								});
							}else{
								// Declared final so the card-binding click listener below can pass
								// this member on as JSON.
								final YxtUserList userList =JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"),YxtUserList.class);
								if(StringUtil.isEquals("0", userList.getSfbk())){
									MessageUtils.showMsgDialogClick(oThis, "提示", 
											"该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(oThis, TiecardActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
											intent.putExtras(bundle);
											startActivity(intent);
											oThis.finish();
											AnimUtils.inRightOutleft(oThis);
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											oThis.finish();
											AnimUtils.inRightOutleft(oThis);
										}
									});
								}else{
									// The web view is reloaded only when a WebActivity instance
									// exists; otherwise the screen just closes.
									if (null != WebActivity.instance) {
										WebActivity.instance.getmLJWebView()
										.loadUrl(WebActivity.withUserinfo(MyApplication.getInstance().getUrl(), PreferencesUtils.getString(oThis, "userinfo")));
									}
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}


							}

						}
					}
				});

				break;

				case 5:
					closeProDialog();
					if (msg.obj != null)
						MessageUtils.showMsgToastBottom(oThis, (String)msg.obj);
					break;
				// Errcode 1001 offers registration with both fields prefilled, and this screen is
				// not finished, so Back from the register screen returns here; the second listener
				// is empty.
				case 7:
					closeProDialog();
					if (msg.obj != null) {
						MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
						MessageUtils.showMsgDialogClick(oThis, "您尚未注册！", "是否立即注册?", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis, RegisterActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("etusername", etusername.getText().toString().trim());
								bundle.putString("etpassword", etpassword.getText().toString().trim());
								intent.putExtras(bundle);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
					}
					break;
				// Errcode 1002 only shows the server text, the same as case 5.
				case 8:
					closeProDialog();
					if (msg.obj != null)
						MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
					break;
			}
		}


	};

	/**
	 * Prefills the username with the last account saved by logining, or "" on first use.
	 */
	private void initHis(){//读取历史记录
		etusername.setText(PreferencesUtils.getString(oThis, "dlzh", "").toString().trim());
	}

	/**
	 * Only a number that is non-empty and passes StringUtil.isMobile starts the request; the two
	 * failures each show a red error on the username field, and the password is not checked here.
	 */
	public void login(){

		int ecolor=Color.RED;// 这里是部分文字颜色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = null;
		String estring;
		if (etusername.getText().toString().trim().equals("") ) {
			estring = "手机号码不能为空！";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(),
					0);
			etusername.setError(ssbuilder);
		} else if (!StringUtil.isMobile(etusername.getText().toString().trim())) {
			estring = "请输入正确的手机号";
			ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(),
					0);
			etusername.setError(ssbuilder);
		} else {
			openProDialog("登录中。。。");
			ThreadPoolUtils.execute(new LoginHandler());
		}
	}

	private class LoginHandler implements Runnable{
		@Override
		public void run() {
			logining();
		}
	}

	/**
	 * Runs on a pool thread and reads both fields directly; the map becomes one JSON string sent
	 * as the single form parameter jsonReq.
	 */
	private void logining(){
		final String username = etusername.getText().toString().trim();
		final String password = etpassword.getText().toString().trim();
		// Obtained before the request so that every path below, including the exception path,
		// fills in and sends this one message.
		Message msg =myHandler.obtainMessage();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();


		map.put("dlzh", username);
		map.put("dlmm", password);
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));

		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+"/EcareServer/login!login20151110.do",
				params);

		try {
			if (json != null) {


				// On success the "msg" field holds the user record as JSON, which is parsed here
				// and forwarded as msg.obj.
				if (json.getBoolean("success")) {
					YxtUserzb userzb = JSON.parseObject(
							json.getString("msg"),
							YxtUserzb.class);

					// This comparison must come before dlzh is overwritten two lines down; in the
					// other order the accounts would always match and the previous account's
					// chosen member would be kept.
					if (!StringUtil.isEquals(userzb.getDlzh(), PreferencesUtils.getString(oThis, "dlzh", ""))) {
						PreferencesUtils.putString(oThis, "userinfo", "");
					}
					PreferencesUtils.putString(oThis, "user", JsonBuilder.getInstance().toJsonWithNull(userzb));
					PreferencesUtils.putString(oThis, "dlzh", userzb.getDlzh());


					msg.what = 4;
					msg.obj = json.getString("msg");
				} else {
					// On failure errcode picks the branch (1001 gives 7, 1002 gives 8, anything
					// else gives 5), and the server's err text is shown in each case.
					if (StringUtil.isEquals("1001", json.getString("errcode"))) {
						msg.what = 7;
					}else if (StringUtil.isEquals("1002", json.getString("errcode"))) {
						msg.what = 8;
					}else {
						msg.what = 5;
					}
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
	 * Also fills the title-bar fields inherited from BaseActivity; the forgot-password text is
	 * built from HTML so it renders as a link.
	 */
	private void findViews() {
		etusername = (EditTextWithDelete) this.findViewById(R.id.username);
		etpassword = (EditTextWithDelete) this.findViewById(R.id.password);
		loginButton = (Button) this.findViewById(R.id.login_button);
		tv = (TextView) this.findViewById(R.id.findpw);
		tv.setClickable(false);
		String htmlLinkText = "<a href=\"测试" + "\">" + "忘记密码?" + "</a>";
		tv.setText(Html.fromHtml(htmlLinkText));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("登录");
		menuRight.setText("立即注册");
		menuRight.setTextSize(14);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event closes the screen, with no transition animation; repeat events
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			oThis.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds two items, with ids 1 and 2.
		menu.add(0, 1, 0, "检查更新");
		menu.add(0, 2, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv.setTextColor(getResources().getColor(R.color.test_color_register));
		// A non-empty saved "user" means a login has completed, so the screen closes on any
		// resume, including the first one after creation.
		if(StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "user", ""))){
			oThis.finish();
			AnimUtils.inRightOutleft(oThis);
		}
	}

	@Override
	public void setView() {
		setContentView(R.layout.login);
	}

	@Override
	public void initView() {
		findViews();
		initHis();
	}

	@Override
	public void setListener() {
	   
		// Any edit to the username clears the password, and once the field has text its error mark
		// is removed.
		etusername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				etpassword.setText("");

				if (etusername.getText().length() > 0) {
					etusername.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setTextColor(Color.RED);
				Intent intent = new Intent();
				startActivity(intent);
			}
		});
		
		// Opens registration with the current username and password passed as extras, the same way
		// as case 7.
		menuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(oThis,RegisterActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("etusername", etusername.getText().toString().trim());
				bundle.putString("etpassword", etpassword.getText().toString().trim());
				intent.putExtras(bundle);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		
		// The back arrow uses the reverse animation of the forward screen changes.
		leftMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		
		// Opens the password-recovery screen and turns the link red to show that it was used.
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv.setTextColor(Color.RED);
				Intent intent = new Intent(oThis,Findpassword.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		
	}



	/**
	 * 获得焦点时清空提示文字，失去焦点时恢复
	 */
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus saves the hint in the view's tag and blanks it; losing focus restores
			// it from that tag, so a focus gain must come first.
			EditText textView = (EditText) v;
			String hint;
			if (hasFocus) {
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};


	
	
	
}
