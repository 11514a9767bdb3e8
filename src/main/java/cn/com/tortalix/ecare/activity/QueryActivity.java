/*
 * Shows a list of categories fetched from the server, where tapping a row's next area reloads the
 * list with the children of that category and each row embeds its own inner list of detail items.
 * initView binds the adapter and submits a LoadData task, which posts the parameters from pid and
 * lbmc and hands the parsed result to myHandler. The handler swaps the list field and refreshes
 * the adapter, or shows the server or connection error. The pid and lbmc fields are shared between
 * the first load and later drill-down loads, so each load uses whatever values they hold when
 * iniData runs.
 */
package cn.com.tortalix.ecare.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.expandable.ActionSlideExpandableListView;
import cn.com.tortalix.ecare.model.YxtJkzslb;
import cn.com.tortalix.ecare.model.YxtJkzssx;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.DisplayUtil;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.widgets.InnerListView;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询
 * 
 */
public class QueryActivity extends BaseActivity {

	/**
	 * Outer expandable list that MyMainAdapter fills from the list field.
	 */
	private ActionSlideExpandableListView query_hlist;
	/**
	 * Backing data for MyMainAdapter; replaced as a whole by myHandler after each successful load,
	 * never modified in place.
	 */
	private List<YxtJkzslb> list = new ArrayList<YxtJkzslb>();
	private MyMainAdapter mainAdapter = null;
	private MySubAdapter subAdapter = null;
	/**
	 * Request keys sent by iniData: set from the launching intent first, then pid is replaced by a
	 * tapped row's id and lbmc cleared on each drill-down.
	 */
	private String pid = "";
	private String lbmc = "" ;

