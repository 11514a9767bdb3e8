/*
 * Shows a splash image through three chained animations, routes to the next screen, and starts a
 * background image load. init uses a locally saved splash.png when FileUtil reports one, otherwise
 * the bundled drawable. It starts the fade-in and queues AsyncImageLoader with the same file name
 * and a /down/ URL. The listeners chain fade-in (1 s), fade-in-scale (2.5 s) and fade-out (1 s).
 * Back is handled as a double press to exit.
 */
package cn.com.tortalix.ecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.AsyncImageLoader;
import cn.com.tortalix.ecare.common.FileUtil;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecareweb.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseActivity {

	private ImageView imageView_pic; // 设置背景

	private TextView textView_desc;

	private Animation mFadeIn; // 动画渐显
	private Animation mFadeInScale; // 动画缩放渐显
	private Animation mFadeOut; // 动画渐隐

	private Drawable mPicture_1; // 图片

	// 读取本地图片
	private static final String IMAGENAME = "splash.png";

	/**
	 * Static, so it is shared across instances. The first back press sets it, and a timer clears
	 * it after 2 seconds.
	 */
	private static Boolean isExit = false;

	@Override
	public void initView() {
		imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
		textView_desc = (TextView) findViewById(R.id.textView_desc);

		init();
	}

	// 初始化控件
	private void init() {

		initAnim();

		// 设置启动图，如果存在读取本地图片，否则读取默认图片
		if (new FileUtil(oThis).isBitmapExistsByName(IMAGENAME)) {
			// The decoded path is the FileUtil base path plus the same name that was just checked.
			mPicture_1 = new BitmapDrawable(BitmapFactory.decodeFile(new FileUtil(oThis).getAbsolutePathByName() + "/" + IMAGENAME));
		} else {
			mPicture_1 = getResources().getDrawable(R.drawable.splash);
		}

		imageView_pic.setImageDrawable(mPicture_1);
		// Only this animation is started directly; the listeners in setListener start the other
		// two in turn.
		imageView_pic.startAnimation(mFadeIn); // 开始动画

		ThreadPoolUtils.execute(new LocalImgHandler());
	}

	private void initAnim() {
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		mFadeIn.setDuration(1000);

		mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);
		mFadeInScale.setDuration(2500);

		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_out);
		mFadeOut.setDuration(1000);
	}

	@Override
	public void setListener() {
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeInScale);
			}
		});

		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeOut);
			}
		});

		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Navigation happens as the fade-out starts, not when it ends. An empty or missing
				// "yydm" leads to HospitalListActivity, and any stored value leads to ReqActivity.
				if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "yydm", ""))) {
					Intent intent = new Intent(oThis, HospitalListActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
					finish();
				} else {
					Intent intent = new Intent(oThis, ReqActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
					finish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	@Override
	public void setView() {
		setContentView(R.layout.splash);
	}

	private class LocalImgHandler implements Runnable {

		@Override
		public void run() {
			localImgLoading();
		}

	}

	/**
	 * 通过网络读取图片信息
	 */
	private void localImgLoading() {
		// Runs on a pool thread through LocalImgHandler, so the UI thread is not blocked.
		new AsyncImageLoader(getApplicationContext()).loadImageS(IMAGENAME, URLUtils.HOSTMAIN + "/down/" + IMAGENAME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitBy2Click(); // 调用双击退出函数
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// A first press sets the flag, shows a toast and schedules a reset 2 seconds later. A
		// second press within that window finishes every activity in activityList and kills the
		// process. If the list is empty, the second press does nothing.
		if (isExit == false) {
			isExit = true; // 准备退出
			MessageUtils.showMsgToastBottom(oThis, "再按一次退出程序");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			if (activityList.size() > 0) {
				for (Activity activity : activityList) {
					activity.finish();
				}
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		}
	}
}
