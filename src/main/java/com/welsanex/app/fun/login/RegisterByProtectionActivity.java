/*
 * Registers an account with two security questions instead of a code, then logs in with the same
 * credentials. onCreate fetches the questions asynchronously and splits them into two pick lists.
 * Each question field opens a dialog that stores the chosen Question. The submit click runs
 * check() and then register(), whose success calls doLogin(). Server callbacks switch to the UI
 * thread before touching views.
 */
package com.welsanex.app.fun.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.secure.EncodeMD5;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.Question;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 不用验证码, 用两个密保问题注册. 手机号等资料来自 MyApplication.getLoginUser().
 */
public class RegisterByProtectionActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	private EditText edtPwd, edtPwdConfirm;
	private EditText edtA1, edtA2;
	private TextView txtQ1, txtQ2;

	/**
	 * These stay null until the user picks from the dialog, and check() blocks submission while
	 * either is null, so register() can read getSQID() from both.
	 */
	private Question question1;
	private Question question2;
	/**
	 * Only loadQuestions() fills these lists. Until the server answers, or if it fails, they stay
	 * empty and showQuestions() returns without opening a dialog.
	 */
	private ArrayList<Question> questionList1 = new ArrayList<Question>();
	private ArrayList<Question> questionList2 = new ArrayList<Question>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_set_protection_activity);
		init();
		loadQuestions();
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
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.protection_title);
		topBar.setonTopbarNewLeftLayoutListener(this);

		edtPwd = (EditText) findViewById(R.id.edt_newPwd);
		edtPwdConfirm = (EditText) findViewById(R.id.edt_newPwd_confirm);
		edtA1 = (EditText) findViewById(R.id.edt_a1);
		edtA2 = (EditText) findViewById(R.id.edt_a2);
		txtQ1 = (TextView) findViewById(R.id.txt_q1);
		txtQ2 = (TextView) findViewById(R.id.txt_q2);

		findViewById(R.id.layout_spiner).setOnClickListener(listener);
		findViewById(R.id.layout_spiner_q2).setOnClickListener(listener);
		findViewById(R.id.btn_submit).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_spiner:
				showQuestions(txtQ1, questionList1, 1);
				break;
			case R.id.layout_spiner_q2:
				showQuestions(txtQ2, questionList2, 2);
				break;
			case R.id.btn_submit:
				if (check()) {
					register();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 问题列表: 前一半给问题1选, 后一半给问题2选(同 ModifyEncryptActivity).
	 */
	private void loadQuestions() {
		LoginManager.getInstance().getSecurityQuestionList(new AsyncRequest() {
			@Override
			public void RequestComplete(Object tag, final Object data) {
				// The reply arrives off the UI thread, so the lists are filled on the UI thread,
				// the same thread on which showQuestions() reads them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject((String) data);
							JSONArray list = json.getJSONObject("Result").getJSONArray("ListInfo");
							// With an odd count, the second list gets the extra item: 7 questions
							// give a count of 3, so indexes 0–2 go to list 1 and 3–6 go to list 2.
							int count = list.length() / 2;
							questionList1.clear();
							questionList2.clear();
							for (int i = 0; i < list.length(); i++) {
								JSONObject object = list.getJSONObject(i);
								Question question = new Question();
								question.setSQID(object.optInt("SQID"));
								question.setQuestion(object.optString("Question"));
								if (i < count) {
									questionList1.add(question);
								} else {
									questionList2.add(question);
								}
							}
						} catch (Exception e) {
							// If the reply is malformed, any questions added before the exception
							// stay in the lists and no message is shown.
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void RequestError(Object tag, int errorId, String errorMessage) {
			}
		});
	}

	private void showQuestions(final TextView textView, final ArrayList<Question> questions, final int which) {
		if (questions.size() == 0) {
			return;
		}
		// Items are built in list order, so the clicked position indexes both items and questions
		// directly.
		final String[] items = new String[questions.size()];
		for (int i = 0; i < questions.size(); i++) {
			items[i] = questions.get(i).getQuestion();
		}
		new MyDialog(this).setSimpleItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				textView.setText(items[position]);
				// A which of 1 stores into question1, and any other value stores into question2.
				if (which == 1) {
					question1 = questions.get(position);
				} else {
					question2 = questions.get(position);
				}
			}
		}).create(null).show();
	}

	private boolean check() {
		if (question1 == null) {
			UIHelper.showToast(this, "请选择问题1");
			return false;
		}
		if (question2 == null) {
			UIHelper.showToast(this, "请选择问题2");
			return false;
		}
		// Answers are trimmed only for this emptiness test; register() sends the text as typed.
		if (TextUtils.isEmpty(edtA1.getText().toString().trim()) || TextUtils.isEmpty(edtA2.getText().toString().trim())) {
			UIHelper.showToast(this, R.string.answer_please);
			return false;
		}
		if (TextUtils.isEmpty(edtPwd.getText()) || TextUtils.isEmpty(edtPwdConfirm.getText())) {
			UIHelper.showToast(this, R.string.pwd_cannot_null);
			return false;
		}
		// length() counts raw characters, including spaces, so a 5-character password fails and
		// anything from 6 to 20 characters passes.
		if (edtPwd.length() < 6 || edtPwd.length() > 20) {
			UIHelper.showToast(this, R.string.pwd_must_6_20);
			return false;
		}
		if (!edtPwd.getText().toString().equals(edtPwdConfirm.getText().toString())) {
			UIHelper.showToast(this, R.string.pwd_not_same);
			return false;
		}
		return true;
	}

	/**
	 * 注册: 没有验证码(CAPTCHA 为 null, 不发送), 带两个问题的 SQID 和答案.
	 */
	private void register() {
		// The dialog is hidden on both the error and the success path, each through runOnUiThread.
		showProgressDialog();
		AsyncRequest request = new AsyncRequest() {
			@Override
			public void RequestError(Object tag, int errorId, String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						UIHelper.showToast(RegisterByProtectionActivity.this, R.string.check_network);
					}
				});
			}

			@Override
			public void RequestComplete(Object tag, Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						UIHelper.showToast(getApplicationContext(), "注册成功");
						doLogin();
					}
				});
			}
		};
		User user = MyApplication.getInstance().getLoginUser();
		// The password is sent as its MD5 hash, the code argument is null, and the SQIDs go as
		// strings. Phone and profile come from getLoginUser(), which is not null-checked here.
		LoginManager.getInstance().register(request, user.getPhone(), EncodeMD5.getMd5(edtPwd.getText().toString()), null,
				user, String.valueOf(question1.getSQID()), edtA1.getText().toString(),
				String.valueOf(question2.getSQID()), edtA2.getText().toString());
	}

	/**
	 * 注册后用同一手机号和密码登录, 然后进入主界面.
	 */
	private void doLogin() {
		AsyncRequest request = new AsyncRequest() {
			@Override
			public void RequestError(Object tag, int errorId, String errorMessage) {
			}

			@Override
			public void RequestComplete(Object tag, final Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result is cast to JSONObject here, whereas loadQuestions() parses a
						// String. If DetailInfo is absent, nothing is saved and the screen stays
						// open.
						JSONObject detail = ((JSONObject) result).optJSONObject("DetailInfo");
						if (detail == null) {
							return;
						}
						String json = detail.toString();
						User user = LoginManager.getInstance().parseUser(json);
						MyApplication.getInstance().setCurrentUser(user);
						// The raw DetailInfo JSON is kept under USER_INFO alongside the parsed
						// current user, and the login flag is set before MainActivity starts and
						// this screen closes.
						UserConfig.setConfig(getApplicationContext(), "USER_INFO", json);
						MyApplication.getInstance().setLogin(true);
						startActivity(new Intent(getApplicationContext(), MainActivity.class), true);
						finish(true);
					}
				});
			}
		};
		// Uses the same phone and the same MD5 of the password field as register(), so it logs in
		// with what was just registered.
		LoginManager.getInstance().login(request, MyApplication.getInstance().getLoginUser().getPhone(),
				EncodeMD5.getMd5(edtPwd.getText().toString()));
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
