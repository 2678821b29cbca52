/*
 * Displays a staged evaluation result as a score bar plus up to five text sections. init reads
 * "from_to" from the intent: in one mode the finished result bean arrives in the intent and
 * initData draws it at once; in the other only a history bean arrives, so initNetData posts a
 * detail request. The reply comes back through RequestComplete or RequestError, which pass it to
 * mHandler; the handler hides the progress dialog and then either calls initData or shows a
 * network toast. A static reference to the live instance is set in onCreate and cleared in
 * onDestroy.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingStageResultActivity extends BaseFragmentActivity implements AsyncRequest, CustomTopBarNew.OnTopbarNewLeftLayoutListener{
	/**
	 * Handle returned by getInstance; it is null before onCreate and after onDestroy, and the
	 * failure toast uses it as its context.
	 */
	private static PingStageResultActivity mInstance = null;

	private static final int MSG_TEST_SUCCESS = 10;
	private static final int MSG_TEST_FAIL = 11;

	private static final String REQUEST_TEST = "request_test";

	/**
	 * Entry mode read from the intent; it stays -1 when the extra is absent, and init then matches
	 * neither branch and draws nothing.
	 */
	private int from_to = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping_stage_result_activity);
		mInstance = this;
		this.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}
	
	@Override
	public void onBackPressed() {
		this.finish(true);
	}

	public static PingStageResultActivity getInstance() {
		return mInstance;
	}
	
	private void init(){
		CustomTopBarNew topbar = (CustomTopBarNew) this.findViewById(R.id.topbarPingStageResult);
		topbar.setTopbarTitle(R.string.ping_stage_title_result);
		topbar.setonTopbarNewLeftLayoutListener(this);
		
		from_to = this.getIntent().getIntExtra("from_to", -1);
		if(from_to == PingMain.Ping_from_Main_to_Stage){
			PingStageBean pingStageBean = (PingStageBean)this.getIntent().getSerializableExtra("pingResult");
			this.initData(pingStageBean);
		}else if(from_to == PingMain.Ping_from_HisDetails_to_Stage){ //从我的评估进来的
			PingHisStageBean pingHisStageBean = (PingHisStageBean)this.getIntent().getSerializableExtra("pingHisStageBean");
			this.initNetData(pingHisStageBean);
		}
	}

	private void initData(PingStageBean pingStageBean){
		LinearLayout seekProgress_ll= (LinearLayout) this.findViewById(R.id.pinggu_result_top);
		LinearLayout value_ll = (LinearLayout) this.findViewById(R.id.ping_stage_result_value_ll);
		SeekBar progressBar = (SeekBar) this.findViewById(R.id.seekProgress);

		TextView result_all = (TextView) findViewById(R.id.ping_stage_result_all);
		TextView result_tlt = (TextView) findViewById(R.id.ping_stage_result_tlt);
		TextView result_01 = (TextView) findViewById(R.id.ping_stage_result_01);
		TextView result_02 = (TextView) findViewById(R.id.ping_stage_result_02);
		TextView result_03 = (TextView) findViewById(R.id.ping_stage_result_03);
		TextView result_04 = (TextView) findViewById(R.id.ping_stage_result_04);

		// The bar only displays the score, so touch input on it is turned off.
		progressBar.setEnabled(false);

		// With a null bean every view keeps its layout state; each text section is shown only when
		// its string is non-empty.
		if(pingStageBean!=null){
			int ResultNum = pingStageBean.ResultNum;//当前得分
			int ResultRange = pingStageBean.ResultRange;//最大得分

			String EvaluateResult = pingStageBean.EvaluateResult;
			String CalorieEvaluate = pingStageBean.CalorieEvaluate;
			String DrinkEvaluate = pingStageBean.DrinkEvaluate;
			String ExerciseEvaluate = pingStageBean.ExerciseEvaluate;
			String SmokeEvaluate = pingStageBean.SmokeEvaluate;

			seekProgress_ll.setVisibility(View.VISIBLE);
			value_ll.setVisibility(View.VISIBLE);

			// Integer percentage clamped to 10..90; e.g. 5 of 60 gives 500/60 = 8, raised to 10,
			// and 58 of 60 gives 5800/60 = 96, lowered to 90.
			int progress = ResultNum * 100/ResultRange;
			if(progress < 10){
				progress = 10;
			}
			if(progress > 90){
				progress = 90;
			}
			progressBar.setProgress(progress);

			result_tlt.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(EvaluateResult)){
				result_all.setVisibility(View.VISIBLE);
				result_all.setText(EvaluateResult);
			}

			if(!TextUtils.isEmpty(CalorieEvaluate)){
				result_01.setVisibility(View.VISIBLE);
				result_01.setText(CalorieEvaluate);
			}
			if(!TextUtils.isEmpty(DrinkEvaluate)){
				result_02.setVisibility(View.VISIBLE);
				result_02.setText(DrinkEvaluate);
			}
			if(!TextUtils.isEmpty(ExerciseEvaluate)){
				result_03.setVisibility(View.VISIBLE);
				result_03.setText(ExerciseEvaluate);
			}
			if(!TextUtils.isEmpty(SmokeEvaluate)){
				result_04.setVisibility(View.VISIBLE);
				result_04.setText(SmokeEvaluate);
			}
		}
	}

	private void initNetData(PingHisStageBean pingHisStageBean){
		this.showProgressDialog();

		final User user = MyApplication.getInstance().getCurrentUser();
		// No request is sent unless a signed-in user has both an id and a token.
		if(user == null || TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getToken())){
			return;
		}

		try{
			Map<String, Object> map = new HashMap<String, Object>();

			// The JSON body carries the user's credentials and the CEID of the history record
			// whose details are wanted, and it is sent under the map key "ht".
			JSONObject params = new JSONObject();
			params.put("DeviceID", 2);
			params.put("ApplicationID", 11);
			params.put("UserID", user.getUserId());
			params.put("LoginToken", user.getToken());
			params.put("CEID", pingHisStageBean.CEID);

			map.put("ht", params);

			// REQUEST_TEST tags the call so the two callbacks can recognise their own request.
			ApiClient.http_post("https://api.bg.example/evaluate/comprehensiveEvaluateDetail", map, null, this, REQUEST_TEST);

		}catch(JSONException e){
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_TEST_SUCCESS:{
				PingStageResultActivity.this.hideProgressDialog();

				PingStageBean pingStageBean = (PingStageBean)msg.obj;
				// A null bean from parsing leaves the screen unfilled, with the dialog already
				// hidden.
				if(pingStageBean!=null){
					PingStageResultActivity.this.initData(pingStageBean);
				}
			}
			break;

			case MSG_TEST_FAIL:{
				PingStageResultActivity.this.hideProgressDialog();
				UIHelper.showToast(PingStageResultActivity.getInstance(), R.string.check_network);
			}
			break;
			}
		};
	};


	@Override
	public void RequestComplete(Object object, Object data) {
		// Replies with any other tag are ignored; the raw string is parsed here, and only the
		// resulting bean crosses to the handler.
		if(object.equals(REQUEST_TEST)){
			PingStageBean stageBean = PingStageBean.parseJsonDetails((String) data);
			Message msg =mHandler.obtainMessage();
			msg.what=MSG_TEST_SUCCESS;
			msg.obj = stageBean;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(REQUEST_TEST)){
			mHandler.sendEmptyMessage(MSG_TEST_FAIL);
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		this.finish(true);
	}

}
