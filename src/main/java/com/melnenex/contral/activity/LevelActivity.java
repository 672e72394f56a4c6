/*
 * Shows a fixed screen where the title bar gets the integral-level string and the single image
 * shows a fixed drawable; nothing is loaded and no input is handled.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.view.TopBarView;

public class LevelActivity extends BaseActivity {
	private TopBarView top;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralrule);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.integral_top);
		image = (ImageView) findViewById(R.id.integral_img);
		top.setTit(R.string.integrallev);
		image.setImageResource(R.drawable.integral_level);
	}
}
