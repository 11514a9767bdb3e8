/*
 * Screen for changing the signed-in user's password. Tapping the right-side action validates the
 * three fields and opens a progress dialog, then runs modifyUser on a pool thread. That worker
 * posts one Message to myHandler, with what 4 on success or 5 on failure. The handler closes the
 * dialog and shows the outcome on the main thread. On success, the account returned by the server
 * replaces the stored preferences and the MyApplication credentials before the screen closes.
 */
package cn.com.tortalix.ecare.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.model.YxtUserzb;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.MessageUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;
import cn.com.tortalix.ecare.widgets.EditTextWithDelete;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 *
 */
public class ModifypswActivity extends BaseActivity {



    /**
     * Current password, new password and its confirmation; checkRequires and modifyUser both read
     * these fields.
     */
    private EditTextWithDelete oldPsw,newPsw,newPsws;


    /**
     * Receives the single result message from modifyUser. Code 5 carries an error text in obj,
     * shown as a plain dialog. Code 4 carries the success text.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 5:
                    closeProDialog();
                    if(msg.obj!=null) {
                        MessageUtils.showMsgDialog(oThis, (String)msg.obj);
                    }
                    break;
                case 4:
                    closeProDialog();
                    if(msg.obj!=null) {
                        // logout() runs before the success notice appears. The screen closes only
                        // from the notice's callback, not right away.
                        logout();
                        MessageUtils.redirectToRecevier(oThis,(String)msg.obj,new MessageUtils.CommonClickCallBack() {

                            @Override
                            public void onCommonClickCallBack() {
                                oThis.finish();
                                AnimUtils.inRightOutleft(oThis);
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void setView() {
        setContentView(R.layout.modifypassword);
        initUserZb();
    }


    @Override
    public void initView() {
        oldPsw = (EditTextWithDelete) findViewById(R.id.oldPsw);
        newPsw = (EditTextWithDelete) findViewById(R.id.newPsw);
        newPsws = (EditTextWithDelete) findViewById(R.id.newPsws);

        rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
        leftMenu = (ImageView) findViewById(R.id.action_left_iv);
        menuTitle = (JDTextView) findViewById(R.id.action_center_tv);
        menuRight = (TextView) findViewById(R.id.action_right_tv);
        leftMenu.setImageResource(R.drawable.back_btn);
        menuTitle.setText("修改密码");
        menuRight.setText("完成");
    }

    @Override
    public void setListener() {

        // The back arrow finishes the screen with the same right-to-left animation used after a
        // successful change.
        leftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oThis.finish();
                AnimUtils.inRightOutleft(oThis);
            }
        });

        menuRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog opens only after validation passes. Both handler branches
                // close it, so every path through modifyUser must send a message.
                if (checkRequires()) {
                    openProDialog("修改中。。。");
                    ThreadPoolUtils.execute(new ModifyUser());
                }
            }
        });
    }

    /**
     * 客户端输入验证
     */
    public boolean checkRequires() {
        // Checks stop at the first failure and mark only that field. For example, an empty old
        // password with mismatched new entries shows just the old-password error. An empty
        // confirmation with a filled new password fails as a mismatch, because the confirmation
        // has no emptiness check of its own.
        boolean ischeck = false;
        int ecolor = Color.RED;
        String estring = null;
        // One red span is built per call and attached to whichever single field fails.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
        if(StringUtil.isEmpty(oldPsw.getText().toString().trim())){
            estring = "请输入原密码";
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            oldPsw.setError(ssbuilder);
        }else if(StringUtil.isEmpty(newPsw.getText().toString().trim())){
            estring = "请输入新密码";
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            newPsw.setError(ssbuilder);
        }else if(!StringUtil.isEquals(newPsw.getText().toString().trim(), newPsws.getText().toString().trim())){
            estring = "两次密码输入不一致";
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            newPsws.setError(ssbuilder);
        }else{
            ischeck = true;
        }
        return ischeck;
    }

    // 修改用户密码
    public void modifyUser() {
        // The message is obtained up front. Each branch only sets what and obj, so one sendMessage
        // at the end covers every outcome.
        Message msg = myHandler.obtainMessage();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Map<String,String> map = new HashMap<String,String>();
        initUserZb();
        map.put("dlzh", userzb.getDlzh());
        map.put("oldPsw", oldPsw.getText().toString().trim());
        map.put("newPsw", newPsw.getText().toString().trim());
        // The account id and both passwords are serialized into one JSON string and sent as the
        // single form field jsonReq.
        params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(map)));
        JSONObject json = HTTPGetTool.getTool().post(
                URLUtils.HOSTMAIN + "/EcareServer/user!modifyPaswd.do", params);
        try {
            if (json != null) {
                // On success the server's msg field holds the updated account as JSON. On failure
                // its err field holds the text to show.
                if (json.getBoolean("success")) {
                    YxtUserzb user = JSON.parseObject(json.getString("msg"), YxtUserzb.class);
                    // If the returned account id differs from the stored dlzh, the stored userinfo
                    // is blanked before user and dlzh are overwritten.
                    if (!StringUtil.isEquals(user.getDlzh(),
                            PreferencesUtils.getString(oThis, "dlzh", ""))) {
                        PreferencesUtils.putString(oThis, "userinfo", "");// 换一个帐号
                    }
                    PreferencesUtils.putString(oThis, "user", JsonBuilder.getInstance().toJsonWithNull(user));
                    PreferencesUtils.putString(oThis, "dlzh", user.getDlzh());
                    MyApplication.getInstance().setUserName(user.getDlzh());
                    MyApplication.getInstance().setPassword(user.getDlmm());
                    msg.what = 4;
                    msg.obj = "密码修改成功!";
                } else {
                    msg.what = 5;
                    msg.obj = json.getString("err");
                }
            } else {
                msg.what = 5;
                msg.obj = "连接服务器失败！";
            }

        } catch (Exception e) {
            msg.what = 5;
            msg.obj = "连接服务器失败！";
        }
        myHandler.sendMessage(msg);
    }

    /**
     * Wraps modifyUser so the network call runs on ThreadPoolUtils instead of the UI thread.
     */
    private class ModifyUser implements Runnable {

        @Override
        public void run() {
            modifyUser();
        }
    }
}
