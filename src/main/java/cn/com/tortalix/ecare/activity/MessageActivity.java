/*
 * Shows a pull-to-refresh list of locally stored push messages of several types and lets the user
 * delete them from the local EMMessageLocal table. initView attaches GroupAdapter to the list,
 * creates the DAO and puts the list into its refreshing state after 500 ms. Pulling down asks
 * LocalMessagesHandler for a page and replaces listmain; pulling up appends the next page to it.
 * GroupAdapter reads each row's msgtype to choose a layout, a view type index and the fields to
 * fill, parsing the message field as JSON for most types. The clear methods delete rows with SQL
 * through the DAO and then refresh the list with the same delay, while checkbox clicks collect the
 * selected rows' xh values in ls.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyTimeUtil;
import cn.com.tortalix.ecare.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.draw.WaterDrop;
import cn.com.tortalix.ecare.library.PullToRefreshBase;
import cn.com.tortalix.ecare.library.PullToRefreshListView;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.runner.LocalMessagesHandler;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.Utils;
import cn.com.tortalix.ecare.widgets.NoScrollListview;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Silences lint's warning about the casts applied to findViewById results, such as the WaterDrop
 * and JDTextView casts in initView.
 */
@SuppressLint("WrongViewCast")
public class MessageActivity extends BaseActivity {
	/**
	 * View type indexes returned by getItemViewType, one per known msgtype. ListView expects each
	 * index to lie between 0 and getViewTypeCount() - 1, so adding a type means raising
	 * DEFAULT_MAX_VIEW_TYPE_COUNT as well.
	 */
	private static final int MESSAGE_TYPE_100 = 0;
	private static final int MESSAGE_TYPE_200 = 1;
	private static final int MESSAGE_TYPE_300 = 2;
	private static final int MESSAGE_TYPE_301 = 3;
	private static final int MESSAGE_TYPE_400 = 4;
	private static final int MESSAGE_TYPE_401 = 5;
	private static final int MESSAGE_TYPE_600 = 6;
	private static final int MESSAGE_TYPE_610 = 7;
	private static final int MESSAGE_TYPE_1001 = 8;
	private static final int MESSAGE_TYPE_1002 = 9;
	private GroupAdapter adapter;
	/**
	 * Holds the xh values, as strings, of rows whose checkbox is ticked; getView reads it to
	 * restore each checkbox state when a row is bound.
	 */
	private List<String> ls = new ArrayList<String>();
	private ItemsAdapter itemsAdapter;
	/**
	 * Created in initView, so the clear methods work only after initView has run.
	 */
	private EMMessageLocalDao emMessageLocalDao;

	@Override
	public void setView() {
		setContentView(R.layout.messages_content);
	}

