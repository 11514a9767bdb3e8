/*
 * Crops the image at the PATH extra to a centred square and shows it. On OK it writes the square
 * as a new JPEG beside the source and returns that file's path as PATH with RESULT_OK. setView
 * builds the layout in code, and initView decodes and crops. The OK handler relies on bitmap,
 * which stays null when decoding failed.
 */
package cn.com.tortalix.ecare.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.tortalix.ecare.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：传入 PATH，把图片裁成居中的正方形（最大 480 像素）保存后以 PATH 返回.
 */
public class CropImageActivity extends BaseActivity {

	private static final int MAX_SIZE = 480;

	private ImageView imageView;
	private Button okButton, cancelButton;
	private Bitmap bitmap;

	@Override
	public void setView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(this);
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		okButton = new Button(this);
		okButton.setText("确定");
		layout.addView(okButton);
		cancelButton = new Button(this);
		cancelButton.setText("取消");
		layout.addView(cancelButton);
		setContentView(layout);
	}

	@Override
	public void initView() {
		Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("PATH"));
		if (source != null) {
			// The square's side is the shorter edge, and the offset is half the leftover. An
			// 800x600 image gives a 600x600 crop starting at x=100, y=0, which is then scaled down
			// to 480x480.
			int size = Math.min(source.getWidth(), source.getHeight());
			bitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
			if (size > MAX_SIZE) {
				bitmap = Bitmap.createScaledBitmap(bitmap, MAX_SIZE, MAX_SIZE, true);
			}
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void setListener() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bitmap stays null when the source file could not be decoded.
				if (bitmap == null) {
					MessageUtils.showMsgToastBottom(oThis, "图片无法读取！");
					return;
				}
				// A time-stamped name leaves the source file untouched.
				File file = new File(new File(getIntent().getStringExtra("PATH")).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// JPEG quality is 90. On any write failure a toast is shown and the screen
					// stays open with no result.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					MessageUtils.showMsgToastBottom(oThis, "图片保存失败！");
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("PATH", file.getAbsolutePath()));
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
