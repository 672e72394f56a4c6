/*
 * Shows the integral rule screen: it loads its layout, sets the top bar title and looks up the
 * image view, with no other behaviour.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.view.TopBarView;

public class IntegralRuleActivity extends BaseActivity {

	private TopBarView top;
	
	private ImageView img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralrule);
		init();
	}
	
	private void init(){
		top=(TopBarView) findViewById(R.id.integral_top);
		top.setTit(R.string.integralreg);
		img=(ImageView) findViewById(R.id.integral_img);
	}
}
