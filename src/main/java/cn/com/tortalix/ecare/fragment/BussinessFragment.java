/*
 * Drives the business tab: it inflates its layout, then in onActivityCreated wires the header
 * panel, circular menu and banner found in the activity's views. Header item 32 opens the login
 * screen. The banner scrolls while the fragment is started and visible, and stops on hide, stop or
 * destroy. simUpdateMenu and updateMenu rebuild the circular menu by rewriting the shared label
 * and icon arrays in place.
 */
package cn.com.tortalix.ecare.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.activity.LoginActivity;
import cn.com.tortalix.ecare.activity.MainActivity;
import cn.com.tortalix.ecare.ui.HeaderPanelLayout;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.widgets.BannerLayout;
import cn.com.tortalix.ecare.widgets.CircleMenuLayout;
import cn.com.tortalix.ecareweb.activity.R;

/**
 * 业务Fragment
 *
 */
@SuppressLint("NewApi")
public class BussinessFragment extends BaseFragment 
implements HeaderPanelLayout.HeaderPanelCallBackProtocal {
	
	TextView addMenuTextView;
	TextView menuTitle;
	ImageView leftMenu;
	TextView menuRight;
	ImageView rightIvMenu;
	BannerLayout bannerLayout;
	
	private CircleMenuLayout mCircleMenuLayout;
	private HeaderPanelLayout mHeaderPanelLayout;
	
	int posinon = 0;
	/**
	 * updateMenu sets this to the smaller of the two array lengths, which is 10 for the arrays as
	 * declared.
	 */
	private int mMenuItemInitedCount = 1;
	
	/**
	 * Parallel to mItemImgs by index; itemClick reads a label from here by position, and
	 * updateMenu overwrites the contents.
	 */
	private String[] mItemTexts = new String[] {
			"敬请期待", "疾病百科", "医师介绍",
			"医院简介", "体验服务", "疾病百科", "医师介绍",
			"医院简介", "体验服务","体验服务"};
	private int[] mItemImgs = new int[] {
			R.drawable.jingqingqidai_menu, R.drawable.jibingbaike_menu, R.drawable.yishijieshao_menu,
			R.drawable.yiyuanjianjie_menu, R.drawable.tiyanfuwu_menu, R.drawable.jibingbaike_menu, 
			R.drawable.yishijieshao_menu, R.drawable.yiyuanjianjie_menu, R.drawable.tiyanfuwu_menu,
			R.drawable.tiyanfuwu_menu
	};
	private int itemCount = 0;
	/**
	 * Length of the prefix that simUpdateMenu copies next; it runs 4 through 9, then wraps to 0
	 * and climbs again.
	 */
	private int count = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.home_yiyuan_activity, container, false);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		MainActivity.currFagTag = "业务";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The header is looked up in the activity's view tree, not in the view this fragment
		// inflated.
		mHeaderPanelLayout = (HeaderPanelLayout) getActivity().findViewById(R.id.header_panel);
		mHeaderPanelLayout.initHeaderPanel();
		mHeaderPanelLayout.setCallBackProtocal(this);

		initCricle();
		mHeaderPanelLayout.setLeftImg(R.drawable.home_left_menu);
		
		// onStart, onStop and onDestroy use bannerLayout without a null check, so this lookup has
		// to find the view.
		bannerLayout = (BannerLayout) getActivity().findViewById(R.id.banner);
	}
	
	@Override
	public void onClickCallBack(int itemID) {
		
		Intent intent = null;
		switch (itemID) {
		// Only item id 32 builds an Intent; any other id leaves intent null and starts nothing.
		case 32:
			
			intent = new Intent(getActivity(), LoginActivity.class);
			break;

		default:
			break;
		}
		
		if (null != intent) {
			
			startActivityForResult(intent, 1);
			AnimUtils.inRightOutleft(getActivity());
		}
	}
	
	public void initCricle() {
		
		mCircleMenuLayout = (CircleMenuLayout)getActivity().findViewById(R.id.id_menulayout);
		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts, true);
		mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
		{
			
			@Override
			public void itemClick(View view, int pos)
			{
				// pos indexes mItemTexts, so after updateMenu has run, slot 0 shows an empty
				// label.
				Toast.makeText(getActivity(), mItemTexts[pos],
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void itemCenterClick(View view)
			{
				MessageUtils.showMsgToastCenter(getActivity(), view.getId() + "");
			}
		});
	}
	
	/**
	 * Copies a count-long prefix of the menu arrays one element at a time and calls updateMenu
	 * after each copy. Because updateMenu rewrites mItemImgs and mItemTexts in place, later reads
	 * see the shifted contents. For example, count 4 makes four updateMenu calls and leaves count
	 * at 5.
	 */
	private void simUpdateMenu() {
		
		String[] itemTexts = new String[count];
		int[] itemImgs = new int[count];
		
		// With count 0, empty arrays go to updateMenu, which blanks every label and keeps only
		// icon 0 pinned.
		if (0 == count) {
			
			updateMenu(itemImgs, itemTexts);
			count++;
			return;
		}
		
		for (int i = 0; i < count; i++) {
			
			itemImgs[i] = mItemImgs[i];
			itemTexts[i] = mItemTexts[i];
			updateMenu(itemImgs, itemTexts);
		}
		
		count++;
		// Reaching 10 resets the count to 0, so no more than 9 entries are ever copied.
		if (count > 9) {
			
			count = 0;
		}
	}
	
	/**
	 * Blanks all ten labels and keeps the first icon fixed. It copies the given arrays into slots
	 * 1 and up, then pushes both arrays to the menu. It does nothing when the menu has not been
	 * looked up yet.
	 */
	public void updateMenu(int[] itemImgs, String[] itemTexts) {
		
		if (null != mCircleMenuLayout) {
			
			for (int i = 0; i < mItemTexts.length; i++) {
				
				mItemTexts[i] = "";
			}
			
			mItemImgs[0] = R.drawable.jingqingqidai_menu;
			
			// The bound i <= itemImgs.length keeps itemImgs[i - 1] in range; 4 entries fill slots
			// 1 to 4.
			for (int i = 1; i < mItemImgs.length && i <= itemImgs.length; i++) {
				
				mItemImgs[i] = itemImgs[i - 1];
			}
			
			for (int i = 0; i < itemImgs.length; i++) {
				
				// An input with 10 or more entries returns here at i = 9, before the labels are
				// copied and before the menu is refreshed.
				if (i > 8) {
					
					return;
				}
				mItemImgs[i + 1] = itemImgs[i];
			}
			
			for (int i = 0; i < itemTexts.length; i++) {
				
				if (i > 8) {
					
					return;
				}
				mItemTexts[i + 1] = itemTexts[i];
			}
			
			mMenuItemInitedCount = Math.min(mItemImgs.length, mItemTexts.length);
			mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts, false);
		}
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may set the hint before onActivityCreated looks the banner up; onStart starts it then.
		if (null == bannerLayout) {
			
			return;
		}
		if (isVisibleToUser) {
			
			// The check keeps startScroll from being called while the banner is already scrolling.
			if (!bannerLayout.isScrolling()) {
				
				bannerLayout.startScroll();
			}
			
		}else {
			
			bannerLayout.stopScroll();
		}
	}
	
	@Override
	public void onStart() {
		
		if (!bannerLayout.isScrolling()) {
			
			bannerLayout.startScroll();
		}
		super.onStart();
	}
	
	@Override
	public void onStop() {
		
		bannerLayout.stopScroll();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		bannerLayout.stopScroll();
		// Removes this fragment as the header panel's callback before the fragment is torn down.
		mHeaderPanelLayout.setCallBackProtocal(null);
		super.onDestroy();
	}
}
