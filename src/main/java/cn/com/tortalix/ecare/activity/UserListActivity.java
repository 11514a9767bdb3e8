/*
 * Lists the logged-in account's family members and lets the user act on one of them. Each time the
 * activity resumes, a progress dialog opens and a pool thread posts the account to the server. The
 * reply comes back to myHandler on the UI thread, which swaps listmain and refreshes
 * MyUserlistAdapter. Tapping a row opens an action sheet that can make the member the current
 * user, open its info, edit or card screens, or delete it. Deletion copies the member's fields
 * into hzgx, dlzh and id before a second pool thread reads them, and a successful delete reloads
 * the list.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.ActionSheetDialog;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserListActivity extends BaseActivity{
	
        private ListView user_list;
        private MyUserlistAdapter userlistAdapter;
        
        /**
         * Arguments for delJtcy. The delete confirmation writes them on the UI thread just before
         * DelJtcyHandler is queued, because the Runnable takes no parameters.
         */
        private String hzgx;
        private String dlzh;
        private String id;
        
        /**
         * Views of one row, found once per inflated row and kept in its tag, so a recycled row is
         * rebound without more findViewById calls.
         */
        private final class UserlistViewHolder{
        	ImageView userlist_item_name;
        	TextView  user_name;//成员
    		TextView  user_sjh;//手机号
    		TextView  user_sfzh;//身份证
    		TextView  user_card;//病历号
    		TextView  user_dzcard;//电子卡
    		TextView  userlist_item_sfbk;//是否绑卡
    		ImageButton userlist_item_tieBtn;//绑卡按钮
    		/**
    		 * Overlay on userlist_item_sfbk that marks whether the member has a patid.
    		 */
    		BadgeView badge;
    	}
    	/**
    	 * Message codes: 0 carries the parsed member list, 3 an error text, and 4 the server's
    	 * reply to a delete. Each case closes the progress dialog first.
    	 */
    	private Handler myHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case 0:
					closeProDialog();
					if (msg.obj!=null) {
						// Replaces the list the adapter reads. When obj is null, the old list is
						// kept and the view is only refreshed.
						listmain = (List) msg.obj;	
	    	    		
					}
					userlistAdapter.notifyDataSetChanged();
					break;
				case 3:
					closeProDialog();
					if (msg.obj!=null) {
	    				MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
	    			}
					break;
				case 4:
					closeProDialog();					
					if (msg.obj!=null) {
	    				MessageUtils.showMsgToastBottom(oThis, (String) msg.obj);
	    			}
					// A successful delete fetches the whole list again rather than removing the
					// row from listmain.
					ThreadPoolUtils.execute(new UserlistHandler());
					break;
	    		}
    		}
    	};
	@Override
	public void setView() {
		setContentView(R.layout.userlist);
	}
	@Override
	public void initView() {
		user_list=(ListView) findViewById(R.id.user_list);
		user_list.setSelector(getResources().getDrawable(R.drawable.listselector));
		// The adapter is attached before any reply arrives, so getCount runs on whatever listmain
		// holds at this point.
		userlistAdapter=new MyUserlistAdapter();
		user_list.setAdapter(userlistAdapter);
		
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight=(TextView) findViewById(R.id.action_right_tv);		
			
		
		leftMenu.setImageResource(R.drawable.back_btn);
		rightIvMenu.setImageResource(R.drawable.item_add);
		// Title text means "member list".
		menuTitle.setText("成员列表");
		
		
		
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
		user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Items are the HashMaps parsed from the server reply, so this cast holds for
				// every row.
				Map<String, String> map = (Map<String, String>) arg0.getItemAtPosition(arg2);
				initDownDialog(map);				
			}
		});
		// Opens the add-member screen. No reload happens here, because onResume refetches the list
		// when the user comes back.
		rightIvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(oThis,
						RegisterJtcyActivity.class);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);			
				
			}
		});
	}
	/**
	 * Runs on a pool thread and touches no views. It posts exactly one message to myHandler,
	 * either what 0 with the list or what 3 with an error text.
	 */
	private void UserlistLoading(){
    	Map<String, String>map =new HashMap<String, String>();
    	Message msg = myHandler.obtainMessage();
    	List<Map<String, String>> listF=new ArrayList<Map<String, String>>();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	map.put("url", PreferencesUtils.getString(oThis, "visiturl"));
		map.put("yydm", PreferencesUtils.getString(oThis, "yydm"));
		map.put("dlzh", PreferencesUtils.getString(oThis, "dlzh"));		
		// The whole map is sent as one JSON string in the form field jsonReq.
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/user!findJtcy20151110.do",params);

		try {
			if (json != null) {
				if (json.getBoolean("success")) {				
					// msg is a JSON array string. Each element becomes a HashMap keyed by the
					// field names getView reads: name, lxdh, certno, patid, blh, dzcardno and
					// hzgx.
					msg.obj = JSON.parseArray(json.getString("msg"),HashMap.class);
					msg.what = 0;
        		}else {
        			msg.what=3;
        			msg.obj=json.getString("err");
				}
			}else {
				msg.what=3;
    			msg.obj="连接服务器失败！";
			}
		} catch (Exception e) {
			msg.what=3;
			msg.obj="连接服务器失败！";
		}
		// Every path above sets what to 0 or 3, so the dialog opened in onResume is always closed
		// by the handler.
		myHandler.sendMessage(msg);
		
	}
	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from the add, edit or card screens shows fresh
		// data.
		openProDialog("");
		ThreadPoolUtils.execute(new UserlistHandler());
		super.onResume();
	}
	private class UserlistHandler implements Runnable{
		
		
		@Override
		public void run() {
			// The result is delivered through myHandler on the UI thread.
			UserlistLoading();
			
		}
		
		
	}
	
	private class MyUserlistAdapter extends BaseAdapter {
    	private MyUserlistAdapter() {
			super();			
		}
    	@Override
		public int getCount() {	
			// listmain must be non-null whenever the ListView asks for a count.
			return listmain.size();
		}
		@Override
		public Object getItem(int arg0) {
			return listmain.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id. No stable ids come from the server data.
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The same map that listmain.get(position) returns below.
			final Map<String,String> map = (HashMap<String,String>) getItem(position);
			UserlistViewHolder viewHolder=null;
			if (convertView ==null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.userlist_item, parent,false);
				viewHolder = new UserlistViewHolder();
				viewHolder.userlist_item_name = (ImageView) convertView
						.findViewById(R.id.userlist_item_name);
				
				viewHolder.user_name=(TextView) convertView.findViewById(R.id.user_name);
				viewHolder.user_sjh=(TextView) convertView.findViewById(R.id.user_sjh);
				viewHolder.user_sfzh=(TextView) convertView.findViewById(R.id.user_sfzh);
				viewHolder.user_card=(TextView) convertView.findViewById(R.id.user_card);
				viewHolder.user_dzcard=(TextView) convertView.findViewById(R.id.user_dzcard);
				viewHolder.userlist_item_sfbk=(TextView) convertView.findViewById(R.id.userlist_item_sfbk);
				viewHolder.userlist_item_tieBtn=(ImageButton) convertView.findViewById(R.id.userlist_item_tieBtn);				
				// The badge is created once per inflated row and rides on the sfbk text view.
				viewHolder.badge=new BadgeView(getApplicationContext(), viewHolder.userlist_item_sfbk);
				viewHolder.badge.setBadgeBackgroundColor(Color.parseColor("#A4C639"));
				viewHolder.badge.setTextColor(Color.BLACK);
				viewHolder.badge.setBadgePosition(BadgeView.POSITION_CENTER);
			
				// Attached only when the row is inflated. It stays correct for recycled rows
				// because it reads the member from the button's tag, not from this map.
				viewHolder.userlist_item_tieBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the row's member now, not the one it was first made for
						YxtUserList YXTuserjtcy=JSON.parseObject(
								JsonBuilder.getInstance().toJsonWithNull(v.getTag()),
								YxtUserList.class);
						
						Intent intent = new Intent(oThis,
								TiecardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userjtcy",JsonBuilder.getInstance().toJsonWithNull(YXTuserjtcy));
						intent.putExtras(bundle);
						oThis.startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
						
					}
				});
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(UserlistViewHolder) convertView.getTag();
			}
			// Must run on every bind, not only on inflate; otherwise a recycled row's button would
			// open the card screen for an earlier member.
			viewHolder.userlist_item_tieBtn.setTag(map);
					
			
			  // hzgx may arrive as a number or a string, so it is turned into a string before
			  // comparing. The value 0 marks the household head, whose name gets the 户主 (head)
			  // suffix.
			  if (StringUtil.isEquals("0", String.valueOf(listmain.get(position).get("hzgx")))) {
				  viewHolder.user_name.setText("姓名:"+listmain.get(position).get("name")+"-"+"户主");
			  }else {
				  viewHolder.user_name.setText("姓名:"+listmain.get(position).get("name"));
			  }
			  viewHolder.user_sjh.setText("手机号:"+listmain.get(position).get("lxdh"));
			  viewHolder.user_sfzh.setText("身份证:"+listmain.get(position).get("certno"));
			   // A non-empty patid means a card is bound, and the badge then shows 绑定 (bound).
			   // Hiding it otherwise also clears a badge left over on a recycled row.
			   if (StringUtil.isNotEmpty( listmain.get(position).get("patid"))) {				
					viewHolder.badge.setText("绑定");
					viewHolder.badge.show();
			   }else {
				viewHolder.badge.hide();
			}
			  viewHolder.user_card.setText("病历号:"+listmain.get(position).get("blh"));
			  viewHolder.user_dzcard.setText("电子卡号:"+listmain.get(position).get("dzcardno"));			  
				return convertView;
			
			
		}
    }
   
	/**
	 * Builds the per-member action sheet. Each item's listener converts jtcy into a YxtUserList on
	 * its own.
	 */
	private void initDownDialog(final Map<String, String> jtcy ) {
		new ActionSheetDialog(oThis).builder()
			.setCancelable(false)
			.setTitle("选定操作")
			.setCanceledOnTouchOutside(false)
			.addSheetItem("选定当前成员", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
				
			@Override
			public void onClick(int which) {
				// Turns the row map into a YxtUserList by serializing it to JSON and parsing it
				// back, which maps the reply's field names onto the model's properties.
				final YxtUserList userjtcy=JSON.parseObject(
					JsonBuilder.getInstance().toJsonWithNull(jtcy),
					YxtUserList.class);
				// No card bound: the prompt's first button opens card binding. The second selects
				// the member anyway, since the prompt says viewing inpatient info needs no card.
				if (StringUtil.isEmpty(userjtcy.getPatid())) {
					MessageUtils.showMsgDialogClick(oThis, "提示",
							"该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(oThis,
											TiecardActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("userjtcy",JsonBuilder.getInstance().toJsonWithNull(userjtcy));
									intent.putExtras(bundle);
									startActivity(intent);
									AnimUtils.inRightOutleft(oThis);
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Same save as the bound case, but without reloading the web
									// page.
									PreferencesUtils.putString(oThis, "userinfo", JsonBuilder.getInstance().toJsonWithNull(userjtcy));
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});			

				}else {
					// Saves the chosen member as JSON under userinfo. The reload below reads it
					// back from there.
					PreferencesUtils.putString(oThis, "userinfo", JsonBuilder.getInstance().toJsonWithNull(userjtcy));
					// Only reloads when a WebActivity instance exists. The member JSON becomes the
					// current URL's userinfo query value.
					if (WebActivity.instance!=null) {
						WebActivity.instance.getmLJWebView().loadUrl(WebActivity.withUserinfo(WebActivity.instance.getmLJWebView().getUrl(), PreferencesUtils.getString(oThis, "userinfo")));	
					}				
					oThis.finish();
					AnimUtils.inRightOutleft(oThis);
				} 			
			}
		}).addSheetItem("个人电子信息", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
			
					@Override
					public void onClick(int which) {
						final YxtUserList userjtcy1=JSON.parseObject(
								JsonBuilder.getInstance().toJsonWithNull(jtcy),
								YxtUserList.class);

						// Passes the member as JSON under userjtcy, the same extra key the card
						// and edit screens receive.
						Intent intent = new Intent(oThis,
								PersonInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userjtcy",JsonBuilder.getInstance().toJsonWithNull(userjtcy1));
						intent.putExtras(bundle);
						startActivity(intent);
						AnimUtils.inRightOutleft(oThis);
						
				}
		}).addSheetItem("修改成员信息", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
		
			@Override
			public void onClick(int which) {
				final YxtUserList userjtcy2=JSON.parseObject(JsonBuilder.
						getInstance().toJsonWithNull(jtcy),
						YxtUserList.class);
				
				// The edit screen gets the member in the same userjtcy form. This list refreshes
				// through onResume on return.
				Intent intent=new Intent(oThis,ModifyinformationActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("userjtcy", JsonBuilder.getInstance().toJsonWithNull(userjtcy2));
				intent.putExtras(bundle);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				
			}
		}).addSheetItem("绑卡/换卡", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
		
			@Override
			public void onClick(int which) {
				final YxtUserList userjtcy3=JSON.parseObject(
						JsonBuilder.getInstance().toJsonWithNull(jtcy),
						YxtUserList.class);
								
				// Same target and extra as the bind button inside each row.
				Intent intent = new Intent(oThis,
						TiecardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userjtcy",JsonBuilder.getInstance().toJsonWithNull(userjtcy3));
				intent.putExtras(bundle);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
				
				
			}
		}).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
		
			@Override
			public void onClick(int which) {
				final YxtUserList userjtcy4=JSON.parseObject(
						JsonBuilder.getInstance().toJsonWithNull(jtcy),
						YxtUserList.class);
				
				// The household head (hzgx 0) is refused here and no request is sent.
				if (userjtcy4.getHzgx()==0) {
					MessageUtils.showMsgDialog(oThis, "户主不允许删除!");
				}else {
					MessageUtils.showMsgDialogClick(oThis, "提示", "是否删除该家庭成员?", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// These fields must be set before execute, because delJtcy reads them
							// on the pool thread.
							dlzh=userjtcy4.getDlzh();
							id=String.valueOf(userjtcy4.getId()) ;
							hzgx=String.valueOf(userjtcy4.getHzgx());
							ThreadPoolUtils.execute(new DelJtcyHandler());
							
						}
					}, new View.OnClickListener() {
						
						// Declining the prompt does nothing, so no request is sent.
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}
		}).show();			
			
	}
	/**
	 * Runs on a pool thread. It sends the member identified by dlzh, id and hzgx to the delete
	 * endpoint.
	 */
	private void delJtcy(){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Message msg = myHandler.obtainMessage();				
		Map<String, String> map = new HashMap<String, String>();		
		map.put("dlzh", dlzh);
		map.put("id", id);
		map.put("hzgx", hzgx);		
		params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance()
				.toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(
				URLUtils.HOSTMAIN + "/EcareServer/user!delJtcy.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					// The server's text is shown as a toast, and then case 4 in myHandler reloads
					// the list.
					msg.obj = json.getString("msg");
					msg.what = 4;			
				} else {
					msg.what = 3;
					msg.obj = json.getString("err");
				}

			} else {
				// A null response and any exception both come back as what 3, so the list is left
				// unchanged.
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
	 * Queued only from the delete confirmation, after the three fields it depends on are set.
	 */
	private class DelJtcyHandler implements Runnable{

		@Override
		public void run() {
			delJtcy();
		}
		
	}
	
	
	
}
