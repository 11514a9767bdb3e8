/*
 * Shows the hospitals for the area code stored under dzbm in preferences and returns the one the
 * user picks to the calling activity. initView opens a progress dialog and runs HospitalHandler on
 * a pool thread. hospitalLoading posts the request and sends myHandler a message. On the main
 * thread the handler closes the dialog and either replaces listmain and refreshes the adapter or
 * toasts the error. A tap saves the hospital code, starts the user list and hospital menu
 * requests, and finishes with result code 2 carrying the hospital's fields.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.model.YxtYyxxk;
import cn.com.tortalix.ecare.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.runner.UserlistHandler;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalSelActivity extends BaseActivity {

	private MyHospitalAdapter hospitalAdapter;
	private ListView hostitalsel_list;

	@Override
	public void setView() {
		setContentView(R.layout.hostitalsel);
	}

	@Override
	public void initView() {
		hostitalsel_list = (ListView) findViewById(R.id.hostitalsel_list);
		hospitalAdapter = new MyHospitalAdapter();
		hostitalsel_list.setAdapter(hospitalAdapter);
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("选择医院");
		// The dialog is closed by both handled message codes, so every outcome of hospitalLoading
		// dismisses it.
		openProDialog("");
		ThreadPoolUtils.execute(new HospitalHandler());

	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);

			}
		});

		hostitalsel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// The row is turned into JSON and parsed into YxtYyxxk, so the yydetail extra is
				// serialized from that model rather than from the raw map.
				YxtYyxxk yyxxk = JSON.parseObject(JsonBuilder.getInstance()
						.toJsonWithNull(map), YxtYyxxk.class);
				// yydm is written to preferences before the user list and hospital menu handlers
				// are created.
				PreferencesUtils.putString(oThis, "yydm", map.get("yydm"));
				// Both callbacks are empty, so nothing waits for these requests; the activity
				// finishes right after starting them.
				new UserlistHandler(oThis)
						.UserlistLoading(new UserlistHandler.UserinfoDownloadCallBack() {
							@Override
							public void onUserinfoDownloaded() {

							}
						});
				new HospitalMenuHandler(oThis).handingBusiness(
						new HandingBusiness() {

							@Override
							public void onHandingSuccess(Object obj) {

							}

							@Override
							public void onHandingFail(String what, String obj) {

							}
						}, "");

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("yydm", map.get("yydm"));
				bundle.putString("yymc", map.get("yymc"));
				bundle.putString("visiturl", map.get("visiturl"));
				bundle.putString("yydetail", JsonBuilder.getInstance()
						.toJsonWithNull(yyxxk));
				intent.putExtras(bundle);
				// The caller gets result code 2 with extras yydm, yymc, visiturl and yydetail;
				// setResult has to come before finish for the result to be delivered.
				oThis.setResult(2, intent);
				oThis.finish();
				// This still runs after finish(), which only schedules the teardown, so the stored
				// userinfo is cleared on every pick.
				PreferencesUtils.putString(oThis, "userinfo", "");
				AnimUtils.inRightOutleft(oThis);
			}
		});
	}

	private class HospitalHandler implements Runnable {
		public void run() {
			hospitalLoading();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the parsed hospital list, and 3 carries an error text shown as a
			// toast.
			switch (msg.what) {
			case 0: {
				closeProDialog();
				if (msg.obj != null) {
					listmain = (List<Map<String, String>>) msg.obj;
				}
				hospitalAdapter.notifyDataSetChanged();
			}
				break;
			case 3: {
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
			}
				break;
			}
		}
	};

	private void hospitalLoading() {
		// Every path below sets a what and obj, so exactly one message is always sent and the
		// progress dialog is closed.
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("dzbm", PreferencesUtils.getString(oThis, "dzbm"));
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/comm!findYxtYyxxk.do",
				params);
		try {
			if (json != null) {
				// On success, msg is a JSON array string parsed into HashMap rows that the adapter
				// reads by yydm and yymc.
				if (json.getBoolean("success")) {
					msg.obj = JSON.parseArray(
							json.getString("msg"), HashMap.class);
					msg.what = 0;
				} else {
					msg.what = 3;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			// A parse failure or a missing field is reported with the same text as a failed
			// connection.
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * Reads listmain on each call, so new data shows only after myHandler replaces it and calls
	 * notifyDataSetChanged.
	 */
	class MyHospitalAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listmain.size();
		}

		@Override
		public Object getItem(int position) {
			return listmain.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated once and reused; the ViewHolder tag spares findViewById on
			// recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.hospitaldqselect_item, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.dq_id);
				holder.name = (TextView) convertView.findViewById(R.id.dq_mc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.code.setText(listmain.get(position).get("yydm"));
			holder.name.setText(listmain.get(position).get("yymc"));

			return convertView;
		}
	}

	public class ViewHolder {
		private TextView code;
		private TextView name;
	}
}
