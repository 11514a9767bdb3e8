/*
 * Runs a satisfaction survey screen: a pool thread fetches the questions and their scored options
 * from the server, the UI thread turns each question into a page of a view flipper, and the user's
 * choices are posted back on submit. Background work only reads preferences and calls the server,
 * and reports through myHandler with the what codes 0 (questions loaded), 2 (saved), 3 (load
 * failed) and 5 (save failed). Answer state lives in shared fields. subjectChange sets the current
 * subject and whether it is already answered, and dealAnswer counts a subject once and records its
 * chosen answer ids in resultmap, which onClick turns into the request body. The submit button
 * replaces the next button only once every subject has been counted.
 */
package cn.com.tortalix.ecare.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.AnswerEntity;
import cn.com.tortalix.ecare.model.SubjectEntity;
import cn.com.tortalix.ecare.model.YxtMyddasz;
import cn.com.tortalix.ecare.model.YxtMydtmsz;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.DisplayUtil;
import cn.com.tortalix.ecare.utils.FilpperCallback;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.MessageUtils.CommonClickCallBack;
import cn.com.tortalix.ecare.utils.MyViewFilpper;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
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
 * 满意度调查
 *
 */
public class MyddcActivity extends BaseActivity implements FilpperCallback ,OnClickListener{
	/**
	 * Number of subjects counted as answered, passed to updateProgress; dealAnswer raises it in
	 * step with hadAnsweredCount.
	 */
	private int progressValue = 0;
	/**
	 * Raised by fillContent once per page added to the flipper; stays 0 when the load returns no
	 * subjects.
	 */
	private int totalSubjectCount = 0;
	private int hadAnsweredCount = 0;
	/**
	 * Index into subjects of the page on display, set by subjectChange and read by dealAnswer.
	 */
	private int currentSubjectLocation = 0;
	private Button leftButton, rightButton;
	private Button answerButton;
	private TextView titleTextView;
	private ProgressBar progressBar =null;
	private MyViewFilpper subjectFilpper = null;
	private TextView tv_wcqk ;
	
	private List<SubjectEntity> subjects = new ArrayList<SubjectEntity>();
	/**
	 * Answer list of the subject on display; the click listeners mark selections in it and
	 * dealAnswer reads them back.
	 */
	private List<AnswerEntity> currentAnswerGroup = new ArrayList<AnswerEntity>();

	/**
	 * True while the subject on display had no selected answer when it was reached, so dealAnswer
	 * counts it exactly once; radio clicks clear it after counting.
	 */
	private boolean isNewSubject = false;
	private boolean hadChosenAnswer = false;
	
	/**
	 * Left padding in pixels given to each checkbox.
	 */
	private int iconOffset=40;
	/**
	 * Subject id mapped to its chosen answer ids joined by commas, e.g. "7,9"; a later answer for
	 * the same subject overwrites the entry.
	 */
	private Map<String, String> resultmap=new HashMap<String, String>();
	/**
	 * Gets a "第N题" label each time dealAnswer counts a subject; subjNList is rebuilt by
	 * decideIndex with labels of subjects not yet counted.
	 */
	private List<Map<String, String>> subjList=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> subjNList=new ArrayList<Map<String,String>>();
	/**
	 * "-1" followed by the indexes of counted subjects, e.g. "-1,0,2"; the leading -1 can never
	 * match a real index.
	 */
	private String answeredIndex="-1";


	@Override
	public void setView() {
		setContentView(R.layout.myddc);
	}

