/*
 * Shows the signed-in user's name, sfzh and lxdh values from userzb, and offers two actions:
 * opening ModifypswActivity to change the password, and signing out. Signing out first blanks the
 * stored userinfo, user and dlzh preferences, then asks MyApplication to log out. When that call
 * reports back, on success or on error alike, the screen closes and LoginActivity opens on the UI
 * thread.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.common.JDTextView;
import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecareweb.activity.R;

import com.easemob.EMCallBack;

/**
 * 功能：个人信息
 */
public class AccountActivity extends BaseActivity {
    private Button login_button;
    private TextView name,sfzh,sjh,password;

    @Override
    public void setView() {
        setContentView(R.layout.account);
        // initUserZb runs right after the layout is set, because initView later reads userzb to
        // fill the three text fields.
        initUserZb();
    }

    @Override
    public void initView() {
        name = (TextView)findViewById(R.id.name);
        sfzh = (TextView)findViewById(R.id.sfzh);
        sjh = (TextView)findViewById(R.id.sjh);
        password = (TextView)findViewById(R.id.password);

        rightIvMenu = (ImageView) findViewById(R.id.action_right_iv);
        leftMenu = (ImageView) findViewById(R.id.action_left_iv);
        menuTitle =  (JDTextView)findViewById(R.id.action_center_tv);
        menuRight = (TextView) findViewById(R.id.action_right_tv);
        login_button = (Button) findViewById(R.id.login_button);
        // 左边
        leftMenu.setImageResource(R.drawable.back_btn);
        menuTitle.setText("个人中心");
        name.setText(userzb.getName());
        sfzh.setText(userzb.getSfzh());
        sjh.setText(userzb.getLxdh());
        // The password row is a TextView with fixed text rather than user data; its click listener
        // in setListener turns it into the link to the password screen.
        password.setText("修改密码");
    }

    @Override
    public void setListener() {
        // 左边点击
        leftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oThis.finish();
                AnimUtils.inRightOutleft(oThis);
            }
        });
        password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(oThis,ModifypswActivity.class);
                startActivity(intent);
                AnimUtils.inRightOutleft(oThis);
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three preference entries are overwritten with empty strings before logout
                // starts, so they are replaced even if the logout call later reports an error.
                PreferencesUtils.putString(oThis,
                        "userinfo", "");
                PreferencesUtils.putString(oThis,
                        "user", "");
                PreferencesUtils.putString(oThis,
                        "dlzh", "");
                logout();
            }
        });
    }
    @Override
    public void logout(){
        MyApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                // The callback is not assumed to run on the main thread, so finishing and starting
                // LoginActivity are posted with runOnUiThread.
                oThis.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                        startActivity(new Intent(oThis, LoginActivity.class));
                        AnimUtils.inRightOutleft(oThis);
                    }
                });

            }
            @Override
            public void onProgress(int progress, String status) {

            }

            // Routing errors into onSuccess means the same UI-thread path runs, so the user always
            // reaches LoginActivity once MyApplication calls back.
            @Override
            public void onError(int code, String message) {
                // the account is already signed out here: leave as on success
                onSuccess();
            }
        });

    }
}