	/**
	 * The no-argument Handler binds to the thread that constructs the activity, so the list swap
	 * and adapter refresh run on the UI thread even though iniData posts from the LoadData task.
	 * Code 0 carries a parsed list and code 3 carries an error text.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 初始化数据加载成功
			case 0:
				closeProDialog();
				// An empty or missing result leaves the previous list on screen; only the progress
				// dialog is closed, so drilling into a category with no children shows nothing
				// new.
				if (msg.obj != null && ((List<YxtJkzslb>)msg.obj).size() > 0 && !((List<YxtJkzslb>)msg.obj).isEmpty()) {
					list = (List<YxtJkzslb>) msg.obj ;
					mainAdapter.notifyDataSetChanged();
				}
				break;
			// 提示框
			case 3:
				closeProDialog();
				if (msg.obj != null) {
					MessageUtils.showMsgDialog(oThis,
							(String) msg.obj);
				}
				break;
			}
		}
	};
	
	/**
	 * 加载数据
	 */
	private void iniData() {
		Message msg = myHandler.obtainMessage();
		// Results go into a fresh local list that shadows the field, so the adapter keeps reading
		// the old data until the handler assigns this one.
		List<YxtJkzslb> list = new ArrayList<YxtJkzslb>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> map= new HashMap<String,String>();
		map.put("pid", pid);
		map.put("lbmc", lbmc);
		// Both keys are wrapped as one JSON string under the single form field jsonReq, for
		// example {"pid":"12","lbmc":""}.
		params.add(new BasicNameValuePair("jsonReq",JsonBuilder.getInstance().toJsonWithNull(map)));	
		// The base address is read from the stored preference visiturl and the action path is
		// appended directly, so that value must already end with a separator.
		JSONObject json = HTTPGetTool.getTool().post(PreferencesUtils.getString(oThis, "visiturl") + "health!findJkzs.do", params);
		try {
			if (json!= null) {
				if (json.getBoolean("success")) {
					JSONArray array = json.getJSONArray("msg");
					for(int i=0;i<array.size();i++){
						// Each array element is re-serialised to a string and then bound to
						// YxtJkzslb, including its nested list of detail items used later by
						// MySubAdapter.
						YxtJkzslb jkzslb = JSON.parseObject(array.getString(i), YxtJkzslb.class);
						list.add(jkzslb);
					}
					msg.what = 0;
					msg.obj = list; 
				}else {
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
		// Exactly one message is sent per load, whether it succeeds, fails or throws, so the
		// progress dialog opened before the load is always closed.
		myHandler.sendMessage(msg);
	}

	/**
	 * 设置布局文件
	 */
	@Override
	public void setView() {
		setContentView(R.layout.query);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		query_hlist = (ActionSlideExpandableListView) findViewById(R.id.query_hlist);
		mainAdapter = new MyMainAdapter();
		query_hlist.setAdapter(mainAdapter);
		
		// The adapter is attached before the load starts, so it shows an empty list until
		// myHandler delivers data.
		pid = getIntent().getStringExtra("pid");
		lbmc = getIntent().getStringExtra("lbmc");
		
		
		openProDialog("");
		ThreadPoolUtils.execute(new LoadData());
		
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText(lbmc);
	}

	/**
	 * 设置监听事件
	 */
	@Override
	public void setListener() {
		leftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});
		// Clearing the item click listener leaves row interaction to the next area and the slide
		// expand toggle.
		query_hlist.setOnItemClickListener(null);
	}
	
	/**
	 * 加载数据异步执行类
	 * 
	 */
	class LoadData implements Runnable {
		public void run() {
			iniData();
		}
	}
	
	/**
	 * 滑动listview适配器
	 * 
	 */
	class MyMainAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyMainViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.query_list, parent, false);
				viewHolder = new MyMainViewHolder();
				viewHolder.query_list_mc = (TextView) convertView
						.findViewById(R.id.query_list_mc);
				viewHolder.query_list_lsitview = (InnerListView) convertView
						.findViewById(R.id.query_list_lsitview);
				viewHolder.scroll_view = (ScrollView) convertView
						.findViewById(R.id.scroll_view);
				viewHolder.expandable_toggle_button = (TextView) convertView.findViewById(R.id.expandable_toggle_button);
				viewHolder.query_list_next = (LinearLayout) convertView.findViewById(R.id.query_list_next);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyMainViewHolder) convertView.getTag();
			}
			viewHolder.query_list_mc.setText(list.get(position).getLbmc());
			// A new inner adapter is built on every bind, so a recycled row always shows the
			// children of its current position; the subAdapter field only holds the most recent
			// one.
			subAdapter = new MySubAdapter(list.get(position).getJkzssxs());
			viewHolder.query_list_lsitview.setAdapter(subAdapter);
			viewHolder.query_list_lsitview
					.setParentScrollView(viewHolder.scroll_view);
			// Caps the inner list at 400dp converted to pixels for this screen, scrolling inside
			// the parent ScrollView beyond that.
			viewHolder.query_list_lsitview.setMaxHeight(DisplayUtil.dip2px(oThis,400));	
			// The expand toggle is hidden for categories with no detail items, so they cannot be
			// expanded.
			if(list.get(position).getJkzssxs().size() > 0){
				viewHolder.expandable_toggle_button.setVisibility(View.VISIBLE);
			}else{
				viewHolder.expandable_toggle_button.setVisibility(View.GONE);
			}
			viewHolder.query_list_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drilling down reuses the same activity and list: the tapped id becomes the
					// new pid, lbmc is emptied so only pid filters, the title shows the tapped
					// name, and a new load replaces the list.
					pid = list.get(position).getId();
					lbmc = "" ;
					openProDialog("");
					menuTitle.setText(list.get(position).getLbmc());
					ThreadPoolUtils.execute(new LoadData());
				}
			});
			return convertView;
		}

	}

	/**
	 * 滑动listview缓存类
	 * 
	 */
	private final class MyMainViewHolder {
		TextView query_list_mc;
		InnerListView query_list_lsitview;
		ScrollView scroll_view;
		TextView expandable_toggle_button = null ;
		LinearLayout query_list_next;
	}
	
	/**
	 * listview适配器
	 * 
	 */
	class MySubAdapter extends BaseAdapter {
		
		List<YxtJkzssx> children;
		
		public MySubAdapter(List<YxtJkzssx> children) {
			this.children = children;
		}
		
		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MySubViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.query_list_mx, parent, false);
				viewHolder = new MySubViewHolder();
				viewHolder.query_list_mx_mc = (TextView) convertView.findViewById(R.id.query_list_mx_mc);
				viewHolder.query_list_mx_nr = (TextView) convertView.findViewById(R.id.query_list_mx_nr);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MySubViewHolder) convertView.getTag();
			}			
			// Name and content are each shown wrapped in square brackets, for example [名称] and
			// [内容].
			viewHolder.query_list_mx_mc.setText("["+children.get(position).getSxmc()+"]");
			viewHolder.query_list_mx_nr.setText("["+children.get(position).getSxnr()+"]");
			return convertView;
		}

	}

	/**
	 * listview缓存类
	 * 
	 */
	private final class MySubViewHolder {
		TextView query_list_mx_mc;
		TextView query_list_mx_nr;
	}
	
}
