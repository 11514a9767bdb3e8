/*
 * Binds a hospital card to the family member passed in as the JSON extra "userjtcy", after SMS
 * code verification. setView parses that member into userList, and initView shows its name, ID and
 * phone. When the hospital detail in preferences allows it, initView also starts a lookup of the
 * member's hospital records; the results fill a dialog whose chosen row sets the card type and
 * number. The SMS, lookup and bind requests are handed to ThreadPoolUtils, and each reports back
 * only by posting a code to myHandler, which closes the progress dialog and reacts. A Timer drives
 * a separate handler that counts the send button down from 60 seconds.
 */
package cn.com.tortalix.ecare.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.minterface.CustomItemClickListener;
import cn.com.tortalix.ecare.model.Node;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TiecardActivity extends BaseActivity {

	/**
	 * The activity itself, used as the Context and as the outer instance inside the anonymous
	 * listeners and inner Runnables.
	 */
	private TiecardActivity oThis = this;
	private TextView tiecard_name, tiecard_sfz, tiecard_sjh,tiecard_jzk,tiecard_brbz;
	private EditTextWithDelete tiecard_cardno;
	private EditTextWithDelete checkmessage;
	private Button sendmessage;
	private Button tiecard_add;
	private DatePickText tiecard_sr;
	private LinearLayout tiecard_csrq;
	private TextView tiecard_ts;
	/**
	 * The countdown Timer is created anew on each send and cancelled when the count reaches zero;
	 * count holds the seconds still to show.
	 */
	private Timer timer;
	private int count = 60;
	/**
	 * Empty until a type is chosen from the popup or from a record row ("1", "2", "3" or "5");
	 * checkRequires refuses to bind while it is blank.
	 */
	private String cardtype="";//卡片类型
	ListView brListview;// 就诊人列表
	private ImageView leftMenu_alert;
	private JDTextView menuTitle_alert;
	/**
	 * Both are created in initBrListDialog, so they stay null until a record lookup returns at
	 * least one row.
	 */
	BrListAdapter adapter = null;
	AlertDialog alert_brlist = null; //就诊人列表弹出层
	/**
	 * Replaced as a whole by case 9 of myHandler; BrListAdapter reads this field directly, so the
	 * new list is what the dialog shows.
	 */
	private List<Map<String,String>> brList = new ArrayList<Map<String, String>>();
	/**
	 * Parsed in setView; every request and the read-only fields take the member's name, ID number,
	 * phone, id, login and blh from here.
	 */
	private YxtUserList userList;
	
	/**
	 * Receives the remaining seconds as msg.what. The timer task posts count-- every second, so
	 * the values arrive as 60, 59, …, 1 and then 0. Zero arrives about 60 seconds after the first
	 * tick.
	 */
	private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            // Zero ends the countdown: the button is enabled again with its blue background, and
            // the timer is stopped so no negative counts are posted.
            if(msg.what==0){
            	sendmessage.setEnabled(true);
			    sendmessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1blue2x));
			    timer.cancel();
				sendmessage.setText("获取验证码");
            }else{
                sendmessage.setText(msg.what+"秒");
            }
        };
    };
	/**
	 * Runs on the main thread and turns request results into UI. 6 means the bind succeeded, 3
	 * means the server refused the bind, and 5 shows a plain message. 9 carries the record list,
	 * and 10 means no records were found.
	 */
	private Handler myHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// /绑卡成功刷新用户信息
			case 6:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.redirectToRecevier(oThis, (String) msg.obj,new MessageUtils.CommonClickCallBack() {

						@Override
						public void onCommonClickCallBack() {
							// The reload passes the userinfo that sureTied just stored, so the web
							// page reflects the new card. It is skipped when no WebActivity
							// instance exists.
							if(WebActivity.instance!=null)
								WebActivity.instance.getmLJWebView().loadUrl(MyApplication.getInstance().getUrl() + "?userinfo="+PreferencesUtils.getString(oThis, "userinfo"));
							oThis.finish();
							AnimUtils.inRightOutleft(oThis);
						}
					});
				}
				break;
			case 3:
				closeProDialog();
				// Self-service card creation is offered only when the hospital's zzjd is exactly 1
				// and the member's sfbk is "0". Otherwise the server's error text is shown on its
				// own.
				YxtYyxxk yyxxk1 = JSON.parseObject(PreferencesUtils.getString(oThis, "yydetail"), YxtYyxxk.class);
				if(yyxxk1.getZzjd() != null && yyxxk1.getZzjd() ==1 && StringUtil.isEquals("0", userList.getSfbk())){	// 医院支持自助建档时
					MessageUtils.showMsgDialogClick(oThis, (String)msg.obj, "是否自助建卡?", new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						//跳转到建档界面
						Intent intent = new Intent(oThis,BookbuildingActivity.class);
						Bundle bundle = new Bundle();
						// The same member JSON is forwarded unchanged to the card-creation screen.
						bundle.putString("userjtcy", getIntent().getStringExtra("userjtcy"));
						intent.putExtras(bundle);
						startActivity(intent);	
						oThis.finish();
						AnimUtils.inRightOutleft(oThis);
					}
				}, new View.OnClickListener() {
					
					// This listener is empty, so declining leaves the bind screen as it was.
					@Override
					public void onClick(View v) {
					}
				});		
				}else{
					MessageUtils.showMsgDialog(oThis, (String)msg.obj);
				}
				
				break;
			case 5:
				closeProDialog();
				if(msg.obj != null){
					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			case 9:
				closeProDialog();
				if(msg.obj != null){
					// Unchecked cast of the List of HashMap built in initBrList. An empty list
					// does nothing here beyond closing the progress dialog.
					brList = (List<Map<String,String>>) msg.obj;
					if(brList.size() > 0 &&  !brList.isEmpty()){
						// Any dialog still open from an earlier result is dismissed first, because
						// initBrListDialog always builds a new one.
						if(alert_brlist != null && alert_brlist.isShowing()){
							alert_brlist.dismiss();
						}
						initBrListDialog();
						adapter.notifyDataSetChanged();
						// The type field is locked so the type comes from a record row. The
						// dialog's back button and code 10 enable it again.
						tiecard_jzk.setEnabled(false);
					}
				}
				break;
			case 10:
				closeProDialog();
				// No records or a failed lookup: the type is picked from the popup instead. The
				// message text in msg.obj is not shown.
				tiecard_jzk.setEnabled(true);
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	public void setView() {
		setContentView(R.layout.tiecard);
		// initView, initTextView and every request dereference userList, so it must be parsed
		// before they run.
		userList = JSON.parseObject(getIntent().getStringExtra("userjtcy"), YxtUserList.class);
	}

	@Override
	public void initView() {
		tiecard_name = (TextView) findViewById(R.id.tiecard_name);
		tiecard_sfz = (TextView) findViewById(R.id.tiecard_sfz);
		tiecard_sjh = (TextView) findViewById(R.id.tiecard_sjh);
		tiecard_jzk= (TextView) findViewById(R.id.tiecard_jzk);
		tiecard_cardno=(EditTextWithDelete) findViewById(R.id.tiecard_cardno);
		tiecard_brbz=(TextView) findViewById(R.id.tiecard_brbz);
		checkmessage = (EditTextWithDelete) findViewById(R.id.tiecard_yzm);
		sendmessage = (Button) findViewById(R.id.tiecard_send);
		tiecard_add = (Button) findViewById(R.id.tiecard_add);
		tiecard_sr = (DatePickText) findViewById(R.id.tiecard_sr);
		tiecard_csrq= (LinearLayout) findViewById(R.id.tiecard_csrq);
		tiecard_ts = (TextView) findViewById(R.id.tiecard_ts);
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		menuRight.setText("自助建卡");
		menuRight.setTextSize(14);
		
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("绑卡");
		//仅医院代码为js_cz_02时显示出生日期和提示
		if(StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm",""))){
			tiecard_ts.setVisibility(View.VISIBLE);
			tiecard_csrq.setVisibility(View.VISIBLE);
		}else{
			tiecard_ts.setVisibility(View.GONE);
			tiecard_csrq.setVisibility(View.GONE);
		}
		this.initTextView();
		// brcx equal to 1 starts the record lookup. Its progress dialog is closed by code 9 or 10
		// in myHandler.
		YxtYyxxk yyxxk = JSON.parseObject(PreferencesUtils.getString(oThis, "yydetail"), YxtYyxxk.class);
		if(yyxxk.getBrcx() != null && yyxxk.getBrcx() == 1){
			openProDialog("查询中。。。");
			ThreadPoolUtils.execute(new InitBrThread());
		}
		// The self-service entry shows only when zzjd is set and non-zero and the member's sfbk is
		// "0".
		if(yyxxk.getZzjd() == null || yyxxk.getZzjd() ==0){	// 医院不支持自助建档
			menuRight.setVisibility(View.GONE);
        }else if(StringUtil.isEquals("0", userList.getSfbk())){
        	menuRight.setVisibility(View.VISIBLE);
        }else{
        	menuRight.setVisibility(View.GONE);
        }
	}
	@Override
	public void setListener() {
		tiecard_jzk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The chosen node's text is displayed and its code becomes cardtype, replacing any
                // value set from a record row.
                initCommPopupWindow(v,new CustomItemClickListener() {
                	
                	@Override
                	public void onItemClickCallback(Node entity) {
                		tiecard_jzk.setText(entity.getText());
			        	cardtype=entity.getCode();
                	}
				});
                ThreadPoolUtils.execute(new InitSelectData());
			}
		});
		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		menuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到建档界面
				Intent intent = new Intent(oThis,BookbuildingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userjtcy", getIntent().getStringExtra("userjtcy"));
				intent.putExtras(bundle);
				startActivity(intent);	
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});

		sendmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int ecolor = Color.RED;// 红色
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				// With no phone number, an error is shown on the field and neither the countdown
				// nor the request starts.
				if(StringUtil.isEmpty(tiecard_sjh.getText().toString().trim())){
					String estring = "请输入手机号";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);// 开始变换到0，结束行以前
					tiecard_sjh.setError(ssbuilder);
				}else{
					 //将button设置灰色不可用
	                count = 60 ;//重置
					sendmessage.setEnabled(false);
					sendmessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.login1grey2x));
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Posts the current value and then decrements it, on the Timer's own
							// thread.
							handler.sendEmptyMessage(count--);
							}
					}, 0, 1000);
					
					openProDialog("短信发送中");
					ThreadPoolUtils.execute(oThis.new SendMessage());
				}
			}
		});

		tiecard_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog and the bind request start only when every required field
				// passes.
				if (checkRequires()) {
					openProDialog("绑卡中。。。");
					ThreadPoolUtils.execute(oThis.new SureTied());// 执行绑卡
				}
			}
		});
	}

	/**
	 * Copies the member's name, ID number and phone from userList into the read-only fields. The
	 * phone shown here is the number the SMS and bind requests send.
	 */
	private void initTextView() {
		tiecard_name.setText(userList.getName());
		tiecard_sfz.setText(userList.getCertno());
		tiecard_sjh.setText(userList.getLxdh());
	}

	// 必填项检查
	protected boolean checkRequires() {
		// Fields are checked in a fixed order: SMS code, card type, card number, then the birth
		// date only for hospital js_cz_02. Only the first failing field gets a red error and the
		// method returns false. For example, with both code and card number empty, only the code
		// field is flagged.
		boolean result = false;// 是否通过检查的标志
		int ecolor = Color.RED;// 红色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		String estring;
		if (StringUtil.isEmpty(checkmessage.getText().toString().trim())) {// 验证码判空
			estring = "请输入验证码";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);// 开始变换到0，结束行以前
			checkmessage.setError(ssbuilder);
		}else if(StringUtil.isEmpty(cardtype.trim())){//卡号类型为空
			estring = "请选择卡类型";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);// 开始变换到0，结束行以前
			tiecard_jzk.setError(ssbuilder);
		}else if (StringUtil.isEmpty(tiecard_cardno.getText().toString().trim())) {
			estring = "请输入对应卡号";
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);// 开始变换到0，结束行以前
			tiecard_cardno.setError(ssbuilder);
		}else if(StringUtil.isEquals("js_cz_02", PreferencesUtils.getString(oThis, "yydm",""))){
			if(StringUtil.isEmpty(tiecard_sr.getText().toString().trim())){
				estring = "请选择生日日期";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);// 开始变换到0，结束行以前
				// DatePickText takes the error as a plain String, so the red span built above is
				// lost here.
				tiecard_sr.setError(ssbuilder.toString());
			}else{
				result = true;
			}
		}
		else {
			result = true;
		}
		return result;
	}
	
	/*
	 * 发送短信
	 */
	public void sendMessage() {
		// Posts the phone number as JSON in the jsonReq parameter. Every outcome is code 5: the
		// server's "msg" on success, its "err" on failure, or the fixed connection message when
		// there is no reply or reading the reply throws.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> map = new HashMap<String, String>();
		map.put("sjh", tiecard_sjh.getText().toString().trim());
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool
				.getTool()
				.post(URLUtils.HOSTMAIN
						+ "/EcareServer/user!saveMessage.do", params);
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
	
	
	
	/*
	 * 绑卡
	 */
	public void sureTied() {
		// Builds the card record from userList, the chosen cardtype, the typed card number, the
		// birth date text and the hospital code and name in preferences. It sends that record
		// together with the SMS code, phone and visiturl.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		YxtUsercard userCard = new YxtUsercard();//绑定的新添加的该用户的就诊卡
		userCard.setJtcyid(userList.getId());
		userCard.setSfzh(userList.getCertno());
		userCard.setCardtype(cardtype);
		userCard.setCardno(tiecard_cardno.getText().toString().trim());
		userCard.setDlzh(userList.getDlzh());
		userCard.setYydm(PreferencesUtils.getString(oThis, "yydm"));
		userCard.setYymc(PreferencesUtils.getString(oThis, "yymc"));
		userCard.setBlh(userList.getBlh());
		userCard.setHzxm(userList.getName().trim());
		userCard.setBirth(tiecard_sr.getText().toString().trim());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("entity", userCard);
		map.put("message", checkmessage.getText().toString().trim());
		map.put("lxdh", tiecard_sjh.getText().toString().trim());
		map.put("url", PreferencesUtils.getString(oThis, "visiturl"));
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool
				.getTool()
				.post(URLUtils.HOSTMAIN
						+ "/EcareServer/user!tieCard.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					String message = json.getString("msg");
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>) JSON.parseArray(message, HashMap.class).get(0);
					PreferencesUtils.putString(oThis, "userinfo",JsonBuilder.getInstance().toJsonWithNull(user));
					msg.what = 6;
					msg.obj = "绑卡成功！";
				} else {
					// A refusal uses code 3 rather than 5 so that myHandler can offer self-service
					// card creation.
					msg.what = 3;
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
	 * 链接服务器查询就诊人基本信息
	 */
	private void initBrList() {
		// Queries the member's hospital records by name, ID number, phone and visiturl. A
		// successful reply becomes code 9 with the parsed list, and any other result becomes code
		// 10.
		Message message = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("hzxm", userList.getName().trim());
		map.put("sfzh", userList.getCertno().trim());
		map.put("phone", userList.getLxdh().trim());
		map.put("url", PreferencesUtils.getString(oThis, "visiturl"));
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+ "/EcareServer/user!findBrJbxx.do", params);
		try {
			if(json != null){
				if(json.getBoolean("success")){
					// Each array element becomes a HashMap whose keys (hzxm, cardno, cardtype, blh
					// and so on) are read by the adapter and by the row click.
					message.obj = JSON.parseArray(json.getString("msg"), HashMap.class);
					message.what = 9;//请求成功
				}else{
					message.obj = "暂无数据!";
					message.what = 10;
				}
			}else{
				message.obj = "暂无数据!";
				message.what = 10;
			}
		} catch (Exception e) {
			message.obj = "暂无数据!";
			message.what = 10;
		}
		myHandler.sendMessage(message);
	}
	//就诊人列表
	private void initBrListDialog() {
		// After show, the window content is set again from the layout. The lookups below go
		// through the dialog, so they find views in that final content.
		View view = oThis.getLayoutInflater().inflate(R.layout.brlist_main,null);
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(oThis);
		alert_brlist = dialog_builder.create();
		alert_brlist.setView(view);
		alert_brlist.setCanceledOnTouchOutside(false);
		alert_brlist.show();
		android.view.WindowManager.LayoutParams params = alert_brlist.getWindow()
				.getAttributes();
		// The dialog takes nine tenths of the screen in each direction; a 1080-pixel width, for
		// example, gives 972.
		params.width = (screenwidth * 9) / 10;
		params.height = (screenheight * 9) / 10;
		alert_brlist.getWindow().setAttributes(params);
		alert_brlist.getWindow().setContentView(R.layout.brlist_main);// 就诊人列表弹出层
		brListview = (ListView) alert_brlist.findViewById(R.id.brlist);
		leftMenu_alert = (ImageView) alert_brlist.findViewById(R.id.action_left_iv);
		leftMenu_alert.setImageResource(R.drawable.back_btn);
		menuTitle_alert = (JDTextView) alert_brlist.findViewById(R.id.action_center_tv);
		menuTitle_alert.setText("请选择对应卡号");
		adapter = new BrListAdapter();
		brListview.setAdapter(adapter);
		/**
		 * 患者信息框点击事件赋值
		 */
		brListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);//绑定的对应就诊人及卡号
				if(StringUtil.isNotEmpty(map.get("cardno"))){	// 是就诊卡/保障卡/ic卡
					if(StringUtil.isEquals("1", map.get("cardtype"))){
						tiecard_jzk.setText("就诊卡");
						cardtype="1";
						tiecard_cardno.setText(map.get("cardno"));
					}else if(StringUtil.isEquals("2", map.get("cardtype"))){
						tiecard_jzk.setText("保障卡");
						cardtype="2";
						tiecard_cardno.setText(map.get("cardno"));
					}else{
						tiecard_jzk.setText("IC卡");
						cardtype="3";
						tiecard_cardno.setText(map.get("cardno"));
					}
				}else{
					tiecard_jzk.setText("病历号");
					cardtype="5";
					tiecard_cardno.setText(map.get("blh"));
				}
				alert_brlist.dismiss();
			}
		});

		leftMenu_alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// no row picked: the card type is chosen from the popup again
				tiecard_jzk.setEnabled(true);
				alert_brlist.dismiss();// 退出窗体
			}
		});
		
	}
	
	/**
	 * Caches a row's seven text views and is stored as the row view's tag, so recycled rows skip
	 * the findViewById calls.
	 */
	static class ViewHolder {
		TextView brlist_item_hzxm,brlist_item_cardno,brlist_item_blh, brlist_item_cardnotype,brlist_item_sfzh,brlist_item_lxdh,brlist_item_ghrq;
	}
	
	/**
	 * Shows brList entry by entry; the position doubles as the item id.
	 */
	class BrListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return brList.size();
		}

		@Override
		public Object getItem(int position) {
			return brList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// comes from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						oThis.getApplicationContext()).inflate(R.layout.brlist_item, null);
				holder.brlist_item_hzxm = (TextView) convertView.findViewById(R.id.brlist_item_hzxm);
				holder.brlist_item_cardno = (TextView) convertView.findViewById(R.id.brlist_item_cardno);
				holder.brlist_item_blh = (TextView) convertView.findViewById(R.id.brlist_item_blh);
				holder.brlist_item_cardnotype = (TextView) convertView.findViewById(R.id.brlist_item_cardnotype);
				holder.brlist_item_sfzh = (TextView) convertView.findViewById(R.id.brlist_item_sfzh);
				holder.brlist_item_lxdh = (TextView) convertView.findViewById(R.id.brlist_item_lxdh);
				holder.brlist_item_ghrq = (TextView) convertView.findViewById(R.id.brlist_item_ghrq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.brlist_item_hzxm.setText(brList.get(position).get("hzxm"));
			holder.brlist_item_cardno.setText(brList.get(position).get("cardno"));
			holder.brlist_item_cardnotype.setText(brList.get(position).get("cardtypedis"));
			holder.brlist_item_blh.setText(brList.get(position).get("blh"));
			holder.brlist_item_sfzh.setText(brList.get(position).get("sfzh"));
			holder.brlist_item_lxdh.setText(brList.get(position).get("lxdh"));
			holder.brlist_item_ghrq.setText(brList.get(position).get("ghrq"));
			return convertView;
		}

	}
	//查询就诊人基本信息
	private class InitBrThread implements Runnable{
		/**
		 * Each of these Runnables only calls one request method, so the request runs inside
		 * ThreadPoolUtils and its result returns through myHandler.
		 */
		@Override
		public void run() {
			initBrList();//查询就诊人
		}

	}
	/*
	 * 发送短信线程
	 */
	private class SendMessage implements Runnable {

		/**
		 * Its result is always posted as code 5.
		 */
		@Override
		public void run() {
			sendMessage();
		}
	}
	
	//绑卡线程
	private class SureTied implements Runnable {

		/**
		 * Its result is posted as code 6, 3 or 5.
		 */
		@Override
		public void run() {
			sureTied();
		}
	}
	
}
