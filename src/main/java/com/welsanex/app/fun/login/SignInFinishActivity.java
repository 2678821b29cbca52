/*
 * Final sign-up screen: checks the phone number, password, verification code and agreement
 * checkbox, then registers the account and logs straight in with the same credentials. The code
 * button requests a verification code, and once the server answers with status 200, a 60-second
 * CodeCountDown disables and relabels that button. Registration sends the shared login user from
 * MyApplication, which the earlier steps fill with height, weight, name and birthday. A successful
 * register calls doLogin, which stores the returned user, marks the app as logged in and opens
 * MainActivity.
 */
package com.welsanex.app.fun.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.secure.EncodeMD5;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import org.json.JSONObject;

public class SignInFinishActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	/**
	 * Created only after a code request succeeds, and kept so that onDestroy can cancel it.
	 */
	private CodeCountDown countDown;
	private EditText edtCheckCode;
	private Button btnCode;
	/**
	 * Incremented on each code-button press that passes checkPhone, then compared with -1 to
	 * choose between the dialog and sendCheckCode.
	 */
	private int sendTimes = 0;
	private EditText edtPhone;
	private EditText edtPwd;
	private CheckBox checkBox;
	private String phone="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_finish_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from writing to btnCode after the activity is gone;
		// the field is null when no code was ever sent.
		if (countDown != null) {
			countDown.cancel();
		}
	}
	public void onBackPressed() {
		finish(true);
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) this.findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.signIn_title);
		topBar.setonTopbarNewLeftLayoutListener(this);

		btnCode = (Button) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(listener);
		edtCheckCode = (EditText) findViewById(R.id.edtCheckCode);

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(listener);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtPwd = (EditText) findViewById(R.id.edt_login_pwd);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Starts unchecked, so check() rejects registration until the user ticks the box.
		checkBox.setChecked(false);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a change to checked opens the agreement page in the in-app browser;
				// unchecking does nothing.
				if (checkBox.isChecked()) {
					Intent browserIntent = new Intent(SignInFinishActivity.this, MainActivityBroswer.class);
					browserIntent.putExtra("url", Setting.getRegisterProtolUrl());
					browserIntent.putExtra("title", "保密协议");
					SignInFinishActivity.this.startActivity(browserIntent, true);
				}
			}
		});
	}

	/**
	 * Runs checkPhone first, then the password and agreement rules. It shows one toast for the
	 * first rule that fails and returns true only when all of them pass.
	 */
	private boolean check() {
		boolean result = false;
		if (!checkPhone()) {
			return result;
		}
		if (TextUtils.isEmpty(edtPwd.getText())) {
			UIHelper.showToast(this, R.string.pwd_cannot_null);
		} else {
			// Length counts the untrimmed text, so spaces count too; a five-character password
			// such as abc12 shows pwd_must_6_20.
			if (edtPwd.length() < 6 || edtPwd.length() > 20) {
				UIHelper.showToast(this, R.string.pwd_must_6_20);
			} else {
				if (!checkBox.isChecked()) {
					UIHelper.showToast(this, R.string.check_root);
					return result;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	private boolean checkPhone() {
		boolean result = false;
		// Emptiness is tested after trimming, but the 11-character rule below counts the raw text,
		// spaces included.
		if (edtPhone.getText().toString().trim().equals("")) {
			UIHelper.showToast(this, R.string.phone_cannot_null);
		} else {
			if (edtPhone.length() != 11) {
				UIHelper.showToast(this, R.string.phone_must_11);
			} else {
				result = true;
			}
		}
		return result;
	}

	View.OnClickListener	listener	= new View.OnClickListener() {
									@SuppressLint("InflateParams")
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.btn_login: // 注册
											// The code field is checked only after check() passes,
											// so phone, password and agreement errors are shown
											// first.
											if (check()) {
												if (edtCheckCode.getText().toString().trim().equals("")) {
													UIHelper.showToast(SignInFinishActivity.this, R.string.checkword_cannot_null);
												} else {
													register();
												}
											}
											break;
										case R.id.txtview_right: // 登录
											startActivity(new Intent(getApplicationContext(), LoginActivity.class),true);
											break;
										case R.id.btn_code: // 获取验证码
											// The phone must pass the same checks as registration
											// before any code is requested.
											if(checkPhone()){
												sendTimes=sendTimes+1;
												if(sendTimes==-1){
														final MyDialog dialog = new MyDialog(SignInFinishActivity.this);
														View viewContent = LayoutInflater.from(SignInFinishActivity.this).inflate(R.layout.dialog_skip_code, null);
														dialog.addView(viewContent);
														dialog.setPositiveButton(R.string.app_ok, new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																if(!checkBox.isChecked()){
																	UIHelper.showToast(SignInFinishActivity.this, R.string.check_root);
																}else{
																	MyApplication.getInstance().getLoginUser().setPhone(edtPhone.getText().toString());
																	startActivity(new Intent(getApplicationContext(), RegisterByProtectionActivity.class),true);
																}
															}
														});
														dialog.setNegativeButton(R.string.app_cancel, null);
														dialog.setTitle("提示");
														dialog.setTitleFill();
														dialog.create(null);
														dialog.showMyDialog();
												}else{
													sendCheckCode();
												}
											}
											break;
										case R.id.layout_left:
											finish(true);
											break;
										default:
											break;
										}
									}
								};

	/**
	 * Shows a progress dialog that both callbacks hide. The password is sent as its MD5 hash,
	 * along with the trimmed phone, the raw code text and the shared login user.
	 */
	public void register() {
		showProgressDialog();
		AsyncRequest request = new AsyncRequest() {
			@Override
			public void RequestError(Object model, int code, String msg) {
				hideProgressDialog();
			}

			@Override
			public void RequestComplete(Object model, Object result) {
				hideProgressDialog();
				UIHelper.showToast(getApplicationContext(), "注册成功");
				// Logs in with the same phone and hashed password, so the new account is signed in
				// without another screen.
				doLogin();
			}
		};
		LoginManager.getInstance().register(request, edtPhone.getText().toString().trim(), EncodeMD5.getMd5(edtPwd.getText().toString()), edtCheckCode.getText().toString(),
				MyApplication.getInstance().getLoginUser(), null, null, null, null);
	}

	private void doLogin() {
		AsyncRequest request = new AsyncRequest() {
			@Override
			public void RequestError(Object model, int code, String msg) {
			}

			@Override
			public void RequestComplete(Object model, Object result) {
				// DetailInfo holds the user record; its JSON text is parsed into the current user
				// and also saved under USER_INFO in the user config.
				final String json = ((JSONObject) result).optJSONObject("DetailInfo").toString();
				final User user = LoginManager.getInstance().parseUser(json);
				MyApplication.getInstance().setCurrentUser(user);
				UserConfig.setConfig(getApplicationContext(), "USER_INFO", json);
				MyApplication.getInstance().setLogin(true);
				startActivity(new Intent(getApplicationContext(), MainActivity.class),true);
			}
		};
		LoginManager.getInstance().login(request, edtPhone.getText().toString().trim(), EncodeMD5.getMd5(edtPwd.getText().toString()));
	}

	private void sendCheckCode() {
		AsyncRequest request = new AsyncRequest() {
			@Override
			public void RequestError(Object model, int code, String msg) {
			}

			@Override
			public void RequestComplete(Object model, Object result) {
				// The countdown starts only when Status is 200; any other status, or a request
				// error, leaves the button as it was.
				final int status = ((JSONObject) result).optInt("Status");
				if (status == 200) {
					// 60000 ms in total with a tick every 1000 ms, giving one onTick per second.
					countDown = new CodeCountDown(60000, 1000);
					countDown.start();
				}
			}
		};
		phone=edtPhone.getText().toString().trim();
		LoginManager.getInstance().sendCheckCode(request, edtPhone.getText().toString().trim());
	}

	/**
	 * Drives the code button while a code is pending: onTick disables it and shows the remaining
	 * seconds, and onFinish restores its colours, text and enabled state.
	 */
	class CodeCountDown extends CountDownTimer {
		public CodeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCode.setTextColor(getResources().getColor(R.color.color_text_blue));
			btnCode.setBackgroundResource(R.drawable.register_btn_code);
			btnCode.setText("获取验证码");
			btnCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnCode.setBackgroundColor(getResources().getColor(R.color.bg_btn_send_identify_code));
			btnCode.setTextColor(getResources().getColor(R.color.white));
			// Integer division drops the remainder, so 59,999 ms remaining shows as 已发送(59).
			btnCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
			btnCode.setEnabled(false);
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
