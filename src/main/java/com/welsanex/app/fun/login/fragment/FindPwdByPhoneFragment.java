/*
 * Lets a user reset a forgotten password with a phone number, a check code and a new password
 * typed twice. The code button checks the phone and asks LoginManager to send a code; a Status of
 * 200 starts a 60-second CodeCountDown that disables the button and shows the seconds left, then
 * re-enables it. The confirm button runs checkPhone and then check, and only when both pass sends
 * the trimmed phone, the code as typed and the MD5 of the new password. A 200 reply finishes the
 * ForgetPwdActivity instance if one exists, and onDestroy cancels any running countdown.
 */
package com.welsanex.app.fun.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.core.lib.application.BaseFragment;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.fun.login.ForgetPwdActivity;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.bloodGlucose.R;

import org.json.JSONObject;

public class FindPwdByPhoneFragment extends BaseFragment {

	private View mainView;
	private EditText edtPhone, edtCheckCode, edtNewPwd, edtNewPwdConfirm;
	private Button btnCode;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_findby_phone, null, false);

		init();

		return mainView;
	}

	private void init() {
		edtPhone = (EditText) mainView.findViewById(R.id.edt_phone);

		edtCheckCode = (EditText) mainView.findViewById(R.id.edtCheckCode);
		edtNewPwd = (EditText) mainView.findViewById(R.id.edt_newPwd);
		edtNewPwdConfirm = (EditText) mainView
				.findViewById(R.id.edt_newPwd_confirm);

		btnCode = (Button) mainView.findViewById(R.id.btn_code);
		Button btnConfirm = (Button) mainView.findViewById(R.id.btn_confirm);

		// Both buttons share one listener, which tells them apart by view id.
		btnCode.setOnClickListener(listener);
		btnConfirm.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_code:
				if (checkPhone()) {
					requestCheckCode();
				}
				break;
			case R.id.btn_confirm:
				// && short-circuits, so a bad phone shows only its own toast and check() never
				// runs.
				if (checkPhone() && check()) {
					resetPwd();
				}
				break;
			default:
				break;
			}

		}

	};

	private void resetPwd() {
		AsyncRequest request = new AsyncRequest() {

			@Override
			public void RequestError(Object target, int errorCode,
					String errorMessage) {
			}

			@Override
			public void RequestComplete(Object target, Object result) {
				JSONObject jsResult = (JSONObject) result;
				// optInt returns 0 when Status is missing or not a number, so such replies count
				// as failure and the screen stays open.
				if (jsResult.optInt("Status") == 200) {
					if (ForgetPwdActivity.getInstance() != null)
						ForgetPwdActivity.getInstance().finish(true);
				}
			}
		};

		// Only the new password is hashed before sending; the phone is trimmed, but the check code
		// goes out exactly as typed.
		LoginManager.getInstance().resetPassword(request,
				edtPhone.getText().toString().trim(),

				edtCheckCode.getText().toString(),
				EncodeMD5.getMd5(edtNewPwd.getText().toString()));

	}

	/**
	 * Tests only emptiness and length after trimming, so an entry of 12 characters gets the
	 * 11-digit toast, while any 11 characters, digits or not, pass.
	 */
	private boolean checkPhone() {
		boolean checkPass = false;
		if (edtPhone.getText().toString().trim().equals("")) {
			UIHelper.showToast(getActivity(), R.string.phone_cannot_null);
		} else if (edtPhone.getText().toString().trim().length() != 11) {
			UIHelper.showToast(getActivity(), R.string.phone_must_11);
		} else {
			checkPass = true;
		}
		return checkPass;
	}

	CodeCountDown countDown;

	private void requestCheckCode() {

		AsyncRequest request = new AsyncRequest() {

			@Override
			public void RequestError(Object target, int errorCode,
					String errorMessage) {
				Log.i("", "");
			}

			@Override
			public void RequestComplete(Object target, Object result) {
				JSONObject jsResult = (JSONObject) result;
				// No countdown once the screen is gone; a second one replaces the first.
				if (jsResult.optInt("Status") == 200 && isAdded()) {
					if (countDown != null)
						countDown.cancel();
					// 60000 ms in 1000 ms steps; onTick divides by 1000 with integer division, so
					// a tick at 59400 ms shows 59.
					countDown = new CodeCountDown(60000, 1000);
					countDown.start();
				}
			}
		};
		LoginManager.getInstance().sendCheckCodeForFindPwd(request,
				edtPhone.getText().toString().trim());

	}

	private boolean check() {
		boolean checkPass = false;
		// The code is not trimmed here, so a code made only of spaces passes this test.
		if (edtCheckCode.getText().toString().equals("")) {
			UIHelper.showToast(getActivity(), R.string.checkCode_please);
		} else if (TextUtils.isEmpty(edtNewPwd.getText())
				|| TextUtils.isEmpty(edtNewPwdConfirm.getText())) {
			UIHelper.showToast(getActivity(), R.string.pwd_cannot_null);
		} else if (!edtNewPwd.getText().toString()
				.equals(edtNewPwdConfirm.getText().toString())) {
			UIHelper.showToast(getActivity(), R.string.pwd_not_same);
		} else if (edtNewPwd.getText().toString().length() < 6
				|| edtNewPwd.getText().toString().length() > 20
				|| edtNewPwdConfirm.getText().toString().length() < 6
				|| edtNewPwdConfirm.getText().toString().length() > 20) {
			UIHelper.showToast(getActivity(), R.string.pwd_must_6_20);
		} else {
			checkPass = true;
		}

		return checkPass;
	}

	/**
	 * Non-static inner class, so it can reach btnCode and getResources of the enclosing fragment;
	 * onTick keeps the button shaded and disabled while time remains.
	 */
	class CodeCountDown extends CountDownTimer {
		public CodeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			btnCode.setBackgroundColor(getResources().getColor(
					R.color.bg_blue));
			btnCode.setTextColor(getResources().getColor(R.color.white));
			btnCode.setText("获取验证码");
			btnCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnCode.setBackgroundColor(getResources().getColor(
					R.color.bg_btn_send_identify_code));
			btnCode.setTextColor(getResources().getColor(R.color.white));
			btnCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
			btnCode.setEnabled(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Cancelling stops further ticks from touching btnCode and resources once the fragment is
		// destroyed.
		if (countDown != null)
			countDown.cancel();
	}
}