	@Override
	public void initView() {
		answerButton = (Button) findViewById(R.id.submitButton);
		progressBar = (ProgressBar) findViewById(R.id.testProgressBar);
		progressBar.setProgress(0);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		subjectFilpper = (MyViewFilpper) findViewById(R.id.subjectViewFilpper);
		tv_wcqk=(TextView) findViewById(R.id.wcqk);
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("满意度调查");
		//加载题目
		openProDialog("");
		// The dialog stays up until myHandler handles the load result; both codes the load can
		// send (0 and 3) close it.
		ThreadPoolUtils.execute(new LoadData());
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
		
		answerButton.setOnClickListener(this);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dealAnswer reads currentSubjectLocation and currentAnswerGroup, so it runs
				// before the flip, while they still describe the page being left.
				dealAnswer();
				subjectFilpper.showPrevious();
				// Checked after dealAnswer, so the subject just left is already included in the
				// count.
				if (hadAnsweredCount == totalSubjectCount) {
					rightButton.setVisibility(View.GONE);
					answerButton.setVisibility(View.VISIBLE);
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealAnswer();
				subjectFilpper.showNext();
				if (hadAnsweredCount == totalSubjectCount) {
					rightButton.setVisibility(View.GONE);
					answerButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Does nothing unless an answer is chosen on the current page. The first time a page is
	 * counted it raises both counters and the progress bar and notes the index; every call then
	 * rewrites that subject's entry in resultmap.
	 */
	private void dealAnswer() {
		if (hadChosenAnswer) {
			if (isNewSubject) {
				hadAnsweredCount++;
				updateProgress(++progressValue);
				//保存状态
				answeredIndex=answeredIndex+","+currentSubjectLocation;
		    	Map<String, String> subjMap =new HashMap<String, String>();
				subjMap.put("tmIndex", "第"+String.valueOf(currentSubjectLocation+1)+"题");
				subjList.add(subjMap);
			}
			String answerids="";
			
			for (AnswerEntity ao : currentAnswerGroup) {
				if(ao.isSelected()){
					answerids=answerids+","+ao.getId();
				}
			}
			// Drops the leading comma: selected ids 7 and 9 build ",7,9", stored as "7,9" under
			// the subject's id.
			resultmap.put(subjects.get(currentSubjectLocation).getId()+"", answerids.substring(1));
			return;
		}
	}
	
	 /**
	  * Rebuilds subjNList with a "第N题" label for each subject index in 0..totalSubjectCount-1 that
	  * does not appear in answeredIndex.
	  */
	 private  void decideIndex(){
		 String[] arrIndex=new String[]{"-1"};
		 
		 if(answeredIndex.equals("-1")){
			//如果都没选择则全部为选择的
		     subjNList.clear();
				for(int i=0;i<totalSubjectCount;i++){
			    Map<String, String> subjMap =new HashMap<String, String>();
				subjMap.put("tmIndex", "第"+String.valueOf(i+1)+"题");
				subjNList.add(subjMap);
				}
		    }else{
		    // Example: answeredIndex "-1,0,2" with 4 subjects splits to ["-1","0","2"], leaving
		    // indexes 1 and 3, so subjNList gets 第2题 and 第4题.
		    arrIndex=answeredIndex.split(",");
		    subjNList.clear();
		    for(int i=0;i<totalSubjectCount;i++){
		    	 boolean isY=false;	  
				 for(int j=0;j<arrIndex.length;j++){	  
					 	if(String.valueOf(i).equals(arrIndex[j])){  
					 		isY=true;  
					 } 
				 }
				 if(!isY){
					 Map<String, String> subjMap =new HashMap<String, String>();
						subjMap.put("tmIndex", "第"+String.valueOf(i+1)+"题");
						subjNList.add(subjMap);
				 }
			 } 
		 }
	}
	
	/**
	 * Runs on a pool thread, which is free again once the request ends.
	 */
	class LoadData implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}
	/**
	 * 查询题目,答案
	 */
	private void loadData() {

		// Obtained up front so every path below only sets what and obj before the single send at
		// the end.
		Message msg = myHandler.obtainMessage();

		List<SubjectEntity> list = new ArrayList<SubjectEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();

		// The request carries an empty map serialised as JSON under the "jsonReq" form field.
		params.add(new BasicNameValuePair("jsonReq",
				JsonBuilder.getInstance().toJsonWithNull(map)));
		// The endpoint is appended to the base address stored in the "visiturl" preference.
		JSONObject json = HTTPGetTool.getTool().post(PreferencesUtils.getString(oThis, "visiturl") +  "myddc!findMydtm.do", params);
		try {
			if (json != null) {
				if (json.getBoolean("success")) {
					JSONArray array = json.getJSONArray("msg");
					// Position i in the response becomes the subject's display index; type is
					// fixed at 0, so every loaded subject renders as a radio group.
					for (int i = 0; i < array.size(); i++) {
						YxtMydtmsz  mydtmsz = JSON.parseObject(array.getString(i),
								YxtMydtmsz.class);
						SubjectEntity  entity = new SubjectEntity();
						entity.setId(mydtmsz.getId());
						entity.setIndex(i);
						entity.setType(0);
						entity.setContent(mydtmsz.getTmnr());
						List<AnswerEntity> ls = new ArrayList<AnswerEntity>();
						for(int j = 0;j<mydtmsz.getList().size();j++){
							YxtMyddasz   myddasz = mydtmsz.getList().get(j);
							AnswerEntity  answerEntity = new AnswerEntity();
							answerEntity.setId(myddasz.getId());
							// Option text carries its score, e.g. the option content followed by
							// "(5分)" when fz is 5.
							answerEntity.setContent(myddasz.getDanr()+"("+myddasz.getFz()+"分)");
							ls.add(answerEntity);
						}
						entity.setAnswers(ls);
						list.add(entity);
					}
					msg.what = 0;
					msg.obj = list;
				} else {
					msg.what = 3;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 3;
				msg.obj = "连接服务器失败！";
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = "连接服务器失败！";
		}
		// myHandler was created with the activity on the main thread, so handleMessage runs there
		// and may touch views.
		myHandler.sendMessage(msg);
	}
	private void setFinished() {
		// Shows progress as counted/total, e.g. "3/7".
		tv_wcqk.setText(hadAnsweredCount+"/"+totalSubjectCount);
	}
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeProDialog();
				// Only a non-empty list builds pages; otherwise the dialog closes and the flipper
				// stays empty.
				if (msg.obj != null && ((List) msg.obj).size() > 0
						&& !((List) msg.obj).isEmpty()) {
					subjects = (List<SubjectEntity>) msg.obj;
					fillContent();
				}
				break;
			case 2:
				closeProDialog();
				if (msg.obj != null) {
					// Save succeeded: the server's msg text is shown, and the callback finishes
					// the activity with the slide animation.
					MessageUtils.redirectToRecevier(oThis, (String) msg.obj,
							new CommonClickCallBack() {

								@Override
								public void onCommonClickCallBack() {
									oThis.finish();
									AnimUtils.inRightOutleft(oThis);
								}
							});
				}
				break;
			// Load (3) and save (5) failures share this path: the message is shown in a dialog and
			// the activity stays open.
			case 3:
			case 5:
				closeProDialog();
				if (msg.obj != null) {

					MessageUtils.showMsgDialog(oThis, (String) msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * Builds one flipper page per subject in list order; totalSubjectCount counts pages as they
	 * are added, so it must start at 0.
	 */
	private void fillContent() {
		
		for (SubjectEntity se : subjects) {
			totalSubjectCount++;
			LinearLayout item = new LinearLayout(oThis);
			item.addView(View.inflate(oThis, R.layout.myddcitem, null));
			TextView sContentView = (TextView) item
					.findViewById(R.id.subjectContent);
			TextView sIndexView = (TextView) item
					.findViewById(R.id.subjectIndex);
			String sContent = se.getContent();
			int fontSize;
			// Content longer than subjectContentMaxLength uses subjectContentSmallFont, shorter
			// content subjectContentNormalFont; the number label uses the same size.
			if (sContent.length() > getResources().getInteger(
					R.integer.subjectContentMaxLength)) {
				fontSize = getResources().getInteger(
						R.integer.subjectContentSmallFont);
			} else {
				fontSize = getResources().getInteger(
						R.integer.subjectContentNormalFont);
			}
			sContentView.setTextSize(fontSize);
			sContentView.setText(sContent);
			sContentView.setWidth(DisplayUtil.dip2px(this, 480));
			// getIndex is zero-based, so the first subject is shown as number 1.
			sIndexView.setText(String.format(
					getResources().getString(R.string.subjectIndex),
					se.getIndex() + 1));
			sIndexView.setTextSize(fontSize);
			LinearLayout answerLayout = (LinearLayout) item
					.findViewById(R.id.answerLayout);
			createAnswerView(answerLayout, se.getType(), se.getAnswers());
			subjectFilpper.addView(item);
			// Runs once per page with the count so far; as nothing is answered yet, answeredIndex
			// is still "-1" and each pass lists every page added.
			decideIndex();//判断是否全选了，去查询没有选择的数据
		}
		// Runs only after at least one page exists, so the division in updateProgress has a
		// non-zero total.
		updateProgress(0);

		// The callback is registered after all pages exist, so any location passed to
		// subjectChange has a matching entry in subjects.
		subjectFilpper.setTotalItemCounts(totalSubjectCount);
		subjectFilpper.setCallback(this);

	}

	private void createAnswerView(LinearLayout ll, int type,
			List<AnswerEntity> answers) {
		// Picks the widget by subject type; subjects built by loadData always take case 0.
		switch (type) {
		case 0:
			createRadioGroup(ll, answers);//选择
			break;
		case 1:// 复选框
			createMutilChecked(ll, answers);
			break;
		case 2:// 是非题
			createTrueOrFalse(ll, answers);
			break;
		default:
			break;
		}
	}

	@Override
	public void subjectChange(int location) {
		currentSubjectLocation = location;
		hadChosenAnswer = false;
		isNewSubject = true;
		currentAnswerGroup = subjects.get(currentSubjectLocation).getAnswers();
		for (AnswerEntity ao : currentAnswerGroup) {
			if (ao.isSelected()) {
				hadChosenAnswer = true;
				isNewSubject = false;
			}
		}
		if (hadAnsweredCount == totalSubjectCount) {
			rightButton.setVisibility(View.GONE);
			answerButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each button's tag holds its answer's position, which the listener uses to find the matching
	 * entity in currentAnswerGroup.
	 */
	private void createRadioGroup(LinearLayout ll, List<AnswerEntity> answers) {
		RadioGroup rg = new RadioGroup(oThis);
		for (int i = 0; i < answers.size(); i++) {
			String answerContent = answers.get(i).getContent();
			final RadioButton aItem = new RadioButton(oThis);
			aItem.setText(answerContent);
			aItem.setTag(i);
			aItem.setButtonDrawable(R.drawable.myradio);
			// Answers longer than answerContentMaxLength take answerContentNormalFont, others
			// answerContentSmallFont.
			aItem.setTextSize(answers.get(i).getContent().length() > getResources()
					.getInteger(R.integer.answerContentMaxLength) ? getResources().getInteger(
					R.integer.answerContentNormalFont) : getResources()
					.getInteger(R.integer.answerContentSmallFont));
			aItem.setTextColor(getResources().getColor(R.color.textColor));
			aItem.setHeight(DisplayUtil.dip2px(this, 45));
			aItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs before dealAnswer below, so it sees the count as of earlier clicks.
					if (hadAnsweredCount == totalSubjectCount) {
						rightButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.VISIBLE);
					}
					aItem.setChecked(true);
					// Clearing every entity before selecting one keeps at most one selected answer
					// per subject.
					for (AnswerEntity ae : currentAnswerGroup) {
						ae.setSelected(false);
					}
					currentAnswerGroup.get((Integer) aItem.getTag()).setSelected(true);
					// hadChosenAnswer must be set before dealAnswer, which records nothing
					// otherwise; clearing isNewSubject afterwards makes further clicks on this
					// page only rewrite its resultmap entry.
					hadChosenAnswer = true;
					dealAnswer();
					decideIndex();
					setFinished();
					isNewSubject = false;
				}
			});

			rg.addView(aItem);
		}
		ll.addView(rg);
	}
	
	private void createMutilChecked(LinearLayout ll, List<AnswerEntity> answers) {
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < answers.size(); i++) {
			final CheckBox item = new CheckBox(this);
			item.setText(answers.get(i).getContent());
			item.setTag(i);
			item.setButtonDrawable(R.drawable.mycheck);
			item.setPadding(iconOffset, 0, 0, 0);
			item.setTextSize(answers.get(i).getContent().length() > getResources()
					.getInteger(R.integer.answerContentMaxLength) ? getResources().getInteger(
					R.integer.answerContentNormalFont) : getResources()
					.getInteger(R.integer.answerContentSmallFont));
			item.setTextColor(getResources().getColor(R.color.processTextColor));
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.setChecked(item.isChecked());
					// hadChosenAnswer follows this box's checked state, and the tagged answer
					// entity is marked selected.
					hadChosenAnswer = item.isChecked();
					currentAnswerGroup.get((Integer) item.getTag())
							.setSelected(true);
				}
			});
			ll.addView(item);
		}
	}
	
