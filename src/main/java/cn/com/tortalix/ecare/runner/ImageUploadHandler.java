/*
 * Uploads a picture to an OSS bucket on a pooled thread and reports its address to a
 * HandingBusiness callback. handingUserPhotoBusiness opens a progress dialog and queues a worker.
 * The worker scales the file at filePath with PictureUtil, encodes it as JPEG and uploads it under
 * images/ with a new date-and-UUID name. A Handler on the calling thread then closes the dialog
 * and calls onHandingSuccess with the URL string, or onHandingFail with errcode and err.
 * openProDialog and closeProDialog share the proDialog field.
 */
package cn.com.tortalix.ecare.runner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.common.MyApplication;
import cn.com.tortalix.ecare.common.MyTimeUtil;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.utils.PictureUtil;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.UUIDGenerator;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;

import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadHandler {

    private Context context;

    private CustomProgressDialog proDialog;// 进度条

    public ImageUploadHandler(Context context) {
        this.context = context;
    }

    public void handingUserPhotoBusiness(final HandingBusiness business,
                                         final String filePath, String title) {

        // Created on the calling thread, which needs a Looper; closing the dialog and calling back
        // happen there.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:// 处理成功
                        closeProDialog();
                        if (business != null) {
                            business.onHandingSuccess(msg.obj);
                        }
                        break;

                    case 1:// 处理失败
                        closeProDialog();
                        if (business != null) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            business.onHandingFail(map.get("errcode"),
                                    map.get("err"));
                        }
                        break;

                }
            }

        };

        Thread thread = new Thread() {
            public void run() {

                Message msg = handler.obtainMessage();
                Map<String, String> map = new HashMap<String, String>();
                // The name is the current date in the yyyy_MM_dd pattern, a dash, a full UUID and
                // .jpg, so uploads made on the same day differ only by the UUID.
                String datePrefix = MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd,
                        new Date());

                // 重命名头像文件
                String newhead = datePrefix + "-"
                        + UUIDGenerator.getFullUUID() + ".jpg";


                // Scaling, compressing and getting the OSS object happen outside the try, so an
                // exception here ends run before sendMessage and the dialog is not closed.
                Bitmap smallBitmap = PictureUtil.getSmallBitmap(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 asks for the least JPEG loss; any size reduction comes from the
                // scaled bitmap, not from compression.
                smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] data = baos.toByteArray();
                // The key is images/ plus the new name in the ecare bucket; the success URL below
                // ends in that same images/ name.
                OSSData ossData = MyApplication.getInstance().ossService.getOssData(MyApplication.getInstance().ossService.getOssBucket("ecare"),"images/"+newhead);
                ossData.setData(data,"image/jpeg");
                try {
                    ossData.upload();
                    String fileUrl = "https://oss-bucket.example/images/";
                    msg.obj = fileUrl + newhead;
                    msg.what = 0x00;
                } catch (Exception e) {
                    msg.what = 0x01;
                    map.put("errcode", "10000");
                    map.put("err", "连接服务器失败！");
                    msg.obj = map;
                }
                handler.sendMessage(msg);
            }

        };

        // The dialog is opened before the worker is queued, so it is showing by the time
        // handleMessage tries to close it.
        openProDialog(title);
        ThreadPoolUtils.execute(thread);
    }



    protected void openProDialog(String title) {
        String message = "";
        if (!StringUtil.isEmpty(title)) {
            message = title;
        }
        proDialog = CustomProgressDialog.createDialog(context);
        proDialog.setMessage(message);
        proDialog.show();
        proDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭进度条
     */
    protected void closeProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }
}
