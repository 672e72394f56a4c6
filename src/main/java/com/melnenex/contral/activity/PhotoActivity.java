/*
 * Shows the image named by the "path" extra full screen and closes when the image is tapped.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.util.ImageUtil;

/**
 * 查看大图，extra "path" 为网络地址或本地文件；点击图片关闭
 */
public class PhotoActivity extends BaseActivity {
	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		photo = (ImageView) findViewById(R.id.photo_photo);
		// A missing extra reaches ImageUtil as null, and ImageUtil decides how to load whatever
		// path it gets.
		ImageUtil.getInstance().display(photo, getIntent().getStringExtra("path"));
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
