/*
 * Resets a forgotten password through two security questions, in two steps. The first confirm
 * checks the phone and fetches that user's question list; if the list has entries it hides that
 * button, shows the renew layout, and stores the SQID and text of the first two questions. The
 * renew confirm checks the phone again, then the answers and passwords, and sends phone, new
 * password, both question ids as strings and both answers to LoginManager. A Status of 200
 * finishes the ForgetPwdActivity instance if one exists.
 */
package com.welsanex.app.fun.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragment;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.fun.login.ForgetPwdActivity;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.Question;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPwdByProtectionFragment extends BaseFragment {

	private View mainView;
	private EditText edtPhone;
	private EditText edtA1, edtA2;
	private EditText edtNewPwd, edtNewPwdConfirm;
	/**
	 * Stay 0 until getQuestions fills them, and are sent as decimal strings, so 7 becomes "7".
	 */
	private int q1Id, q2Id;
	private ArrayList<Question> dataList = new ArrayList<Question>();
	private TextView txtConfirm, txtConfirmRenew;
	private LinearLayout layoutRenewPwd;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_findby_protection, null, false);

		init();

		return mainView;
	}

	private void init() {
		edtPhone = (EditText) mainView.findViewById(R.id.edt_phone);
		txtConfirm = (TextView) mainView.findViewById(R.id.txt_confirm);
		txtConfirm.setOnClickListener(listener);

		txtConfirmRenew = (TextView) mainView.findViewById(R.id.txt_confirm_renew);
		txtConfirmRenew.setOnClickListener(listener);
		
		layoutRenewPwd = (LinearLayout) mainView
				.findViewById(R.id.layout_renewPwd);

		edtA1 = (EditText) mainView.findViewById(R.id.edt_a1);
		edtA2 = (EditText) mainView.findViewById(R.id.edt_a2);

		edtNewPwd = (EditText) mainView.findViewById(R.id.edt_newPwd);
		edtNewPwdConfirm = (EditText) mainView
				.findViewById(R.id.edt_newPwd_confirm);

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_confirm:
				if (checkPhone()) {
					getQuestions();
				}
				break;
			case R.id.txt_confirm_renew:
				// Both checks must pass before anything is sent, and && stops at the first failure
				// so only one toast shows.
				if (checkPhone() && check()) {

					AsyncRequest request = new AsyncRequest() {

						@Override
						public void RequestError(Object target, int errorCode,
								String errorMessage) {
						}

						@Override
						public void RequestComplete(Object target, Object result) {
							JSONObject jsResult = (JSONObject) result;
							if (jsResult.optInt("Status") == 200) {
								if (ForgetPwdActivity.getInstance() != null)
									ForgetPwdActivity.getInstance().finish(true);
							}
						}
					};

					// Here the new password is sent as typed, not hashed, and the phone is not
					// trimmed.
					LoginManager.getInstance().resetPasswordByProtection(
							request, edtPhone.getText().toString(),
							edtNewPwd.getText().toString(), q1Id + "",
							edtA1.getText().toString(), q2Id + "",
							edtA2.getText().toString());

				}
				break;
			default:
				break;
			}

		}
	};

	private void getQuestions() {
		LoginManager.getInstance().getUserSecurityQuestionList(
				new AsyncRequest() {

					@Override
					public void RequestError(Object target, int errorCode,
							String errorMessage) {
					}

					@Override
					public void RequestComplete(Object target, Object result) {
						try {
							JSONObject jsResult = (JSONObject) result;

							JSONArray jsDatas = jsResult
									.optJSONArray("ListInfo");
							// A missing ListInfo leaves jsDatas null; the catch below absorbs that
							// and the view stays as it was.
							if (jsDatas.length() > 0) {
								txtConfirm.setVisibility(View.GONE);
								layoutRenewPwd.setVisibility(View.VISIBLE);
								
								TextView txtQ1 = (TextView) mainView
										.findViewById(R.id.txt_q1);
								TextView txtQ2 = (TextView) mainView
										.findViewById(R.id.txt_q2);

								// Entry order decides which question is q1 and which is q2, and
								// edtA1 and edtA2 are paired with them in that order.
								JSONObject jsData01 = (JSONObject) jsDatas.get(0);
								JSONObject jsData02 = (JSONObject) jsDatas.get(1);

								q1Id = jsData01.optInt("SQID");
								q2Id = jsData02.optInt("SQID");

								txtQ1.setText(jsData01.optString("Question"));
								txtQ2.setText(jsData02.optString("Question"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, edtPhone.getText().toString());
	}

	/**
	 * Answers are only tested for emptiness, not trimmed, and there is no length rule on the new
	 * password in this flow.
	 */
	private boolean check() {
		boolean checkPass = false;
		if (TextUtils.isEmpty(edtA1.getText())
				|| TextUtils.isEmpty(edtA2.getText())) {
			UIHelper.showToast(getActivity(), R.string.answer_please);
		} else if (TextUtils.isEmpty(edtNewPwd.getText())
				|| TextUtils.isEmpty(edtNewPwdConfirm.getText())) {
			UIHelper.showToast(getActivity(), R.string.pwd_cannot_null);
		} else if (!edtNewPwd.getText().toString()
				.equals(edtNewPwdConfirm.getText().toString())) {
			UIHelper.showToast(getActivity(), R.string.pwd_not_same);
		} else {
			checkPass = true;
		}

		return checkPass;
	}

	/**
	 * Same rule as the phone flow: the trimmed text must be non-empty and exactly 11 characters
	 * long.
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

}
