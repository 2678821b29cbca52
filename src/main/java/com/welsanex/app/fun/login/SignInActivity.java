/*
 * First profile-completion screen: tapping a gender stores it on the application-wide login User,
 * creating that User if none exists, and then opens SignInStepTwoActivity. Leaving through the top
 * bar's left button clears the login user, while the system back key only closes the screen and
 * keeps it.
 */
package com.welsanex.app.fun.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class SignInActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_gender);
		this.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish(true);
	}

	private void init() {
		CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.topbar);
		topbar.setTopbarTitle("完善资料");
		topbar.setonTopbarNewLeftLayoutListener(this);

		TextView txtMan = (TextView) findViewById(R.id.txt_man);
		txtMan.setOnClickListener(listener);
		TextView txtWomen = (TextView) findViewById(R.id.txt_women);
		txtWomen.setOnClickListener(listener);
	}

	/**
	 * Reuses the existing login user if one is set, so coming back here only overwrites the
	 * gender; otherwise it creates an empty User and registers it first.
	 */
	private void handleGender(int gender) {
		User user = null;
		if (MyApplication.getInstance().getLoginUser() == null) {
			user = new User();
			MyApplication.getInstance().setLoginUser(user);
		} else {
			user = MyApplication.getInstance().getLoginUser();
		}
		user.setGender(gender);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_man:
				handleGender(Const.MAN);
				// Gender is saved before the next screen starts, so it is already on the login
				// user when that screen opens.
				SignInActivity.this.startActivity(new Intent(getApplicationContext(), SignInStepTwoActivity.class),true);
				break;
			case R.id.txt_women:
				handleGender(Const.WOMEN);
				SignInActivity.this.startActivity(new Intent(getApplicationContext(), SignInStepTwoActivity.class),true);
				break;
			}
		}
	};

	@Override
	public void onTopbarLeftLayoutSelected() {
		MyApplication.getInstance().setLoginUser(null);
		this.finish(true);
	}

}
