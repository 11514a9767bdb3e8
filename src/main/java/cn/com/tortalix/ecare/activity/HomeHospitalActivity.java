/*
 * Shows the hospital home screen: a title bar, a banner that scrolls while the screen is visible,
 * and a circular menu whose icons and labels come from two parallel arrays. initView fills the
 * title bar and then hands those arrays to CircleMenuLayout. Menu taps are filtered by
 * mMenuItemInitedCount, which starts at 1, so only slot 0 does more than show a toast. updateMenu
 * rewrites the shared arrays in place, pushes them back to the layout and raises that count so
 * every slot answers taps. The lifecycle overrides pair banner start and stop calls.
 */
package cn.com.tortalix.ecare.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.widgets.BannerLayout;
import cn.com.tortalix.ecare.widgets.CircleMenuLayout;
import cn.com.tortalix.ecareweb.activity.R;

public class HomeHospitalActivity extends BaseActivity
{
	int posinon = 0;
	
	
	TextView addMenuTextView;
	TextView yuyuexinxiTv;
	TextView yiyuanTv;
	TextView zhenduanxinxiTv;
	TextView jiatingchengyuanTv;
	BannerLayout mBannerLayout;
	private CircleMenuLayout mCircleMenuLayout;
    

    /**
     * Taps at a position at or above this value only show the label toast; it becomes 10 once
     * updateMenu has run.
     */
    private int mMenuItemInitedCount = 1;
    
    /**
     * Labels and icons are matched by index, so both arrays must keep the same length (10 here);
     * updateMenu edits them in place.
     */
    private String[] mItemTexts = new String[] { "敬请期待", "疾病百科", "医师介绍", "医院简介", "体验服务", "疾病百科", "医师介绍", "医院简介", "体验服务","体验服务" };
    
    private int[] mItemImgs = new int[] { R.drawable.jingqingqidai_menu,
            R.drawable.jibingbaike_menu, R.drawable.yishijieshao_menu,
            R.drawable.yiyuanjianjie_menu, R.drawable.tiyanfuwu_menu,R.drawable.jibingbaike_menu, R.drawable.yishijieshao_menu,
            R.drawable.yiyuanjianjie_menu, R.drawable.tiyanfuwu_menu, R.drawable.tiyanfuwu_menu};

	@Override
	public void setView()
	{
		setContentView(R.layout.home_yiyuan_activity);
	}

	@Override
	public void initView()
	{
		initTitleMenuView();
		
		initCricle();
	}

	@Override
	public void setListener()
	{

	}
	
	
	public void initTitleMenuView()
	{
		rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
		leftMenu = (ImageView) findViewById(R.id.action_left_iv);
		menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
		menuRight = (TextView) findViewById(R.id.action_right_tv);
		
		leftMenu.setImageResource(R.drawable.home_left_menu);
		menuTitle.setText("医讯通");
		menuRight.setText("家庭成员");
		
		mBannerLayout = (BannerLayout) findViewById(R.id.banner);
	}
	
	public void initCricle()
	{
		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts,true);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
        {
			
			@Override
			public void itemClick(View view, int pos)
			{
				Toast.makeText(HomeHospitalActivity.this, mItemTexts[pos],
						Toast.LENGTH_SHORT).show();
				if (pos < mMenuItemInitedCount)
				{
					switch(pos)
					{
						case 0:
							// Slot 0 cycles itemCount through 0 to 9: a tap while it is 9 wraps it
							// back to 0.
							if(itemCount < 9)
							{
								itemCount++;
							}else{
								itemCount = 0;
							}
							Log.i("OnMenuItemClickListener",String.valueOf(count));
							Toast.makeText(HomeHospitalActivity.this, "OnMenuItemClickListener", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(HomeHospitalActivity.this,
									mItemTexts[pos], Toast.LENGTH_SHORT).show();
							break;
					}
					
				}
			}
			
			@Override
			public void itemCenterClick(View view)
			{
			}
		});
	}

	@Override
	protected void onPause()
	{
		mBannerLayout.stopScroll();
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		// The isScrolling check keeps onRestart followed by onResume from starting the banner a
		// second time.
		if(!mBannerLayout.isScrolling())
		{
			mBannerLayout.startScroll();
		}
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		if(!mBannerLayout.isScrolling())
		{
			mBannerLayout.startScroll();
		}
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		mBannerLayout.stopScroll();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		mBannerLayout.stopScroll();
		super.onDestroy();
	}
	
	private int itemCount = 0;
	
	/**
	 * Copies the first count entries (4 at start) of the current arrays and passes them to
	 * updateMenu, then advances count, wrapping from 10 back to 0; with count 0 it sends empty
	 * arrays and moves count to 1.
	 */
	private void simUpdateMenu() {
	    int menuNum = count;
	    
	    String[] itemNames = new String[menuNum];
	    int[] itemImgs = new int[menuNum];
	    if(menuNum==0)
	    {
	    	    updateMenu(itemImgs, itemNames);
	            count++;
	    }else{
	    	for (int i = 0; i < menuNum; i++) {
	            itemImgs[i] = mItemImgs[i];
	            itemNames[i] = mItemTexts[i];
	            updateMenu(itemImgs, itemNames);
	        }
	    	count++;
	        if(count>9)count = 0;
	    	
	    }
	}
	
	/**
	 * Slot 0 always gets the same icon and an empty label, and the i-th supplied item lands in
	 * slot i+1. Example: four items fill slots 1 to 4, while slots 5 to 9 keep their old icons but
	 * get empty labels. With more than nine items the loops return early, so labels stay cleared
	 * and the layout is not refreshed.
	 */
	public void updateMenu(int[] itemImgs, String[] itemNames) {
	    if(mCircleMenuLayout!=null){
	    	for (int i = 0; i < mItemTexts.length; i++) {
	    		 mItemTexts[i] = "";
	    	}
	    	mItemImgs[0] = R.drawable.jingqingqidai_menu;
	    	for (int i = 1; i < mItemImgs.length && i <= itemImgs.length; i++) {
	    	      mItemImgs[i] = itemImgs[i - 1];
	    	}
	    	for (int i = 0; i < itemImgs.length; i++) {
	    		if(i > 8)return;
	    	     mItemImgs[i+1] = itemImgs[i];
	    	     
	    	     
	    	}
	    	for (int i = 0; i < itemNames.length; i++) {
	    		if(i>8)return;
	     	     mItemTexts[i+1] = itemNames[i];
	     	     
	     	}
	    	// Both arrays hold 10 entries, so this opens every slot to taps.
	    	mMenuItemInitedCount = Math.min(mItemImgs.length, mItemTexts.length);
	    	mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts,false);
	    	
	    }
	}
	
	private int count = 4;
}
