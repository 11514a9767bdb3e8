/*
 * Home screen of the app: a rotating banner, a circular menu of feature entries, a central button
 * and four buttons that each drop down a list of second-level entries. The feature entries come
 * from a HospitalMenuHandler result and from the local yxt_yycdk table, and every tap ends in
 * redirect. redirect checks the stored preferences before opening a native screen or a WebActivity
 * with the entry's url. A background task fetches banner image URLs and hands them to myHandler on
 * the main thread. Views must be found in initTitleMenuView before setListener, initCricle or
 * closeListview touch them.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.DeleteDirectory;
import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.draw.WaterDrop;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.runner.AppCheckHandler;
import cn.com.tortalix.ecare.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.ui.MyPagerGalleryView;
import cn.com.tortalix.ecare.update.services.DownloadService;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.DeviceHelp;
import cn.com.tortalix.ecare.utils.DisplayUtil;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.widgets.CircleMenuLayout;
import cn.com.tortalix.ecare.widgets.CircleMenuLayout.OnMenuItemClickListener;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.applib.controller.HXSDKHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ReqActivity extends BaseActivity {
	
	ImageView yiyuanlogo,yiyuanqiehuanbtn;
	
	LinearLayout yuyuebtn,panel;
	TextView addMenuTextView;
	private TextView adgallerytxt,yuyueTv,reqmain_text1,reqmain_text2,reqmain_text3,reqmain_text4;
	private View spcaceView,view1,view2,view3,view4;
	private LinearLayout child_layout1,child_layout2,child_layout3,child_layout4,pop_layout1,pop_layout2,pop_layout3,pop_layout4,ovalLayout;
	android.view.animation.Animation animationstart,animationend;
	private ListView listView1,listView2,listView3,listView4;
	private MyMenuAdapter menuAdapter1,menuAdapter2,menuAdapter3,menuAdapter4;
	/**
	 * The four drop-down lists are reloaded from yxt_yycdk on each button tap and handed by
	 * reference to their adapters.
	 */
	private List<Map<String,String>> list1 = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list2 = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list3 = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list4 = new ArrayList<Map<String,String>>();
	/**
	 * The entry whose gnbm is "0005", taken from the menu data; yuyuebtn passes it to redirect and
	 * it stays an empty map until menu data arrives.
	 */
	private Map<String,String> tmap=new HashMap<String, String>();
	private CircleMenuLayout mCircleMenuLayout;
	private MyPagerGalleryView gallery;
	private RelativeLayout btn1,btn2,btn3,btn4;
	int posinon =0;
	private String[] mItemTexts = new String[10];
	
	private int[] mItemImgs = new int[10];
	boolean flag=true;
	
	/**
	 * Reference screen height in pixels: sizes in initYuyue are scaled by the real height divided
	 * by this value.
	 */
	public static final int 	PHONEHEIGHT =1280;
	
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	
	private String cityname;
	/**
	 * Local banner images shown whenever no remote image URLs are available (null urls in
	 * gallery.start).
	 */
	private int[] imageId = new int[] { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };
	private String[] urlImageList =new String[0];
	private String[] txtViewpager =new String[0];
	
	
	/**
	 * Set in setView to the running instance, so other code can reach this activity statically.
	 */
	public static ReqActivity instance=null;
	
	@Override
	public void setView() {
		setContentView(R.layout.reqmain);
		MyApplication.getInstance().isLogin();
		yycdkDao = new YxtYycdkDaoImpl(oThis);
		
    	instance=this;
    	
    	//进入主页面后，开启推送服务，以便能够及时接收推送消息
        new Thread(){
        	public void run() {
        		HXSDKHelper.getInstance().notifyForRecevingEvents();
			}
        }.start();
		// 检测是否有SD卡
		checkDir();
		// The result is a JSON array string whose first object carries updateMessage, url and
		// versionCode. A null result, an empty array or a failure shows nothing.
		new AppCheckHandler(oThis).handingBusiness(new HandingBusiness() {
			
			@Override
			public void onHandingSuccess(Object result) {
				if (result != null) {
					JSONArray jsonArray = JSONArray.parseArray((String) result);
					if (jsonArray.size() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						final String updateMessage = jsonObject.getString("updateMessage");
						final String apkUrl = jsonObject.getString("url");
						final int apkCode = jsonObject.getIntValue("versionCode");
						DeviceHelp deviceHelp = new DeviceHelp(oThis);
						// getPackageVersionCode returns a string, so it is parsed here; a
						// non-numeric value would throw inside this callback.
						int versionCode = Integer.parseInt(deviceHelp.getPackageVersionCode());
						// Example: server versionCode 12 against installed 11 offers the upgrade
						// dialog, and confirming starts DownloadService with the url. Equal or
						// lower codes show nothing.
						if (apkCode > versionCode) {
							MessageUtils.showMsgDialogClick(oThis, "升级", updateMessage, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									goToDownload(apkUrl);
								}
							});
						}
					}
				}
			}
			
			@Override
			public void onHandingFail(String errcode, String err) {
				
			}
		}, "");
	}

	@Override
	public void initView() {
		initTitleMenuView();
		initFooterView();
		initYuyue();
	}

	@Override
	public void setListener() {
		// Any touch on the panel folds open drop-down lists. Returning false leaves the event
		// unconsumed, so the touched child still handles it.
		panel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeListview();
				return false;
			}
		});
		// The left icon is gated on the "user" preference, while the right icon and the right text
		// below are gated on "dlzh".
		leftMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "user", ""))) {
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
				}else {
					Intent intent = new Intent(oThis,AccountManageActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
			}
		});
		// Gating is login, then a non-empty userzb name after initUserZb, and only then the member
		// list; each failing step offers a dialog leading to the screen that fixes it.
		rightIvMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String dlzh = PreferencesUtils.getString(oThis, "dlzh", "").trim();
				if (StringUtil.isEmpty(dlzh)) {
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
				}else {
					initUserZb();
					if (StringUtil.isEmpty(userzb.getName())) {
						MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis,PerfectUserActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								}
							});
					}else {
						Intent intent = new Intent(oThis,UserListActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}
			}
		});
		menuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String dlzh = PreferencesUtils.getString(oThis, "dlzh", "").trim();
				if (StringUtil.isEmpty(dlzh)) {
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(oThis,LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}}, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
				}else {
					initUserZb();
					if (StringUtil.isEmpty(userzb.getName())) {
						MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(oThis,PerfectUserActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								}
							});
					}else {
						Intent intent = new Intent(oThis,UserListActivity.class);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
					}
				}
			}
		});
		yiyuanqiehuanbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				closeListview();
			}
		});
		yiyuanlogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				closeListview();
			}
		});
		// closeListview runs before and after redirect, so any list opened by the redirect path is
		// also folded.
		yuyuebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeListview();

				redirect(tmap);
				
				closeListview();
			}
		});
		menuTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis, HospitalActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		});
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The query runs on every tap, so the list always matches the "yydm" currently
				// stored, for example after another entry is picked in HospitalActivity.
				list1 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=1 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
				if(child_layout2.getVisibility()==View.VISIBLE){
					closeView(child_layout2, animationend);
				}
				if(child_layout3.getVisibility()==View.VISIBLE){
					closeView(child_layout3, animationend);
				}
				if(child_layout4.getVisibility()==View.VISIBLE){
					closeView(child_layout4, animationend);
				}
				// Toggle: the other three panels are closed first, so at most one panel is open; a
				// second tap on the same button closes this one.
				if(child_layout1.getVisibility()==View.GONE){
					startView(child_layout1, animationstart,listView1);
				} else {
					closeView(child_layout1, animationend);
				}
				// The adapter gets the new rows even when the tap just closed the panel, so the
				// next open shows them immediately.
				menuAdapter1.setList(list1);
				menuAdapter1.notifyDataSetChanged();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				list2 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=2 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
				if(child_layout1.getVisibility()==View.VISIBLE){
					closeView(child_layout1, animationend);
				}
				if(child_layout3.getVisibility()==View.VISIBLE){
					closeView(child_layout3, animationend);
				}
				if(child_layout4.getVisibility()==View.VISIBLE){
					closeView(child_layout4, animationend);
				}
				if(child_layout2.getVisibility()==View.GONE){
					startView(child_layout2, animationstart,listView2);
				} else {
					closeView(child_layout2, animationend);
				}
				menuAdapter2.setList(list2);
				menuAdapter2.notifyDataSetChanged();
			}
		});
		btn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				list3 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=3 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
				if(child_layout1.getVisibility()==View.VISIBLE){
					closeView(child_layout1, animationend);
				}
				if(child_layout2.getVisibility()==View.VISIBLE){
					closeView(child_layout2, animationend);
				}
				if(child_layout4.getVisibility()==View.VISIBLE){
					closeView(child_layout4, animationend);
				}
				if(child_layout3.getVisibility()==View.GONE){
					startView(child_layout3, animationstart,listView3);
				} else {
					closeView(child_layout3, animationend);
				}
				menuAdapter3.setList(list3);
				menuAdapter3.notifyDataSetChanged();
			}
		});
		btn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				list4 = yycdkDao.query2MapList("select distinct gnbm,gnmc,url,sfrz from yxt_yycdk where 1=1 and level=2 and gnlb=4 and yydm=? order by px ", new String[]{PreferencesUtils.getString(oThis, "yydm", "")});
				if(child_layout1.getVisibility()==View.VISIBLE){
					closeView(child_layout1, animationend);
				}
				if(child_layout2.getVisibility()==View.VISIBLE){
					closeView(child_layout2, animationend);
				}
				if(child_layout3.getVisibility()==View.VISIBLE){
					closeView(child_layout3, animationend);
				}
				if(child_layout4.getVisibility()==View.GONE){
					startView(child_layout4, animationstart,listView4);
				} else {
					closeView(child_layout4, animationend);
				}
				menuAdapter4.setList(list4);
				menuAdapter4.notifyDataSetChanged();
			}
		});
		// Rows are the maps from query2MapList, carrying gnbm, gnmc, url and sfrz, which redirect
		// reads.
		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				closeListview();
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
				
				redirect(map);
			}
		});
		
		listView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				closeListview();
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
				
				redirect(map);
			}
		});
		
		listView3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				closeListview();
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
				
				redirect(map);
			}
		});
		
		listView4.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				closeListview();
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
				
				redirect(map);
			}
		});
	}

	/**
	 * Picks the download folder: under the app's external files dir when external storage is
	 * mounted, otherwise the app-private "download" dir.
	 */
	private void checkDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdpath = getExternalFilesDir(null) + "/";
			mSavePath = sdpath + "download";
		} else {
			mSavePath = getDir("download", Context.MODE_PRIVATE).toString();
		}
		// Runs on every setView, before any upgrade download can be started from the dialog.
		DeleteDirectory.getDeleteDirectory().deleteSDCardFolder(new File(mSavePath));
	}
	// 升级
	private void goToDownload(String url) {
		// The application context is used so the service start does not depend on this activity's
		// lifetime; type 6 is passed as is.
		Intent intent = new Intent(oThis.getApplicationContext(), DownloadService.class);
		intent.putExtra("url",url);
		intent.putExtra("type", 6);
		oThis.startService(intent);
	}
	private String mSavePath;
	
	/**
	 * Finds the title bar, banner, circle menu and drop-down views, builds the four lists with
	 * their adapters, and requests menu data from HospitalMenuHandler. It also queues the banner
	 * image fetch.
	 */
	public void initTitleMenuView() {
		 
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		menuLeft = (WaterDrop) findViewById(R.id.action_left_num);
		
		leftMenu.setImageResource(R.drawable.home_left_menu);
		menuTitle.setText("医讯通");
		
		// With a stored "userinfo" JSON, the right text shows the member's name underlined on a
		// second line via Html.fromHtml; otherwise it shows only the label.
		if (StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {
			YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
			String htmlContentString = "家庭成员<br/><u>"+userList.getName()+"</u>";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}else {
			String htmlContentString = "家庭成员";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}
		gallery = (MyPagerGalleryView) findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		adgallerytxt =  (TextView) findViewById(R.id.adgallerytxt);
		// The banner starts with null URLs, so it shows the local imageId pictures until myHandler
		// receives remote ones (case 9).
		gallery.start(this, null, imageId, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt,txtViewpager);
		
		yuyuebtn = (LinearLayout) findViewById(R.id.yuyuebtn);
		yuyueTv = (TextView) findViewById(R.id.yuyue_tv);
		yiyuanlogo = (ImageView) findViewById(R.id.yiyuanlogo);
		yiyuanqiehuanbtn = (ImageView) findViewById(R.id.yiyuanqiehuanbtn);
		spcaceView = findViewById(R.id.spcace_view);
		panel = (LinearLayout) findViewById(R.id.panel);
		// Called while flag is still true with the initial ten-slot empty arrays; flag is set
		// false right after, so every later initCricle passes false to setMenuItemIconsAndTexts.
		initCricle();
		
		
		flag=false;
		animationstart = AnimationUtils.loadAnimation(oThis, R.anim.slide_up_in); 
		animationend = AnimationUtils.loadAnimation(oThis, R.anim.slide_down_out); 
		pop_layout1 = (LinearLayout) findViewById(R.id.pop_layout1);
		pop_layout2 = (LinearLayout) findViewById(R.id.pop_layout2);
		pop_layout3 = (LinearLayout) findViewById(R.id.pop_layout3);
		pop_layout4 = (LinearLayout) findViewById(R.id.pop_layout4);
		
		btn1 = (RelativeLayout) findViewById(R.id.btn1);
		btn2 = (RelativeLayout) findViewById(R.id.btn2);
		btn3 = (RelativeLayout) findViewById(R.id.btn3);
		btn4 = (RelativeLayout) findViewById(R.id.btn4);
		
		reqmain_text1 = (TextView) findViewById(R.id.reqmain_text1);
		reqmain_text2 = (TextView) findViewById(R.id.reqmain_text2);
		reqmain_text3 = (TextView) findViewById(R.id.reqmain_text3);
		reqmain_text4 = (TextView) findViewById(R.id.reqmain_text4);
		

		// The lists are created in code rather than from the layout; startView adds them into a
		// panel and closeView removes them again.
		listView1 = new ListView(oThis);
		listView2 = new ListView(oThis);
		listView3 = new ListView(oThis);
		listView4 = new ListView(oThis);
		
		listView1.setDividerHeight(0);
		listView2.setDividerHeight(0);
		listView3.setDividerHeight(0);
		listView4.setDividerHeight(0);
		
		menuAdapter1 = new MyMenuAdapter();
		menuAdapter2 = new MyMenuAdapter();
		menuAdapter3 = new MyMenuAdapter();
		menuAdapter4 = new MyMenuAdapter();
		listView1.setAdapter(menuAdapter1);
		listView2.setAdapter(menuAdapter2);
		listView3.setAdapter(menuAdapter3);
		listView4.setAdapter(menuAdapter4);
		
		// inflate with attachToRoot true adds child_menu into pop_layoutN and returns pop_layoutN
		// itself, so child_layout is searched from that root. The null checks make a second call
		// reuse the existing views instead of inflating again.
		if (view1 == null) {
			view1 = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.child_menu, pop_layout1, true);
		}
		if (child_layout1 == null) {
			child_layout1 = (LinearLayout) view1
					.findViewById(R.id.child_layout);
		}
		
		if (view2 == null) {
			view2 = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.child_menu, pop_layout2, true);
		}
		if (child_layout2 == null) {
			child_layout2 = (LinearLayout) view2
					.findViewById(R.id.child_layout);
		}
		
		if (view3 == null) {
			view3 = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.child_menu, pop_layout3, true);
		}
		if (child_layout3 == null) {
			child_layout3 = (LinearLayout) view3
					.findViewById(R.id.child_layout);
		}
		
		if (view4 == null) {
			view4 = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.child_menu, pop_layout4, true);
		}
		if (child_layout4 == null) {
			child_layout4 = (LinearLayout) view4
					.findViewById(R.id.child_layout);
		}
		
			// The result is a map: "tempList" becomes listmain for the circle menu, and "textList"
			// supplies the four button captions keyed by gnbm "0001" to "0004".
			new HospitalMenuHandler(oThis).handingBusiness(new HandingBusiness() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onHandingSuccess(Object result) {
					if (result != null) {
						Map<String,Object> tempmap=new HashMap<String, Object>();
						tempmap=(Map<String, Object>) result;
				  		
						listmain = (List<Map<String, String>>) tempmap.get("tempList");
						List<Map<String, String>> tempList = (List<Map<String, String>>) tempmap.get("textList");
						for(int i=0;i<tempList.size();i++){
							Map<String, String> map = tempList.get(i);
							if(StringUtil.isEquals("0001",map.get("gnbm"))){
								reqmain_text1.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0002",map.get("gnbm"))){
								reqmain_text2.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0003",map.get("gnbm"))){
								reqmain_text3.setText(map.get("gnmc"));
							}else if(StringUtil.isEquals("0004",map.get("gnbm"))){
								reqmain_text4.setText(map.get("gnmc"));
							}
							
						}
						
	  					// Arrays are sized exactly to listmain here. onResume instead pads them to
	  					// ten slots.
	  					mItemTexts = new String[listmain.size()];
						mItemImgs = new int[listmain.size()];
						for(int i=0;i<listmain.size();i++){
								Map<String, String> map = listmain.get(i);
							
								mItemTexts[i] =map.get("gnmc");
								if(StringUtil.isNotEmpty(map.get("icon"))){
									// The icon value is a drawable resource name; getIdentifier
									// returns 0 when no such drawable exists, and entries without
									// an icon get jibingbaike_menu.
									mItemImgs[i] = getResources().getIdentifier(map.get("icon"), "drawable",getPackageName());
								}else{
									mItemImgs[i] = R.drawable.jibingbaike_menu;
								}
								if(StringUtil.isEquals("0005",map.get("gnbm"))){
									tmap = listmain.get(i);
								}
						}
						initCricle();
					}
				}
				
				@Override
				public void onHandingFail(String arg0, String arg1) {
				}
			},"");
		
		// Runs hosImgLoading off the main thread; its outcome reaches myHandler as what 9 or 10.
		ThreadPoolUtils.execute(new HosImgHandler());
	}
	private DisplayMetrics getDisPlayMetrices(){
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		return dm;
	}
	
	/**
	 * Height a drawable would have when scaled to a given width with its aspect ratio kept.
	 * Example: width 1080, intrinsic 720x360 at density 2 gives picw 1440 and pich 720, so
	 * 1080*720/1440 = 540. A drawable with zero intrinsic width divides by zero.
	 */
	public int getDrawableHeight(int rid,int screenwidth){
		// -1 means fill the whole screen width
		if(screenwidth==-1){
			screenwidth = getDisPlayMetrices().widthPixels;
		}
		Drawable background = getResources().getDrawable(rid);
		int picw =(int) (background.getIntrinsicWidth()*getDisPlayMetrices().density);
		int pich =(int) (background.getIntrinsicHeight()*getDisPlayMetrices().density);
		int drawableH=screenwidth*pich/picw;
		return drawableH;
	}
	
	private void initYuyue(){
		// Square button scaled by screen height. Example: a 1920-pixel-high screen gives
		// 1920*260/1280 = 390 pixels each side.
		yuyuebtn.getLayoutParams().height =getDisPlayMetrices().heightPixels*260/PHONEHEIGHT;
        yuyuebtn.getLayoutParams().width =getDisPlayMetrices().heightPixels*260/PHONEHEIGHT;
        ViewGroup.LayoutParams my = spcaceView.getLayoutParams();
        // Integer arithmetic. If convertDpToPixelInt returns 15, a 1920 screen gives 1920*15/1280
        // = 22 (22.5 truncated).
        my .height =getDisPlayMetrices().heightPixels*DisplayUtil.convertDpToPixelInt(this, 5 )/PHONEHEIGHT;
	}
	
	/**
	 * Sizes the circle menu to a square of screenwidth. The banner gets half that width minus
	 * 40dp, with fixed top margins. The current mItemImgs and mItemTexts are pushed in and the
	 * click listener is reattached.
	 */
	public void initCricle(){
		 mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
		 
		 mCircleMenuLayout.getLayoutParams().height =screenwidth ;
		 gallery.getLayoutParams().height =(screenwidth/2)-DisplayUtil.dip2px(oThis,40) ;
		 ViewGroup.MarginLayoutParams galleryRl = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		 galleryRl.topMargin = DisplayUtil.dip2px(oThis, 60);
		 ViewGroup.MarginLayoutParams circleRl = (ViewGroup.MarginLayoutParams) mCircleMenuLayout.getLayoutParams();
		 circleRl.topMargin = DisplayUtil.dip2px(oThis, 10);
		 mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts,flag);
		 mCircleMenuLayout.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public void itemClick(View view, int pos) {
				// When onResume pads the menu to ten slots, taps on padded slots beyond listmain's
				// size do nothing except fold the lists; for example, listmain of 6 ignores pos 6
				// to 9.
				if(pos<listmain.size()){
					HashMap<String, String> map = (HashMap<String, String>) listmain.get(pos);
					redirect(map);
				}
				closeListview();
			}

			public void itemCenterClick(View view) {
		 }
	});
	}
	
	public void initFooterView(){
		
	}
	

 
	
	public void showSecondMneu(View v){
      

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Item count for simUpdateMenu; it cycles 4, 5, ... 9, then 0.
	 */
	private int count = 4;

	/**
	 * demo 模拟数据变化 即菜单项变化
	 */
	private void simUpdateMenu() {
		 
		 // Copies the first count entries of the current arrays and calls updateMenu after each
		 // copy. With count 0 it passes two empty arrays once.
		 int menuNum =count;
		String[] itemNames = new String[menuNum];
		int[] itemImgs = new int[menuNum];
		if (menuNum != 0) {
			for (int i = 0; i < menuNum; i++) {
				itemImgs[i] =mItemImgs[i];
				itemNames[i] = mItemTexts[i];
				updateMenu(itemImgs, itemNames);
		 }
		}else
		{
		 	updateMenu(itemImgs, itemNames);
		
		}
		  count++;
		 
		
		// After the increment, reaching 10 wraps the counter back to 0, so the next call builds an
		// empty menu.
		if( count >9)
	     {
	    	count =0;
	     }
	

	}

	
	/**
	 * 更新菜单
	 * 
	 * @param itemImgs
	 * @param itemNames
	 */
	public void updateMenu(int[] itemImgs, String[] itemNames) {
		// Slot 0 always gets jingqingqidai_menu and all texts are cleared, so given items land in
		// slots 1 onward. Example: four icons fill mItemImgs[1..4] and four names fill
		// mItemTexts[1..4], leaving slot 0's text empty.
		if(mCircleMenuLayout != null){
			int i=0;
			for(i=0;i<mItemTexts.length;i++){
				mItemTexts[i]="";
			}
			mItemImgs[0]=R.drawable.jingqingqidai_menu;
			for(i=1;i<mItemImgs.length&&i<=itemImgs.length;i++){
				mItemImgs[i]=itemImgs[i-1];
			}		
			// The second pass writes the same values again, this time with the i > 8 guard.
			for(i=0;i<itemImgs.length;i++){
				// Stops once i reaches 9, so i+1 never exceeds 9, the last slot of a ten-entry
				// array. Returning here also skips the setMenuItemIconsAndTexts call below.
				if(i>8)
				{
					return;
				}
				mItemImgs[i+1]=itemImgs[i];
			}

			for(i=0;i<itemNames.length;i++){
				if(i>8)
				{
					return;
				}
				mItemTexts[i+1]=itemNames[i];
			}
			mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts,false);
			
			
		}else{
			return;
		}
		
	}
	/**
	 * Closes every drop-down that is currently VISIBLE; panels already GONE are left alone, so
	 * calling it repeatedly is harmless.
	 */
	public void closeListview(){
		if(child_layout1.getVisibility()==View.VISIBLE){
			closeView(child_layout1, animationend);
		}
		if(child_layout2.getVisibility()==View.VISIBLE){
			closeView(child_layout2, animationend);
		}
		if(child_layout3.getVisibility()==View.VISIBLE){
			closeView(child_layout3, animationend);
		}
		if(child_layout4.getVisibility()==View.VISIBLE){
			closeView(child_layout4, animationend);
		}
	}
	
	
	/**
	 * Order matters: the list is attached first, the old animation is cleared so a running
	 * slide-out cannot overlap, then the panel slides in and becomes visible.
	 */
	private void startView(LinearLayout v, Animation animation,ListView child) {

		// Needs the list to have no parent; closeView's removeAllViews provides that, since a view
		// added to a second parent throws.
		v.addView(child);
		v.clearAnimation();
		v.startAnimation(animation);
		v.setVisibility(View.VISIBLE);
	}
	private void closeView(LinearLayout v, Animation animation) {
		// Detaching the ListView here is what lets startView add it back on the next open.
		v.removeAllViews();
		v.clearAnimation();
		v.startAnimation(animation);
		v.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the gnmc of each row. Rows are supplied through setList, which stores the caller's
	 * list object without copying it.
	 */
	private class MyMenuAdapter extends BaseAdapter{
		private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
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
			Map<String, String> map = list.get(position);
			MenuViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.child_menu_item, parent,false);
				viewHolder = new MenuViewHolder();
				viewHolder.mTextView  = (TextView) convertView.findViewById(R.id.child_menu_item_name);
				convertView.setTag(viewHolder);
			}else{
				 viewHolder = (MenuViewHolder) convertView.getTag();
			}
			
			viewHolder.mTextView.setText(map.get("gnmc"));

			return convertView;
		}
		public void setList(List<Map<String,String>> list){
			this.list= list;
		}
		
	}
	
	private final class MenuViewHolder{
		
		TextView mTextView;
	}
	
	/**
	 * Refreshes the member label and the title from "yymc" (default 医讯通), refetches banner images
	 * and reloads the circle menu through handingBusinessLocal. It then updates the unread badge,
	 * so returning from another screen shows current data.
	 */
	@Override  
    protected void onResume() {  
        super.onResume();  
        if (StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {  
			YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
			String htmlContentString = "家庭成员<br/><u>"+userList.getName()+"</u>";
			menuRight.setText(Html.fromHtml(htmlContentString));
			menuRight.setTextSize(14);
		}else {
			String htmlContentString = "家庭成员";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}
        menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "医讯通"));
        
        ThreadPoolUtils.execute(new HosImgHandler());
        new HospitalMenuHandler(oThis).handingBusinessLocal(new HandingBusiness() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onHandingSuccess(Object result) {
				if (result != null) {
					Map<String,Object> tempmap=new HashMap<String, Object>();
					tempmap=(Map<String, Object>) result;
			  		
					listmain = (List<Map<String, String>>) tempmap.get("tempList");
					List<Map<String, String>> tempList = (List<Map<String, String>>) tempmap.get("textList");
					for(int i=0;i<tempList.size();i++){
						Map<String, String> map = tempList.get(i);
						if(StringUtil.isEquals("0001",map.get("gnbm"))){
							reqmain_text1.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0002",map.get("gnbm"))){
							reqmain_text2.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0003",map.get("gnbm"))){
							reqmain_text3.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0004",map.get("gnbm"))){
							reqmain_text4.setText(map.get("gnmc"));
						}
						
					}
					
					// Always ten slots: real entries fill the front and the rest get "" and icon
					// 0. Example: listmain of 6 fills slots 0 to 5 and blanks 6 to 9.
					mItemTexts = new String[10];
					mItemImgs = new int[10];
					for(int i=0;i<10;i++){
						if(i<ReqActivity.this.listmain.size()){
							Map<String, String> map = listmain.get(i);
						
							mItemTexts[i] =map.get("gnmc");
							if(StringUtil.isNotEmpty(map.get("icon"))){
								mItemImgs[i] = getResources().getIdentifier(map.get("icon"), "drawable",getPackageName());
							}else{
								mItemImgs[i] = R.drawable.jibingbaike_menu;
							}
							if(StringUtil.isEquals("0005",map.get("gnbm"))){
								tmap = listmain.get(i);
							}
						}else{
							mItemTexts[i] ="";
							mItemImgs[i] = 0;
						}
					}
					initCricle();
				}
			}
			
			@Override
			public void onHandingFail(String arg0, String arg1) {
			}
		},"");
        
        updateMsg();
    }   
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=true;
		// Only the first back press event exits through exitApp and is consumed; repeated key
		// events and every other key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
		} else
		res= super.onKeyDown(keyCode, event);	

		return res;

	}
	
	/**
	 * Single entry point for every menu tap. Without a stored "yydm" it offers HospitalActivity.
	 * gnbm "0016" and "0019" open fixed native screens. For other entries, sfrz "0" opens the url
	 * directly; any other sfrz needs login, a named userzb, a chosen member in "userinfo" and a
	 * member whose sfbk is not "0".
	 */
	private void redirect(Map<String,String> map){
		if(StringUtil.isEmpty(PreferencesUtils.getString(oThis, "yydm", ""))){
			MessageUtils.showMsgDialogClick(oThis, "提示", "请选择医院！", new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(oThis,HospitalActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
		}else{
			// An empty url makes the final WebActivity steps do nothing, so such an entry only
			// opens a dialog or nothing at all.
			String url = map.get("url");
			String sfrz = map.get("sfrz");
			if (StringUtil.isEquals("0016", map.get("gnbm"))) {
				Intent intent = new Intent(oThis, EncyclopediasActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}else if (StringUtil.isEquals("0019", map.get("gnbm"))) {
				Intent intent = new Intent(oThis, YndhActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}else {
					if (StringUtil.isEquals("0", sfrz)) {
						if (StringUtil.isNotEmpty(url)) {
							Intent intent = new Intent(oThis,WebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							intent.putExtras(bundle);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
						
					}else {
						if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "user", ""))) {
							MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(oThis,LoginActivity.class);
									startActivity(intent);
									AnimUtils.inRightOutleft(oThis);
								}}, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
									}
								});
						}else {
							initUserZb();
							if (StringUtil.isEmpty(userzb.getName())) {
								MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener(){

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(oThis,PerfectUserActivity.class);
										startActivity(intent);
										AnimUtils.inRightOutleft(oThis);
									}}, new OnClickListener() {
										
										@Override
										public void onClick(View v) {
										}
									});
							}else {
								// "userinfo" holds the selected member as JSON, parsed into
								// YxtUserList below.
								if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {
									MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!", new OnClickListener(){

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(oThis,UserListActivity.class);
											startActivity(intent);
											AnimUtils.inRightOutleft(oThis);
										}}, new OnClickListener() {
											
											@Override
											public void onClick(View v) {
											}
										});
								}else {
									final YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
									// sfbk "0" offers TiecardActivity with the member serialised
									// back to JSON under "userjtcy"; declining the dialog opens
									// nothing.
									if (StringUtil.isEquals("0", userList.getSfbk())) {
										MessageUtils.showMsgDialogClick(oThis, "提示", "该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", new OnClickListener(){

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(oThis,TiecardActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userList));
												intent.putExtras(bundle);
												startActivity(intent);
												AnimUtils.inRightOutleft(oThis);
											}}, new OnClickListener() {
												
												@Override
												public void onClick(View v) {
												}
											});
									}else {
										if (StringUtil.isNotEmpty(url)) {
											Intent intent = new Intent(oThis,WebActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("url", url);
											intent.putExtras(bundle);
											startActivity(intent);
											AnimUtils.inRightOutleft(oThis);
										}
									}
								}
							
							}
						}
					}
				
			}
		}
		
	}
	
	/**
	 * Applies the location request settings to mLocationClient, which must already exist when this
	 * is called.
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息  
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系  
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置定位优先级  
		option.setProdName("Ecare");// 设置产品线名称
		option.disableCache(true);// 禁止启用缓存定位  
		 
		mLocationClient.setLocOption(option);  
		 
	}
	
	/**
	 * Wrapper so hosImgLoading can be run by ThreadPoolUtils off the main thread.
	 */
	private class HosImgHandler implements Runnable{

		@Override
		public void run() {
			hosImgLoading();
		}
	}
	
	/**
	 * Performs a network post and must not run on the main thread. It reports through myHandler
	 * with what 9 and the URL array on success, or what 10 and a text on a failed response, a null
	 * response or any exception.
	 */
	private void hosImgLoading(){
		Message msg=myHandler.obtainMessage();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// The endpoint is appended to the "visiturl" preference, and no request parameters are
		// sent.
		JSONObject json=HTTPGetTool.getTool().post(PreferencesUtils.getString(oThis, "visiturl")+"common!findImgByYydm.do",params);
		
		try{
    		if (json!=null) {
    			if(json.getBoolean("success")){
    				String msgStr=json.getString("msg");
    				// The server's msg is a comma-separated URL list; for example "a.jpg,b.jpg"
    				// becomes two banner entries.
    				String[] tempList=msgStr.split(",");
    				msg.obj=tempList;
    				msg.what=9;
    			} else {
					msg.what=10;
					msg.obj=json.getString("err");
				}
			} else {
				msg.what=10;
				msg.obj="连接服务器失败！";
			}
		}
		catch (Exception e) {
			msg.what=10;
			msg.obj="连接服务器失败！";
		}
		
		myHandler.sendMessage(msg);
		
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread and
	 * may touch views.
	 */
	private  Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every branch closes the progress dialog first.
			switch (msg.what) {
			
			// Same menu rebuild as the HospitalMenuHandler callbacks, fed from msg.obj, with
			// arrays sized exactly to listmain.
			case 0:
				closeProDialog();
				if (msg.obj!=null) {
					Map<String,Object> tempmap=new HashMap<String, Object>();
					tempmap=(Map<String, Object>) msg.obj;
			  		
					listmain = (List<Map<String, String>>) tempmap.get("tempList");
					List<Map<String, String>> tempList = (List<Map<String, String>>) tempmap.get("textList");
					for(int i=0;i<tempList.size();i++){
						Map<String, String> map = tempList.get(i);
						if(StringUtil.isEquals("0001",map.get("gnbm"))){
							reqmain_text1.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0002",map.get("gnbm"))){
							reqmain_text2.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0003",map.get("gnbm"))){
							reqmain_text3.setText(map.get("gnmc"));
						}else if(StringUtil.isEquals("0004",map.get("gnbm"))){
							reqmain_text4.setText(map.get("gnmc"));
						}
						
					}
					
					mItemTexts = new String[ReqActivity.this.listmain.size()];
					mItemImgs = new int[ReqActivity.this.listmain.size()];
					for(int i=0;i<ReqActivity.this.listmain.size();i++){
						Map<String, String> map = ReqActivity.this.listmain.get(i);
					
						mItemTexts[i] =map.get("gnmc");
						if(StringUtil.isNotEmpty(map.get("icon"))){
							mItemImgs[i] = getResources().getIdentifier(map.get("icon"), "drawable",getPackageName());
						}else{
							mItemImgs[i] = R.drawable.jibingbaike_menu;
						}
						if(StringUtil.isEquals("0005",map.get("gnbm"))){
							tmap = ReqActivity.this.listmain.get(i);
						}
					}
					ReqActivity.this.initCricle();
				}
				break;
			// Shows the text as a bottom toast; case 5 also opens HospitalActivity, but only when
			// a text is present.
			case 3:
				closeProDialog();
				if (msg.obj!=null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
				}
				break;
			case 5:
				closeProDialog();
				if (msg.obj!=null) {
					MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
					Intent intent = new Intent(oThis, HospitalActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
				break;
			// Replaces the banner with the remote images; imageId and the text list are passed
			// again alongside the URLs.
			case 9:
				closeProDialog();
				if (msg.obj!=null) {
					urlImageList=(String[]) msg.obj;
					gallery.start(oThis, urlImageList, imageId, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt,txtViewpager);
				}
				
				break;
			// On failure the banner restarts with the local imageId pictures; it does so only when
			// msg.obj is present, which hosImgLoading always sets.
			case 10:
				closeProDialog();
				if (msg.obj!=null) {
					gallery.start(oThis, null, imageId, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt,txtViewpager);
				}
				
				break;
			}
		}

	};
	/**
	 * Posts to the UI thread so it may be called from any thread. The badge shows the total unread
	 * count and is hidden when the count is zero or less.
	 */
	public void updateMsg(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				
				menuLeft.setText(String.valueOf(getUnreadMsgCountTotal()));
				if(getUnreadMsgCountTotal()>0){
					menuLeft.setVisibility(View.VISIBLE);
				}else{
					menuLeft.setVisibility(View.GONE);
				}	

			}
		
		});
			

	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
		    //Receive Location  
			if (location != null) {
				// Only network-based fixes update cityname; other fix types and null locations are
				// ignored.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					cityname =location.getCity();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

	}
}
