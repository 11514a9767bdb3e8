/*
 * Posts a request holding a fixed yydm value to URLUtils.HOSTMAIN plus URLUPDATE on a pooled
 * worker thread, then reports the JSON reply to a HandingBusiness callback. handingBusiness opens
 * a progress dialog and queues the worker. The worker sends a Message with what 0 carrying the
 * reply's msg string, or what 1 carrying an errcode/err map. handleMessage closes the dialog
 * before calling back. openProDialog and closeProDialog share the proDialog field, so a second
 * call replaces the reference to an earlier dialog.
 */
package cn.com.tortalix.ecare.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppCheckHandler {
	
	private Context context;
	
	private CustomProgressDialog proDialog;//进度条
	
	public AppCheckHandler(Context context) {
		this.context = context;
	}
	
	public void handingBusiness(final HandingBusiness business, String title) {
		
		// Created on the calling thread, so that thread needs a Looper; handleMessage, the dialog
		// calls and the callbacks all run there.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0://处理成功
					closeProDialog();
					if(business != null) {
						business.onHandingSuccess(msg.obj);
					}
					break;
					
				case 1://处理失败
					closeProDialog();
					if(business != null) {
						// Every failure path in run puts a String map into obj, so this cast holds
						// for what 1.
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>)msg.obj;
						business.onHandingFail(map.get("errcode"), map.get("err"));
					}
					break;
					
				}
			}
			
		};
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				
				Map<String, String> map = new HashMap<String, String>();
				Message msg = handler.obtainMessage();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Map<String,String> tempmap = new HashMap<String,String>();
				tempmap.put("yydm", "examplecorp");
				params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(tempmap)));
				String url = URLUtils.HOSTMAIN+URLUtils.URLUPDATE;
				JSONObject json = HTTPGetTool.getTool().post(url, params);
				// A reply without a usable success flag, for example one where getBoolean returns
				// null and unboxing throws, lands in the catch and is reported as errcode 10000.
				try {
					if(json!=null){
						if(json.getBoolean("success")){
							msg.obj = json.getString("msg");
							msg.what = 0x00;
						}else{
							map.put("errcode",json.getString("errcode"));
							map.put("err", json.getString("err"));
							msg.obj = map;
							msg.what = 0x01;
						}
					}else{
						msg.what = 0x01;
						map.put("errcode","10000");
						map.put("err", "连接服务器失败！");
						msg.obj = map;
					}
				} catch (Exception e) {
					msg.what = 0x01;
					map.put("errcode","10000");
					map.put("err", "连接服务器失败！");
					msg.obj = map;
				}
				handler.sendMessage(msg);
				
			}
		};
		
		// The dialog is shown before the task is queued, so it is already up when the reply
		// arrives; closeProDialog skips a dialog that is no longer showing.
		openProDialog(title);
		ThreadPoolUtils.execute(thread);
	}
	
	protected void openProDialog(String title) {
		String message = "";
		if(!StringUtil.isEmpty(title)) {
			message = title;
		}
		proDialog = CustomProgressDialog.createDialog(context);
		proDialog.setMessage(message);
		proDialog.show();
		proDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProDialog() {
		if(proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}
	
}
