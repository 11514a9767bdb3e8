/*
 * Lets the user pick a region from two linked lists: provinces loaded from the server, and the
 * cities of the chosen province. The picked city's dzbm and dzmc go back to the caller with result
 * code 1. Network calls run on ThreadPoolUtils workers and report back through myHandler, which
 * swaps in the list data and refreshes the adapters on the UI thread. A Baidu LocationClient fills
 * cityname in the background, and a pseudo-province with id -1 at the top of the list loads cities
 * by that name instead of by parent id.
 */
package cn.com.tortalix.ecare.activity;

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
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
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

/**
 * 地区选择主页面
 */
public class HospitalDqSelActivity extends BaseActivity {

	/**
	 * The main list shows provinces; the sub list shows the cities of whichever province row is
	 * current.
	 */
	private ListView hostitaldqselect_main_list;
	private ListView hostitaldqselect_sub_list;

	private MyProvinceAdapter provinceAdapter;
	private MyCityAdapter cityAdapter;

	/**
	 * Written only by MyLocationListener from network fixes and read by both loaders and
	 * CityHandler's wait loop; it stays null until the first such fix arrives.
	 */
	private String cityname;
	/**
	 * Id of the province whose cities to load; "-1" means the current-city pseudo-entry, which
	 * makes cityLoading look up by cityname instead. Set on the UI thread and read on worker
	 * threads.
	 */
	private String pid;

	/**
	 * Message codes for myHandler; code 3 is used inline for an error text shown as a toast.
	 */
	public static final int WHAT_DID_LOAD_PROVINCE = 1;
	public static final int WHAT_DID_LOAD_CITY = 2;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Stays 0 until the user taps any province row; while 0, a city load for pid "-1" first waits
	 * for the location fix, and after a tap loads run immediately.
	 */
	private int dwflag = 0;
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_DID_LOAD_PROVINCE:
				closeProDialog();
				if (msg.obj != null) {
					// The list is replaced only when the worker sent data; on null the adapter is
					// still refreshed with the previous list.
					listmain = (List<Map<String, String>>) msg.obj;

					// Current-city pseudo-province: its id "-1" is what pid becomes when row 0 is
					// bound or tapped, steering cityLoading to the by-name lookup.
					Map<String, String> newadd = new HashMap<String, String>();
					newadd.put("dzbm", "-1");
					newadd.put("dzmc", "当前城市");
					newadd.put("pid", "-1");
					newadd.put("id", "-1");

					listmain.add(0, newadd);
				}
				provinceAdapter.notifyDataSetChanged();
				break;
			case WHAT_DID_LOAD_CITY:
				closeProDialog();
				if (msg.obj != null) {
					listsub = (List<Map<String, String>>) msg.obj;
				}
				cityAdapter.notifyDataSetChanged();
				break;
			// Error case: msg.obj carries the text to show, and both lists keep their current
			// contents.
			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	public void setView() {
		this.setContentView(R.layout.hostitaldqselect);
	}

	@Override
	public void initView() {
		hostitaldqselect_main_list = (ListView) findViewById(R.id.hostitaldqselect_main_list);
		hostitaldqselect_sub_list = (ListView) findViewById(R.id.hostitaldqselect_sub_list);

		// 定位当前地理位置
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		// Location starts before the province request so cityname has time to arrive before row 0
		// asks for its cities.
		mLocationClient.start();

		provinceAdapter = new MyProvinceAdapter();
		cityAdapter = new MyCityAdapter();
		hostitaldqselect_main_list.setAdapter(provinceAdapter);
		hostitaldqselect_sub_list.setAdapter(cityAdapter);

		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);

		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("选择地区");

		// The dialog is closed by whichever handler case the worker's message hits, success or
		// error.
		openProDialog("");
		ThreadPoolUtils.execute(new ProvinceHandler());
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

