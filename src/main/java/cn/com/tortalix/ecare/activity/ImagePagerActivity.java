/*
 * Full-screen pager of the images named by the image_urls extra, opening at image_index; tapping
 * any image closes the screen. Each page starts as an empty ImageView. LoadImage then fills it: it
 * runs on ThreadPoolUtils, downloads and decodes the URL, and posts the bitmap back to the UI
 * thread.
 */
package cn.com.tortalix.ecare.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.tortalix.ecare.utils.ThreadPoolUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * 查看图片：image_urls 中的图片逐页显示，从 image_index 开始，点击图片关闭.
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private String[] urls;

	@Override
	public void setView() {
		pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
	}

	@Override
	public void initView() {
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			// A missing extra gives an empty pager instead of a null array.
			urls = new String[0];
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys: instantiateItem returns the very ImageView it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(oThis);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				// Each time a page is instantiated it downloads again; nothing is cached.
				ThreadPoolUtils.execute(new LoadImage(imageView, urls[position]));
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pairs with container.addView above, so pages the pager drops also leave the
				// container.
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public void setListener() {
	}

	private class LoadImage implements Runnable {
		private final ImageView imageView;
		private final String url;

		LoadImage(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				InputStream in = new URL(url).openStream();
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Views may only be touched on the UI thread, so the result is posted there. Any
				// error is only printed, and the page stays blank.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
