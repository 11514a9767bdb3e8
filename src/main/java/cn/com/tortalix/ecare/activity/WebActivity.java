/*
 * Shows one web page in a WebView and links it to the app's own screens. The start address comes
 * from the "url" intent extra and gets the stored family-member JSON added as a userinfo
 * parameter. Each page start shows a spinning refresh icon and starts a 30-second watchdog timer.
 * When the page finishes, the timer is cancelled, the spinner stops and image taps are hooked up;
 * a timeout or load error shows the retry panel instead. The page calls back through the "js"
 * bridge to close the screen, pick or shoot a photo, or view an image. A photo goes through crop
 * and upload, and the uploaded path is returned to the page's callBackImgPath function.
 */
package cn.com.tortalix.ecare.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.model.YxtUserList;
import cn.com.tortalix.ecare.runner.ImageUploadHandler;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.widgets.ActionSheetDialog;
import cn.com.tortalix.ecareweb.activity.R;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网站
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

	private WebView mLJWebView = null;
	// 返回按钮
	private ImageButton webmain_back;
	// 关闭按钮
	private TextView webmain_close;
	// 刷新按钮
	private ImageView webmain_more;
	// title名称
	private TextView webmain_title;
	// 网页跳转url
	private String url = "";

	// timeout是30秒
	private final int TIMEOUT = 30000;

	// timeout error msgid 是9527
	private final int TIMEOUT_ERROR = 9527;

	// webview error
	private final int SERVER_ERROR404 = 404;
	// =========页面加载错误监听===========
	private FrameLayout mBtnRetry;

	/**
	 * Error panel; showErrorPage and hideErrorPage swap it with mWapLoadingView, so exactly one of
	 * the two is visible after either call.
	 */
	private LinearLayout mErrorFrame;

	private LinearLayout mWapLoadingView;

	private TextView online_error_btn_retry;

	private String tempUrl = "";

	/**
	 * Watchdog for the page now loading: replaced on every onPageStarted and cancelled on page
	 * finish, on its own first run, or in onDestroy.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	// ========添加拍照===========
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Request codes chain: a camera or gallery result starts the crop screen with
	 * CAMERA_CROP_DATA, and that crop result triggers the upload.
	 */
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Set in initView only when the default image download directory path is not empty.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Kept in a field so onActivityResult can find the file the camera app was told to write into.
	 */
	private File cameraFile;
	String newFileName;

	@Override
	public void setView() {
		setContentView(R.layout.webmain);
		Intent extraIntent = this.getIntent();
		// initView loads this address, so setView must run before initView.
		url = extraIntent.getStringExtra("url");
		// The static handle is cleared in onDestroy only while it still points at this screen, so
		// a newer WebActivity is not cleared by an older one being destroyed.
		instance = this;
	}

	@Override
	public void initView() {
		// 处理图片库地址
		String photo_dir = AbFileUtil.getDefaultImageDownPathDir();
		if (!AbStrUtil.isEmpty(photo_dir))
			PHOTO_DIR = new File(photo_dir);
		mLJWebView = (WebView) findViewById(R.id.webView);

		progressBar = (ProgressBar) findViewById(R.id.my_profile_tracker);

		mErrorFrame = (LinearLayout) findViewById(R.id.mErrorFrame);
		online_error_btn_retry = (TextView) findViewById(R.id.online_error_btn_retry);
		mBtnRetry = (FrameLayout) findViewById(R.id.mBtnRetry);

		mWapLoadingView = (LinearLayout) findViewById(R.id.mWapLoadingView);

		// JavaScript must be enabled for the injected image-click script, the "js" bridge and the
		// javascript: calls used later.
		mLJWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mLJWebView.getSettings().setJavaScriptEnabled(true);
		mLJWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mLJWebView.getSettings().setSupportZoom(false);
		mLJWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH); // 渲染优先级高
		mLJWebView.getSettings().setBlockNetworkImage(false);// 是否阻止网络图像
		// 以下几项代码设置支持缓存
		mLJWebView.getSettings().setDomStorageEnabled(true); // 设置DOM
																// Storage缓存
		String appCachePath = getDir("netCache", Context.MODE_PRIVATE)
				.getAbsolutePath();
		// Page caches are kept in private app directories ("netCache" and "databases").
		mLJWebView.getSettings().setAppCacheEnabled(true);
		mLJWebView.getSettings().setAppCachePath(appCachePath); // 设置APP的缓存路径
		/** Application Caches 是5MB It is 5MB */
		mLJWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
		mLJWebView.getSettings().setDatabaseEnabled(true); // 设置数据库缓存
		mLJWebView.getSettings().setDomStorageEnabled(true); // 设置DOM
																// Storage缓存
		String databasePath = getDir("databases", Context.MODE_PRIVATE)
				.getPath();
		mLJWebView.getSettings().setDatabasePath(databasePath);

		// The view and the cache are cleared before the first load, so the page is always fetched
		// fresh and not rendered from an earlier session.
		mLJWebView.clearView();
		mLJWebView.clearCache(true);

		// The bridge is exposed as window.js; the injected image script calls window.js.openImage,
		// and pages can call closeWebView and selectPic.
		mLJWebView.addJavascriptInterface(new JavaScriptInterface(), "js");
		mLJWebView.setWebViewClient(new MyWebViewClient());
		mLJWebView.setWebChromeClient(new MyWebChromeClient());
		// Runs before loadUrl so the image-loading choice already applies to the first page.
		initLoadImages();
		mLJWebView.loadUrl(withUserinfo(url, PreferencesUtils.getString(oThis, "userinfo")));

		// These views are looked up here, so setListener must run after initView.
		webmain_back = (ImageButton) findViewById(R.id.webmain_back);
		webmain_close = (TextView) findViewById(R.id.webmain_close);
		webmain_more = (ImageView) findViewById(R.id.webmain_more);
		webmain_title = (TextView) findViewById(R.id.webmain_title);

	}

	/**
	 * 初始化网络图片加载模式
	 */
	public void initLoadImages() {
		// From KitKat on, images load with the page; on older versions they are held back until
		// onPageFinished turns loading on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mLJWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mLJWebView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	@Override
	public void setListener() {
		webmain_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps through the page history first and closes the screen only when there
				// is no history left; onKeyDown handles the hardware back key the same way.
				if (mLJWebView.canGoBack()) {
					mLJWebView.goBack();
				} else {
					oThis.finish();
					AnimUtils.inRightOutleft(oThis);
				}
			}
		});

		webmain_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
		});

		webmain_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新当前页
				mLJWebView.reload();
			}
		});

		// 重新加载错误页
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the last started or failing address, set by MyWebViewClient, so
				// retry reloads that page rather than the first one.
				mLJWebView
						.loadUrl((String) WebActivity.this.mBtnRetry.getTag());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLJWebView.canGoBack()) {
				mLJWebView.goBack();
			} else {
				oThis.finish();
				AnimUtils.inRightOutleft(oThis);
			}
			// Returning true consumes the back key, so the default finish never runs on top of the
			// history handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		if (null != mTimer) {
			mTimer.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** The page address with its userinfo parameter set to the given member JSON, encoded. */
	public static String withUserinfo(String page, String userinfo) {
		String base = String.valueOf(page).replaceAll("([?&])userinfo=[^&#]*&?", "$1").replaceAll("[?&]$", "");
		// Joins with & when a query is left, otherwise with ?, so exactly one userinfo parameter
		// remains.
		return base + (base.contains("?") ? "&" : "?") + "userinfo=" + Uri.encode(userinfo);
	}

	/**
	 * Checks in order: logged in ("user" pref), registration name filled in, family member chosen
	 * ("userinfo" pref), card bound. The first failing check shows a dialog that can open the
	 * matching screen, and the method then returns false; the dialogs' second button does nothing.
	 */
	private boolean initUserInfo() {
		boolean flg = false;
		if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "user", "")))// 登陆
			MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(oThis,
									LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}

					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}

					});
		else// 完善注册信息
		{
			initUserZb();
			if (StringUtil.isEmpty(userzb.getName()))
				MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！",
						"是否立即完善?", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(oThis,
										PerfectUserActivity.class);
								startActivity(intent);
								AnimUtils.inRightOutleft(oThis);
							}

						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}

						});
			else {
				if (StringUtil.isEmpty(PreferencesUtils.getString(oThis,
						"userinfo", "")))// 选择家庭成员
					MessageUtils.showMsgDialogClick(oThis, "提示", "请选择家庭成员!",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(oThis,
											UserListActivity.class);
									startActivity(intent);
									AnimUtils.inRightOutleft(oThis);

								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
				else {
					// 绑卡判断
					final YxtUserList userList = JSON
							.parseObject(PreferencesUtils.getString(oThis,
									"userinfo"), YxtUserList.class);
					// Sfbk "0" is treated as no card bound; any other value passes the last check,
					// and only then does the method return true.
					if (StringUtil.isEquals("0", userList.getSfbk())) {
						MessageUtils
								.showMsgDialogClick(
										oThis,
										"提示",
										"该家庭成员未绑卡，是否立即绑卡(只查看住院信息无需绑卡)?",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														oThis,
														TiecardActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("userjtcy",
														JsonBuilder
																.getInstance()
																.toJsonWithNull(
																		userList));
												intent.putExtras(bundle);
												startActivity(intent);
												AnimUtils.inRightOutleft(oThis);
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										});
					} else
						flg = true;
				}
			}
		}
		return flg;
	}

	public WebView getmLJWebView() {
		return mLJWebView;
	}

	public String getPath(Uri uri) {
		String path = null;
		// A Uri with no authority, such as a file Uri, already carries the file path.
		if (StringUtil.isEmpty(uri.getAuthority()))
			return uri.getPath();

		String[] projection = { MediaStore.Images.Media.DATA };
		// For content Uris the path is read from the first row's MediaStore DATA column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		path = cursor.getString(column_index);

		return path;
	}

	/**
	 * 拍照
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Named by the current milliseconds so each shot gets a new file; the camera app writes
		// the picture straight into it through EXTRA_OUTPUT.
		cameraFile = new File(PHOTO_DIR, System.currentTimeMillis() + ".jpg");
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				CAMERA_WITH_DATA);
	}

	/**
	 * 从相册中获取
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Older versions use a typed GET_CONTENT chooser; newer ones pick directly from the
		// external image store.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop here for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA_WITH_DATA) {
			// Crops only if the camera actually wrote the file.
			if (cameraFile != null && cameraFile.exists()) {
				Intent intent = new Intent(oThis, CropImageActivity.class);
				intent.putExtra("PATH", cameraFile.getAbsolutePath());
				startActivityForResult(intent, CAMERA_CROP_DATA);
			}

		} else if (requestCode == PHOTO_PICKED_WITH_DATA) {
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				Intent intent = new Intent(oThis, CropImageActivity.class);
				intent.putExtra("PATH", getPath(selectedImage));
				startActivityForResult(intent, CAMERA_CROP_DATA);
			}
		} else if (requestCode == CAMERA_CROP_DATA) {
			// The crop screen returns the cropped file path in the "PATH" extra.
			String path = data.getStringExtra("PATH");
			// 上传图片
			sendImage(path);
		}
	}

	private void sendImage(String filePath) {
		// On success the upload result string is passed into the page as callBackImgPath('...');
		// on failure only a toast is shown.
		new ImageUploadHandler(oThis).handingUserPhotoBusiness(
				new HandingBusiness() {
					@Override
					public void onHandingSuccess(Object data) {
						mLJWebView.loadUrl("javascript:callBackImgPath('"
								+ (String) data + "')");
					}

					@Override
					public void onHandingFail(String errcode, String err) {
						MessageUtils.showMsgToastBottom(oThis,
								"图片上传失败!");
					}
				}, filePath, "上传中");
	}

	/***
	 * 注册一个点击效果
	 */
	@JavascriptInterface
	private void addImageClickListner() {
		// Runs after every page finish and sets each img element's onclick to window.js.openImage
		// with the image src.
		mLJWebView
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  {"
						+ "    objs[i].onclick=function()  "
						+ "    {  "
						+ "        window.js.openImage(this.src);  "
						+ "    }  " + "}})()");
	}

	/**
	 * 显示刷新动画
	 */
	@SuppressLint("NewApi")
	private void showRefreshAnimation() {
		// Clears any running animation first so repeated page starts, as on redirects, don't stack
		// rotations.
		hideRefreshAnimation();
		webmain_more.setImageResource(R.drawable.chongxinjiazai_btn);
		/** 设置旋转动画 */
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh);
		/** 添加匀速转动 */
		webmain_more.startAnimation(animation);
	}

	/**
	 * 隐藏刷新动画
	 */
	@SuppressLint("NewApi")
	private void hideRefreshAnimation() {
		webmain_more.clearAnimation();
	}

	protected void showErrorPage() {
		mErrorFrame.setVisibility(View.VISIBLE);
		mWapLoadingView.setVisibility(View.GONE);
	}

	protected void hideErrorPage() {

		mErrorFrame.setVisibility(View.GONE);
		mWapLoadingView.setVisibility(View.VISIBLE);

	}

	/**
	 * 类 WebView 事件处理
	 * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
	 * 如果应用程序接管，则返回true,不接管，则返回false
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.setEnabled(true);
			super.onPageStarted(view, url, favicon);
			// Stores the started address as the retry target before any error can occur.
			WebActivity.this.mBtnRetry.setTag(url);

			MyApplication.getInstance().setUrl(url);
			// 显示刷新动画
			showRefreshAnimation();
			// 隐藏错误页面
			hideErrorPage();

			System.out.println("======> onPageStarted 开始加载");
			// 获取当前进度
			currentProgress = mLJWebView.getProgress();
			// a redirect starts a page again: its timer replaces the last one
			if (null != mTimer) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// Runs on the Timer's thread, so it reports through mHandler to change views on the
			// main thread. After the 30000 ms delay its first run cancels the timer in both
			// branches, so it acts once despite the 1 ms period.
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					System.out.println("======> mWebView.getProgress()="
							+ currentProgress);
					// Example: progress still at 60 after 30 s sends TIMEOUT_ERROR, and the
					// handler stops loading and shows "网络连接超时".
					if (currentProgress < 100) {
						Message msg = new Message();
						msg.what = TIMEOUT_ERROR;
						mHandler.sendMessage(msg);
						if (null != mTimer) {
							mTimer.cancel();
							mTimer.purge();
						}

					}

					if (currentProgress == 100) {
						System.out.println("======> 未超时");
						if (null != mTimer) {
							mTimer.cancel();
							mTimer.purge();
						}
					}
				}
			};

			// 超时时间到后检查加载进度
			mTimer.schedule(mTimerTask, TIMEOUT, 1);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The close button appears only once there is history to go back through; back alone
			// would step back instead of closing.
			if (WebActivity.this.mLJWebView.canGoBack()) {
				WebActivity.this.webmain_close.setVisibility(View.VISIBLE);
			}
			view.setEnabled(true);
			super.onPageFinished(view, url);

			/**
			 * 把加载的定时器删除
			 * **/
			if (null != mTimer) {
				// A finished page no longer needs the watchdog, so a late-finishing page never
				// shows the timeout panel.
				mTimer.cancel();
				mTimer.purge();
			}
			addImageClickListner();
			hideRefreshAnimation();

			// Turns on image loading that initLoadImages held back before KitKat.
			if (!mLJWebView.getSettings().getLoadsImagesAutomatically()) {
				mLJWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rs = false;
			if (url.indexOf("appointButton") > 0) {
				String functionname = url.substring(url.indexOf("?") + 1,
						url.length());
				if (initUserInfo()) {
					view.loadUrl("javascript:"+functionname);
				}
				// The address is consumed whether or not the script ran, so the WebView never
				// navigates to it.
				rs = true;
			}
			return rs;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			url.contains("req=ajax");
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failing address becomes the retry target, and the same timeout message shows the
			// error panel.
			WebActivity.this.mBtnRetry.setTag(failingUrl);

			Message msg = new Message();
			msg.what = TIMEOUT_ERROR;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) { // 证书校验失败时取消加载
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * 类WebChromeClient处理，当JavaScript被调用的时候，我们期望能够回调这个函数来确定下一步的动作
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space asked for, leaving room before the limit is reached again.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			webmain_title.setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Shared with the watchdog task, which reads it when its delay ends.
			currentProgress = newProgress;
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}



	}

	final class JavaScriptInterface {
		/**
		 * 关闭web页面
		 */
		@JavascriptInterface
		public void closeWebView() {
			WebActivity.this.oThis.finish();
			AnimUtils.inRightOutleft(oThis);
		}

		/**
		 * 上传照片
		 */
		@JavascriptInterface
		public void selectPic() {
			// Non-cancelable sheet: gallery or camera, each leading into the crop and upload chain
			// in onActivityResult.
			ActionSheetDialog dialog = new ActionSheetDialog(oThis).builder()
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									selectPicFromLocal();
								}
							})
					.addSheetItem("自拍头像", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									selectPicFromCamera();
								}
							});
			dialog.show();
		}

		@JavascriptInterface
		public void openImage(String img) {
			// 查看图片
			Intent intent = new Intent(oThis,
					ImagePagerActivity.class);
			// The pager gets a one-element array, so it shows only the tapped image, at index 0.
			String[] imgs = new String[] { img };
			intent.putExtra("image_urls", imgs);
			intent.putExtra("image_index", 0);
			oThis.startActivity(intent);
			AnimUtils.inRightOutleft(oThis);

			
		}
	}

	private ProgressBar progressBar = null;
	// 当前进度
	private int currentProgress = 0;

	// 初始化
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both codes stop loading, blank the view and show the error panel; they differ only
			// in the message text.
			if (msg.what == TIMEOUT_ERROR) {
				System.out.println("===》 收到消息: webView超时");
				progressBar.setVisibility(View.GONE);
				mLJWebView.stopLoading();
				mLJWebView.clearView();
				showErrorPage();
				online_error_btn_retry.setText("网络连接超时");
			} else if (msg.what == SERVER_ERROR404) {
				progressBar.setVisibility(View.GONE);
				mLJWebView.stopLoading();
				mLJWebView.clearView();
				showErrorPage();
				online_error_btn_retry.setText("服务连接失败");
			}

		}
	};
	
	/**
	 * Static handle to the current screen, set in setView and cleared in onDestroy.
	 */
	public static WebActivity instance= null;  
	
	
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1001 closes the progress dialog and sets the header text when a title
                // string is attached.
                case 1001: {
                	closeProDialog();
                	if(msg.obj!=null)
                		webmain_title.setText((CharSequence)msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Lets code on another thread set the header title: running it posts message 1001 with the
     * title to myHandler, which updates the view on the main thread.
     */
    class SetTitle implements Runnable {
    	private String title;
        public SetTitle(String title) {
        	this.title = title;
        }
        @Override
        public void run() {
            setTitle();

        }
        private void setTitle(){
        	 Message msg = myHandler.obtainMessage();
             msg.what = 1001;
             msg.obj = title;
             myHandler.sendMessage(msg);
        }
    }
}
