/*
 * Shows the app name followed by the installed version name under an About title bar.
 */
package com.melnenex.contral.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.view.TopBarView;

/**
 * 关于：应用名和版本号
 */
public class AboutActivity extends BaseActivity {
	private TopBarView top;
	private TextView ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		top = (TopBarView) findViewById(R.id.about_top);
		ver = (TextView) findViewById(R.id.textView1);
		top.setTit(R.string.about);
		ver.setText(getString(R.string.app_name) + " " + getVer());
	}

	private String getVer() {
		try {
			// Reads versionName from this app's own package info; if the package is not found, an
			// empty string is used, so only the name and a trailing space show.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
