/*
 * Shows one person's details and QR codes for their electronic and physical card numbers, built
 * from a YxtUserList passed as JSON in the userjtcy intent extra. setView parses that record,
 * initView fills the text views and small QR images, and setListener lets a tap on either card row
 * open a larger dialog with the name, labelled number and QR code. Each card's image and dialog
 * appear only when its number is non-empty. alert_msg and the three dialog view fields are
 * reassigned on each tap, so they always refer to the latest dialog.
 */
package cn.com.tortalix.ecare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.BitmapUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Desc： 个人电子信息
 */
public class PersonInfoActivity extends BaseActivity {
	private TextView personinfo_name;//姓名
	private TextView personinfo_sfzh;//身份证号
	private TextView personinfo_sjh;//手机号
	private TextView personinfo_xb;//性别
	private TextView personinfo_blh;//病历号
	
	private ImageView personinfo_dzk;//电子卡
	private TextView personinfo_dzkh;//电子卡号
	
	private ImageView personinfo_stk;//实体卡
	private TextView personinfo_stkh;//实体卡号
	
	private TextView personinfo_dzkh_xm;//弹框姓名
	private TextView personinfo_dzkh_kh;//弹框卡号
	private ImageView personinfo_dzkh_ewm;//弹框二维码
	private YxtUserList userList;
	
	private LinearLayout personinfo_dzkhxx;//电子卡号信息点击
	private LinearLayout personinfo_stkhxx;//实体卡号信息点击
	
	private AlertDialog alert_msg;
	
	@Override
	public void setView() {
		setContentView(R.layout.personinfo);
		// Every other method reads this one parsed record; nothing reloads it while the screen is
		// open.
		userList=JSON.parseObject(getIntent().getStringExtra("userjtcy"), YxtUserList.class);		
	}

