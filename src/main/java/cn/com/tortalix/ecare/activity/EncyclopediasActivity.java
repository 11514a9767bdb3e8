/*
 * Shows a tappable male or female body figure, front or back, and opens QueryActivity for the
 * touched part or for a typed disease name. initView loads the region table from the body.json
 * asset into list_bw. onTouchEvent turns a tap into scaled coordinates centred on the figure, and
 * getSelectData matches them against regions whose gender and front_back equal the current fields.
 * The turn and sex buttons flip those two fields and swap the figure image, which decides which
 * regions a later tap can hit.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.widgets.EditTextWithDelete;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncyclopediasActivity extends BaseActivity {

	private ImageView encyclopedias_jbcx;
	private Button encyclopedias_turn;
	private Button encyclopedias_sex;
	private ImageView encyclopedias_body;
	private ImageView encyclopedias_part;
	private EditTextWithDelete encyclopedias_jbmc;
	private TextView encyclopedias_man;
	/**
	 * Region table filled by getAssetsData: one map per body.json entry, holding gender,
	 * front_back, partName and iconName as strings plus a selectArea list of maps with string
	 * bounds x1, x2, y1 and y2.
	 */
	List<Map<String,Object>> list_bw = new ArrayList<Map<String,Object>>();
	
	private int gender = 1;// 男女性别的标识，1为男0为女
	private int front_back = 1;// 前后标识，1为前0为后。

	/**
	 * Only ACTION_DOWN is handled; a hit highlights the part and starts QueryActivity with pid
	 * "0", and every path returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 单点触摸屏幕时判断部位
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int[] location = new int[2];
			// 获取人体的坐标，得到在屏幕上的坐标
			encyclopedias_body.getLocationOnScreen(location);
			int body_x = location[0];
			int body_y = location[1];
			// 人体部位的高度和宽度
			int height = encyclopedias_body.getHeight();
			int wigth = encyclopedias_body.getWidth();

			// 点击屏幕的坐标
			float x = event.getX();
			float y = event.getY();

			// 得到点击屏幕人体的相对坐标
			x = x - (body_x + wigth / 2);
			// Subtracting the figure's top-left screen position plus half its size puts the origin
			// at the figure's centre, so points left of or above the centre become negative.
			y = y - (body_y + height / 2);

			// 按比例换算为 body.json 中区域所用的坐标
			x = 548 * x / height;
			y = 380 * y / wigth;
			// 得到相应的的部位名称
			String sdate = getSelectData(x, y);
			// An empty result means no region of the current gender and side contains the point,
			// so the tap does nothing.
			if (!sdate.equals("")) {
				// The result has the form "partName,iconName": str[1] is looked up as a drawable
				// name in the app package and shown as the highlighted part, and str[0] is sent to
				// QueryActivity as lbmc.
				String str[]=sdate.split(",");
				int resID = getResources().getIdentifier(str[1], "drawable", "cn.com.tortalix.ecareweb.activity");
				// 显示选中部位的图片
				Drawable image = getResources().getDrawable(resID);
				encyclopedias_part.setImageDrawable(image);
				
				Intent intent = new Intent(oThis,QueryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lbmc", str[0]);
				bundle.putString("pid", "0");
				intent.putExtras(bundle);
				startActivity(intent);
				AnimUtils.inRightOutleft(oThis);
			}
		}
		return false;
	}

	/**
	 * Reads body.json fully in 1024-byte chunks, parses its "body" array and appends one map per
	 * entry to list_bw, then returns that same field. Each call appends without clearing, and an
	 * IO or JSON error only prints a stack trace, keeping any entries already added.
	 */
	public List<Map<String,Object>> getAssetsData() {
		AssetManager am = getAssets();
		try {
			InputStream is = am.open("body.json");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] bt = new byte[1024];
			for (;;) {
				int len = is.read(bt);
				if (len == -1) {
					break;
				} else {
					// 将读取的内容写入输出流
					outputStream.write(bt, 0, len);
				}
			}
			// 关闭
			outputStream.close();
			is.close();
			try {
				// Bounds are stored as strings here and are converted with Float.valueOf on every
				// tap in getSelectData, so a non-numeric bound throws there, not here.
				JSONObject obj = (JSONObject) JSONObject.parse(outputStream.toString());
				JSONArray jsonArr = JSONArray.parseArray(obj.getString("body"));
				Map<String,Object> map_bw = null;
				List<Map<String,Object>> list_bw2 = null;
				for (int i = 0; i < jsonArr.size(); i++) {
					JSONObject js = jsonArr.getJSONObject(i);
					JSONArray jsonArr2 = JSONArray.parseArray(js.getString("selectArea"));
					list_bw2 = new ArrayList<Map<String,Object>>();
					for(int j=0;j<jsonArr2.size();j++){
						JSONObject js2 = jsonArr2.getJSONObject(j);
						Map<String,Object> map_bw2 = new HashMap<String,Object>();
						map_bw2.put("x1", js2.getString("x1"));
						map_bw2.put("x2", js2.getString("x2"));
						map_bw2.put("y1", js2.getString("y1"));
						map_bw2.put("y2", js2.getString("y2"));
						list_bw2.add(map_bw2);
					}
					map_bw = new HashMap<String,Object>();
					map_bw.put("gender", js.getString("gender"));
					map_bw.put("front_back", js.getString("front_back"));
					map_bw.put("partName", js.getString("partName"));
					map_bw.put("iconName", js.getString("iconName"));
					map_bw.put("selectArea", list_bw2);
					list_bw.add(map_bw);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list_bw;
	}

	// 根据触摸屏幕的相对坐标得到相应的点击部位
	public String getSelectData(float x, float y) {
		// Scans every area of every entry and keeps the last match, so where areas overlap the
		// later entry in body.json wins; returns "" when nothing matches.
		String selectdate="";
		for (int i=0;i<list_bw.size();i++) {
			List<Map<String,Object>> list_area = (List<Map<String,Object>>)list_bw.get(i).get("selectArea");
			// gender and front_back must be integer strings in body.json, because they are parsed
			// here on every tap.
			int entryGender = Integer.valueOf(list_bw.get(i).get("gender").toString());
			int entryFrontBack = Integer.valueOf(list_bw.get(i).get("front_back").toString());
			for(int j=0;j<list_area.size();j++){
				float x1 = Float.valueOf(list_area.get(j).get("x1").toString());
				float x2 = Float.valueOf(list_area.get(j).get("x2").toString());
				float y1 = Float.valueOf(list_area.get(j).get("y1").toString());
				float y2 = Float.valueOf(list_area.get(j).get("y2").toString());
				if ((entryGender == gender) && (entryFrontBack == front_back)) {
					// The comparisons are strict, so a point lying exactly on a bound is outside
					// the area.
					if (x > x1 && x < x2 && y > y1 && y < y2) {
						selectdate=list_bw.get(i).get("partName").toString()+","+list_bw.get(i).get("iconName").toString();
					}
				}
			}
		}
		return selectdate;
	}
	
	
	@Override
	public void setView() {
		setContentView(R.layout.encyclopedias);
	}

	@Override
	public void initView() {
		// Loads the region table on each initView call; because getAssetsData appends, a repeated
		// call would duplicate every entry.
		getAssetsData();
		this.encyclopedias_jbcx = (ImageView) findViewById(R.id.encyclopedias_jbcx);
		this.encyclopedias_turn = (Button) findViewById(R.id.encyclopedias_turn);
		this.encyclopedias_sex = (Button) findViewById(R.id.encyclopedias_sex);
		this.encyclopedias_body = (ImageView) findViewById(R.id.encyclopedias_body);
		this.encyclopedias_part = (ImageView) findViewById(R.id.encyclopedias_part);
		this.encyclopedias_jbmc = (EditTextWithDelete) findViewById(R.id.encyclopedias_jbmc);
		this.encyclopedias_man = (TextView) findViewById(R.id.encyclopedias_man);

		// These title-bar fields are not declared here, so they belong to BaseActivity;
		// setListener needs leftMenu to be assigned first.
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);

		// 设置标题栏
		this.leftMenu.setImageResource(R.drawable.back_btn);
		this.menuTitle.setText("疾病百科");
	}

	@Override
	public void setListener() {
		// 返回按钮
		this.leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});

		// 旋转人体,从前变为后，或者从后变为前
		this.encyclopedias_turn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// drawable holds the newly chosen figure and is also applied to the part overlay
				// at the end, which clears any highlighted part.
				Drawable drawable = null;
				// Flips front_back and picks the image for the current gender; the new side also
				// changes which regions getSelectData will test.
				if (front_back == 0) {
					front_back = 1;
					if (gender == 1) {
						//男是前面
						drawable = getResources().getDrawable(R.drawable.male_front);
						encyclopedias_body.setImageDrawable(drawable);
					} else if (gender == 0) {
						//女是前面
						drawable = getResources().getDrawable(R.drawable.female_front);
						encyclopedias_body.setImageDrawable(drawable);
					}
				} else if (front_back == 1) {
					front_back = 0;
					if (gender == 1) {
						//男是后面
						drawable = getResources().getDrawable(R.drawable.male_back);
						encyclopedias_body.setImageDrawable(drawable);
					} else if (gender == 0) {
						//女是后面
						drawable = getResources().getDrawable(R.drawable.female_back);
						encyclopedias_body.setImageDrawable(drawable);
					}
				}
				//切换后部位图片重置为当前人体图片
				encyclopedias_part.setImageDrawable(drawable);
			}
		});

		// 男女切换的按钮
		this.encyclopedias_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable drawable = null;
				// Same pattern as the turn button, but it flips gender and also updates the button
				// background and the label text.
				if (gender == 0) {
					gender = 1;
					if (front_back == 1) {
						drawable = getResources().getDrawable(R.drawable.male_front);
						encyclopedias_body.setImageDrawable(drawable);
					} else if (front_back == 0) {
						drawable = getResources().getDrawable(R.drawable.male_back);
						encyclopedias_body.setImageDrawable(drawable);
					}
					encyclopedias_sex.setBackgroundResource(R.drawable.bg_btn_item_sex);
					encyclopedias_man.setText("男性");
				} else if (gender == 1) {
					gender = 0;
					if (front_back == 1) {
						drawable = getResources().getDrawable(R.drawable.female_front);
						encyclopedias_body.setImageDrawable(drawable);
					} else if (front_back == 0) {
						drawable = getResources().getDrawable(R.drawable.female_back);
						encyclopedias_body.setImageDrawable(drawable);
					}
					encyclopedias_sex.setBackgroundResource(R.drawable.bg_btn_item_sex_fe);
					encyclopedias_man.setText("女性");
				}
				//切换后部位图片重置为当前人体图片
				encyclopedias_part.setImageDrawable(drawable);
			}
		});

		// 疾病查询
		this.encyclopedias_jbcx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A trimmed, non-empty name opens QueryActivity with pid "" instead of the "0"
				// sent for a body tap; otherwise a dialog asks for input.
				String diseasename = encyclopedias_jbmc.getText().toString().trim();
				if (StringUtil.isNotEmpty(diseasename)) {
					Intent intent = new Intent(oThis,QueryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("lbmc", diseasename);
					bundle.putString("pid", "");
					intent.putExtras(bundle);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}else{
					MessageUtils.showMsgDialog(oThis, "请输入查询条件!");
				}
			}
		});
	}

}
