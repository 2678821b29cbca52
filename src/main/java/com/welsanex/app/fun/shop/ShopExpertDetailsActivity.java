/*
 * Shows one expert's profile. init reads a ShopExpertBean from the launching intent and, if one is
 * present, getNetData posts its DoctorID together with the device ID and the current user's ID.
 * RequestComplete and RequestError touch no views; they only post a Message to mHandler.
 * mHandler's handleMessage hides the progress dialog, then either calls showDetails with the
 * parsed bean or shows a network toast. The static mInstance is set in onCreate and cleared in
 * onDestroy, and it serves as the toast's context. The phone icon places a call to a fixed number.
 */
package com.welsanex.app.fun.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.core.BitmapManager;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.CircularImageView;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家咨询详情
 * 
 * */
public class ShopExpertDetailsActivity extends BaseFragmentActivity implements
		AsyncRequest, CustomTopBarNew.OnTopbarNewLeftLayoutListener, View.OnClickListener {

	/**
	 * Non-null only between onCreate and onDestroy, so getInstance returns null before the screen
	 * is built and after it is torn down.
	 */
	private static ShopExpertDetailsActivity mInstance = null;
	private LinearLayout shop_expert_details;

	private CircularImageView shopExpert_details_img;
	private TextView shopExpert_details_name;
	private TextView shopExpert_details_jobTitle;
	private TextView shopExpert_details_hospital;
	private TextView shopExpert_details_content;
	private ImageView shopExpert_details_tel;
	private WebView webView;

	/**
	 * Only the request input, and only its DoctorID is read; the bean that is shown is a separate
	 * one parsed from the reply.
	 */
	private ShopExpertBean bean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_expert_details);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static ShopExpertDetailsActivity getInstance() {
		return mInstance;
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbarShopExpertDetails);
		topBar.setTopbarTitle(R.string.shop_expert_consultation_details);
		topBar.setonTopbarNewLeftLayoutListener(this);

		// A missing extra gives null, which skips the request further down; an extra of another
		// Serializable type would throw ClassCastException at this cast.
		bean = (ShopExpertBean) getIntent().getSerializableExtra("newItem");
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			// With no current user, userId stays -1, and that value is sent in the request.
			userId = Integer.valueOf(user.getUserId());
		}
		shop_expert_details = (LinearLayout) findViewById(R.id.shop_expert_details);
		shopExpert_details_img = (CircularImageView) findViewById(R.id.shopExpert_details_img);
		shopExpert_details_name = (TextView) findViewById(R.id.shopExpert_details_name);
		shopExpert_details_jobTitle = (TextView) findViewById(R.id.shopExpert_details_zhicheng);
		shopExpert_details_hospital = (TextView) findViewById(R.id.shopExpert_details_xuexiao);
		shopExpert_details_content = (TextView) findViewById(R.id.shopExpert_details_content);
		shopExpert_details_tel = (ImageView) findViewById(R.id.shopExpert_details_tel);
		webView = (WebView) findViewById(R.id.shopExpert_details_context_details);

		// Single-column layout, wide viewport and overview mode together make the resume HTML fit
		// the screen width instead of overflowing it sideways.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Hidden until showDetails fills it from a successful response, so empty fields are never
		// shown.
		shop_expert_details.setVisibility(View.GONE);

		shopExpert_details_tel.setOnClickListener(this);
		// Without a bean there is no DoctorID to send, so the screen stays empty with the panel
		// hidden and no progress dialog.
		if (bean != null)
			getNetData(bean);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	// 网络请求
	private static final String REQUEST_DETAILS = "request_test";
	/**
	 * The two codes only need to differ, so that handleMessage can tell the success path from the
	 * failure path.
	 */
	private static final int MSG_DETAILS_SUCCESS = 10;
	private static final int MSG_DETAILS_FAIL = 11;
	/**
	 * The initializer runs before onCreate, so -1 holds until init replaces it with the logged-in
	 * user's ID.
	 */
	private int userId = -1; // 用户ID

	/**
	 * 获取网络数据
	 */
	public void getNetData(ShopExpertBean bean) {
		// Both mHandler branches hide this dialog, so a reply of either kind closes it.
		showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		// With no user logged in, the body is {"DeviceID":…, "DoctorID":<bean.DoctorID>,
		// "UserID":-1}, nested under the "ht" key of the form map.
		JSONObject ht = new JSONObject();
		try {
			ht.put("DeviceID", Const.DEVICEID);
			ht.put("DoctorID", bean.DoctorID);
			ht.put("UserID", userId);

		} catch (JSONException e) {
			// If a put fails, the trace is printed and the partly filled object is still sent.
			e.printStackTrace();
		}
		map.put("ht", ht);
		// The reply comes back through RequestComplete or RequestError, matched by the
		// REQUEST_DETAILS tag.
		ApiClient.http_post("http://api.example/doctor/getDoctorProfile", map, null,
				this, REQUEST_DETAILS);

	}

	/**
	 * 专家咨询设置数据
	 * */
	private void showDetails(ShopExpertBean bean) {
		// Shows the panel that init hid, now that real values are about to be set.
		shop_expert_details.setVisibility(View.VISIBLE);
		shopExpert_details_name.setText(bean.DoctorName);
		shopExpert_details_jobTitle.setText(bean.JobTitle);
		shopExpert_details_hospital.setText(bean.HospitalName);
		// The skill text gets a fixed label prefix, so a null Skill appears as that label followed
		// by "null".
		shopExpert_details_content.setText("擅长：" + bean.Skill);
		BitmapManager.getInstance().loadBitmap(bean.Avatar, null,
				shopExpert_details_img, true);
		// The resume is rendered as HTML text in UTF-8; with a null base URL, relative links
		// resolve against about:blank.
		webView.loadDataWithBaseURL(null, bean.Resume, "text/html", "utf-8",
				null);
	}

	/**
	 * Handles the details reply.
	 *
	 * */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DETAILS_SUCCESS:
				hideProgressDialog();
				// parseJsonDetails may yield null; then only the dialog is hidden and the panel
				// stays hidden.
				ShopExpertBean details = (ShopExpertBean) msg.obj;
				if (details != null) {
					showDetails(details);
				}
				break;

			case MSG_DETAILS_FAIL:
				hideProgressDialog();
				// Uses the static instance as the context; nothing is shown once this screen has
				// been destroyed and the instance is null.
				if (null != getInstance())
					UIHelper.showToast(getInstance(), R.string.check_network);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object useObject, Object resultObject) {
		// Replies carrying any other tag are ignored, so this screen reacts only to its own
		// details request.
		if (useObject.equals(REQUEST_DETAILS)) {
			Message message = mHandler.obtainMessage();
			message.what = MSG_DETAILS_SUCCESS;
			// Parsing happens here in the callback, so handleMessage receives a finished bean and
			// only touches views.
			message.obj = ShopExpertBean.parseJsonDetails((String) resultObject);
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void RequestError(Object useObject, int errorId, String errorMessage) {
		if (useObject.equals(REQUEST_DETAILS)) {
			// No error detail is forwarded; every failure leads to the same network toast.
			mHandler.sendEmptyMessage(MSG_DETAILS_FAIL);
		}

	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shopExpert_details_tel:
			// ACTION_CALL places the call directly without opening the dialer first, which
			// requires the CALL_PHONE permission.
			Intent phone = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel://" + "4000000000"));
			startActivity(phone);
			break;

		default:
			break;
		}

	}
}
