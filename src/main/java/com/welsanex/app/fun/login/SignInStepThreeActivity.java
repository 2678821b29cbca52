/*
 * Third sign-up step: collects the user's real name and birthday, writes them onto the shared
 * login user from MyApplication, then opens SignInFinishActivity. The birthday comes from a
 * year-month-day picker dialog, and the choice is kept in the year, month and day fields. A date
 * later than now is rejected and clears those fields. The top bar's right button runs handleData,
 * which moves on only when the name is non-blank and all three date parts are set.
 */
package com.welsanex.app.fun.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.DateType;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.text.DecimalFormat;

public class SignInStepThreeActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener, CustomTopBarNew.OnTopbarNewRightButtonListener {

	private EditText	editName;
	/**
	 * These stay null until a birthday is accepted in the picker and are reset to null when a
	 * future date is chosen; handleData treats any null as no birthday.
	 */
	private String		year, month, day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_name_age);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) this.findViewById(R.id.topbar);
		topBar.setTopbarTitle("完善资料");
		topBar.setonTopbarNewLeftLayoutListener(this);
		topBar.setRightText("下一步");
		topBar.setOnTopbarNewRightButtonListener(this);

		LinearLayout layoutBirthday = (LinearLayout) findViewById(R.id.layout_date);
		layoutBirthday.setOnClickListener(listener);
		editName = (EditText) findViewById(R.id.edt_name);
		ImageView headImageView = (ImageView) findViewById(R.id.headImageView);
		User user = MyApplication.getInstance().getLoginUser();
		// A missing user, or any gender other than Const.MAN, shows the women's icon.
		if(user!=null&&user.getGender() == Const.MAN){
			headImageView.setImageResource(R.drawable.ic_men);
		}else{
			headImageView.setImageResource(R.drawable.ic_women);
		}
	}

	View.OnClickListener	listener	= new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.layout_date: // 日期
											final MyDialog dialog = new MyDialog(SignInStepThreeActivity.this);
											dialog.setDateTimePicker(null, DateType.YEAR_MONTH_DAY);
											dialog.setTitle("时间");
											dialog.setPositiveButton(R.string.app_ok, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													WheelView wv_year = (WheelView) v.findViewById(R.id.year);
													WheelView wv_month = (WheelView) v.findViewById(R.id.month);
													WheelView wv_day = (WheelView) v.findViewById(R.id.day);
													DecimalFormat decimal = new DecimalFormat("00");
													TextView txtYear = (TextView) SignInStepThreeActivity.this.findViewById(R.id.txt_year);
													TextView txtMonth = (TextView) SignInStepThreeActivity.this.findViewById(R.id.txt_month);
													TextView txtDay = (TextView) SignInStepThreeActivity.this.findViewById(R.id.txt_day);
													// Wheel positions are zero-based: year item 90 gives
													// 1990, month item 0 gives 01 and day item 4 gives
													// 05, which the two-digit format turns into
													// 1990-01-05.
													year = (wv_year.getCurrentItem() + 1900) + "";
													month = decimal.format(wv_month.getCurrentItem() + 1);
													day = decimal.format(wv_day.getCurrentItem() + 1);
													String date = year + "-" + month + "-" + day;
													long chooseTime = DateUtil.getLongOfDayTime(date);
													// A date after the current time is refused and the
													// fields are cleared, so the next-step check fails
													// until a valid date is picked.
													if(chooseTime > DateUtil.getNowTimeInMillis()){
														UIHelper.showToast(SignInStepThreeActivity.this, R.string.time_early);
														year = null;
														month = null;
														day = null;
													}else{
														txtYear.setText(year);
														txtMonth.setText(month);
														txtDay.setText(day);
													}
												}
											});
											dialog.setNegativeButton(R.string.app_cancel, null);
											dialog.create(null);
											dialog.showMyDialog();
											break;
										default:
											break;
										}
									}
								};

	private boolean handleData() {
		boolean result = false;
		// The name is tested after trimming but stored below exactly as typed.
		if (editName.getText().toString().trim().equals("")) {
			UIHelper.showToast(getApplicationContext(), R.string.name_can_not_null);
		} else {
			if (year == null || month == null || day == null) {
				UIHelper.showToast(getApplicationContext(), R.string.birthday_please);
			}else{
				// Writes onto the same User object that SignInFinishActivity later sends when
				// registering.
				User user = MyApplication.getInstance().getLoginUser();
				user.setTrueName(editName.getText().toString());
				user.setBirthDay(day);
				user.setBirthMonth(month);
				user.setBirthYear(year);
				result=true;
			}
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Advances only when the data was accepted; otherwise handleData has already shown a
		// toast.
		if(handleData()){
			startActivity(new Intent(getApplicationContext(), SignInFinishActivity.class),true);
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
