/*
 * Feedback form. When submit is pressed, the feedback text and the contact text are trimmed and
 * checked in that order, and a toast names the first one that is empty. When both are filled, a
 * progress dialog is shown and LoginManager.advice sends them with the current user. On success
 * the dialog is hidden and the screen closes. On error only the dialog is hidden, so the typed
 * text stays for another try.
 */
package com.welsanex.app.fun.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/**
 * 意见反馈
 * */
public class FeedBackActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_settings_feedback);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onTopbarLeftLayoutSelected() 
	{
		finish(true);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish(true);
	}
	
	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle("意见反馈");
		topBar.setonTopbarNewLeftLayoutListener(this);
		
		// Declared final so the anonymous click listener below can read them.
		final EditText feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
		final EditText accountEditText = (EditText) findViewById(R.id.accountEditText);
		
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty; for example, "   " is
				// rejected with the content prompt.
				String feedString = feedbackEditText.getText().toString().trim();
				String accountString = accountEditText.getText().toString().trim();
				
				if(TextUtils.isEmpty(feedString))
				{//提示输入不能为空
					
					// The application context is used so the toast does not hold on to this
					// activity.
					UIHelper.showToast(getApplicationContext(), R.string.content_please);
				}else
				{
					if(TextUtils.isEmpty(accountString))
					{//提示联系方式输入不能为空
						
						UIHelper.showToast(getApplicationContext(), R.string.contact_please);
					}else
					{
						// The user is read at submit time, not in init, so a login change while
						// the form is open still applies.
						User user = MyApplication.getInstance().getCurrentUser();
						// Created fresh on each valid submit; both callbacks run only after the
						// dialog shown below.
						AsyncRequest request = new AsyncRequest() {
							
							@Override
							public void RequestError(Object useObject, int errorId, String errorMessage) {
								hideProgressDialog();
								
							}
							
							@Override
							public void RequestComplete(Object useObject, Object resultObject) {
								hideProgressDialog();
								finish(true);
								
							}
						};
						// Shown before the call so that whichever callback fires has a dialog to
						// hide.
						showProgressDialog();
						LoginManager.getInstance().advice(request, user, feedString, accountString);
					}
				}
			}
		});
	}
}
