/*
 * Self-service card-building screen: it shows the family member passed as JSON in the "userjtcy"
 * intent extra, lets the user edit the contact address and, for one hospital code, a birthday, and
 * then submits a record-building request. initView fills the fields through initViewText, and
 * setListener wires the back and save buttons. Save runs checkRequires on the UI thread. If that
 * passes, it opens a progress dialog and hands BuildRecord to the thread pool. buildRecord posts
 * to the server and reports back through myHandler with what 0 for success or 3 for failure (text
 * in obj), where the dialog is closed.
 */
package cn.com.tortalix.ecare.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.model.YxtUsercard;
import cn.com.tortalix.ecare.model.YxtYyxxk;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.DatePickText;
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

public class BookbuildingActivity extends BaseActivity {
	private BookbuildingActivity oThis = this;
	/**
	 * Parsed once in initViewText. buildRecord overwrites its address and birth before sending it
	 * as "entity", so it must be set before save is pressed.
	 */
	private YxtUserList userList;
	// 名称
	private TextView bookbuilding_name;
	// 身份证号
	private TextView bookbuilding_sfzh;
	// 手机号
	private TextView bookbuilding_sjh;
	// 联系地址
	private EditTextWithDelete bookbuilding_lxdz;
	// 生日
	private DatePickText bookbuilding_sr;
	private Button bookbuilding_savebtn;
	private LinearLayout bookbuilding_csrq;
	private TextView bookbuilding_ts;

