/*
 * Header bar with a left button, a centre title and a right button that reports clicks to a
 * callback as codes 32, 128 and 64. Children are found by id after inflation, and setters for the
 * title and icons skip a view that was not found. Click listeners are attached only when
 * initHeaderPanel is called.
 */
package cn.com.tortalix.ecare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecareweb.activity.R;

/**
 * 顶部面板组合控件.
 */
public class HeaderPanelLayout extends RelativeLayout implements View.OnClickListener
{
    private TextView mMiddleTv;
    private ImageButton mLeftBtn;
    private ImageButton mRightBtn;

    public interface HeaderPanelCallBackProtocal
    {
        void onClickCallBack(int btn);
    }

    public void setCallBackProtocal(HeaderPanelCallBackProtocal callBackProtocal)
    {
        this.mCallBackProtocal = callBackProtocal;
    }

    private HeaderPanelCallBackProtocal mCallBackProtocal;

    public HeaderPanelLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Must run before the setters or initHeaderPanel, which skip null views.
        mMiddleTv = (TextView) findViewById(R.id.middle_text);
        mRightBtn = (ImageButton) findViewById(R.id.right_btn);
        mLeftBtn = (ImageButton) findViewById(R.id.left_btn);
    }

    public void setText(String text)
    {
        if (mMiddleTv != null)
        {
            mMiddleTv.setText(text);
        }
    }

    public void setLeftImg(int resId)
    {
        if (mLeftBtn != null)
        {
            mLeftBtn.setImageResource(resId);
        }
    }

    public void setRightImg(int resId)
    {
        if (mRightBtn != null)
        {
            mRightBtn.setImageResource(resId);
        }
    }

    /**
     * Not called by onFinishInflate; until it is called, clicks are not reported.
     */
    public void initHeaderPanel()
    {
        if (mLeftBtn != null)
        {
            mLeftBtn.setOnClickListener(this);
        }
        if (mRightBtn != null)
        {
            mRightBtn.setOnClickListener(this);
        }
        if (mMiddleTv != null)
        {
            mMiddleTv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Codes 32, 64 and 128 differ from the bottom panel's 2 to 16, so one handler can tell the
        // panels apart; an unknown id gives -1.
        int request = -1;
        switch (v.getId())
        {
        case R.id.left_btn:
            request = 32;
            break;
        case R.id.middle_text:
            request = 128;
            break;
        case R.id.right_btn:
            request = 64;
            break;
        }
        // Without a callback the click is ignored.
        if (mCallBackProtocal != null)
        {
            mCallBackProtocal.onClickCallBack(request);
        }
    }
}
