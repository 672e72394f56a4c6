/*
 * Crops the image from the "path" extra to its centered square and shows it. On confirm it writes
 * the square as a JPEG in the save directory and returns that file's path as the "path" result.
 */
package com.melnenex.contral.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melnenex.act.R;
import com.melnenex.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪：取extra "path" 图片居中的正方形，确认后存为JPEG，路径放在结果的 "path" 中
 */
public class CropActivity extends BaseActivity {
	private ImageView image;
	private Button confirm;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		image = (ImageView) findViewById(R.id.ImageView_image);
		confirm = (Button) findViewById(R.id.confirm_button);

		String path = getIntent().getStringExtra("path");
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		// 没有图片时按取消返回
		if (src == null) {
			finish();
			return;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		// The side of the square is the shorter edge, and the offsets split the excess evenly: a
		// 400x300 image gives side 300, x offset 50 and y offset 0.
		cropped = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		image.setImageBitmap(cropped);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 保存裁剪结果并返回其路径
	 */
	private void save() {
		// The millisecond timestamp in the name puts each save in a new file.
		File file = new File(FileUtil.getSaveFilePath(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// On a write error the activity stays open with no result, so the user can confirm
			// again.
			showShortToast("保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
