/*
 * start sets everything up: it cancels any pending tick, picks URLs or ids as the source, builds
 * one dot per item, installs the adapter and a selection listener, and schedules the timer. The
 * adapter shows a cached bitmap when there is one, otherwise a local id, and asks load to fetch
 * any URL not yet tried. The result of load comes back on the UI thread and refreshes the adapter.
 * Each selection repaints the dots and the caption. The timer advances the selection and reposts
 * itself until the view is detached.
 */
package cn.com.tortalix.ecare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Banner gallery that moves to the next image every switchTime ms, with one dot per image in ovalLayout
 * and the current image's caption in a TextView. Images come from urls (loaded in the background, the
 * local image shown meanwhile) or, when urls is null or empty, from the local ids.
 */
@SuppressWarnings("deprecation")
public class MyPagerGalleryView extends Gallery {
	private String[] mUrls;
	private int[] mIds;
	private int mCount;
	private int mSwitchTime;
	/**
	 * Keyed by URL. A key mapped to null means a fetch has begun or has failed, so the containsKey
	 * check keeps a URL from being fetched again.
	 */
	private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	private BaseAdapter mAdapter;

	private final Runnable mTimer = new Runnable() {
		public void run() {
			if (mCount > 1) {
				// The selection wraps around: with 3 images, position 2 moves to (2+1)%3 = 0.
				setSelection((getSelectedItemPosition() + 1) % mCount, true);
			}
			// The tick reposts even with a single image, so the loop keeps running until
			// removeCallbacks stops it.
			postDelayed(this, mSwitchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setUnselectedAlpha(1f);
	}

	public void start(Context context, String[] urls, int[] ids, int switchTime, final LinearLayout ovalLayout,
			final int focusedId, final int normalId, final TextView txt, final String[] txts) {
		// Drops a tick left from an earlier start so that two timers never run at once.
		removeCallbacks(mTimer);
		mUrls = urls != null && urls.length > 0 ? urls : null;
		mIds = ids;
		// When urls is null or empty, ids must not be null, or ids.length throws
		// NullPointerException.
		mCount = mUrls != null ? mUrls.length : ids.length;
		mSwitchTime = switchTime;
		ovalLayout.removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(normalId);
			dot.setPadding(4, 0, 4, 0);
			ovalLayout.addView(dot);
		}
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mCount;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				Bitmap bm = mUrls != null ? mBitmaps.get(mUrls[position]) : null;
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else if (mIds != null && mIds.length > 0) {
					// The modulo reuses ids when there are more URLs than ids: 5 URLs and 2 ids
					// give ids 0, 1, 0, 1, 0.
					iv.setImageResource(mIds[position % mIds.length]);
				}
				if (mUrls != null && !mBitmaps.containsKey(mUrls[position])) {
					load(mUrls[position]);
				}
				return iv;
			}
		};
		setAdapter(mAdapter);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < ovalLayout.getChildCount(); i++) {
					((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedId : normalId);
				}
				if (txt != null) {
					txt.setText(txts != null && position < txts.length ? txts[position] : "");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		postDelayed(mTimer, mSwitchTime);
	}

	/** Loads one image in the background; a failed load keeps the local image. */
	private void load(final String url) {
		// Marks the URL before the thread starts, so getView calls made during the download do not
		// start a second fetch.
		mBitmaps.put(url, null);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bm;
				// post runs this on the UI thread, so mBitmaps and the adapter are only changed
				// there.
				post(new Runnable() {
					public void run() {
						if (result != null) {
							mBitmaps.put(url, result);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTimer);
		super.onDetachedFromWindow();
	}
}