	@Override
	public void initView() {
		personinfo_name=(TextView) findViewById(R.id.personinfo_name);
		personinfo_sfzh=(TextView) findViewById(R.id.personinfo_sfzh);
		personinfo_sjh=(TextView) findViewById(R.id.personinfo_sjh);
		personinfo_xb=(TextView) findViewById(R.id.personinfo_xb);
		personinfo_blh=(TextView) findViewById(R.id.personinfo_blh);

		personinfo_dzk=(ImageView) findViewById(R.id.personinfo_dzk);
		personinfo_dzkh=(TextView) findViewById(R.id.personinfo_dzkh);
		
		personinfo_stk=(ImageView) findViewById(R.id.personinfo_stk);
		personinfo_stkh=(TextView) findViewById(R.id.personinfo_stkh);
		
		rightIvMenu=(ImageView) findViewById(R.id.action_right_iv);
		leftMenu=(ImageView) findViewById(R.id.action_left_iv);
		menuTitle=(JDTextView)findViewById(R.id.action_center_tv);
		menuRight=(TextView) findViewById(R.id.action_right_tv);
		
		personinfo_dzkhxx=(LinearLayout) findViewById(R.id.personinfo_dzkhxx);
		personinfo_stkhxx=(LinearLayout) findViewById(R.id.personinfo_stkhxx);

		leftMenu.setImageResource(R.drawable.back_btn);
		menuTitle.setText("个人电子信息");
		personinfo_name.setText(userList.getName());
		personinfo_sfzh.setText(userList.getCertno());
		personinfo_sjh.setText(userList.getLxdh());
		personinfo_xb.setText(userList.getXbdis());
		personinfo_blh.setText(userList.getBlh());
		// These locals are read once for the QR encoder, while the checks and text views call the
		// getters again.
		String dzcardno = userList.getDzcardno();
		String cardno = userList.getCardno();
		// Both cards share one try, so a WriterException from the electronic-card code skips the
		// physical-card branch and leaves its number and image unset.
		try {
			if(StringUtil.isNotEmpty(userList.getDzcardno())){
				personinfo_dzkh.setText(userList.getDzcardno());
				Bitmap dzkbm = BitmapUtils.qr_code(dzcardno, BarcodeFormat.QR_CODE);
				personinfo_dzk.setImageBitmap(dzkbm);
				personinfo_dzk.setVisibility(View.VISIBLE);
			}else {
				// An empty number hides only the image; the number text view keeps whatever the
				// layout gave it.
				personinfo_dzk.setVisibility(View.GONE);
			}
			if(StringUtil.isNotEmpty(userList.getCardno())){
				personinfo_stkh.setText(userList.getCardno());
				Bitmap stkbm = BitmapUtils.qr_code(cardno, BarcodeFormat.QR_CODE);
				personinfo_stk.setImageBitmap(stkbm);
				personinfo_stk.setVisibility(View.VISIBLE);
			}else {
				personinfo_stk.setVisibility(View.GONE);
			}
			
		}catch(WriterException e) {
			e.printStackTrace();
		}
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
		
		personinfo_dzkhxx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String dzcardno = userList.getDzcardno();
				// A tap on this row does nothing when there is no electronic card number.
				if(StringUtil.isNotEmpty(dzcardno)){
					LayoutInflater factory = LayoutInflater.from(oThis);// 提示框
					final View oview = factory.inflate(R.layout.personinfo_dzkh, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(oThis);
					alert_msg = builder.create();
					alert_msg.setView(oview);
					alert_msg.setCanceledOnTouchOutside(true);
					alert_msg.show();
					WindowManager.LayoutParams params = alert_msg
							.getWindow().getAttributes();
					// Multiplying before dividing limits integer truncation to the final division:
					// a 1080 by 1920 screen gives a 945 by 1200 dialog.
					params.width = screenwidth * 7 / 8;
					params.height = screenheight * 5 / 8;
					alert_msg.getWindow().setAttributes(params);
					
					
					// After show, the window content is replaced with a fresh inflation of the
					// same layout, so the lookups below find views in that copy, not in oview.
					alert_msg.getWindow().setContentView(R.layout.personinfo_dzkh);
					
					personinfo_dzkh_xm=(TextView) alert_msg.findViewById(R.id.personinfo_dzkh_xm);
					personinfo_dzkh_xm.setText(userList.getName());
					personinfo_dzkh_kh=(TextView) alert_msg.findViewById(R.id.personinfo_dzkh_kh);
					personinfo_dzkh_kh.setText("电子卡号:"+dzcardno);
					personinfo_dzkh_ewm=(ImageView) alert_msg.findViewById(R.id.personinfo_dzkh_ewm);
					try {
					// An encoding failure is only logged; the dialog stays open with the name and
					// number, and the QR view keeps its layout state.
					Bitmap dzkbm = BitmapUtils.qr_code(dzcardno, BarcodeFormat.QR_CODE);
					personinfo_dzkh_ewm.setImageBitmap(dzkbm);
					personinfo_dzkh_ewm.setVisibility(View.VISIBLE);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					
					
				    alert_msg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				        @Override
				        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				                // Only the first back event closes the dialog. Returning false
				                // leaves the key unconsumed, so the dialog's default handling
				                // still sees it.
				                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				                    alert_msg.dismiss();
				                }
				            return false;
				        }
				    });
				}
			}
		});
		// The physical card reuses the electronic-card dialog layout and differs only in the label
		// prefix.
		personinfo_stkhxx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This follows the electronic-card flow, with the same 7/8 by 5/8 sizing and the
				// replaced window content, but it is driven by cardno. An empty number makes the
				// tap do nothing.
				String cardno = userList.getCardno();
				if(StringUtil.isNotEmpty(cardno)){
					LayoutInflater factory = LayoutInflater.from(oThis);// 提示框
					final View oview = factory.inflate(R.layout.personinfo_dzkh, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(oThis);
					alert_msg = builder.create();
					alert_msg.setView(oview);
					alert_msg.setCanceledOnTouchOutside(true);
					alert_msg.show();
					WindowManager.LayoutParams params = alert_msg
							.getWindow().getAttributes();
					params.width = screenwidth * 7 / 8;
					params.height = screenheight * 5 / 8;
					alert_msg.getWindow().setAttributes(params);
					
					
					alert_msg.getWindow().setContentView(R.layout.personinfo_dzkh);
					
					personinfo_dzkh_xm=(TextView) alert_msg.findViewById(R.id.personinfo_dzkh_xm);
					personinfo_dzkh_xm.setText(userList.getName());
					personinfo_dzkh_kh=(TextView) alert_msg.findViewById(R.id.personinfo_dzkh_kh);
					personinfo_dzkh_kh.setText("实体卡号:"+cardno);
					personinfo_dzkh_ewm=(ImageView) alert_msg.findViewById(R.id.personinfo_dzkh_ewm);
					try {
					Bitmap stkbm = BitmapUtils.qr_code(cardno, BarcodeFormat.QR_CODE);
					personinfo_dzkh_ewm.setImageBitmap(stkbm);
					personinfo_dzkh_ewm.setVisibility(View.VISIBLE);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					
					
				    // Each tap adds a listener to its new dialog. The listener dismisses through
				    // the alert_msg field, which already points to this dialog because it was just
				    // assigned.
				    alert_msg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				        @Override
				        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				                    alert_msg.dismiss();
				                }
				            return false;
				        }
				    });
				}
			}
		});
	}

}
