/*
 * Static about screen: it inflates its layout and sets the top bar title. The back key and the top
 * bar's left button both close it through finish(true).
 */
package com.welsanex.app.fun.usercenter;

import android.os.Bundle;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class AboutUsActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener
{
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.fragment_about_us);
	    CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.topbar);
		topbar.setTopbarTitle("关于我们");
		topbar.setonTopbarNewLeftLayoutListener(this); 
	}
	
	/**
	 * Adds nothing to the base behaviour.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		finish(true);
	};
	
	/**
	 * Gives the top bar button the same result as the back key.
	 */
	@Override
	public void onTopbarLeftLayoutSelected() 
	{
		finish(true);
	}
}
