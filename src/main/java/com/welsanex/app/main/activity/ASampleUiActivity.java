/*
 * Template screen holding only a top bar with an empty title, whose left button, like the back
 * key, closes the screen through finish(true).
 */
package com.welsanex.app.main.activity;

import android.os.Bundle;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/** 示例界面 */
public class ASampleUiActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_sample);
		
        init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish(true);
	}
	
	private void init(){
		CustomTopBarNew topbar = (CustomTopBarNew)findViewById(R.id.topbar); 
		topbar.setTopbarTitle("");// 可设标题
		// Registers this activity as the left-button listener so that onTopbarLeftLayoutSelected
		// is called on a tap.
		topbar.setonTopbarNewLeftLayoutListener(this);
	
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true); // 返回上一界面
	}
	
}
