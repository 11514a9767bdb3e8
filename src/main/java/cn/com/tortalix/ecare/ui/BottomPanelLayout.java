/*
 * Bottom navigation bar of four ImageText tabs that keeps one tab checked and reports clicks to a
 * callback. After inflation the tabs are found by id and this view listens to every direct child.
 * A click first resets all four tabs to their unchecked text and icon, then checks the clicked tab
 * with a flag value of 2, 4, 8 or 16 and passes that same value to the callback.
 */
package cn.com.tortalix.ecare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * 底部导航组合控件.
 */
public class BottomPanelLayout extends LinearLayout implements View.OnClickListener
{
    public interface BottomPanelCallBackProtocal
    {
        void onClickCallBack(int btn);
    }

    public void setCallBackProtocal(BottomPanelCallBackProtocal callBackProtocal)
    {
        this.mCallBackProtocal = callBackProtocal;
    }

    /**
     * May stay null; clicks then only change the checked tab.
     */
    private BottomPanelCallBackProtocal mCallBackProtocal;
    private ImageText mBussinessBtn;
    private ImageText mQueryBtn;
    private ImageText mAdviseBtn;
    private ImageText mSettingsBtn;

    public BottomPanelLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 初始化底部导航栏.
     */
    public void initBottomPanel()
    {
        // Tabs still null, as before onFinishInflate, are skipped.
        initItemBtn(mBussinessBtn, "业务", R.drawable.message_unselected);
        initItemBtn(mQueryBtn, "查询", R.drawable.contacts_unselected);
        initItemBtn(mAdviseBtn, "建议", R.drawable.news_unselected);
        initItemBtn(mSettingsBtn, "设置", R.drawable.setting_unselected);
    }

    private void initItemBtn(ImageText itv, String text, int resId)
    {
        if (itv != null)
        {
            itv.setText(text);
            itv.setImage(resId);
        }
    }

    /**
     * 默认勾选 first tab.
     */
    public void defaultChecked()
    {
        // Checks the first tab with flag 2 without resetting the others; needs onFinishInflate to
        // have run first.
        mBussinessBtn.setChecked(2);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mBussinessBtn = (ImageText) findViewById(R.id.message_btn);
        mQueryBtn = (ImageText) findViewById(R.id.contacts_btn);
        mAdviseBtn = (ImageText) findViewById(R.id.news_btn);
        mSettingsBtn = (ImageText) findViewById(R.id.settings_btn);
        // Listeners go on every direct child, not only the four tab ids.
        initClickEvent();
    }

    private void initClickEvent()
    {
        int n = getChildCount();
        if (n == 0)
        {
            return;
        }
        for (int i=0;i<n;i++)
        {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Reset first so that only the clicked tab ends up checked.
        initBottomPanel();
        int index = -1;
        switch (v.getId())
        {
        case R.id.message_btn:
            // A click on a child with none of the four ids leaves every tab unchecked and reports
            // -1.
            index = 2;
            mBussinessBtn.setChecked(2);
            break;
        case R.id.contacts_btn:
            index = 4;
            mQueryBtn.setChecked(4);
            break;
        case R.id.news_btn:
            index = 8;
            mAdviseBtn.setChecked(8);
            break;
        case R.id.settings_btn:
            index = 16;
            mSettingsBtn.setChecked(16);
            break;
        }
        if (mCallBackProtocal != null)
        {
            mCallBackProtocal.onClickCallBack(index);
        }
    }
}
