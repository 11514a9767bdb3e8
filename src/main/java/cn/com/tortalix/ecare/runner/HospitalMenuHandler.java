/*
 * Keeps the local yxt_yycdk table in step with the server and hands two menu lists to a
 * HandingBusiness callback. handingBusiness posts the stored yydm preference to HOSTMAIN plus
 * URLFINDHOSPITALMENUS on a pooled thread. On success it deletes that yydm's rows, inserts each
 * returned item as a YxtYycdk, and queries the level 2 main rows and the level 1 rows into a map
 * under tempList and textList. handingBusinessLocal skips the network and returns the same two
 * queries from whatever rows are already stored. Both methods deliver through a Handler on the
 * calling thread, and neither opens the progress dialog.
 */
package cn.com.tortalix.ecare.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.model.YxtYycdk;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalMenuHandler {
	
	private Context context;
	
	private CustomProgressDialog proDialog;//进度条
	
	/**
	 * Built once per instance in the constructor, then used from the worker threads of both
	 * methods.
	 */
	protected YxtYycdkDao yycdkDao;
	
	public HospitalMenuHandler(Context context) {
		this.context = context;
		this.yycdkDao = new YxtYycdkDaoImpl(context);
	}
	
	public void handingBusiness(final HandingBusiness business, String title) {
		
		// Bound to the calling thread's Looper, so the callbacks run on that thread rather than
		// the worker.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0://处理成功
					if(business != null) {
						business.onHandingSuccess(msg.obj);
					}
					break;
					
				case 1://处理失败
					if(business != null) {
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
				// tempmap carries the success result, while map serves as both the request body
				// and the failure result.
				Map<String,Object> tempmap = new HashMap<String,Object>();
				map.put("yydm", PreferencesUtils.getString(context, "yydm", ""));
				
				// The body is serialized from map, so a failure reply's map still holds the yydm
				// entry beside errcode and err.
				params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));
				String url = URLUtils.HOSTMAIN+URLUtils.URLFINDHOSPITALMENUS;
				JSONObject json = HTTPGetTool.getTool().post(url, params);
				try {
					if(json!=null){
						if(json.getBoolean("success")){
							// Deleting this yydm's rows first means the inserts replace the menu
							// instead of adding duplicates; an empty msg array leaves no rows, so
							// both lists come back empty.
							String syncsql="delete from yxt_yycdk where 1=1 and yydm=?";
						    yycdkDao.execSql(syncsql, new String[]{PreferencesUtils.getString(context, "yydm","")});
							// Each element is read back as a string and parsed into a YxtYycdk, so
							// field mapping follows that class.
							JSONArray array = json.getJSONArray("msg");
							for(int i=0;i<array.size();i++){
								YxtYycdk yycdk = JSON.parseObject(array.getString(i),YxtYycdk.class);
								yycdkDao.insert(yycdk);
							}
							// distinct over the five selected columns merges rows that differ only
							// in other columns; results are ordered by gnlb, then px.
							List<Map<String,String>> tempList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=2 and yydm=? and main=1 order by gnlb,px", new String[]{PreferencesUtils.getString(context, "yydm","")});
							// Unlike tempList, this list takes level 1 rows whether or not main is
							// set.
							List<Map<String,String>> textList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=1 and yydm=? order by gnlb,px", new String[]{PreferencesUtils.getString(context, "yydm","")});
							tempmap.put("tempList", tempList);
							tempmap.put("textList", textList);
							msg.obj = tempmap;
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
		
		ThreadPoolUtils.execute(thread);
	}
	
	/**
	 * The title parameter is not read; results come only from the local table.
	 */
	public void handingBusinessLocal(final HandingBusiness business, String title) {
		
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0://处理成功
					if(business != null) {
						business.onHandingSuccess(msg.obj);
					}
					break;
					
				case 1://处理失败
					if(business != null) {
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
				
				
				// There is no try block, so a query that throws leaves run before sendMessage and
				// no callback is made.
				Message msg = handler.obtainMessage();
				
				Map<String,Object> tempmap = new HashMap<String,Object>();
				
					// Same two queries as the network path, so both paths hand the callback the
					// same shape of map.
					List<Map<String,String>> tempList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=2 and yydm=? and main=1 order by gnlb,px", new String[]{PreferencesUtils.getString(context, "yydm","")});
					List<Map<String,String>> textList = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz,icon from yxt_yycdk where 1=1 and level=1 and yydm=? order by gnlb,px", new String[]{PreferencesUtils.getString(context, "yydm","")});
					tempmap.put("tempList", tempList);
					tempmap.put("textList", textList);
					msg.obj = tempmap;
					msg.what = 0x00;
				handler.sendMessage(msg);
				
			}
		};
		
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
