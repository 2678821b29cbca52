/*
 * Shows the installed version name and a button that starts an update check through UpdateManager;
 * the top bar's left area and the back key both close the screen via finish(true).
 */
package com.welsanex.app.fun.usercenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.utils.UpdateManager;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class VersionInfoActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_version_info);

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

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.versioninfo);
		topBar.setonTopbarNewLeftLayoutListener(this);

		String version = "";
		// If the lookup fails, version stays empty and the label shows only the R.string.version
		// text.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		TextView textViewVersion = (TextView) findViewById(R.id.txt_version);
		textViewVersion.setText(version
				+ getResources().getString(R.string.version));

		Button button = (Button) findViewById(R.id.btn_check_version);
		button.setText(R.string.highversion);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap asks the UpdateManager singleton to run a check with the value from
				// Setting.getCheckUpdate(), passing this activity as the context.
				UpdateManager.getInstance().checkUpdate(
						Setting.getCheckUpdate(), VersionInfoActivity.this,
						true, true);
			}
		});
	};

}
