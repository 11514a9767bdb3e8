/*
 * Shows a blocking upgrade prompt built from the "msg" intent extra, which must be a JSON object
 * string carrying updateMessage and url. Confirming starts DownloadService with that url and
 * closes the activity. Pressing back dismisses the dialog and closes the activity too, so the
 * activity never lingers without its dialog.
 */
package cn.com.tortalix.ecare.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.com.tortalix.ecare.update.services.DownloadService;
import cn.com.tortalix.ecare.widgets.AlertDialog;
import cn.com.tortalix.ecareweb.activity.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * app更新
 */
public class AppCheckActivity extends BaseActivity {

    private String msg;
    AlertDialog dialog;

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void setView() {
        setContentView(R.layout.app_main);
        msg=getIntent().getStringExtra("msg");
        JSONObject jo= JSON.parseObject(msg);
        initDialog("升级",jo.getString("updateMessage"),jo.getString("url"));

    }


    public void initDialog(String title, String content, final String apkUrl) {
        dialog = new AlertDialog(oThis);
        dialog.builder();
        dialog.setTitle(title);
        dialog.setMsg(content);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDownload(apkUrl);
                oThis.finish();
            }
        });
        // Outside touches cannot dismiss the dialog, leaving the confirm button and the back key
        // as the only exits.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode,
                                 KeyEvent event) {
                // Only the first back event is acted on and auto-repeats are skipped; returning
                // false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog1.dismiss();
                    oThis.finish();
                }
                return false;
            }
        });

    }


    private void goToDownload(String appUrl) {
        // Builds the same request as AccountManageActivity: the url plus type 6 are passed to
        // DownloadService.
        Intent intent = new Intent(oThis.getApplicationContext(), DownloadService.class);
        intent.putExtra("url", appUrl);
        intent.putExtra("type", 6);
        oThis.startService(intent);
    }


}