	@Override
	public void initView() {
		// mPullRefreshListView, mListView and listmain are not declared in this class, so they
		// come from BaseActivity; listmain is the row list that both adapters' data and the
		// refresh callbacks share.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_remind_listview);
		// BOTH enables pull-down (reload from start) and pull-up (load the next page), matching
		// the two callbacks in setListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);

		// The adapter goes on the inner ListView that the pull-to-refresh wrapper hosts, not on
		// the wrapper itself.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		adapter = new GroupAdapter();
		mListView.setAdapter(adapter);
		// oThis serves as the Context for the DAO, the inflaters and the preference reads
		// throughout this class.
		emMessageLocalDao = new EMMessageLocalImpl(oThis);
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		menuLeft = (WaterDrop) findViewById(R.id.jzzs_num);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("消息");
		setListener();
		onConversationInit();
		// Starts the first load 500 ms after setup by putting the list into its refreshing state;
		// the clear methods repeat the same step after deleting rows.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen and then plays the left-in, right-out transition for the back
				// button.
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current time, formatted with the pattern
				// MyTimeUtil.yyyy_MM_dd_HH_mm_.
				String label = MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd_HH_mm_, new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The request is keyed by the dlzh and yydm strings from preferences (empty if
				// unset), with the inherited start and limit as paging values and an empty final
				// argument.
				new LocalMessagesHandler(oThis).handingBusiness(new HandingBusiness() {

					@Override
					public void onHandingSuccess(Object data) {
						// A null result keeps the rows already shown; otherwise listmain is
						// replaced outright by the returned list, which the cast assumes to be a
						// list of string maps.
						if (data != null) {
							listmain = (List<Map<String, String>>) data;
						}
						// Both outcomes end the refresh animation and redraw; a failure leaves
						// listmain unchanged.
						mPullRefreshListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onHandingFail(String errcode, String err) {
						mPullRefreshListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}, PreferencesUtils.getString(oThis, "dlzh", ""),
						PreferencesUtils.getString(oThis, "yydm", ""), start, limit, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up uses the number of rows already loaded as the offset, so with 20 rows
				// shown the next request starts at 20 and any returned rows are appended to
				// listmain.
				new LocalMessagesHandler(oThis).handingBusiness(new HandingBusiness() {

					@Override
					public void onHandingSuccess(Object data) {
						if (data != null) {
							List<Map<String, String>> list = (List<Map<String, String>>) data;
							listmain.addAll(list);
						}
						mPullRefreshListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onHandingFail(String errcode, String err) {
						mPullRefreshListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}, PreferencesUtils.getString(oThis, "dlzh", ""),
						PreferencesUtils.getString(oThis, "yydm", ""), adapter.getCount(), limit, "");

			}
		});
	}

	/**
	 * Deletes every local message for the current account and then reloads the list after 500 ms.
	 */
	public void clear_all() {
		// Matches rows owned by the saved dlzh and yydm pair, plus rows whose dlzh is the literal
		// 'winning' and whose yydm is the same saved value.
		String clearall = "delete from EMMessageLocal where ((dlzh =? and yydm=? )or (dlzh='winning' and yydm=?))";
		// Placeholders bind in order, so yydm is passed twice: once for the first pair and once
		// for the 'winning' clause.
		emMessageLocalDao.execSql(clearall, new String[] { PreferencesUtils.getString(oThis, "dlzh", ""),
				PreferencesUtils.getString(oThis, "yydm", ""), PreferencesUtils.getString(oThis, "yydm", "") });
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Takes a comma-separated id list, binds each id as a parameter and deletes those rows, then
	 * reloads after 500 ms.
	 */
	public void clear_selected(String ids) {
		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		// A null ids string yields no parts, so no placeholders and no arguments are built.
		String[] parts = ids == null ? new String[0] : ids.split(",");
		for (String part : parts) {
			String value = part.trim();
			// Strips one pair of surrounding single quotes, so for ids "'12', 34,''" the parts
			// become "12", "34" and "" after trimming and unquoting.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			// Empty values are dropped; in that example only "12" and "34" remain.
			if (value.length() == 0) {
				continue;
			}
			// A comma goes before every placeholder but the first, giving "?,?" for two ids.
			if (placeholders.length() > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			idArgs.add(value);
		}
		// The resulting statement for that example is "delete from EMMessageLocal where id in
		// (?,?)" with arguments ["12", "34"].
		String clearselected = "delete from EMMessageLocal where id in (" + placeholders + ")";
		emMessageLocalDao.execSql(clearselected, idArgs.toArray(new String[idArgs.size()]));
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);

	}

	/**
	 * The int id is concatenated into the SQL text, so the statement carries no bound arguments.
	 */
	public void clear(int id) {
		String clear = "delete from EMMessageLocal where id=" + id;
		emMessageLocalDao.execSql(clear, new String[] {});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPullRefreshListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Picks the row layout from msgtype: 100 push_pd_item, 200 push_gh_item, 300 push_fy_item, 301
	 * push_yrqd_item, 400 and 401 push_dh_item, and push_tx_item for 600, 610, 1001, 1002 and any
	 * other value.
	 */
	private View createViewByMessage(Map<String, String> map, int position) {

		// Inflating with a null parent returns the layout's root view without attaching it; the
		// list attaches it when the row is shown.
		return StringUtil.isEquals("100", map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(R.layout.push_pd_item,
				null)
				: StringUtil.isEquals("200", map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
						R.layout.push_gh_item, null)
						: StringUtil.isEquals("300", map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
								R.layout.push_fy_item, null)
								: StringUtil.isEquals("301", map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
										R.layout.push_yrqd_item, null)
										: StringUtil.isEquals("400", map.get("msgtype")) ? LayoutInflater.from(oThis)
												.inflate(R.layout.push_dh_item, null)
												: StringUtil.isEquals("401", map.get("msgtype")) ? LayoutInflater
														.from(oThis).inflate(R.layout.push_dh_item, null) : StringUtil
														.isEquals("600", map.get("msgtype")) ? LayoutInflater.from(oThis)
														.inflate(R.layout.push_tx_item, null) : StringUtil.isEquals(
														"610", map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
														R.layout.push_tx_item, null) : StringUtil.isEquals("1001",
														map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
														R.layout.push_tx_item, null) : StringUtil.isEquals("1002",
														map.get("msgtype")) ? LayoutInflater.from(oThis).inflate(
														R.layout.push_tx_item, null) : LayoutInflater.from(oThis)
														.inflate(R.layout.push_tx_item, null);
	}

	/**
	 * Adapter for the main list; each row is a string map from listmain whose msgtype decides the
	 * layout, the view type and how fields are bound.
	 */
	private class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts listmain directly, which makes it the offset used by the pull-up load.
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

		/**
		 * Matches the ten MESSAGE_TYPE constants, whose indexes run from 0 to 9.
		 */
		private static final int DEFAULT_MAX_VIEW_TYPE_COUNT = 10;

		@Override
		public int getItemViewType(int position) {
			Map<String, String> map = (Map<String, String>) getItem(position);
			// A null map or a msgtype other than the ten listed gives -1; for example, "401" maps
			// to MESSAGE_TYPE_401, which is 5.
			return map == null ? -1 : StringUtil.isEquals("100", map.get("msgtype")) ? MESSAGE_TYPE_100
					: StringUtil.isEquals("200", map.get("msgtype")) ? MESSAGE_TYPE_200
							: StringUtil.isEquals("300", map.get("msgtype")) ? MESSAGE_TYPE_300
									: StringUtil.isEquals("301", map.get("msgtype")) ? MESSAGE_TYPE_301
											: StringUtil.isEquals("400", map.get("msgtype")) ? MESSAGE_TYPE_400
													: StringUtil.isEquals("401", map.get("msgtype")) ? MESSAGE_TYPE_401
															: StringUtil.isEquals("600", map.get("msgtype")) ? MESSAGE_TYPE_600
																	: StringUtil.isEquals("610", map.get("msgtype")) ? MESSAGE_TYPE_610
																			: StringUtil
																					.isEquals("1001",
																							map.get("msgtype")) ? MESSAGE_TYPE_1001
																					: StringUtil.isEquals("1002",
																							map.get("msgtype")) ? MESSAGE_TYPE_1002
																							: -1;

		}

		@Override
		public int getViewTypeCount() {
			// Returns 10, one slot for each recognised msgtype.
			return DEFAULT_MAX_VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder is built only when a new view is inflated; a recycled view keeps the
			// holder that was filled for its first message.
			final Map<String, String> map = (Map<String, String>) getItem(position);

			ViewHolder holder;
			// A new view gets a layout and holder chosen by this row's msgtype, with the same
			// decision chain as createViewByMessage so that the ids match the inflated layout.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createViewByMessage(map, position);
				// Each branch maps that layout's own view ids onto the shared ViewHolder slots
				// tv01, tv02 and so on, so the same slot means a different field per type.
				if (StringUtil.isEquals("100", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_pd_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_pd_item_tv04);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_pd_item_tv06);
						holder.tv04 = (TextView) convertView.findViewById(R.id.push_pd_item_tv07);
						holder.tv05 = (TextView) convertView.findViewById(R.id.push_pd_item_tv08);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_pd_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_gh_item_tv02);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_gh_item_tv04);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_gh_item_tv05);
						holder.tv04 = (TextView) convertView.findViewById(R.id.push_gh_item_tv06);
						holder.tv05 = (TextView) convertView.findViewById(R.id.push_gh_item_tv07);
						holder.tv06 = (TextView) convertView.findViewById(R.id.push_gh_item_tv09);
						holder.tv07 = (TextView) convertView.findViewById(R.id.push_gh_item_tv12);
						// Every type looks up senddate with the same push_pd_item_senddate id,
						// whatever layout was inflated.
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_gh_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("300", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_fy_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_fy_item_tv03);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_fy_item_cb);
						// Only types 300 and 301 fill tempListView, the nested list that shows the
						// items array.
						holder.tempListView = (NoScrollListview) convertView.findViewById(R.id.push_fy_item_list);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("301", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv03);
						holder.tv04 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv04);
						holder.tv05 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv05);
						holder.tv06 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv06);
						holder.tv07 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv07);
						holder.tv08 = (TextView) convertView.findViewById(R.id.push_yrqd_item_tv08);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_yrqd_item_cb);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.tempListView = (NoScrollListview) convertView.findViewById(R.id.push_yrqd_item_list);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("400", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_dh_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_dh_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_dh_item_tv03);
						holder.tv04 = (TextView) convertView.findViewById(R.id.push_dh_item_tv04);
						holder.tv05 = (TextView) convertView.findViewById(R.id.push_dh_item_tv05);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_dh_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("401", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_dh_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_dh_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_dh_item_tv03);
						holder.tv04 = (TextView) convertView.findViewById(R.id.push_dh_item_tv04);
						holder.tv05 = (TextView) convertView.findViewById(R.id.push_dh_item_tv05);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_dh_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("600", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("610", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}

				} else if (StringUtil.isEquals("1001", map.get("msgtype"))) {
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}

				} else { // 1002 and any unknown type: push_tx_item, as createViewByMessage inflates
					try {
						holder.tv01 = (TextView) convertView.findViewById(R.id.push_tx_item_tv01);
						holder.tv02 = (TextView) convertView.findViewById(R.id.push_tx_item_tv02);
						holder.tv03 = (TextView) convertView.findViewById(R.id.push_tx_item_tv03);
						holder.senddate = (TextView) convertView.findViewById(R.id.push_pd_item_senddate);
						holder.push_pd_item_cb = (CheckBox) convertView.findViewById(R.id.push_tx_item_cb);
					} catch (Exception e) {
					}

				}
				// Ticking adds the row's xh value to ls and unticking removes it, using the map
				// captured when this view was created.
				holder.push_pd_item_cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox box = (CheckBox) v;
						if (box.isChecked())
							ls.add(map.get("xh").toString());
						else
							ls.remove(map.get("xh").toString());
					}
				});
				// The holder is stored as the view tag so a recycled view skips the lookups above.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding runs on every call, for both new and recycled views.
			if (map != null) {
				// The checkbox is hidden for every row, yet its checked state is still set from ls
				// below.
				holder.push_pd_item_cb.setVisibility(View.GONE);
				// Types 1001 and 1002 take title, time and message straight from the row map, with
				// no JSON parsing.
				if (StringUtil.isEquals("1001", map.get("msgtype"))) {
					holder.senddate.setText(map.get("time").toString());
					holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
					holder.tv01.setText(map.get("title").toString());
					holder.tv02.setText(map.get("time").toString());
					holder.tv03.setText(map.get("message").toString());

				} else if (StringUtil.isEquals("1002", map.get("msgtype"))) {
					holder.senddate.setText(map.get("time").toString());
					holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
					holder.tv01.setText(map.get("title").toString());
					holder.tv02.setText(map.get("time").toString());
					holder.tv03.setText(map.get("message").toString());
				} else {
					// the message body is a single JSON object; wrap it in an array to parse it
					String json = '[' + map.get("message").toString() + ']';
					// Any other msgtype, including unknown ones, is parsed here, so its message
					// field has to be a JSON object; for example, {"num":"5"} becomes
					// [{"num":"5"}], an array with one element.
					JSONArray array = JSON.parseArray(json);
					// Element 0 is the original object, which the branches below read by key.
					JSONObject jsonObject = array.getJSONObject(0);
					if (StringUtil.isEquals("100", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						holder.tv01.setText(jsonObject.getString("type"));
						holder.tv02.setText(jsonObject.getString("num"));
						holder.tv03.setText(jsonObject.getString("lastNum"));
						holder.tv04.setText(jsonObject.getString("weizhi"));
						holder.tv05.setText(jsonObject.getString("time"));
					} else if (StringUtil.isEquals("200", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						holder.tv01.setText(jsonObject.getString("fy"));
						holder.tv02.setText(jsonObject.getString("time"));
						holder.tv03.setText(jsonObject.getString("ysmc"));
						holder.tv04.setText(jsonObject.getString("ghlx"));
						holder.tv05.setText(jsonObject.getString("ks"));
						holder.tv06.setText(jsonObject.getString("num"));
						holder.tv07.setText(jsonObject.getString("dhrs"));
					} else if (StringUtil.isEquals("300", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						holder.tv01.setText(jsonObject.getString("jfdz"));
						holder.tv02.setText(jsonObject.getString("jfje"));

						// The items key holds a JSON array; each element becomes a map through
						// Utils.getMap and feeds a new ItemsAdapter for the nested list.
						JSONArray arrayitems = JSON.parseArray(jsonObject.getString("items"));

						List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < arrayitems.size(); j++) {
							JSONObject child = arrayitems.getJSONObject(j);
							childs.add(Utils.getMap(child.toString()));
						}
						// The itemsAdapter field is overwritten on each bind, so it refers only to
						// the adapter built most recently.
						itemsAdapter = new ItemsAdapter(childs);
						holder.tempListView.setAdapter(itemsAdapter);
						itemsAdapter.notifyDataSetChanged();

					} else if (StringUtil.isEquals("301", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						// Type 301 fills tv01, tv02, tv03, tv05 and tv07; tv04, tv06 and tv08 are
						// left as the layout defines them.
						holder.tv01.setText(jsonObject.getString("zyh"));
						holder.tv02.setText(jsonObject.getString("bq"));
						holder.tv03.setText(jsonObject.getString("zyrq"));
						holder.tv05.setText(jsonObject.getString("dqrq"));
						holder.tv07.setText(jsonObject.getString("je"));

						JSONArray arrayitems = JSON.parseArray(jsonObject.getString("items"));

						List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < arrayitems.size(); j++) {
							JSONObject child = arrayitems.getJSONObject(j);
							childs.add(Utils.getMap(child.toString()));
						}
						itemsAdapter = new ItemsAdapter(childs);
						holder.tempListView.setAdapter(itemsAdapter);

					} else if (StringUtil.isEquals("400", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						holder.tv01.setText(jsonObject.getString("dhbt"));
						// tv02 repeats dhbt with a fixed Chinese suffix appended, the same as in
						// the 401 branch.
						holder.tv02.setText(jsonObject.getString("dhbt") + ",请到");
						holder.tv03.setText(jsonObject.getString("dhdz"));
						holder.tv04.setText(jsonObject.getString("dhmdd"));
						holder.tv05.setText(jsonObject.getString("dhmb"));
					} else if (StringUtil.isEquals("401", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						holder.tv01.setText(jsonObject.getString("dhbt"));
						holder.tv02.setText(jsonObject.getString("dhbt") + ",请到");
						holder.tv03.setText(jsonObject.getString("dhdz"));
						holder.tv04.setText(jsonObject.getString("dhmdd"));
						holder.tv05.setText(jsonObject.getString("dhmb"));
					} else if (StringUtil.isEquals("600", map.get("msgtype")) || StringUtil.isEquals("610", map.get("msgtype"))) {
						holder.senddate.setText(map.get("time").toString());
						holder.push_pd_item_cb.setChecked(ls.contains(map.get("xh").toString()));
						// Types 600 and 610 take their title and time from the row map, but their
						// body text from the parsed JSON.
						holder.tv01.setText(map.get("title").toString());
						holder.tv02.setText(map.get("time").toString());
						holder.tv03.setText(jsonObject.getString("message"));
					}
				}

			}

			return convertView;

		}
	}

	/**
	 * One holder class serves every layout; which fields are set depends on the msgtype branch in
	 * getView, and the rest stay null.
	 */
	public static class ViewHolder {
		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;
		TextView tv05;
		TextView tv06;
		TextView tv07;
		TextView tv08;

		TextView senddate;
		CheckBox push_pd_item_cb;
		NoScrollListview tempListView;
	}

	/**
	 * Holds the two text views of one nested item row.
	 */
	public class ItemHolder {
		TextView tv01;
		TextView tv02;
	}

	private class ItemsAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this initial empty list with the list it is given.
		 */
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		public ItemsAdapter(List<Map<String, Object>> templist) {
			// Keeps the caller's list itself, not a copy, so any later change to that list shows
			// up in this adapter.
			list = templist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = (Map<String, Object>) getItem(position);
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				// Every nested row uses push_item_list, and tv02 is bound to the view with id
				// push_items_list_tv_03.
				convertView = LayoutInflater.from(oThis).inflate(R.layout.push_item_list, null);
				holder.tv01 = (TextView) convertView.findViewById(R.id.push_items_list_tv_01);
				holder.tv02 = (TextView) convertView.findViewById(R.id.push_items_list_tv_03);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			if (map != null) {
				// Each item map needs name and je entries, since toString is called on both.
				holder.tv01.setText(map.get("name").toString());
				holder.tv02.setText(map.get("je").toString());
			}
			return convertView;

		}
	}

}