	private void createTrueOrFalse(LinearLayout ll, List<AnswerEntity> answers) {
		RadioGroup rg = new RadioGroup(oThis);
		RadioButton rBtn = null, wBtn = null;
		for (int i = 0; i < answers.size(); i++) {
			final RadioButton rb = new RadioButton(this);
			rb.setTag(i);
			rb.setPadding(55, 15, 0, 20);
			rb.setText(answers.get(i).getContent());
			rb.setTextColor(getResources().getColor(R.color.processTextColor));
			int fontSize;
			if (answers.get(i).getContent().length() > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				fontSize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				fontSize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			rb.setTextSize(fontSize);
			// Buttons are sorted by isCorrect; only the last correct one and the last other one
			// are kept, and the group adds the correct one first.
			if (answers.get(i).isCorrect()) {
				rBtn = rb;
				rb.setButtonDrawable(R.drawable.radiobutton_yes);
			} else {
				wBtn = rb;
				rb.setButtonDrawable(R.drawable.radiobutton_no);
			}
			rb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rb.setChecked(true);
					hadChosenAnswer = true;
					for (AnswerEntity entity : currentAnswerGroup) {
						entity.setSelected(false);
					}
					currentAnswerGroup.get((Integer) rb.getTag())
							.setSelected(true);
				}
			});
		}
		rg.addView(rBtn);
		rg.addView(wBtn);
		ll.addView(rg);
	}

	@Override
	public void onClick(View v) {
		dealAnswer();	
		//序列化为json,选择的答案
		if(hadAnsweredCount>=totalSubjectCount){		
			// Rebuilt on each submit as one single-entry map per subject, e.g.
			// [{"12":"7"},{"13":"9"}], in HashMap iteration order.
			list.clear();
			for (Map.Entry<String, String> entry : resultmap.entrySet()) { 
				Map<String, String> tempmap=new HashMap<String, String>();
				tempmap.put(entry.getKey(), entry.getValue());
				list.add(tempmap);
			} 
			ThreadPoolUtils.execute(new SaveMyddc());
		}else{
			subjectFilpper.showNext();
		}
	}
	
	/**
	 * Written by onClick on the UI thread and serialised by saveMyddc on a pool thread.
	 */
	List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	class SaveMyddc implements Runnable {
		@Override
		public void run() {
			saveMyddc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			oThis.finish();
			AnimUtils.inRightOutleft(oThis);
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Converts a count to a percentage: 3 of 7 gives 3/7*100 ≈ 42.86, rounded to 43.
	 */
	private void updateProgress(int progress) {
		progressBar.setProgress(Math
				.round((float) progress / totalSubjectCount * 100));
	}
	
	/**
	 * Sends the survey with the user's identity, read from the JSON stored under the "userinfo"
	 * preference, and reports through myHandler with code 2 or 5.
	 */
	private void saveMyddc() {

		Message msg = myHandler.obtainMessage();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> map = new HashMap<String, String>();
		YxtUserList userList = JSON.parseObject(PreferencesUtils.getString(oThis, "userinfo"), YxtUserList.class);
		map.put("dlzh", userList.getDlzh());
		map.put("sfzh", userList.getCertno());
		map.put("patid", userList.getPatid());
		map.put("hzxm", userList.getName());
		// The answer list is serialised on its own and nested as a JSON string inside the jsonReq
		// map.
		map.put("myddc", JsonBuilder.getInstance().toJsonWithNull(list));

		params.add(new BasicNameValuePair("jsonReq",
				JsonBuilder.getInstance().toJsonWithNull(map)));
		JSONObject json = HTTPGetTool.getTool().post(PreferencesUtils.getString(oThis, "visiturl") +  "myddc!saveMyddcxx.do", params);
		try {
			if (json != null) {
				// Success carries the server's msg text for the redirect dialog; failure carries
				// err or the connection-failure text.
				if (json.getBoolean("success")) {
					msg.what = 2;
					msg.obj = json.getString("msg");
				} else {
					msg.what = 5;
					msg.obj = json.getString("err");
				}
			} else {
				msg.what = 5;
				msg.obj = "连接服务器失败！";
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 5;
			msg.obj = "连接服务器失败！";
		}
		myHandler.sendMessage(msg);
	}
}
