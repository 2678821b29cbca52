/*
 * Builds the settings screen: init wires each row to its own click listener, and the rows that
 * need an account send the user to LoginActivity when MyApplication has no current user. The
 * logout button appears only for a signed-in user. Its listener clears the in-memory user, the
 * login flag and the stored user config, then closes this screen and calls MainActivity's
 * refObserverData. onResume re-reads the stored security-password flag so the label reflects
 * changes made while another screen was on top, and both the back key and the top bar's left area
 * close the screen through finish(true).
 */
package com.welsanex.app.fun.usercenter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class SettingsActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	/**
	 * Label for the security-password state; init assigns it from onCreate, which always runs
	 * before the first onResume reads it.
	 */
	private TextView userSecurity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_setting);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The label is updated only for a signed-in user; with no user it keeps its layout text. A
		// stored "1" shows 已设置 (set) and "0" shows 未设置 (not set); any other value, including the
		// empty default, leaves the text unchanged.
		if(MyApplication.getInstance().getCurrentUser() != null){
			//安全密码的显示
			if(AppConfig.getConfigString(this, "user_security", "").equals("1")){
				userSecurity.setText("已设置");
			}else if(AppConfig.getConfigString(this, "user_security", "").equals("0")){
				userSecurity.setText("未设置");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	/**
	 * Every findViewById result is used without a null check, so each of these ids must exist in
	 * fragment_setting or the first listener call throws.
	 */
	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.personsetting);
		topBar.setonTopbarNewLeftLayoutListener(this);

		RelativeLayout layoutVersion = (RelativeLayout) findViewById(R.id.layoutVersion);
		RelativeLayout layoutFeedback = (RelativeLayout) findViewById(R.id.layoutFeedback);
		RelativeLayout layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		RelativeLayout layoutModifyPwd = (RelativeLayout) findViewById(R.id.layoutModifyPwd);
		RelativeLayout layoutModifyEncrypt = (RelativeLayout) findViewById(R.id.layoutModifyEncrypt);
		RelativeLayout layoutPrivacy = (RelativeLayout) findViewById(R.id.layoutYinsi);

		userSecurity = (TextView) findViewById(R.id.modifyEncryptTextView);
		
		layoutVersion.setOnClickListener(versionInfoClick);
		layoutFeedback.setOnClickListener(feedbackClick);
		layoutAbout.setOnClickListener(aboutUsClick);
		layoutModifyPwd.setOnClickListener(modifyPwdClick);
		layoutModifyEncrypt.setOnClickListener(modifyEncryptClick);
		// The privacy row opens the in-app browser screen, passing the page address under "url"
		// and the page title under "title".
		layoutPrivacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingsActivity.this,
						MainActivityBroswer.class);
				intent.putExtra("url",
						"http://dl.app.example/bloodglucose/privacy/privacy.html");
				intent.putExtra("title", "隐私政策");
				startActivity(intent, true);
			}
		});

		Button exitButton = (Button) findViewById(R.id.exitButton);

		// Exit-button visibility is decided once here from the login state at creation; onResume
		// does not revisit it.
		if (MyApplication.getInstance().getCurrentUser() != null) {
			exitButton.setVisibility(View.VISIBLE);
			exitButton.setOnClickListener(exitClick);
		} else {
			exitButton.setVisibility(View.GONE);
		}
		
		// 获取版本号
		String version = "";
		// If the package lookup fails, version stays empty and the label shows only the 当前版本
		// prefix.
		try {
			version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		versionTextView.setText("当前版本  " + version);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	// 关于我们
	private View.OnClickListener aboutUsClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SettingsActivity.this,
					AboutUsActivity.class);
			startActivity(intent, true);
		}
	};

	// 意见反馈
	private View.OnClickListener feedbackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The login check runs at tap time, so a user who signed in after this screen opened
			// goes straight to the feedback screen.
			if (MyApplication.getInstance().getCurrentUser() == null) {
				Intent loginIntent = new Intent(SettingsActivity.this,
						LoginActivity.class);

				startActivity(loginIntent, true);
			} else {
				Intent intent = new Intent(SettingsActivity.this,
						FeedBackActivity.class);
				startActivity(intent, true);
			}
		}
	};

	// 版本信息
	private View.OnClickListener versionInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SettingsActivity.this,
					VersionInfoActivity.class);
			startActivity(intent, true);
		}
	};
	
	//修改密码
	private View.OnClickListener modifyPwdClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MyApplication.getInstance().getCurrentUser() != null) {
				Intent intent = new Intent(SettingsActivity.this,
						ModifyPasswordActivity.class);
				startActivity(intent, true);
			}else{
				Intent intent = new Intent(SettingsActivity.this,
						LoginActivity.class);
				startActivity(intent, true);
			}
		}
	};
	
	//安全密码设置
	private View.OnClickListener modifyEncryptClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MyApplication.getInstance().getCurrentUser() != null) {
				Intent intent = new Intent(SettingsActivity.this,
						ModifyEncryptActivity.class);
				startActivity(intent, true);
			}else{
				Intent intent = new Intent(SettingsActivity.this,
						LoginActivity.class);
				startActivity(intent, true);
			}
		}
	};
	
	// 退出登录
	private View.OnClickListener exitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The user and login flag are cleared first so that the later refObserverData call
			// runs against the logged-out state.
			MyApplication.getInstance().setCurrentUser(null);
			MyApplication.getInstance().setLogin(false);

			UserConfig.clearShareConfig(getApplicationContext());

			SettingsActivity.this.finish(true);
			
			
			// Relies on MainActivity.getInstance() returning a live instance at the moment of
			// logout.
			MainActivity.getInstance().refObserverData();
		}
	};
}
