/*
 * QR code screen. Tapping the share text or long-pressing the code image opens the same action
 * sheet. Its share item only shows a "coming soon" toast, and its save item writes a bundled
 * drawable to a fixed file on external storage. The back icon closes the screen with a left-in
 * animation.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.utils.AnimUtils;
import cn.com.tortalix.ecare.widgets.ActionSheetDialog;
import cn.com.tortalix.ecareweb.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码
 * Shows the QR code screen, with share (not yet available) and save-to-phone actions.
 */
public class CodeActivity extends BaseActivity {
	private ImageView accountmanage_back;
	private ImageView account_dialog;
	private TextView accountmanage_fx;
	/**
	 * This fixed target path is repeated as a string in saveImage, both when the stream is opened
	 * and in the scan broadcast, so all three must change together.
	 */
	private final static File previewTempFile = new File(Environment.getExternalStorageDirectory() + "/images/yxt.png");
	
	@Override
	public void setView() {
		setContentView(R.layout.accountmanage_dialog);
	}

	@Override
	public void initView() {
		accountmanage_fx=(TextView) findViewById(R.id.accountmanage_fx);
		accountmanage_back=(ImageView) findViewById(R.id.accountmanage_back);
		account_dialog=(ImageView) findViewById(R.id.account_dialog);
	}

	@Override
	public void setListener() {
		accountmanage_fx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				initDownDialog(map);
			}
		});
		accountmanage_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		account_dialog.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				initDownDialog(map);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	private void initDownDialog(Map<String, String> map) {
		// The sheet cannot be dismissed by the back key or a touch outside it.
		new ActionSheetDialog(oThis).builder().setCancelable(false)
				.setTitle("选定操作").setCanceledOnTouchOutside(false).addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						
						Toast.makeText(oThis, "敬请期待", Toast.LENGTH_SHORT).show();
					}
				}).addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Saving goes ahead only when the external storage state is MEDIA_MOUNTED;
						// otherwise a failure toast is shown.
						boolean sdCardExist=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
						if (!sdCardExist) {
							Toast.makeText(oThis, "未安装sd卡，保存图片失败", Toast.LENGTH_SHORT).show();
						} else {
							saveImage();
						}
						
						
					}
				}).show();
		
	
		
	}
	/**
	 * Any existing file is deleted first; otherwise the parent folder is created so the stream can
	 * open. If the open fails, a toast is shown and the method returns. Flush and close errors are
	 * only printed.
	 */
	protected void saveImage() {
		if (previewTempFile.exists()) {
			previewTempFile.delete();
		}else {
			previewTempFile.getParentFile().mkdirs();
		}
			FileOutputStream Out = null;
			try
			{
				Out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/images/yxt.png");
				
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Toast.makeText(oThis, "保存图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The saved picture is always the R.drawable.yxt4 resource, decoded fresh; it is not
			// read from the ImageView. PNG is lossless, so the quality value 100 has no effect.
			Bitmap bmps = BitmapFactory.decodeResource(getResources() ,R.drawable.yxt4); 
			// 把位图输出到指定的文件中
			bmps.compress(Bitmap.CompressFormat.PNG, 100, Out);
			try
			{
				Out.flush();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					Out.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// Asks the media scanner to scan the saved file so it appears in gallery apps.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+Environment.getExternalStorageDirectory()+"/images/yxt.png")));

	}

	
}
