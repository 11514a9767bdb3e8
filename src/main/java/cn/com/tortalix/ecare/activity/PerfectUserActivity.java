/*
 * Collects a user's name, sex, address and optional ID number, checks them, and posts them to the
 * server's perfectUser endpoint from a pool thread. The save button runs checkRequires on the UI
 * thread, opens a progress dialog and queues SaveUser, whose saveUser fills the inherited userzb
 * from the form and reports back through myHandler. myHandler closes the dialog. On what 5 it
 * shows the server's text or a failure message; on what 6 (success) it downloads the user list and
 * only then opens ReqActivity. The sex and sexDis fields carry the radio choice from the listener
 * to saveUser.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.runner.UserlistHandler;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PerfectUserActivity extends BaseActivity {
	
	private RadioGroup xb;//性别选择  
	private RadioButton  boy;  
	private RadioButton  girl; 
	
	//登记核查项
	private CheckBox cbxsfzh;//是否有身份证
	private EditTextWithDelete name;//姓名
	private TextView lxdh;//注册电话
	private EditTextWithDelete lxdz;//联系地址
	private EditTextWithDelete sfzh;//身份证号
	private Button saveButton;//保存
	
	
	/**
	 * These defaults match the boy button that initView pre-checks, so a user who never touches
	 * the group is saved as 1 with the matching label.
	 */
	private int sex = 1;
	private String sexDis = "男";
	
	@Override
	public void setView() {
		setContentView(R.layout.perfectuser);
		
		initUserZb();		
	}

	@Override
	public void initView() {
		lxdz=(EditTextWithDelete)findViewById(R.id.lxdz);
		name=(EditTextWithDelete) findViewById(R.id.name);
		lxdh=(TextView) findViewById(R.id.lxdh);
		// The phone number is shown from the existing record and saveUser later reads it back from
		// this view; with a null userzb it stays at its layout text.
		if(userzb != null){	   
			lxdh.setText(userzb.getLxdh());	
		}

		sfzh=(EditTextWithDelete) findViewById(R.id.sfzh);
		saveButton = (Button) findViewById(R.id.savebutton);
		xb=(RadioGroup) findViewById(R.id.xb);
		boy=(RadioButton) findViewById(R.id.boy);
		boy.setChecked(true);
		girl=(RadioButton) findViewById(R.id.girl);
		rightIvMenu=(ImageView) findViewById(R.id.action_right_iv);
		leftMenu=(ImageView) findViewById(R.id.action_left_iv);
		menuTitle=(JDTextView)findViewById(R.id.action_center_tv);
		menuRight=(TextView) findViewById(R.id.action_right_tv);
	    leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("完善信息");
		cbxsfzh=(CheckBox) findViewById(R.id.cbxsfzh);
	}

	@Override
	public void setListener() {
		//单选：选择性别
		xb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	
            //重写选择事件
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known buttons change the values; any other id, such as -1 when the
				// group is cleared, keeps the previous sex.
				if (checkedId==boy.getId()) {
					sex=1;
					sexDis="男";
				} else if (checkedId==girl.getId()) {
					sex=2;
					sexDis="女";
				}			
			}

        });
		cbxsfzh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sfzh.setVisibility(View.VISIBLE);
				}else {
					// Clearing the text on uncheck means saveUser sends an empty ID number rather
					// than one typed before the box was unticked.
					sfzh.setVisibility(View.GONE);
					sfzh.setText("");
				}
			}
		});
		
		//保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation runs on the UI thread before any network work; the dialog opened here
				// is closed only by myHandler once saveUser posts its result.
				if(checkRequires()){
					openProDialog("注册中");
					//保存用户信息
					ThreadPoolUtils.execute(new SaveUser());	
				}
				
			}
		});
		//返回按钮
		leftMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
				
			}
		});

	}
	
	/**
	 * Desc:检查登记核查项
	 */
	public boolean checkRequires(){
		// Checks stop at the first failure, so only one field shows an error per tap, in this
		// order: name, then ID number (only when the box is ticked), then address length. An empty
		// address passes; 499 trimmed characters pass while 500 fail.
		boolean result=false;
		String estring="";
		// One red span serves whichever branch runs and colours that error text from index 0 to
		// its full length.
		ForegroundColorSpan fgcspan=new ForegroundColorSpan(Color.RED);
		if(StringUtil.isEmpty(name.getText().toString().trim())){
			result=false;
			estring="请输入姓名";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			name.setError(ssbuilder);	
		}else if(cbxsfzh.isChecked() && !IdcardUtils.validateCard(sfzh.getText().toString().trim())){
			result=false;
			estring="请输入正确的身份证";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			sfzh.setError(ssbuilder);	
		}else if(lxdz.getText().toString().trim().length()>=500){
			result=false;
			estring="超出最大长度";
			SpannableStringBuilder ssbuilder=new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			lxdz.setError(ssbuilder);	
		}else {
			result=true;
		}
		return result;		
	}
	
	
	/**
	 * Desc:将注册电话提交给服务器的短信接口
	 */
	
	public void sendMessage() {
		// Every outcome uses what 5, so the handler shows the server's msg, its err or the fixed
		// failure text in a dialog.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sjh", lxdh.getText().toString().trim());
		
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));


		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!saveMessage.do",
				params);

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
	 * The handler is built on the thread that creates the activity, so results sent from pool
	 * threads are handled on that thread, where views and dialogs can be touched.
	 */
	private Handler myHandler = new Handler() {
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
			// Both the jump and finish wait for the callback, so this screen stays until
			// UserlistHandler reports the list downloaded.
			case 6:// 注册成功后先下载用户列表信息，再进行页面跳转
				closeProDialog();
				UserlistHandler userlistHandler=new UserlistHandler(oThis);
				userlistHandler.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack() {
					
					@Override
					public void onUserinfoDownloaded() {
						//页面跳转
						Intent intent=new Intent(oThis,ReqActivity.class);
						startActivity(intent);
						oThis.finish();
						AnimUtils.inRightOutleft(oThis);
					}
				});
			

				break;

			}
		};
	};
	
	public void saveUser() {
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This runs on a pool thread and writes the form straight into the shared userzb before
		// serialising it. The registration type, active flag and their labels are fixed here, not
		// taken from the form.
		userzb.setName(name.getText().toString().trim());
		userzb.setLxdh(lxdh.getText().toString().trim());
		userzb.setSfzh(sfzh.getText().toString().trim());
		userzb.setZclx(1);
		userzb.setZclxDis("APP");
		userzb.setActive(1);
		userzb.setActiveDis("正式");
		userzb.setXb(sex);
		userzb.setXbDis(sexDis);
		userzb.setLxdz(lxdz.getText().toString().trim());
		
		Map<String, Object> map = new HashMap<String, Object>();
		// The record is wrapped under the key entity, and the whole map is sent as one jsonReq
		// form field.
		map.put("entity", userzb);


		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));

		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN + "/EcareServer/user!perfectUser.do",
				params);
		
		try {				
			if (json != null) {
				// If msg does not parse as a YxtUserzb, the exception lands in the catch below and
				// produces the same what 5 failure text as no response.
				if (json.getBoolean("success")) {
					// The record parsed from the reply is what gets stored, not the field filled
					// above: its JSON goes under user and its dlzh under dlzh, both before the
					// success message is posted.
					YxtUserzb userzb=JSON.parseObject(json.getString("msg"), YxtUserzb.class);
					PreferencesUtils.putString(oThis, "user",JsonBuilder.getInstance().toJsonWithNull(userzb));
					PreferencesUtils.putString(oThis, "dlzh",userzb.getDlzh());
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
	
	
	private class SendMessage implements Runnable {
		
		@Override
		public void run() {
			sendMessage();
		}
		
	}
	
	/**
	 * A thin Runnable that lets ThreadPoolUtils run saveUser off the UI thread.
	 */
	private class SaveUser implements Runnable {
		
		@Override
		public void run() {
			saveUser();
		}
		
	}
}