	// 定义处理程序
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)// 重载handleMessage方法
		{
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: once the user dismisses the dialog, reload the web page with the "userinfo"
			// just stored by buildRecord (only if a web screen instance exists), then close this
			// screen.
			case 0:
				oThis.closeProDialog();
				MessageUtils.redirectToRecevier(oThis, "建档成功!",
						new MessageUtils.CommonClickCallBack() {
							public void onCommonClickCallBack() {
								if (WebActivity.instance != null) {
									WebActivity.instance.getmLJWebView().loadUrl(
											WebActivity.withUserinfo(MyApplication.getInstance().getUrl(),
													PreferencesUtils.getString(oThis, "userinfo")));
								}
								oThis.finish();
								AnimUtils.inRightOutleft(oThis);
							}
						});
				break;
			// Failure: the toast is skipped when obj is null, which can happen when the server
			// reply has no "err" field.
			case 3:
				oThis.closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	public void setView() {
		setContentView(R.layout.bookbuilding);
	}

	@Override
	public void initView() {
		bookbuilding_name = (TextView) this.findViewById(R.id.bookbuilding_name);
		bookbuilding_sfzh = (TextView) this.findViewById(R.id.bookbuilding_sfzh);
		bookbuilding_sjh = (TextView) this.findViewById(R.id.bookbuilding_sjh);
		bookbuilding_lxdz = (EditTextWithDelete) this
				.findViewById(R.id.bookbuilding_lxdz);
		bookbuilding_savebtn = (Button) this
				.findViewById(R.id.bookbuilding_savebtn);
		bookbuilding_sr = (DatePickText) this.findViewById(R.id.bookbuilding_sr);
		bookbuilding_csrq = (LinearLayout) this.findViewById(R.id.bookbuilding_csrq);
		bookbuilding_ts = (TextView) this.findViewById(R.id.bookbuilding_ts);
		// The birthday row and its tip appear only when the stored "yydm" equals "js_cz_02";
		// checkRequires uses the same test to make the birthday required, so the two must change
		// together.
		if(StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm", ""))){
			bookbuilding_ts.setVisibility(View.VISIBLE);
			bookbuilding_csrq.setVisibility(View.VISIBLE);
		}else{
			bookbuilding_ts.setVisibility(View.GONE);
			bookbuilding_csrq.setVisibility(View.GONE);
		}
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("自助建卡");

		this.initViewText();
	}

	public void initViewText() {
		// The extra must be a JSON object that maps onto YxtUserList. Name, ID number and phone
		// are display-only TextViews, and only the address is editable.
		userList = JSON.parseObject(
				getIntent().getStringExtra("userjtcy"),
				YxtUserList.class);
		bookbuilding_name.setText(userList.getName());
		bookbuilding_sfzh.setText(userList.getCertno());
		bookbuilding_sjh.setText(userList.getLxdh());
		bookbuilding_lxdz.setText(userList.getLxdz());
	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		bookbuilding_savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkRequires()) {
					openProDialog("建档中。。。");
					ThreadPoolUtils.execute(new BuildRecord());
				}

			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, which puts a red error on that one field.
	 * It returns true only when every check passes. Example: an empty name plus a bad phone shows
	 * only "请输入姓名"; a trimmed address of 500 characters fails, while 499 passes.
	 */
	public boolean checkRequires() {
		String estring = null;
		int ecolor = Color.RED;// 这里都用红色，可以自己设定
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		boolean result = false;
		if (StringUtil.isEmpty(bookbuilding_name.getText().toString().trim())) {
			estring = "请输入姓名";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_name.setError(ssbuilder);
		} else if (StringUtil.isEmpty(bookbuilding_sjh.getText().toString().trim())) {
			estring = "请输入手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_sjh.setError(ssbuilder);
		} else if (!(StringUtil.isMobile(bookbuilding_sjh.getText().toString().trim()))) {
			estring = "请输入正确的手机号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_sjh.setError(ssbuilder);
		} else if (bookbuilding_lxdz.getText().toString().trim().length() >= 500) {
			estring = "超出最大长度";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_lxdz.setError(ssbuilder);
		} else if (StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm", ""))
				&& StringUtil.isEmpty(bookbuilding_sr.getText().toString()
						.trim())) {
			// This branch applies only under the same hospital code that shows the birthday row in
			// initView; DatePickText takes the error as a plain string.
			estring = "请选择生日日期";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			bookbuilding_sr.setError(ssbuilder.toString());
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Wraps buildRecord so the network call runs on the ThreadPoolUtils pool instead of the UI
	 * thread.
	 */
	private class BuildRecord implements Runnable {
		@Override
		public void run() {
			buildRecord();
		}
	}
	
	/**
	 * Builds one form parameter, "jsonReq": a map holding "url" (the visit URL from the YxtYyxxk
	 * stored under "yydetail"), "entity" (userList with the edited address and birth) and
	 * "userCard" (member id, ID number, login account, hospital code and name, birth). The map is
	 * serialised with null fields kept.
	 */
	private void buildRecord() {
		// One message is taken up front; every branch below fills it, and a single send at the end
		// delivers it.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<String> urls = new ArrayList<String>();
		Map<String, Object> map = new HashMap<String, Object>();
		YxtUsercard userCard = null;

		userList.setLxdz(bookbuilding_lxdz.getText().toString().trim());
		userList.setBirth(bookbuilding_sr.getText().toString().trim());
		userCard = new YxtUsercard();
		userCard.setJtcyid(userList.getId());
		userCard.setSfzh(userList.getCertno());
		userCard.setDlzh(userList.getDlzh());
		userCard.setYydm(PreferencesUtils.getString(oThis, "yydm"));
		userCard.setYymc(PreferencesUtils.getString(oThis, "yymc"));
		userCard.setBirth(bookbuilding_sr.getText().toString().trim());
		map.put("url", JSON.parseObject(PreferencesUtils.getString(oThis,"yydetail"),YxtYyxxk.class).getVisiturl());
		map.put("entity", userList);
		map.put("userCard", userCard);
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder
				.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/user!buildRecord.do", params);
		try {
			if (json != null) {
				// On success the "msg" field holds a JSON array, and its first element replaces
				// the stored "userinfo" that the success handler passes to the web page. An empty
				// array makes get(0) throw, which the catch turns into the connection-failure
				// message.
				if (json.getBoolean("success")) {
					// 处理成功保存用户信息
					List<HashMap> list = JSON.parseArray(json.getString("msg"),
							HashMap.class);
					PreferencesUtils.putString(oThis, "userinfo", JsonBuilder
							.getInstance().toJsonWithNull(list.get(0)));
					msg.what = 0;
				} else {
					msg.what = 3;
					// The server's own error text is shown to the user as a toast.
					msg.obj = json.getString("err");
				}
			} else {
				// 调用错误，某些处理
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			// Any exception while reading the reply gives the same text as a null response, so the
			// user sees one failure message for both cases.
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
}
