/*
 * Shows the result of a blood glucose evaluation together with a chart of recent breakfast
 * readings. The from_to extra chooses one of two paths. From a new measurement, it reads a trend
 * value from the local database, posts the reading to the evaluation API, and in mHandler shows
 * the returned result, saves a count and today's date in UserConfig, then adds the chart. From a
 * history record, it shows the saved result and chart with no network call. The static instance is
 * used by the handler and by PingBloodLineFragment as a context, so it is valid only between
 * onCreate and onDestroy.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.mainglsdata.MainData;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingBloodActivity extends BaseFragmentActivity implements AsyncRequest,CustomTopBarNew.OnTopbarNewLeftLayoutListener{

	private static final int msg_get_ping_success = 16;
	private static final int msg_get_ping_fail = 17;
	
	private static final String request_get_blood = "request_get_blood";
	/**
	 * Set in onCreate and cleared in onDestroy. Any caller of getInstance gets null once the
	 * activity has been destroyed.
	 */
	private static PingBloodActivity	mInstance							= null;
	
	private int from_to = -1;//1:血糖测量    3:历史
	
	private User user = null;
	private String yearMonthDay = null;
	/**
	 * The value -1 means no reading was passed. For bloodK, -1000 means no trend could be
	 * computed.
	 */
	private double bloodValue = -1;
	private double bloodK = -1000;
	private String AssessResult = null;
	
	private LinearLayout ping_blood_value_ll = null;
	private TextView ping_blood_value = null;
	
	private PingHisBloodBean pingHisBloodBean = null;
	
	private ViewPager topViewPager = null;
	private FragmentPageAdapter adapter = null;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping_blood_activity);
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
	
	public static PingBloodActivity getInstance() {
		return mInstance;
	}
    
    private void init() {
    	final CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.topbarPingBlood);
        topbar.setTopbarTitle(R.string.ping_blood_title);
        topbar.setonTopbarNewLeftLayoutListener(this);
        from_to = getIntent().getIntExtra("from_to", -1);
        
        ping_blood_value_ll = (LinearLayout) findViewById(R.id.ping_blood_value_ll);
        ping_blood_value = (TextView) findViewById(R.id.ping_blood_value);
        
        user = MyApplication.getInstance().getCurrentUser();
        // Only this measurement path calls the API. The history path below uses the stored result
        // instead.
        if(from_to == PingMain.Ping_from_Main_to_Blood) {//血糖测量
        	
        	// The evaluation date carries the time of day. The chart date set later in mHandler
        	// has only the day.
        	yearMonthDay = DateUtilBase.stringFromDate(new Date(),"yyyy-MM-dd HH:mm:ss");
        	bloodValue = getIntent().getDoubleExtra("blood", -1);//当前血糖
        	if(user != null && !TextUtils.isEmpty(user.getUserId())) {
        		bloodK = getBloodK(user.getUserId());//过去画线的K值
        		initNetData();
        	}
        } else if(from_to == PingMain.Ping_from_HisDetails_to_Blood) {//历史
        	// The history record supplies both the date for the chart and the result text.
        	pingHisBloodBean = (PingHisBloodBean) getIntent().getSerializableExtra("pingHisBloodBean");
        	yearMonthDay = pingHisBloodBean.AssessDate;
        	AssessResult = pingHisBloodBean.AssessResult;
        	if(user != null && !TextUtils.isEmpty(user.getUserId())) {
        		initData(yearMonthDay);
        	}
        }
    }
    
    private void initNetData() {
    	// The progress dialog is shown before the user check, and only the handler's success and
    	// failure cases hide it.
    	showProgressDialog();
    	if(user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getToken())) {
    		try {
    			final Map<String, Object> params = new HashMap<String, Object>();
    			final JSONObject ht = new JSONObject();
    			ht.put("DeviceID", 2);
    			ht.put("ApplicationID", 11);
    			ht.put("UserID", user.getUserId());
    			ht.put("LoginToken", user.getToken());
    			ht.put("BloodGlucose", bloodValue);
    			// The average field is sent only when getBloodK found a trend, that is, when there
    			// were at least two readings.
    			if(bloodK != -1000)
    				ht.put("BloodGlucoseAVG", bloodK);
    			ht.put("EvaluateDate", yearMonthDay);
    			params.put("ht", ht);
    			
    			ApiClient.http_post("https://api.bg.example/bloodGlucose/BloodGlucoseAssess", params, null, this,request_get_blood);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    @Override
	public void RequestComplete(Object object, Object data) {
		// The raw response string goes to mHandler unparsed, and the JSON is read there.
		if(object.equals(request_get_blood)) {
			Message msg = mHandler.obtainMessage();
			msg.what 	= msg_get_ping_success;
			msg.obj 	= data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(request_get_blood)) {
			mHandler.sendEmptyMessage(msg_get_ping_fail);
        }
	}
    
    private void initData(String yearMonthDay) {
    	// A record with an empty result shows neither the value nor the chart.
    	if(!TextUtils.isEmpty(AssessResult)) {
    		initLine(yearMonthDay);
    		ping_blood_value_ll.setVisibility(View.VISIBLE);
    		ping_blood_value.setText(AssessResult);
    	}
    }
    
    
    private void initLine(String yearMonthDay) {
    	// The chart fragment gets its date as the "yearMonthDay" argument and parses it as
    	// yyyy-MM-dd.
    	final PingBloodLineFragment fragment = new PingBloodLineFragment();
    	final Bundle data = new Bundle();
    	data.putString("yearMonthDay", yearMonthDay);
    	fragment.setArguments(data);//将数据传给fragment
    	fragmentList.add(fragment);
    	
    	topViewPager = (ViewPager) findViewById(R.id.topbarPingBloodViewPager);
		// The pager holds this single chart page.
		adapter = new FragmentPageAdapter(getSupportFragmentManager(),fragmentList, null, null);
		topViewPager.setAdapter(adapter);
		topViewPager.setVisibility(View.VISIBLE);
    }
    
	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
	
	
	
	//取K值
	@SuppressWarnings("static-access")
	private double getBloodK(String userId) {
		double bloodkv = -1000;
		// Reads up to the last ten breakfast readings. After MainData.getReversed,
		// MainData.getAverageChange turns them into the trend value.
		final ArrayList<BloodBean> bloodT = BloodDb.getLatestBreakfastBloods(userId, 10);
		ArrayList<BloodBean> bloods = MainData.getReversed(bloodT);
		// A K value needs at least two readings after MainData.getReversed. With fewer, the -1000
		// "none" value is returned.
		if(bloods.size() > 1) 
			bloodkv = MainData.getAverageChange(bloods);
		
		return bloodkv;
	}
	
	
	@SuppressLint("HandlerLeak")
	public Handler	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_get_ping_success:
				hideProgressDialog();
				JSONObject json;
				try {
					json = new JSONObject((String)msg.obj);
					// Only a Result.Status of 200 shows anything. Any other status just closes the
					// dialog, and a JSONException is printed.
					if(json.getJSONObject("Result").optInt("Status") == 200) {
						int bgMeasureNum = json.getJSONObject("Result").getJSONObject("DetailInfo").optInt("bgMeasureNum");
						String yearMonthDay2 = DateUtilBase.stringFromDate(new Date(),"yyyy-MM-dd");
						// The count from the response is stored under "bgMeasureNum", and today's
						// date under "pingYearMonthDay".
						UserConfig.setConfig(PingBloodActivity.getInstance(), "bgMeasureNum", bgMeasureNum);
						UserConfig.setConfig(PingBloodActivity.getInstance(), "pingYearMonthDay", yearMonthDay2);
						
						AssessResult = json.getJSONObject("Result").getJSONObject("DetailInfo").optString("AssessResult");
						// The result is shown first, and then the chart is built for today's date.
						ping_blood_value_ll.setVisibility(View.VISIBLE);
						ping_blood_value.setText(AssessResult);
						
						//绘制曲线
						initLine(yearMonthDay2);
						
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case msg_get_ping_fail:
				hideProgressDialog();
				// A failed request only closes the dialog and shows the network toast. Nothing
				// else on the screen changes.
				UIHelper.showToast(mInstance, R.string.check_network);
				break;
			default:
				break;
			}
		}
	};

}
