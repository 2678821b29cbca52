/*
 * Runs a seven-page health-evaluation questionnaire inside one activity, showing one inflated page
 * at a time in a container and keeping every answer in activity fields rather than in the views.
 * initData pre-fills answers from the User and SimpleHealthLog in the Intent and from a stored
 * blood reading. Each page's init method binds its views to a listener class, and that page's next
 * button checks its answers before calling setLayoutViewByNum with the next index. The last page
 * calls submitEvaluation, which posts one JSON request; ApiClient reports back through
 * RequestComplete or RequestError, which pass the outcome to mHandler. On status "200" the handler
 * opens PingStageResultActivity and closes this screen.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.model.SimpleHealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评估阶段--问卷界面
 * 
 */
public class PingStageActivity extends BaseFragmentActivity implements AsyncRequest, CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	/**
	 * Tag passed to ApiClient.http_post and compared in RequestComplete and RequestError, so only
	 * the evaluation request is turned into handler messages.
	 */
	private static final String REQUEST_TEST = "request_test";// 服务器交互请求值
	private static final int MSG_TEST_SUCCESS = 0X00A;// 服务器交互获取数据成功
	private static final int MSG_TEST_FAIL = 0X00B;// 服务器交互获取数据失败
	/**
	 * Static handle to the live activity. It is set in onCreate and cleared in onDestroy, and
	 * getInstance() hands it out as the Context for inflation, dialogs and toasts; mHandler checks
	 * it to tell whether the screen still exists.
	 */
	private static PingStageActivity mInstance = null;
	/**
	 * Taken from the Intent (-1 when absent) and only forwarded to the result activity.
	 */
	private int from_to = -1;
	/**
	 * Date used to look up the day's stored blood reading; getStringExtra replaces the "" with
	 * null when the extra is missing.
	 */
	private String yearMonthDay = "";
	/**
	 * Source of the food amounts read on the energy page, which dereferences it without a null
	 * check.
	 */
	private SimpleHealthLog simpleHealthLog = null;
	// 登陆信息
	private User user = null;
	/**
	 * Filled only from the Intent's user; submitEvaluation reads id and token from the
	 * application's current user instead.
	 */
	private String uid = "";
	private String token = "";
	/**
	 * First stored reading of the day, or -1.0 when none was found, in which case the FBG key is
	 * left out of the request.
	 */
	private double bloodValue = -1.0;
	/** 页面 */
	private LinearLayout stageViewpager = null;
	/**
	 * The seven pages in questionnaire order; a page's index here is the argument
	 * setLayoutViewByNum takes.
	 */
	private ArrayList<View> mViewList = null;
	/** 基本问答 */
	private int age = -1;
	private int sex = -1;
	private int height = -1;
	private int weight = -1;
	private String bloodRange = "";
	/**
	 * Starting wheel positions for the pickers; each is overwritten by the real answer once that
	 * answer is no longer -1.
	 */
	private int indexAge = 40;
	private int indexWeight = 60;
	private int indexHeight = 160;
	private int indexSex = 1;// 1---男 2----女
	/**
	 * Position in bloodArray, or -1 for none; it is sent as indexBlood + 1, so "6-8" at index 1
	 * goes out as FBGRange 2.
	 */
	private int indexBlood = -1;
	/**
	 * The four history flags hold 0 or 1, start from the profile, are toggled on page 1 and are
	 * sent unchanged.
	 */
	private int CoronaryHeartDisease = 0;// 冠心病
	private int Hypertension = 0;// 高血压
	private int Nephroma = 0;// 肾病
	private int Oculopathy = 0;// 眼病
	private TextView ageCon = null;
	private TextView sexCon = null;
	private TextView weightCon = null;
	private TextView heightCon = null;
	private TextView bloodCon = null;
	private TextView CoronaryHeartDiseaseCon = null;
	private TextView HypertensionCon = null;
	private TextView NephromaCon = null;
	private TextView OculopathyCon = null;
	private TextView view1_btn_next = null;
	/** 吸烟 */
	private int isSmoke = -1;// 1---吸烟 0---不吸烟
	private TextView view2yes = null;
	private TextView view2no = null;
	private TextView view2_btn_next = null;
	/** 喝酒 */
	private int isDrink = -1;// 1--喝 0--不喝
	/**
	 * Drink amounts in ml; the picker only yields multiples of 100, and -1 means the amount was
	 * never picked.
	 */
	private int grapeWineMl = -1;// 葡萄酒
	private int liquorMl = -1;// 白酒
	private int beerMl = -1;// 啤酒
	private TextView view3yes = null;
	private LinearLayout view3Yesll = null;
	private TextView view3_pt = null;
	private TextView view3_b = null;
	private TextView view3_p = null;
	private TextView view3no = null;
	private TextView view3_btn_next = null;
	/** 生活方式 */
	private int isLife = -1;
	private TextView view4f1 = null;
	private TextView view4f2 = null;
	private TextView view4f3 = null;
	private TextView view4f4 = null;
	private TextView view4_btn_next = null;
	/** 食物种类 */
	private int ADI = 0;
	private int count = 0;
	/**
	 * The five food fields start as grams from the log, but after initEnergyPage any positive one
	 * holds calories, and those calorie figures are what submitEvaluation sends.
	 */
	private int stapleFood = 0;// 主食
	private int greenStuff = 0;// 蔬菜
	private int fruit = 0;// 水果
	private int meat = 0;// 肉
	private int milk = 0;// 奶
	private TextView view5f1 = null;
	private TextView view5f2 = null;
	private TextView view5f3 = null;
	private TextView view5f4 = null;
	private TextView view5f5 = null;
	private TextView view5f = null;
	private TextView view5_btn_next = null;
	/** 运动 */
	private String Exercise = "";
	private TextView view6_btn_next = null;
	private GridView view6_gv = null;
	private PingStageView6Adapter view6Adapter = null;
	/** 化验指标 */
	private double Glycosylated = -1.0;
	private double Cholesterol = -1.0;
	private double Triglyceride = -1.0;
	private double HDL = -1.0;
	private double LDL = -1.0;
	private TextView view7_ed1 = null;
	private TextView view7_ed2 = null;
	private TextView view7_ed3 = null;
	private TextView view7_ed4 = null;
	private TextView view7_ed5 = null;
	private TextView view7_btn_next = null;

	/**
	 * Created on the main thread, so the network callbacks' messages are handled there, where
	 * dialogs and activity starts are allowed.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped.
			if (getInstance() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_TEST_SUCCESS:
				hideProgressDialog();
				// The raw response string that RequestComplete put in the message.
				String data = (String) msg.obj;
				try {
					// A reply without "Result" or "Status" throws JSONException, which is caught;
					// the progress dialog is already hidden and the user stays on the last page.
					JSONObject _result = new JSONObject(data).getJSONObject("Result");
					String Status = _result.getString("Status");
					if ("200".equals(Status)) {
						// Any other status, or a null parse result, also leaves the user on the
						// last page with no message.
						PingStageBean stageBean = PingStageBean.parseJsonDetails(data);
						if (stageBean != null) {
							Intent pingResult = new Intent(getInstance(), PingStageResultActivity.class);
							pingResult.putExtra("from_to", from_to);
							pingResult.putExtra("pingResult", stageBean);
							startActivity(pingResult, true);
							// finish(true) closes the questionnaire, so going back from the result
							// screen does not return here.
							finish(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_TEST_FAIL:
				hideProgressDialog();
				// Every request error gets the same network toast; errorId and the error message
				// are not shown.
				UIHelper.showToast(mInstance, R.string.check_network);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping_stage_activity);
		// Must be assigned before init(), because setLayoutDataView inflates through
		// getInstance().
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that a reply arriving after this point is dropped by mHandler.
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		// Back closes the whole questionnaire; no path steps back to an earlier page.
		finish(true);
	}

	public static PingStageActivity getInstance() {
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化标题栏
		CustomTopBarNew topbarPingStage = (CustomTopBarNew) findViewById(R.id.topbarPingStage);
		topbarPingStage.setTopbarTitle(R.string.ping_stage_title);
		topbarPingStage.setonTopbarNewLeftLayoutListener(this);
		// Order matters: initData fills the fields that initBasicPage displays, and mViewList and
		// stageViewpager must both exist before setLayoutViewByNum(0) indexes and fills them.
		initData();
		setLayoutDataView();
		stageViewpager = (LinearLayout) findViewById(R.id.ping_stage_viewpager);
		setLayoutViewByNum(0);
	}

	/**
	 * 接收传过来的参数，设置变量
	 */
	private void initData() {
		// Every extra is optional here except simpleHealthLog, which initEnergyPage later
		// dereferences.
		from_to = getIntent().getIntExtra("from_to", -1);
		yearMonthDay = getIntent().getStringExtra("yearMonthDay");
		user = (User) getIntent().getSerializableExtra("user");
		simpleHealthLog = (SimpleHealthLog) getIntent().getSerializableExtra("simpleHealthLog");
		if (user != null) {
			if (!TextUtils.isEmpty(user.getUserId())) {
				uid = user.getUserId();
				// 查询当天指定餐段的血糖值
				ArrayList<BloodBean> bloodBeans = BloodDb.getBloodsByDateMeal(uid, yearMonthDay, 2);
				if (bloodBeans != null && bloodBeans.size() > 0) {
					bloodValue = Double.valueOf(bloodBeans.get(0).getBloodValue());
				}
			}
			if (!TextUtils.isEmpty(user.getToken())) {
				token = user.getToken();
			}
			// 获取年龄
			if (!TextUtils.isEmpty(user.getBirthYear())){
				// Age is the current year minus the birth year, so a birth year 30 years back
				// gives 30, whether or not the birthday has passed.
				int cYear = Integer.valueOf(DateUtilBase.stringFromDate(new Date(), "yyyy"));
				int yYear = Integer.valueOf(user.getBirthYear());
				age = cYear - yYear;
			}
			// 获取性别
			if (-1 != user.getGender())
				sex = user.getGender();
			// 获取身高
			if (!TextUtils.isEmpty(user.getHeight()))
				height = Integer.valueOf(user.getHeight());
			// 获取体重
			if (!TextUtils.isEmpty(user.getWeight()))
				weight = UtilityBase.parseInt(user.getWeight());
			// 获取血糖范围
			if (!TextUtils.isEmpty(user.getBloodRange())) {
				bloodRange = user.getBloodRange();
				// bloodArray is already set because field initializers run before onCreate. When
				// no entry matches, indexBlood stays -1 and FBGRange is omitted, yet page 1 still
				// shows the profile's range text.
				for (int i = 0; i < bloodArray.length; i++) {
					if (bloodRange.equals(bloodArray[i]))
						indexBlood = i;
				}
			}
			// 获取个人病史
			if(user.isCoronaryHeartDisease)
				CoronaryHeartDisease = 1;
			if(user.isHypertension)
				Hypertension = 1;
			if(user.isNephroma)
				Nephroma = 1;
			if(user.isEyeproblem)
				Oculopathy = 1;
		}
	}

	/**
	 * 加载各页面布局
	 */
	@SuppressLint("InflateParams")
	private void setLayoutDataView() {
		// All seven pages are inflated once with no parent and kept, so each page keeps its view
		// state while other pages are shown.
		mViewList = new ArrayList<View>();
		LayoutInflater mLayoutInflater = LayoutInflater.from(getInstance());
		View view1 = mLayoutInflater.inflate(R.layout.ping_stage_view1, null);
		mViewList.add(view1);
		View view2 = mLayoutInflater.inflate(R.layout.ping_stage_view2, null);
		mViewList.add(view2);
		View view3 = mLayoutInflater.inflate(R.layout.ping_stage_view3, null);
		mViewList.add(view3);
		View view4 = mLayoutInflater.inflate(R.layout.ping_stage_view4, null);
		mViewList.add(view4);
		View view5 = mLayoutInflater.inflate(R.layout.ping_stage_view5, null);
		mViewList.add(view5);
		View view6 = mLayoutInflater.inflate(R.layout.ping_stage_view6, null);
		mViewList.add(view6);
		View view7 = mLayoutInflater.inflate(R.layout.ping_stage_view7, null);
		mViewList.add(view7);
	}

	/**
	 * 根据序号加载数据
	 * 
	 * @param indexT
	 */
	private void setLayoutViewByNum(int indexT) {
		// The container holds only one page at a time; the page init for that index then binds its
		// views, and the answers themselves live in activity fields.
		View view = mViewList.get(indexT);
		stageViewpager.removeAllViews();
		stageViewpager.addView(view);
		if(indexT == 0){
			initBasicPage(view);
		}else if (1 == indexT) {
			initSmokePage(view);
		} else if (2 == indexT) {
			// 喝酒
			initDrinkPage(view);
		} else if (3 == indexT) {
			// 生活方式
			initLifestylePage(view);
		} else if (4 == indexT) {
			// 能量摄入
			initEnergyPage(view);
		} else if (5 == indexT) {
			// 运动
			initExercisePage(view);
		} else if (6 == indexT) {
			// 化验指标
			initLabPage(view);
		}
	}

	/**
	 * 基本问答
	 */
	private void initBasicPage(View view) {
		RelativeLayout ageRl = (RelativeLayout) view.findViewById(R.id.ping_stage_view1_age_Rl);
		ageCon = (TextView) view.findViewById(R.id.ping_stage_view1_age_con);
		RelativeLayout sexRl = (RelativeLayout) view.findViewById(R.id.ping_stage_view1_sex_Rl);
		sexCon = (TextView) view.findViewById(R.id.ping_stage_view1_sex_con);
		RelativeLayout weightRl = (RelativeLayout) view.findViewById(R.id.ping_stage_view1_weight_Rl);
		weightCon = (TextView) view.findViewById(R.id.ping_stage_view1_weight_con);
		RelativeLayout heightRl = (RelativeLayout) view.findViewById(R.id.ping_stage_view1_height_Rl);
		heightCon = (TextView) view.findViewById(R.id.ping_stage_view1_height_con);
		RelativeLayout bloodRl = (RelativeLayout) view.findViewById(R.id.ping_stage_view1_blood_Rl);
		bloodCon = (TextView) view.findViewById(R.id.ping_stage_view1_blood_con);
		CoronaryHeartDiseaseCon = (TextView) view.findViewById(R.id.ping_stage_activity_view1_b1);
		HypertensionCon = (TextView) view.findViewById(R.id.ping_stage_activity_view1_b2);
		NephromaCon = (TextView) view.findViewById(R.id.ping_stage_activity_view1_b3);
		OculopathyCon = (TextView) view.findViewById(R.id.ping_stage_activity_view1_b4);
		view1_btn_next = (TextView) view.findViewById(R.id.ping_stage_view1_btn_next);
		//若获取本地
		if (age != -1)
			ageCon.setText(age + "岁");
		// Relies on sex being 1 or 2, which maps to sexArray index 0 or 1.
		if (sex != -1)
			sexCon.setText(sexArray[sex-1]);
		if (weight != -1)
			weightCon.setText(weight + "kg");
		if (height != -1)
			heightCon.setText(height + "cm");
		// The range is shown as the raw profile string followed by the unit.
		if (!bloodRange.equals(""))
			bloodCon.setText(bloodRange + "mmol/L");
		if(CoronaryHeartDisease == 1)
			CoronaryHeartDiseaseCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
		if(Hypertension == 1)
			HypertensionCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
		if(Nephroma == 1)
			NephromaCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
		if(Oculopathy == 1)
			OculopathyCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
		//点击事件
		ageRl.setOnClickListener(new MyOnClickListener1());
		sexRl.setOnClickListener(new MyOnClickListener1());
		weightRl.setOnClickListener(new MyOnClickListener1());
		heightRl.setOnClickListener(new MyOnClickListener1());
		bloodRl.setOnClickListener(new MyOnClickListener1());
		view1_btn_next.setOnClickListener(new MyOnClickListener1());
		CoronaryHeartDiseaseCon.setOnClickListener(new MyOnClickListener1());
		HypertensionCon.setOnClickListener(new MyOnClickListener1());
		OculopathyCon.setOnClickListener(new MyOnClickListener1());
		NephromaCon.setOnClickListener(new MyOnClickListener1());
	}

	/**
	 * 基本问答点击监听类
	 */
	class MyOnClickListener1 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view1_age_Rl:
				// The wheel opens on the current age if known, otherwise on 40.
				if (age != -1)
					indexAge = age;
				showDialogAge("   岁", ageCon,indexAge);
				break;
			case R.id.ping_stage_view1_sex_Rl:
				if (sex != -1)
					indexSex = sex;
				showSex(sexCon, indexSex);
				break;
			case R.id.ping_stage_view1_weight_Rl:
				if (weight != -1)
					indexWeight = weight;
				showDialogWeight("   kg", weightCon,indexWeight);
				break;
			case R.id.ping_stage_view1_height_Rl:
				if (height != -1)
					indexHeight = height;
				showDialogHeight("   cm", heightCon,indexHeight);
				break;
			case R.id.ping_stage_view1_blood_Rl:
				// With no range chosen, indexBlood becomes 0 as soon as the dialog opens, so
				// FBGRange 1 would be sent even if the dialog is then cancelled.
				if(indexBlood == -1)
					indexBlood = 0;
				showBlood(bloodCon, indexBlood);
				break;
			case R.id.ping_stage_activity_view1_b1:
				// Each history box flips between 0 and 1 and swaps its background to match.
				if(CoronaryHeartDisease == 0){
					CoronaryHeartDiseaseCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
					CoronaryHeartDisease = 1;
				}else{
					CoronaryHeartDiseaseCon.setBackgroundResource(R.drawable.ping_stage_activity_no);
					CoronaryHeartDisease = 0;
				}
				break;
			case R.id.ping_stage_activity_view1_b2:
				if(Hypertension == 0){
					HypertensionCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
					Hypertension = 1;
				}else{
					HypertensionCon.setBackgroundResource(R.drawable.ping_stage_activity_no);
					Hypertension = 0;
				}
				break;
			case R.id.ping_stage_activity_view1_b3:
				if(Nephroma == 0){
					NephromaCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
					Nephroma = 1;
				}else{
					NephromaCon.setBackgroundResource(R.drawable.ping_stage_activity_no);
					Nephroma = 0;
				}
				break;
			case R.id.ping_stage_activity_view1_b4:
				if(Oculopathy == 0){
					OculopathyCon.setBackgroundResource(R.drawable.ping_stage_activity_yes);
					Oculopathy = 1;
				}else{
					OculopathyCon.setBackgroundResource(R.drawable.ping_stage_activity_no);
					Oculopathy = 0;
				}
				break;
			case R.id.ping_stage_view1_btn_next:
				// Blood range and the four history flags are optional; only these four values
				// block advancing.
				if (age == -1 || sex == -1 || weight == -1 || height == -1 ) {
					UIHelper.showToast(getInstance(), "请必须填写年龄，性别，身高，体重！");
				} else {
					setLayoutViewByNum(1);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 是否吸烟
	 */
	private void initSmokePage(View view) {
		view2yes = (TextView) view.findViewById(R.id.ping_stage_view2_yes);
		view2no = (TextView) view.findViewById(R.id.ping_stage_view2_no);
		view2_btn_next = (TextView) view.findViewById(R.id.ping_stage_view2_btn_next);
		view2yes.setOnClickListener(new MyOnClickListener2());
		view2no.setOnClickListener(new MyOnClickListener2());
		view2_btn_next.setOnClickListener(new MyOnClickListener2());
	}

	/**
	 * 吸烟点击监听类
	 */
	class MyOnClickListener2 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view2_yes:
				// The two buttons act as a pair: selecting one marks it and clears the other.
				isSmoke = 1;
				view2yes.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view2no.setBackgroundResource(R.drawable.ping_stage_activity_no);
				break;
			case R.id.ping_stage_view2_no:
				isSmoke = 0;
				view2no.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view2yes.setBackgroundResource(R.drawable.ping_stage_activity_no);
				break;
			case R.id.ping_stage_view2_btn_next:
				if(isSmoke != -1)
					setLayoutViewByNum(2);
				else
					UIHelper.showToast(getInstance(), "选择是否吸烟");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 是否喝酒
	 */
	private void initDrinkPage(View view) {
		view3yes = (TextView) view.findViewById(R.id.ping_stage_view3_yes);
		view3Yesll = (LinearLayout) view.findViewById(R.id.ping_stage_view3_Yesll);
		LinearLayout ping_stage_view3_pt_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view3_pt_ll);
		LinearLayout ping_stage_view3_b_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view3_b_ll);
		LinearLayout ping_stage_view3_p_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view3_p_ll);
		view3_pt = (TextView) view.findViewById(R.id.ping_stage_view3_pt);
		view3_b = (TextView) view.findViewById(R.id.ping_stage_view3_b);
		view3_p = (TextView) view.findViewById(R.id.ping_stage_view3_p);
		view3no = (TextView) view.findViewById(R.id.ping_stage_view3_no);
		view3_btn_next = (TextView) view.findViewById(R.id.ping_stage_view3_btn_next);
		// The amount rows stay hidden until "yes" is tapped.
		view3Yesll.setVisibility(View.GONE);
		view3yes.setOnClickListener(new MyOnClickListener3());
		view3no.setOnClickListener(new MyOnClickListener3());
		ping_stage_view3_pt_ll.setOnClickListener(new MyOnClickListener3());
		ping_stage_view3_b_ll.setOnClickListener(new MyOnClickListener3());
		ping_stage_view3_p_ll.setOnClickListener(new MyOnClickListener3());
		view3_btn_next.setOnClickListener(new MyOnClickListener3());
	}
	
	/**
	 * 喝酒点击监听
	 */
	class MyOnClickListener3 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view3_yes:
				isDrink = 1;
				view3yes.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view3no.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view3Yesll.setVisibility(View.VISIBLE);
				break;
			case R.id.ping_stage_view3_pt_ll:
				// The last argument tells showDialogDrink which amount field to write: 1 grape
				// wine, 2 liquor, 3 beer.
				showDialogDrink("ml",view3_pt, grapeWineMl,1);
				break;
			case R.id.ping_stage_view3_b_ll:
				showDialogDrink("ml",view3_b, liquorMl,2);
				break;
			case R.id.ping_stage_view3_p_ll:
				showDialogDrink("ml",view3_p, beerMl,3);
				break;
			case R.id.ping_stage_view3_no:
				isDrink = 0;
				view3no.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view3yes.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view3Yesll.setVisibility(View.GONE);
				break;
			case R.id.ping_stage_view3_btn_next:
				if(isDrink == 1){
					// Drinkers must pick at least one amount; a picked 0 ml counts, because it is
					// not -1.
					if(beerMl== -1 && liquorMl== -1 && grapeWineMl == -1){
						UIHelper.showToast(getInstance(), "选择输入酒量");
					}else{
						setLayoutViewByNum(3);
					}
				}else if(isDrink == 0){
					// Non-drinkers advance at once; any amounts picked earlier are dropped from
					// the request.
					setLayoutViewByNum(3);
				}else{
					UIHelper.showToast(getInstance(), "选择是否饮酒");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 生活方式
	 */
	private void initLifestylePage(View view) {
		LinearLayout view4f1ll = (LinearLayout) view.findViewById(R.id.ping_stage_view4_f1_ll);
		LinearLayout view4f2ll = (LinearLayout) view.findViewById(R.id.ping_stage_view4_f2_ll);
		LinearLayout view4f3ll = (LinearLayout) view.findViewById(R.id.ping_stage_view4_f3_ll);
		LinearLayout view4f4ll = (LinearLayout) view.findViewById(R.id.ping_stage_view4_f4_ll);
		view4f1 = (TextView) view.findViewById(R.id.ping_stage_view4_f1);
		view4f2 = (TextView) view.findViewById(R.id.ping_stage_view4_f2);
		view4f3 = (TextView) view.findViewById(R.id.ping_stage_view4_f3);
		view4f4 = (TextView) view.findViewById(R.id.ping_stage_view4_f4);
		view4_btn_next = (TextView) view.findViewById(R.id.ping_stage_view4_btn_next);
		view4f1ll.setOnClickListener(new MyOnClickListener4());
		view4f2ll.setOnClickListener(new MyOnClickListener4());
		view4f3ll.setOnClickListener(new MyOnClickListener4());
		view4f4ll.setOnClickListener(new MyOnClickListener4());
		view4_btn_next.setOnClickListener(new MyOnClickListener4());
	}
	
	/**
	 * 生活方式点击监听
	 */
	class MyOnClickListener4 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view4_f1_ll:
				// The four rows are exclusive: a tap sets isLife and marks only that row.
				isLife = 1;
				view4f1.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view4f2.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f3.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f4.setBackgroundResource(R.drawable.ping_stage_activity_no);
				break;
			case R.id.ping_stage_view4_f2_ll:
				isLife = 2;
				view4f1.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f2.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view4f3.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f4.setBackgroundResource(R.drawable.ping_stage_activity_no);
				break;
			case R.id.ping_stage_view4_f3_ll:
				isLife = 3;
				view4f1.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f2.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f3.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				view4f4.setBackgroundResource(R.drawable.ping_stage_activity_no);
				break;
			case R.id.ping_stage_view4_f4_ll:
				isLife = 4;
				view4f1.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f2.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f3.setBackgroundResource(R.drawable.ping_stage_activity_no);
				view4f4.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				break;
			case R.id.ping_stage_view4_btn_next:
				if(isLife == -1){
					UIHelper.showToast(getInstance(), "选择工作或生活方式");
				}else{
					setLayoutViewByNum(4);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 能量摄入
	 */
	private void initEnergyPage(View view) {
		view5f1 = (TextView) view.findViewById(R.id.ping_stage_view5_f1);
		view5f2 = (TextView) view.findViewById(R.id.ping_stage_view5_f2);
		view5f3 = (TextView) view.findViewById(R.id.ping_stage_view5_f3);
		view5f4 = (TextView) view.findViewById(R.id.ping_stage_view5_f4);
		view5f5 = (TextView) view.findViewById(R.id.ping_stage_view5_f5);
		view5f = (TextView) view.findViewById(R.id.ping_stage_view5_f);
		// Assumes the Intent carried simpleHealthLog; this page reads all its numbers from it.
		ADI = simpleHealthLog.ADI;
		count = simpleHealthLog.count;
		stapleFood = simpleHealthLog.stapleFood;// 先取克数，再换算成卡路里
		greenStuff = simpleHealthLog.greenStuff;//蔬菜
		fruit = simpleHealthLog.fruit;//水果
		meat = simpleHealthLog.meat;//肉
		milk = simpleHealthLog.milk;//奶
		/**卡路里计算：
		 * 每类：160 + 克数 * 系数
		 * 主食 32，蔬菜 3，水果 5，肉 24，奶 6
		 * 结果取已填写各类的平均值
		 * **/
		int num = 0;
		int adiValue = 0;
		// Each positive amount becomes 160 plus grams times the food's factor, and ADI is the
		// integer average over the foods entered. For example, 100 g staple gives 160 + 3200 =
		// 3360, 200 g vegetable gives 160 + 600 = 760, and 50 g fruit gives 160 + 250 = 410, so
		// ADI = 4530 / 3 = 1510.
		if(stapleFood > 0){
			num++;
			// 主食
			stapleFood =160 + 32 * stapleFood;
			// The grams come from simpleHealthLog because the field now holds the calorie figure.
			view5f1.setText(simpleHealthLog.stapleFood + "g "+ stapleFood + "千卡");
			adiValue += stapleFood;
		}
		if(greenStuff > 0){
			num++;
			// 蔬菜
			greenStuff = 160 + 3 * greenStuff;
			view5f2.setText(simpleHealthLog.greenStuff +  "g "+ greenStuff + "千卡");
			adiValue += greenStuff;
		}
		if(fruit > 0){
			num++;
			// 水果
			fruit = 160 + 5 * fruit;
			view5f3.setText(simpleHealthLog.fruit+ "g "+ fruit + "千卡");
			adiValue += fruit;
		}
		if(meat > 0){
			num++;
			// 肉
			meat = 160+ 24 * meat;
			view5f4.setText(simpleHealthLog.meat + "g "+ meat + "千卡");
			adiValue += meat;
		}
		if(milk > 0){
			num++;
			// 奶
			milk = 160 + 6 * milk;
			view5f5.setText(simpleHealthLog.milk+"g " + milk + "千卡");
			adiValue += milk;
		}
		// 总卡路里/累数，未填写任何一类时为0
		ADI = num > 0 ? adiValue / num : 0;
		view5f.setText(ADI + "千卡");
		view5_btn_next = (TextView) view.findViewById(R.id.ping_stage_view5_btn_next);
		view5_btn_next.setOnClickListener(new MyOnClickListener5());
	}
	
	/**
	 * 能量摄入点击类
	 */
	class MyOnClickListener5 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view5_btn_next:
				// Page 5 has nothing to check; it only shows figures.
				setLayoutViewByNum(5);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 运动
	 */
	private void initExercisePage(View view) {
		view6_gv = (GridView) view.findViewById(R.id.ping_stage_view6_gv);
		// The adapter gets the option labels from resources and reports which ones are selected.
		exerciseOptions = getResources().getStringArray(R.array.ping_stage_view_6_con);
		view6Adapter = new PingStageView6Adapter(getInstance(), exerciseOptions);
		view6_gv.setAdapter(view6Adapter);
		view6_btn_next = (TextView) view.findViewById(R.id.ping_stage_view6_btn_next);
		view6_btn_next.setOnClickListener(new MyOnClickListener6());
	}
	private String[] exerciseOptions;
	
	/**
	 * 运动点击类
	 */
	class MyOnClickListener6 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view6_btn_next:
				// Selected labels are appended to Exercise in the order the adapter returns them.
				ArrayList<String> ar = view6Adapter.getSelectedItems();
				if(ar != null && ar.size() > 0 ){
					for(int i = 0 ; i < ar.size(); i ++){
						Exercise += ar.get(i);
					}
				}
				// At least one selected label is required before the lab page opens.
				if(!TextUtils.isEmpty(Exercise))
					setLayoutViewByNum(6);
				else
					UIHelper.showToast(getInstance(), "选择至少选择一种运动类型");
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 化验指标
	 */
	private void initLabPage(View view) {
		view7_btn_next = (TextView) view.findViewById(R.id.ping_stage_view7_btn_next);
		LinearLayout ping_stage_view7_ed1_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view7_ed1_ll);
		LinearLayout ping_stage_view7_ed2_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view7_ed2_ll);
		LinearLayout ping_stage_view7_ed3_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view7_ed3_ll);
		LinearLayout ping_stage_view7_ed4_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view7_ed4_ll);
		LinearLayout ping_stage_view7_ed5_ll = (LinearLayout) view.findViewById(R.id.ping_stage_view7_ed5_ll);
		view7_ed1 = (TextView) view.findViewById(R.id.ping_stage_view7_ed1);
		view7_ed2 = (TextView) view.findViewById(R.id.ping_stage_view7_ed2);
		view7_ed3 = (TextView) view.findViewById(R.id.ping_stage_view7_ed3);
		view7_ed4 = (TextView) view.findViewById(R.id.ping_stage_view7_ed4);
		view7_ed5 = (TextView) view.findViewById(R.id.ping_stage_view7_ed5);
		
		ping_stage_view7_ed1_ll.setOnClickListener(new MyOnClickListener7());
		ping_stage_view7_ed2_ll.setOnClickListener(new MyOnClickListener7());
		ping_stage_view7_ed3_ll.setOnClickListener(new MyOnClickListener7());
		ping_stage_view7_ed4_ll.setOnClickListener(new MyOnClickListener7());
		ping_stage_view7_ed5_ll.setOnClickListener(new MyOnClickListener7());
		
		view7_btn_next.setOnClickListener(new MyOnClickListener7());
	}
	
	/**
	 * 化验指标点击类
	 */
	class MyOnClickListener7 implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ping_stage_view7_ed1_ll:
				// Arguments: target text, current value (-1 if unset), field code 0 to 4,
				// whole-number range of the left wheel, step and unit. HbA1c uses 0 to 100 %, the
				// others 0 to 20 mmol/L.
				showDialogMmol(view7_ed1,Glycosylated,0,0,100,1,"%");
				break;
			case R.id.ping_stage_view7_ed2_ll:
				showDialogMmol(view7_ed2,Cholesterol,1,0,20,1,"mmol/L");
				break;
			case R.id.ping_stage_view7_ed3_ll:
				showDialogMmol(view7_ed3,Triglyceride,2,0,20,1,"mmol/L");
				break;
			case R.id.ping_stage_view7_ed4_ll:
				showDialogMmol(view7_ed4,LDL,3,0,20,1,"mmol/L");
				break;
			case R.id.ping_stage_view7_ed5_ll:
				showDialogMmol(view7_ed5,HDL,4,0,20,1,"mmol/L");
				break;
			case R.id.ping_stage_view7_btn_next:
				// No lab value is required; unset ones are omitted from the request.
				submitEvaluation();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds and posts the evaluation request. It does nothing, with no message, when the
	 * application has no current user or that user lacks an id or token.
	 */
	private void submitEvaluation(){
		User user = MyApplication.getInstance().getCurrentUser();
		// The evaluation time is taken from the device clock at submit time.
		String date = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (user != null && !TextUtils.isEmpty(user.getUserId())
				&& !TextUtils.isEmpty(user.getToken())) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject params = new JSONObject();
				params.put("DeviceID", 2);
				params.put("ApplicationID", 11);
				params.put("UserID", user.getUserId());
				params.put("LoginToken", user.getToken());
				params.put("EvaluateDate", date);
				// Age, gender, weight, height and the three choice codes are always present, since
				// earlier pages will not advance without them.
				params.put("Age", age);
				// sex already holds the app's 1/2 codes (Const.MAN, Const.WOMEN).
				params.put("Gender", sex);
				params.put("Weight", weight);
				params.put("Height", height);
				params.put("Smoking", isSmoke);
				params.put("Drinking", isDrink);
				params.put("WorkingStrength", isLife);
				// 能量摄入
				params.put("TotalCalorie", ADI);
				params.put("Exercise", Exercise);
				params.put("CoronaryHeartDisease", CoronaryHeartDisease);
				params.put("Hypertension", Hypertension);
				params.put("Nephroma", Nephroma);
				params.put("Oculopathy", Oculopathy);
				// FBGRange is 1-based, while indexBlood is 0-based.
				if (indexBlood != -1)
					params.put("FBGRange", indexBlood+1);
				else
					params.put("FBGRange", null);
				if (bloodValue != -1)
					params.put("FBG", bloodValue);
				else
					params.put("FBG", null);
				// Amounts are sent only for drinkers, and each one only if it was picked.
				if(isDrink == 1){
					if( grapeWineMl != -1)
						params.put("GrapeWine",grapeWineMl);
					else
						params.put("GrapeWine",null);
					if( liquorMl != -1)
						params.put("BaiJiu",liquorMl);
					else
						params.put("BaiJiu",null);
					if( beerMl != -1)
						params.put("Beer",beerMl);
					else
						params.put("Beer",null);
				}else{
					params.put("GrapeWine",null);
					params.put("BaiJiu",null);
					params.put("Beer",null);
				}
				// These values are the calorie figures from initEnergyPage, not grams; a food with
				// 0 g is left out.
				if (stapleFood > 0)
					params.put("StapleFood", stapleFood);
				else 
					params.put("StapleFood", null);
				if (greenStuff > 0)
					params.put("Vegetable", greenStuff);
				else 
					params.put("Vegetable", null);
				if (fruit > 0)
					params.put("Fruit", fruit);
				else 
					params.put("Fruit", null);
				if (meat > 0)
					params.put("Meat", meat);
				else 
					params.put("Meat", null);
				if (milk > 0)
					params.put("Milchigs", milk);
				else 
					params.put("Milchigs", null);
				
				// Each lab value is sent as its one-decimal double or left out when still -1.
				if(Glycosylated != -1)
					params.put("GlycosylatedHemoglobin", Glycosylated);
				else
					params.put("GlycosylatedHemoglobin", null);
				if(Cholesterol != -1)
					params.put("Cholesterol", Cholesterol);
				else
					params.put("Cholesterol", null);
				if(Triglyceride != -1)
					params.put("Triglyceride", Triglyceride);
				else
					params.put("Triglyceride", null);
				if(HDL != -1)
					params.put("HDL", HDL);
				else
					params.put("HDL", null);
				if(LDL != -1)
					params.put("LDL", LDL);
				else
					params.put("LDL", null);
				// The parameters go under the single map key "ht".
				map.put("ht", params);
				// Shown only once the request goes, so nothing is left to hide when none is sent.
				showProgressDialog();
				// The call is asynchronous; it answers through RequestComplete or RequestError
				// with REQUEST_TEST as the tag.
				ApiClient.http_post("https://api.app.example/evaluate/comprehensiveEvaluate", map, null, this,
						REQUEST_TEST);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Compares the tag and passes the response to mHandler, so parsing and navigation run on
		// the main thread.
		if (object.equals(REQUEST_TEST)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_TEST_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);

		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_TEST)) {
			// Only the failure is signalled; errorId and errorMessage are not forwarded.
			mHandler.sendEmptyMessage(MSG_TEST_FAIL);
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		// The top bar's left button closes the questionnaire, the same as Back.
		finish(true);
	}

	/** 选择性别 */
	private int sexIndex;
	private String[] sexArray = { "男", "女" };

	private void showSex(final  TextView sex, int defaultValue) {
		// Converts the 1-based gender code to a list position, so 2 opens with the second entry
		// checked.
		sexIndex = defaultValue - 1;
		MyDialog dialog = new MyDialog(getInstance());
		dialog.setTitle("请选择性别");
		dialog.setSingleChoiceItems(sexArray, sexIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping an entry only records it; cancelling leaves sex and the text
						// unchanged.
						sexIndex = which;
					}
				});

		dialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stores the 1-based code, the form sent as Gender.
				PingStageActivity.this.sex = sexIndex + 1;
				sex.setText(sexArray[sexIndex]);
			}
		});

		dialog.setNegativeButton(R.string.app_cancel, null);
		dialog.create(null).show();

	}

	/**
	 * The dialog's selection, used only to set the text on OK.
	 */
	private int bloodIndex;
	/**
	 * Range labels shown in the dialog, also matched against the profile's bloodRange string in
	 * initData.
	 */
	private String[] bloodArray = { "小于6", "6-8", "8-11", "大于11" };

	private void showBlood(final TextView textView, int defaultValue) {
		bloodIndex = defaultValue;
		MyDialog dialog = new MyDialog(getInstance());
		dialog.setTitle("请选择血糖范围");
		dialog.setSingleChoiceItems(bloodArray, defaultValue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bloodIndex = which;
						// The range is stored in indexBlood on each tap, before OK, while the text
						// changes only on OK.
						indexBlood = which;
					}
				});

		dialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				textView.setText(bloodArray[bloodIndex] + "mmol/L");
			}
		});

		dialog.setNegativeButton(R.string.app_cancel, null);
		dialog.create(null).show();

	}
	
	// 填充年龄数据
	public void showDialogAge(String unit,final TextView textView, int defaultValue) {
		MyDialog myDialog = new MyDialog(getInstance());
		// The wheel covers 1 to 120 in steps of 1, so position = age - 1; the default 40 opens at
		// position 39, and OK maps it back as position + 1.
		myDialog.setSimpleSelectPicker(defaultValue-1, 1, 120, 1, unit);
		myDialog.setTitle("选择年龄");
		myDialog.setNegativeButton(R.string.app_cancel, null);
		myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wv_content = (WheelView) v
						.findViewById(R.id.simpleSelectPicker);
				int value = wv_content.getCurrentItem() + 1;
				textView.setText(value + "岁");
				PingStageActivity.this.age = value;
			}
		});
		myDialog.create(null).show();
	}

	// 填充体重数据
	public void showDialogWeight(String unit,final TextView textView, int defaultValue) {
		MyDialog myDialog = new MyDialog(getInstance());
		// The wheel covers 30 to 150 kg, so position = weight - 30; the default 60 opens at
		// position 30.
		myDialog.setSimpleSelectPicker(defaultValue - 30, 30, 150, 1, unit);
		myDialog.setTitle("选择体重");
		myDialog.setNegativeButton(R.string.app_cancel, null);
		myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wv_content = (WheelView) v
						.findViewById(R.id.simpleSelectPicker);
				int value = wv_content.getCurrentItem() + 30;
				textView.setText(value + "kg");
				PingStageActivity.this.weight = value;
			}
		});
		myDialog.create(null).show();
	}

	// 填充身高数据
	public void showDialogHeight(String unit,final TextView textView, int defaultValue) {
		MyDialog myDialog = new MyDialog(getInstance());
		// The wheel covers 100 to 220 cm, so position = height - 100; the default 160 opens at
		// position 60.
		myDialog.setSimpleSelectPicker(defaultValue - 100, 100, 220, 1, unit);
		myDialog.setTitle("选择身高");
		myDialog.setNegativeButton(R.string.app_cancel, null);
		myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wv_content = (WheelView) v
						.findViewById(R.id.simpleSelectPicker);
				int value = wv_content.getCurrentItem() + 100;
				textView.setText(value + "cm");
				PingStageActivity.this.height = value;
			}
		});
		myDialog.create(null).show();
	}
	
	// 填充饮酒量
	public void showDialogDrink(String unit,final TextView textView, int defaultV,final int type) {
		// The wheel's positions 0 to 30 stand for 0 to 3000 ml in steps of 100. An unset amount
		// opens at position 10 (1000 ml), and a stored 500 opens at position 5.
		int defaultValue = defaultV;
		if(defaultValue == -1)
			defaultValue = 10;
		else
			defaultValue = defaultValue / 100;
		MyDialog myDialog = new MyDialog(getInstance());
		myDialog.setSimpleSelectPicker(defaultValue, 0, 30, 100, unit);
		myDialog.setTitle("选择酒量");
		myDialog.setNegativeButton(R.string.app_cancel, null);
		myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wv_content = (WheelView) v
						.findViewById(R.id.simpleSelectPicker);
				int value = wv_content.getCurrentItem();
				// Converts the position back to ml, so position 3 stores 300.
				value = value * 100 ;
				// Only the number is shown; the unit is not appended.
				textView.setText(value + "");
				if(type == 1)
					grapeWineMl = value;
				else if(type == 2)
					liquorMl = value;
				else if(type == 3)
					beerMl = value;
			}
		});
		myDialog.create(null).show();
	}
	
	/**
	 * 填充化验指标
	 * @param textView
	 * @param defaultValue
	 * @param type
	 * @param oneMin
	 * @param oneMax
	 * @param oneTimes
	 * @param twoUnit
	 */
	public void showDialogMmol(final TextView textView,double defaultValue,final int type,int oneMin,int oneMax,int oneTimes,String twoUnit) {
		int oneValue,twoValue;
		// An unset value opens the wheels at 3 and 2, which displays as 3.2.
		if(defaultValue == -1){
			oneValue = 3;
			twoValue = 2;
		}else{
			// Splits the stored double's text at the point, so 5.6 gives 5 and 6; values from this
			// dialog have one decimal digit.
			String [] array  = String.valueOf(defaultValue).split("\\.");
			oneValue = Integer.parseInt(array[0]);
			twoValue = Integer.parseInt(array[1]);
		}
		
		MyDialog myDialog = new MyDialog(getInstance());
		myDialog.setDoubleSelectPicker(oneValue, twoValue,new int[] { oneMin, oneMax }, new int[]{ 0, 9 }, "  .", twoUnit, oneTimes, 1);
		myDialog.setTitle("请选择");
		myDialog.setNegativeButton(R.string.app_cancel, null);
		myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wv_content01 = (WheelView) v
						.findViewById(R.id.leftSelectPicker);
				int leftValue = wv_content01.getCurrentItem();
				WheelView wv_content02 = (WheelView) v
						.findViewById(R.id.rightSelectPicker);
				int rightValue = wv_content02.getCurrentItem();
				// Joins the two wheel positions as text, so positions 7 and 5 give 7.5.
				double Value = Double.valueOf(leftValue + "." + rightValue);
				textView.setText(Value + "");
				// The type code chooses the field: 0 HbA1c, 1 cholesterol, 2 triglyceride, 3 LDL,
				// 4 HDL, matching the calls in MyOnClickListener7.
				if(type == 0)
					Glycosylated = Value;
				else if(type == 1)
					Cholesterol = Value;
				else if(type == 2)
					Triglyceride = Value;
				else if(type == 3)
					LDL = Value;
				else if(type == 4)
					HDL = Value;
			}
		});
		myDialog.create(null).show();
	}

}
