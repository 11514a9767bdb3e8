/*
 * Common base for the app's screens. onCreate records the screen in the shared activityList and
 * reads the screen size. It then calls the subclass hooks setView, initView and setListener. The
 * remaining methods share three things: the login JSON stored in preferences under "user", one
 * reusable progress dialog, and the paging fields for message lists. logout and exitApp act beyond
 * this screen: exitApp finishes every screen in activityList. The selection popup's adapter stays
 * empty until InitSelectData fills it through the main thread.
 */
package cn.com.tortalix.ecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.draw.WaterDrop;
import cn.com.tortalix.ecare.library.PullToRefreshListView;
import cn.com.tortalix.ecare.minterface.CustomItemClickListener;
import cn.com.tortalix.ecare.model.Node;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：设置界面、初始化控件、注册监听，并提供标题栏、等待框、登录信息等公共成员。
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Every live screen: added in onCreate and removed in onDestroy, so exitApp can finish all of
	 * them at once.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Time of the last back press that showed the hint. It is static, so the first and second
	 * presses may happen on different screens.
	 */
	private static long exitTime = 0;

	protected Activity oThis;

	protected ImageView leftMenu, rightIvMenu;
	protected JDTextView menuTitle;
	protected TextView menuRight;
	protected WaterDrop menuLeft;

	protected int screenwidth, screenheight;

	protected List<Map<String, String>> listmain = new ArrayList<Map<String, String>>();
	protected List<? extends Map<String, String>> listsub = new ArrayList<Map<String, String>>();

	protected YxtUserzb userzb;
	protected YxtYycdkDao yycdkDao;
	protected CustomProgressDialog proDialog;

	// 消息列表
	protected PullToRefreshListView mPullRefreshListView;
	protected ListView mListView;
	/**
	 * Paging offset and page size for message lists (10 rows per page); onConversationInit puts
	 * start back to 0.
	 */
	protected int start = 0;
	protected int limit = 10;

	// 选择弹出框
	private PopupWindow popupWindow;
	private ArrayAdapter<Node> popupAdapter;

	public abstract void setView();

	public abstract void initView();

	public abstract void setListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oThis = this;
		activityList.add(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		// The hooks run in this order, so initView may use views that setView created, and
		// setListener may use views found in initView.
		setView();
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		closeProDialog();
		super.onDestroy();
	}

	/** 读取已登录的账户信息 */
	public void initUserZb() {
		// An empty stored value, which logout writes, leaves userzb null instead of parsing.
		String user = PreferencesUtils.getString(oThis, "user", "");
		userzb = StringUtil.isEmpty(user) ? null : JSON.parseObject(user, YxtUserzb.class);
	}

	public void openProDialog(String message) {
		if (proDialog == null) {
			proDialog = CustomProgressDialog.createDialog(oThis);
		}
		proDialog.setMessage(message);
		// Showing on a finishing activity is skipped, and an already visible dialog is not shown a
		// second time.
		if (!isFinishing() && !proDialog.isShowing()) {
			proDialog.show();
		}
	}

	public void closeProDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	/** 两秒内连按两次返回键退出程序 */
	public void exitApp() {
		// This is a first press, or one more than 2000 ms after the last hint: remember the time
		// and show the hint. For example, presses at 10000 and 11500 ms quit the app, while
		// presses at 10000 and 12500 ms only show the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
			MessageUtils.showMsgToastBottom(oThis, "再按一次退出程序");
			return;
		}
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 退出登录和聊天服务并回到登录界面 */
	public void logout() {
		// The stored login is cleared first, so initUserZb finds no user even when the chat logout
		// fails.
		PreferencesUtils.putString(oThis, "user", "");
		MyApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback may arrive off the UI thread, so the screen change is posted to it.
				oThis.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
						startActivity(new Intent(oThis, LoginActivity.class));
						AnimUtils.inRightOutleft(oThis);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// the account is already signed out here: leave as on success
				onSuccess();
			}
		});
	}

	/** 以登录账号登录聊天服务 */
	public void emLogin() {
		initUserZb();
		if (userzb == null) {
			return;
		}
		// The credentials are handed to MyApplication before the chat login starts; the login's
		// results are ignored.
		MyApplication.getInstance().setUserName(userzb.getDlzh());
		MyApplication.getInstance().setPassword(userzb.getDlmm());
		EMChatManager.getInstance().login(userzb.getDlzh(), userzb.getDlmm(), new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/** 当前账户在当前医院的未读消息数 */
	public int getUnreadMsgCountTotal() {
		String yydm = PreferencesUtils.getString(oThis, "yydm", "");
		// Counts unread local messages (isread NULL or not '1') for the stored dlzh and yydm, plus
		// rows with dlzh 'winning' and the same yydm. yydm is bound twice, once for each of its
		// placeholders.
		List<Map<String, String>> ls = new EMMessageLocalImpl(oThis).query2MapList(
				"select count(*) as num from EMMessageLocal where (isread is null or isread <> '1') "
						+ "and ((dlzh = ? and yydm = ?) or (dlzh = 'winning' and yydm = ?))",
				new String[] { PreferencesUtils.getString(oThis, "dlzh", ""), yydm, yydm });
		return ls.isEmpty() ? 0 : Integer.parseInt(ls.get(0).get("num"));
	}

	/** 消息列表翻页从第一页开始 */
	public void onConversationInit() {
		start = 0;
		listmain.clear();
	}

	/** 在 anchor 下方弹出选择框，选中后回调 listener；选项由 InitSelectData 在后台加载 */
	public void initCommPopupWindow(View anchor, final CustomItemClickListener listener) {
		// Each call builds a new list, adapter and popup and replaces the fields, so
		// InitSelectData fills whichever popup was opened last.
		ListView listView = new ListView(oThis);
		popupAdapter = new ArrayAdapter<Node>(oThis, android.R.layout.simple_list_item_1, new ArrayList<Node>());
		listView.setAdapter(popupAdapter);
		listView.setBackgroundColor(Color.WHITE);
		// The popup takes the anchor's width, or wraps its content when the anchor is not laid out
		// yet (width 0).
		popupWindow = new PopupWindow(listView, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				listener.onItemClickCallback(popupAdapter.getItem(position));
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

	/** 加载选择框的卡类型 */
	protected class InitSelectData implements Runnable {
		@Override
		public void run() {
			final List<Node> nodes = new ArrayList<Node>();
			String[][] types = { { "1", "就诊卡" }, { "2", "保障卡" }, { "3", "IC卡" }, { "5", "病历号" } };
			for (String[] type : types) {
				nodes.add(new Node(type[0], type[1]));
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The adapter is null until initCommPopupWindow has run once. After that, the
					// nodes are appended, without clearing, to the most recent adapter.
					if (popupAdapter != null) {
						popupAdapter.addAll(nodes);
					}
				}
			});
		}
	}
}
