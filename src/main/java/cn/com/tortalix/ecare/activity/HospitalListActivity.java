/*
 * Finds the user's city with the Baidu location client, asks the server to match it to a city
 * record, then loads and lists that city's hospitals. initView starts location and runs
 * CityHandler on a pool thread. The location listener writes cityname, which CityHandler polls
 * before calling cityLoading. Both loading methods post a Message to myHandler. On the main thread
 * it either stores the matched city in preferences and schedules HospitalHandler, swaps listmain
 * under the adapter, or shows an error toast. Picking a hospital saves its fields to preferences
 * and moves on to ReqActivity.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalListActivity extends BaseActivity {

	private TextView city;
	private FrameLayout hospitalsel;
	private MyHospitalAdapter hospitalAdapter;
	private ListView hostitalsel_list;
	private FrameLayout refresh;

	ImageView locationIv;
	/**
	 * Created in initView; CityHandler, the refresh button and onDestroy all stop it, so it runs
	 * only while a city lookup is pending.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();

	/**
	 * Written by the location callback and read by the pool thread in CityHandler and cityLoading;
	 * empty means no usable fix has arrived yet.
	 */
	private String cityname = "";
	/**
	 * CityHandler waits for a location fix only while this is 0; any other value goes straight to
	 * cityLoading.
	 */
	private int dwflag = 0;
	private String pid = "-1";
	int pos = -1;

	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so the listener no longer writes cityname once the activity is
		// gone.
		mLocationClient.stop();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		// Address data is requested along with coordinates because the listener reads only the
		// city name from each fix.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级为：网络定位优先
		option.setProdName("Ecare"); // 设置产品线名称
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void setView() {
		setContentView(R.layout.hospital_list_activity);
	}

	@Override
	public void initView() {
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuTitle.setText("医讯通");
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener and options are set before start() so the first fix already uses them.
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();

		hostitalsel_list = (ListView) findViewById(R.id.hospital_list_lv);
		hospitalAdapter = new MyHospitalAdapter();
		hostitalsel_list.setAdapter(hospitalAdapter);
		city = (TextView) findViewById(R.id.city);
		refresh = (FrameLayout) findViewById(R.id.refresh);

		hospitalsel = (FrameLayout) findViewById(R.id.hospitalsel);
		ThreadPoolUtils.execute(new CityHandler());
	}

	@Override
	public void setListener() {
		hostitalsel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are the HashMaps parsed from the server's msg array, so keys match the
				// server's field names.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				PreferencesUtils.putString(oThis, "yydm", map.get("yydm"));
				PreferencesUtils.putString(oThis, "yymc", map.get("yymc"));
				// yydetail keeps the whole row as JSON, including null fields, next to the
				// separately stored yydm, yymc and visiturl.
				PreferencesUtils.putString(oThis, "yydetail",
						JsonBuilder.getInstance().toJsonWithNull(map));
				PreferencesUtils.putString(oThis, "visiturl",
						map.get("visiturl"));

				Intent intent = new Intent(oThis, ReqActivity.class);

				startActivity(intent);
				// Finishing here means going back from ReqActivity does not return to this list.
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting asks for a fresh fix, but cityname is not cleared, so if a city was
				// found before, CityHandler stops waiting at once and reuses it.
				mLocationClient.stop();
				mLocationClient.start();
				ThreadPoolUtils.execute(new CityHandler());
			}
		});

		hospitalsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
	}

	/**
	 * Runs on a pool thread: waits for the location listener to fill cityname, stops location
	 * updates, then asks the server for the matching city. The thread is free again once loading ends.
	 */
	private class CityHandler implements Runnable {
		public void run() {
			if (dwflag == 0) {
				// 等待定位结果，最多约 6 秒
				int i = 0;
				while (true) {
					// cityname is set from the location callback, so this loop only polls it once
					// per second.
					if (StringUtil.isEmpty(cityname)) {
						i++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
					if (i > 5) {
						break;
					}
				}
			}
			// Location is stopped whether or not a city arrived; cityLoading then reports the
			// empty case itself.
			mLocationClient.stop();
			cityLoading();
		}
	}

	private class HospitalHandler implements Runnable {
		public void run() {
			hospitalLoading();
		}
	}

	public static final int WHAT_DID_LOAD_PROVINCE = 1;
	public static final int WHAT_DID_LOAD_CITY = 2;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the hospital list, WHAT_DID_LOAD_CITY the matched cities, and 3 an
			// error text for a toast.
			switch (msg.what) {
			case 0: {
				closeProDialog();
				if (msg.obj != null) {
					listmain = (List<Map<String, String>>) msg.obj;
				}
				hospitalAdapter.notifyDataSetChanged();
			}
				break;
			case WHAT_DID_LOAD_CITY: {
				closeProDialog();
				if (msg.obj != null) {
					listsub = (List<HashMap<String, String>>) msg.obj;
					if (listsub.size() > 0 && !listsub.isEmpty()) {
						// Only the first matching city is used when the server returns several.
						Map<String, String> map = listsub.get(0);
						PreferencesUtils
								.putString(oThis, "dzbm", map.get("dzbm"));
						PreferencesUtils
								.putString(oThis, "dzmc", map.get("dzmc"));
						city.setText(map.get("dzmc"));
						// Must run after dzbm is stored above, because hospitalLoading reads dzbm
						// from preferences rather than from this map.
						ThreadPoolUtils.execute(new HospitalHandler());
					} else {
						// With no match, the raw located city name is shown and the user may pick
						// a hospital by hand; the cancel button does nothing.
						city.setText(cityname);
						MessageUtils.showMsgDialogClick(oThis, "提示",
								"未匹配到相关医院，是否手动选择?",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(oThis,
												HospitalActivity.class);
										startActivity(intent);
										AnimUtils.inRightOutleft(oThis);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
					}
				}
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
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("dzbm", PreferencesUtils.getString(oThis, "dzbm"));
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		// The server reply is expected to hold a boolean success, a JSON array string under msg,
		// and an error text under err.
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/comm!findYxtYyxxk.do",
				params);
		try {
			if (json != null) {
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
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	private void cityLoading() {
		Message msg = myHandler.obtainMessage();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = null;
		// With no city, no request is made: json stays null, and msg.obj already holds the
		// location failure text.
		if (StringUtil.isEmpty(cityname)) {
			msg.what = 3;
			msg.obj = "网络异常，自动定位失败!";
		} else {
			map.put("dzmc", cityname);
			params.add(new BasicNameValuePair("jsonReq", JsonBuilder
					.getInstance().toJsonWithNull(map)));
			json = HTTPGetTool.getTool().post(
					URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxCity.do",
					params);
		}
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					msg.obj = JSON.parseArray(
							json.getString("msg"), HashMap.class);
					msg.what = WHAT_DID_LOAD_CITY;
				} else {
					msg.what = 3;
					msg.obj = json.getString("err");
				}
			} else if (msg.obj == null) {
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * 实现实位回调接口
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 反地理编码：通过经纬度得到实际地址信息
			if (null != location
					&& location.getLocType() == BDLocation.TypeNetWorkLocation) {
				cityname = location.getCity();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) exits the app instead of closing just this screen,
		// and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads listmain on each call, so the list changes only after myHandler replaces listmain and
	 * calls notifyDataSetChanged.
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
			// Row views are inflated once and reused; the ViewHolder tag avoids repeating
			// findViewById on recycled rows.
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
