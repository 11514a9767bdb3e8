/*
 * Browses a server-side tree of hospital departments one level at a time, with a keyword search.
 * Three worker methods post a jsonReq to the next-level, parent-level or search endpoint under the
 * stored "visiturl" value. Each turns the reply into a Message for myHandler, which swaps the list
 * data, sets the title or shows a toast on the UI thread. The fields id, pid and nodename are
 * shared between those workers and the UI: id picks the node to open or search under, pid the
 * level to return to, and nodename the title. initView loads the first level with id 0; tapping a
 * row name goes down, the back arrow goes up, and going up past the top closes the screen.
 */
package cn.com.tortalix.ecare.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.expandable.ActionSlideExpandableListView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class YndhActivity extends BaseActivity {
	private ActionSlideExpandableListView listView;
	MyAdapter myAdapter = null;
	/**
	 * pid is the parent node of the level on screen, as reported by the last successful reply, and
	 * is what initLastData sends; id is the node last tapped and starts at 0 for the first level.
	 */
	int pid = 0, id = 0;
	/**
	 * nodename is the header title and is overwritten from each successful reply; node holds the
	 * last search keyword.
	 */
	String nodename = "", node = "";
	private List<String> list = new ArrayList<String>();
	private EditText yndh_search = null;
	private ImageView yndh_search_btn = null;

	/**
	 * Codes posted by the worker methods: 0 (next level), 1 (parent level) and 4 (search results)
	 * replace the list; 2 and 5 show obj as a toast; 3 closes the screen. Each case first
	 * dismisses the progress dialog if one is showing, because the search path opens none.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// The adapter reads listmain, so only this handler replaces it, on the UI thread, just
				// before notifyDataSetChanged.
				listmain = (List<Map<String, String>>) msg.obj;
				myAdapter.notifyDataSetChanged();
				// An empty nodename from the reply falls back to the stored "yymc" value or the
				// default text.
				if (StringUtil.isEmpty(nodename)) {
					nodename = PreferencesUtils.getString(oThis, "yymc", "医讯通");
				}
				menuTitle.setText(nodename);
				break;
			case 1:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				listmain = (List<Map<String, String>>) msg.obj;
				myAdapter.notifyDataSetChanged();
				if (StringUtil.isEmpty(nodename)) {
					nodename = PreferencesUtils.getString(oThis, "yymc",
							"医讯通");
				}
				menuTitle.setText(nodename);
				break;
			case 2:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(oThis, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// Reached when the parent-level reply reports bottom, meaning there is no level
				// above, so the screen closes with the same slide animation as the back key.
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
				break;
			case 4:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				listmain = (List<Map<String, String>>) msg.obj;
				myAdapter.notifyDataSetChanged();
				if (StringUtil.isEmpty(nodename)) {
					nodename = PreferencesUtils.getString(oThis, "yymc",
							"医讯通");
				}
				menuTitle.setText(nodename);
				break;
			case 5:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(oThis, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread. It sends the current id and the search keyword. If an exception is
	 * thrown, it posts case 2 with a network-error text.
	 */
	private void initSearchData() {
		try {
			Message msg = myHandler.obtainMessage();
			List<HashMap> templist = new ArrayList<HashMap>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(id));
			map.put("nodename", node);
			params.add(new BasicNameValuePair("jsonReq", JsonBuilder
					.getInstance().toJsonWithNull(map)));
			JSONObject json = HTTPGetTool
					.getTool()
					.post(PreferencesUtils.getString(oThis, "visiturl")
							+ "hospital!findSearchTree.do", params);
			// A null reply maps to case 2; an unsuccessful or bottom reply maps to case 5 so the
			// user sees the no-match text instead.
			if (json != null) {
				if (json.getBoolean("success")) {
					if (!json.getJSONObject("msg").getBoolean("bottom")) {
						templist = JSON.parseArray(
								json.getJSONObject("msg").getString("lists"),
								HashMap.class);
						// pid and nodename come from the reply so that the back arrow and the
						// title follow the level the search landed on.
						pid = json.getJSONObject("msg").getIntValue("pid");
						nodename = json.getJSONObject("msg").getString(
								"nodename");
						msg.what = 4;
						msg.obj = templist;
					} else {
						msg.what = 5;
						msg.obj = "没有查到相关科室！";
					}
				} else {
					msg.what = 5;
					msg.obj = "没有查到相关科室！";
				}
			} else {
				msg.what = 2;
				msg.obj = "网络连接错误！";
			}
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendMessage(myHandler.obtainMessage(2, "网络连接错误！"));
		}
	}

	/**
	 * Runs on a worker thread and asks for the children of id. On success it stores the reply's
	 * pid and nodename and posts case 0 with the rows; a bottom, unsuccessful or null reply, or an
	 * exception, posts case 2 with a toast text and leaves the current list unchanged.
	 */
	private void initNextData() {
		try {
			Message msg = myHandler.obtainMessage();
			List<HashMap> templist = new ArrayList<HashMap>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, String> map = new HashMap<String, String>();
			// The id goes out as a string; for example, id 12 is put as "12".
			map.put("id", String.valueOf(id));
			params.add(new BasicNameValuePair("jsonReq", JsonBuilder
					.getInstance().toJsonWithNull(map)));
			JSONObject json = HTTPGetTool
					.getTool()
					.post(PreferencesUtils.getString(oThis, "visiturl")
							+ "hospital!findNextTree.do", params);
			if (json != null) {
				if (json.getBoolean("success")) {
					if (!json.getJSONObject("msg").getBoolean("bottom")) {
						templist = JSON.parseArray(
								json.getJSONObject("msg").getString("lists"),
								HashMap.class);
						pid = json.getJSONObject("msg").getIntValue("pid");
						nodename = json.getJSONObject("msg").getString(
								"nodename");
						msg.what = 0;
						msg.obj = templist;
					} else {
						msg.what = 2;
						msg.obj = "已到达底部！";
					}
				} else {
					msg.what = 2;
					msg.obj = "暂无数据！";
				}
			} else {
				msg.what = 2;
				msg.obj = "网络连接错误！";
			}
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendMessage(myHandler.obtainMessage(2, "网络连接错误！"));
		}
	}

	/**
	 * Runs on a worker thread and asks for the level above pid. The reply's pid replaces the
	 * field, so repeated back-arrow taps walk up one level each; a bottom reply posts case 3,
	 * which closes the screen, and failures post case 2.
	 */
	private void initLastData() {
		try {
			Message msg = myHandler.obtainMessage();
			List<HashMap> templist = new ArrayList<HashMap>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", String.valueOf(pid));
			params.add(new BasicNameValuePair("jsonReq", JsonBuilder
					.getInstance().toJsonWithNull(map)));
			JSONObject json = HTTPGetTool
					.getTool()
					.post(PreferencesUtils.getString(oThis, "visiturl")
							+ "hospital!findLastTree.do", params);
			if (json != null) {
				if (json.getBoolean("success")) {
					if (!json.getJSONObject("msg").getBoolean("bottom")) {
						templist = JSON.parseArray(
								json.getJSONObject("msg").getString("lists"),
								HashMap.class);
						pid = json.getJSONObject("msg").getIntValue("pid");
						nodename = json.getJSONObject("msg").getString(
								"nodename");
						msg.what = 1;
						msg.obj = templist;
					} else {
						msg.what = 3;
					}
				} else {
					msg.what = 2;
					msg.obj = "暂无数据！";
				}
			} else {
				msg.what = 2;
				msg.obj = "网络连接错误！";
			}
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendMessage(myHandler.obtainMessage(2, "网络连接错误！"));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press closes the screen directly instead of going up a level; repeat
		// events are ignored, and the event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			oThis.finish();
			AnimUtils.inRightOutleft(oThis);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setView() {
		setContentView(R.layout.yndh);
	}

	@Override
	public void initView() {
		listView = (ActionSlideExpandableListView) this
				.findViewById(R.id.yndh_list);
		yndh_search = (EditText) findViewById(R.id.yndh_search);
		yndh_search_btn = (ImageView) findViewById(R.id.yndh_search_btn);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		if (StringUtil.isEmpty(nodename)) {
			nodename = PreferencesUtils.getString(oThis, "yymc", "医讯通");
		}
		menuTitle.setText(nodename);
		// id is still 0 here, so this loads the top level, without a progress dialog.
		ThreadPoolUtils.execute(new InitNextData_());
	}

	@Override
	public void setListener() {
		// Row taps are handled on the name view inside getView, not on the list itself.
		listView.setOnItemClickListener(null);
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before the request; every handler case dismisses it when the
				// reply or error arrives.
				openProDialog("");
				ThreadPoolUtils.execute(new InitLastData_());
			}
		});
		yndh_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = yndh_search.getText().toString();
				// Empty keywords never reach the server; a non-empty one is stored in node, where
				// initSearchData reads it together with the current id.
				if (StringUtil.isEmpty(keyword)) {
					MessageUtils
							.showMsgToastBottom(oThis, "请输入要查询的科室!");
				} else {
					node = keyword;
					ThreadPoolUtils.execute(new InitSearchData_());
				}
			}
		});
	}

	/**
	 * Renders listmain, which only the handler replaces; each row map is read for text, remark,
	 * address and id.
	 */
	class MyAdapter extends BaseAdapter {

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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse them, so every branch below resets both text and visibility so that a previous
			// row's values do not show.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.yndh_item, null);
				holder.yndh_item_mc = (TextView) convertView
						.findViewById(R.id.yndh_item_mc);
				holder.yndh_item_memo = (TextView) convertView
						.findViewById(R.id.yndh_item_memo);
				holder.yndh_item_detail = (TextView) convertView
						.findViewById(R.id.yndh_item_detail);
				holder.expandable_toggle_button = (LinearLayout) convertView
						.findViewById(R.id.expandable_toggle_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.yndh_item_mc.setText(listmain.get(position).get("text")
					.toString());
			if (!"".equals(listmain.get(position).get("remark").toString())) {
				holder.yndh_item_memo.setText(listmain.get(position)
						.get("remark").toString());
				holder.yndh_item_memo.setVisibility(View.VISIBLE);
			} else {
				holder.yndh_item_memo.setText("");
				holder.yndh_item_memo.setVisibility(View.GONE);
			}
			// When an address exists, the detail line is shown and the remark gets an arrow on its
			// right and a lighter colour; otherwise the detail is hidden and the remark returns to
			// plain dark text.
			if (!"".equals(listmain.get(position).get("address").toString())) {
				holder.yndh_item_detail.setText(listmain.get(position)
						.get("address").toString());
				holder.yndh_item_detail.setVisibility(View.VISIBLE);
				Drawable nav_up = getResources().getDrawable(
						R.drawable.arrow_expand);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				holder.yndh_item_memo.setCompoundDrawables(null, null, nav_up,
						null);
				holder.yndh_item_memo.setTextColor(getResources().getColor(
						R.color.lighttextcolor));
			} else {
				holder.yndh_item_detail.setText("");
				holder.yndh_item_detail.setVisibility(View.GONE);
				holder.yndh_item_memo.setCompoundDrawables(null, null, null, null);
				holder.yndh_item_memo.setTextColor(getResources().getColor(R.color.text_dark));
			}
			// The listener captures position and reads listmain at tap time. The id is converted
			// through its string form, so a value stored as the number 12 or as "12" both give 12.
			holder.yndh_item_mc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					id = Integer.valueOf(String.valueOf(listmain.get(position)
							.get("id")));
					proDialog = CustomProgressDialog.createDialog(oThis);
					proDialog.show();
					proDialog.setCanceledOnTouchOutside(false);
					// The request runs on a new Thread here rather than the pool; either way it
					// stays off the UI thread.
					new Thread(new InitNextData_()).start();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's views so getView skips repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		TextView yndh_item_mc = null;
		TextView yndh_item_memo = null;
		TextView yndh_item_detail = null;
		LinearLayout expandable_toggle_button = null;
	}

	/**
	 * Wraps initNextData so it can run on the thread pool or on a new Thread, keeping the blocking
	 * HTTP post off the UI thread.
	 */
	class InitNextData_ implements Runnable {

		@Override
		public void run() {
			initNextData();
		}

	}

	/**
	 * Runs initLastData off the UI thread; started by the back arrow.
	 */
	class InitLastData_ implements Runnable {

		@Override
		public void run() {
			initLastData();
		}

	}

	/**
	 * Runs initSearchData off the UI thread; started by the search button once node is set.
	 */
	class InitSearchData_ implements Runnable {

		@Override
		public void run() {
			initSearchData();
		}

	}

}
