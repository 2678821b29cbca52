/*
 * Shows the launch screen and fades it from 0.3 to full opacity over two seconds. It then goes to
 * the guide on first use or after an upgrade, or to MainActivity otherwise, and closes itself. The
 * database check runs in onCreate while the fade plays, and the routing waits for the end of the
 * animation.
 */
package com.welsanex.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.UtilityBase;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.utils.DBHelper;
import com.welsanex.app.utils.Utils;
import com.welsanex.bloodGlucose.R;

/** 程序启动动画界面 **/
public class AppStartActivity extends BaseFragmentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the UtilityBase debug flag before anything else runs; init clears it again.
		UtilityBase.DEBUG = false;
		View startView = View.inflate(this,R.layout.app_start_activity, null);
		setContentView(startView);
		LogUtilBase.LogD(null, "AppStartActivity=====>>onCreate");
		startAnim(startView);
		DBHelper.checkDatabase(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Left empty so that the back key is ignored while the launch screen shows.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void startAnim(View view) {
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(2000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				init();
			}
		});
	}
	
	private void init(){
		UtilityBase.DEBUG = false;
		// 第一次启动或者更新了版本时
		boolean isAppFirstUse = AppConfig.getConfigBoolean(this,"appFirstUse",true);
		boolean isAppUpgradeUse = AppConfig.getConfigBoolean(this,"appUpgradeUse",false);
		
		Intent intent = new Intent();
		if(isAppFirstUse || isAppUpgradeUse){// 第一次启动 或 更新
			// Stored files are cleared only on first use, not after an upgrade.
			if(isAppFirstUse)
				Utils.cleanAllFile(this);
			intent.setClass(this, AppStartActivityGuide.class);
		}else
			intent.setClass(this, MainActivity.class);
		
		startActivity(intent, true);
		finish(true);
	}
	
}