		hostitaldqselect_main_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>) arg0
								.getItemAtPosition(arg2);
						// Setting a selection ends the row-0 default, so rebinding row 0 no longer
						// starts city loads.
						provinceAdapter.setSelectItem(arg2);
						// Marks a user tap so CityHandler skips the location wait, even when the
						// tapped row is the current-city entry.
						dwflag = 1;
						pid = String.valueOf(item.get("id"));
						openProDialog("");
						ThreadPoolUtils.execute(new CityHandler());
						provinceAdapter.notifyDataSetChanged();

					}
				});
		hostitaldqselect_sub_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>) arg0
								.getItemAtPosition(arg2);

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("dzbm", item.get("dzbm"));
						bundle.putString("dzmc", item.get("dzmc"));
						// 把返回数据存入Intent
						intent.putExtras(bundle);
						// Hands the chosen city back with result code 1; the extras hold only dzbm
						// and dzmc.
						oThis.setResult(1, intent);
						oThis.finish();
						AnimUtils.inRightOutleft(oThis);
					}
				});

	}

	private class ProvinceHandler implements Runnable {

		@Override
		public void run() {
			provinceLoading();
		}
	}

	@SuppressWarnings("rawtypes")
	private void provinceLoading() {
		Message msg = myHandler.obtainMessage();
		List<HashMap> list = new ArrayList<HashMap>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> request = new HashMap<String, String>();

		// cityname may still be null here because location runs concurrently with this request.
		request.put("dzmc", cityname);
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(request)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxProvince.do", params);

		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					// The "msg" field holds a JSON array string; each parsed map needs the dzbm,
					// dzmc and id keys the adapters and click handlers read.
					list = JSON.parseArray(json.getString("msg"), HashMap.class);
					msg.obj = list;
					msg.what = WHAT_DID_LOAD_PROVINCE;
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
		// Exactly one message is sent per call, either the list or an error text.
		myHandler.sendMessage(msg);
	}

	private class CityHandler implements Runnable {

		@Override
		public void run() {
			// 自动定位时最多等待数秒以取得当前城市
			if (StringUtil.isEquals("-1", pid) && dwflag == 0) {
				int j = 0;
				do {
					if (!StringUtil.isEmpty(cityname)) {
						break;
					} else {
						j++;
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (j <= 5);
			}
			cityLoading();
		}
	}

	@SuppressWarnings("rawtypes")
	private void cityLoading() {
		Message msg = myHandler.obtainMessage();
		List<HashMap> list = new ArrayList<HashMap>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> request = new HashMap<String, String>();

		JSONObject json = null;
		// Three outcomes: pid "-1" with no located city presets an error and sends no request; pid
		// "-1" with a city queries by name; any other pid queries by parent id.
		if (StringUtil.isEquals("-1", pid)) {
			if (StringUtil.isEmpty(cityname)) {
				msg.what = 3;
				msg.obj = "网络异常，自动定位失败!";
			} else {
				request.put("dzmc", cityname);
				params.add(new BasicNameValuePair("jsonReq", JsonBuilder
						.getInstance().toJsonWithNull(request)));
				json = HTTPGetTool.getTool().post(
						URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxCity.do",
						params);
			}
		} else {
			request.put("pid", pid);
			params.add(new BasicNameValuePair("jsonReq", JsonBuilder
					.getInstance().toJsonWithNull(request)));
			json = HTTPGetTool.getTool().post(
					URLUtils.HOSTMAIN + "/EcareServer/comm!findDzxxCityByParent.do",
					params);
		}

		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					list = JSON.parseArray(json.getString("msg"), HashMap.class);
					msg.obj = list;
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

	class MyProvinceAdapter extends BaseAdapter {

		private int selectItem = -1;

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

			ViewHolder holder;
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

			holder.code.setText(listmain.get(position).get("dzbm"));
			holder.name.setText(listmain.get(position).get("dzmc"));

			// Binding row 0 while nothing is selected copies that row's id into pid ("-1" once the
			// pseudo-entry is prepended) and starts a city load, which fills the city list with no
			// tap. This repeats on every bind of row 0 until a row is selected.
			if (position == 0 && selectItem == -1) {
				pid = String.valueOf(listmain.get(position).get("id"));
				ThreadPoolUtils.execute(new CityHandler());
			}

			// The selected row is white; until a selection exists row 0 is shown as selected;
			// every other row uses backgroundMYD.
			if (position == selectItem) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white_bg));
			} else if (position == 0 && selectItem == -1) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white_bg));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.backgroundMYD));
			}

			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

	}

	class MyCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// listsub is replaced wholesale by myHandler on each successful city load, after which
			// this count follows the new list.
			return listsub.size();
		}

		@Override
		public Object getItem(int position) {
			return listsub.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.hospitaldqcityselect_item, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.dq_id);
				holder.name = (TextView) convertView.findViewById(R.id.dq_mc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.code.setText(listsub.get(position).get("dzbm"));
			holder.name.setText(listsub.get(position).get("dzmc"));

			// City rows always use the white background; no selection is tracked in this list.
			convertView.setBackgroundColor(getResources().getColor(
					R.color.white_bg));
			return convertView;
		}

	}

	public class ViewHolder {
		private TextView code;
		private TextView name;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends location callbacks, so cityname is no longer written after the
		// activity is destroyed.
		mLocationClient.stop();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only network-type fixes update cityname; other fix types leave it unchanged, and
				// the wait in CityHandler keeps polling.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					cityname = location.getCity();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Network-first with caching disabled, matching the listener that accepts only
		// network-type results.
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置从网络定位
		option.setProdName("Ecare");
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}
}
