/*
 * Shows four inflated guide pages in a ViewPager, and only the button on the fourth page leads on.
 * That button sets both the first-use and the upgrade flags to false, starts MainActivity and
 * closes this screen. Back closes it without writing either flag.
 */
package com.welsanex.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.core.lib.adapter.ViewPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.config.AppConfig;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

/** 首次启动或升级后的引导页, 共四页, 最后一页的按钮进入主界面 **/
public class AppStartActivityGuide extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start_activity_guide);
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

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.app_start_guide_view1, null));
		views.add(inflater.inflate(R.layout.app_start_guide_view2, null));
		views.add(inflater.inflate(R.layout.app_start_guide_view3, null));
		// The last page is kept in a variable so that its goButton can be wired before the views
		// are handed to the adapter.
		View lastView = inflater.inflate(R.layout.app_start_guide_view4, null);
		views.add(lastView);

		lastView.findViewById(R.id.goButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMain();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPageAdapter(views, null, null));
	}

	/** 引导看完: 以后启动直接进主界面 **/
	private void goMain() {
		// Both flags are written here, and no other path in this class writes them.
		AppConfig.setConfig(this, "appFirstUse", false);
		AppConfig.setConfig(this, "appUpgradeUse", false);
		startActivity(new Intent(this, MainActivity.class), true);
		finish(true);
	}
}
