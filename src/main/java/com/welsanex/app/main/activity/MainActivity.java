/*
 * Runs the home screen: a menu of feature entries, a top area that shows either a carousel of
 * articles or a blood-glucose line view, and two-way sync of blood readings between BloodDb and
 * the server. Network calls made through ApiClient report back to RequestComplete or RequestError,
 * which only forward tagged messages to mHandler; the handler parses replies, writes BloodDb and
 * swaps views. Uploads and downloads run in batches of up to 50 records, and each reply triggers
 * the next batch. A content observer posts DATA_CHANGE so that the chart is rebuilt when readings
 * change; onDestroy removes it along with the static instance.
 */
package com.welsanex.app.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.auto_viewpager.AutoScrollViewPager;
import com.core.lib.utils.main.AppManager;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.NotificationUtil;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.baodian.BaoDianBean;
import com.welsanex.app.fun.baodian.BaodianActivity;
import com.welsanex.app.fun.evaluate.PingMainActivity;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.healthlog.HealthLogActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.fun.usercenter.UserCenterActivity;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.utils.UpdateManager;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (主界面／主页)
 * */
@SuppressLint("HandlerLeak")
public class MainActivity extends MainActivityBase implements AsyncRequest,CustomTopBarNew.OnTopbarNewRightButtonListener{

    /**
     * Tags passed to ApiClient.http_post and compared in RequestComplete and RequestError to tell
     * the three requests apart.
     */
    private static final String blood_request = "blood_request";
    private static final String blood_upload = "blood_upload";
    private static final String carousel_request = "carousel_request";
    /**
     * Handler message codes; they and DATA_CHANGE must stay distinct, since handleMessage switches
     * on them.
     */
    private static final int msg_request_success = 12;
    private static final int msg_request_fail = 13;
    private static final int msg_upload_success = 14;
    private static final int msg_upload_fail = 15;
    private static final int msg_carousel_success = 16;
    private static final int msg_carousel_fail = 17;
    private MyDialog mCurrentDialog;
    /**
     * Page of server records to request next; it starts at 1 and the handler raises it each time a
     * downloaded page holds 50 records.
     */
    private int pageIndex = 1;
    /**
     * Sent as PageSize; the handler and uploadBloodData use the literal index 49 for the same
     * 50-record limit, so changing this value alone leaves them out of step.
     */
    public final int pageSize = 50;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span;
     * openActivity and the click listener use it as their Context.
     */
    private static MainActivity mInstance = null;
    private FrameLayout topLayout;
    private MainLineView mSimpleMainLineView;
    private ArrayList<BaoDianBean> mFocusDataList;
    /**
     * Records sent in the latest upload batch, kept so that the upload success branch marks
     * exactly those records as synced.
     */
    private ArrayList<BloodBean> bloodList = new ArrayList<>();
    private MainFocusView mMainFocusView;
    /**
     * Number of carousel items last received; zero makes onResume request them again.
     */
    private int mCurrentFocusDataCount = 0;
    /**
     * Kept so that onDestroy unregisters the same observer instance.
     */
    private ContentObserver mBloodObserver;

    public MainActivity() {
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        LogUtilBase.LogD(null, "MainActivity=====>>onCreate");
        mInstance = this;
        init();
        registerBloodObserver();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Resumes auto scrolling only when the carousel was built; otherwise the carousel data is
        // fetched again, so an empty or failed result is retried on each return to this screen.
        if (mCurrentFocusDataCount > 0) {
            if (mMainFocusView != null) {
                AutoScrollViewPager viewPager = mMainFocusView.mAutoScrollViewPager;
                if (viewPager != null) {
                    viewPager.onResume();
                }
            }
        } else {
            requestFocusData();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Stops auto scrolling while the screen is hidden; onResume restarts it.
        if (mMainFocusView != null) {
            AutoScrollViewPager viewPager = mMainFocusView.mAutoScrollViewPager;
            if (viewPager != null) {
                viewPager.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending network and change messages and the change observer so the handler does
        // not touch views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mInstance = null;
        getContentResolver().unregisterContentObserver(mBloodObserver);
        UpdateManager.getInstance().deleteNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 注册后自动登录回到这里：同 LoginActivity 登录后一样刷新
        checkDownloadData();
        refObserverData();
    }

    @SuppressWarnings("deprecation")
	private void init() {
    	// Clearing both flags makes AppStartActivity open this screen directly on later launches
    	// instead of the guide.
    	AppConfig.setConfig(this, "appFirstUse",false);
    	AppConfig.setConfig(this,"appUpgradeUse",false);
        CustomTopBarNew topBar = (CustomTopBarNew)findViewById(R.id.topbar); 
        topBar.setTopbarTitle(R.string.main_title);// 可设标题
        topBar.setTopbarLeftLayoutHide();
        topBar.setRightButton(R.drawable.gls_test_topbar_right_selector);
        topBar.setOnTopbarNewRightButtonListener(this);
        
        topLayout = (FrameLayout) findViewById(R.id.topLayout);
        WindowManager wm = getWindowManager();
        // The top area takes the screen width with a 3:2 ratio: for a width of 1080, 1080 * 2 =
        // 2160 and 2160 / 3 = 720 pixels high, with the multiply done first so that integer
        // division loses less.
        int width = wm.getDefaultDisplay().getWidth();
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = width;
		params.height = width * 2/3;
		topLayout.setLayoutParams(params);
        
        LinearLayout main_menu_gls = (LinearLayout) findViewById(R.id.main_menu_gls);
        LinearLayout main_menu_health_log = (LinearLayout) findViewById(R.id.main_menu_health_log);
        LinearLayout main_menu_pinggu = (LinearLayout) findViewById(R.id.main_menu_pinggu);
        LinearLayout main_menu_shop = (LinearLayout) findViewById(R.id.main_menu_shop);
        LinearLayout main_menu_baodian = (LinearLayout) findViewById(R.id.main_menu_baodian);
        LinearLayout main_menu_game = (LinearLayout) findViewById(R.id.main_menu_game);
        LinearLayout main_menu_usercenter = (LinearLayout) findViewById(R.id.main_menu_usercenter);
        main_menu_gls.setOnClickListener(new MyViewOnClickListener());
        main_menu_health_log.setOnClickListener(new MyViewOnClickListener());
        main_menu_pinggu.setOnClickListener(new MyViewOnClickListener());
        main_menu_shop.setOnClickListener(new MyViewOnClickListener());
        main_menu_baodian.setOnClickListener(new MyViewOnClickListener());
        main_menu_usercenter.setOnClickListener(new MyViewOnClickListener());
        // The game entry gets no listener and is hidden.
        main_menu_game.setVisibility(View.GONE);
        
        UpdateManager.getInstance().checkUpdate(Setting.getCheckUpdate(),this,false,false); // 检测更新 上传失败的血糖数据
        // Starts the chain that uploads unsynced readings, then fetches server data only if the
        // local table has none for this user.
        uploadBloodData();
        checkDownloadData();
    }
    /**
    * 检查本地数据库中是否有当前用户的数据，没有的话就从服务器端获得并同步到本地 
    */ 
    public void checkDownloadData(){
        // Does nothing when no user is logged in; a local count of zero for that user starts the
        // paged download from the current pageIndex.
        if(MyApplication.getInstance().getCurrentUser()!=null){
            String uid = MyApplication.getInstance().getCurrentUser().getUserId();
            int count = BloodDb.getAllBloodCountByUid(uid);
            if(count<=0){
                getBloodData();
            }
        }
    }
    /**
     * 发送通知
     */
    public void sendNotification() {
        DateUtilBase.stringFromDate(new Date(), "HH");
        Intent openIntent = new Intent(this, MainActivity.class);
        String title = getString(com.lib.bar.scan.R.string.app_name);
        String content = "请您务必测量空腹血糖，空腹血糖直接反应您血糖情况";
        // Shows a fixed fasting-glucose reminder under notification id 1000, and tapping it opens
        // this activity.
        NotificationUtil.getInstance(this).showNotification(this, com.lib.gif.R.drawable.app_icon, 1000,
                title, content, openIntent);
    }

    private void openActivity(Class<?> activityClass){
        Intent intent = new Intent(getInstance(), activityClass);
        startActivity(intent, true);
    }

    /**
     * 监听数据的变化，接收通知并刷新UI
     */
    public void registerBloodObserver() {
        // Any notifyChange on this URI by other code reaches onChange; the false argument means
        // changes on descendant URIs are not delivered.
        Uri uri = Uri.parse("content://com.welsanex.candylepu.blood.change");
        if(getInstance()!=null)
        getInstance().getContentResolver().registerContentObserver(uri, false, mBloodObserver = new ContentObserver(new Handler()) {
             public void onChange(boolean selfChange) {
                 super.onChange(selfChange);
                 mHandler.sendEmptyMessage(DATA_CHANGE);
             }
         });
    }
    private final static int DATA_CHANGE = 0x66;
    /**
     * Created while the activity is constructed on the main thread, so every branch below runs on
     * the main looper, where changing topLayout and its views is allowed.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case msg_request_success:
            	try {
					// Replies must carry Result.Status 200; any other status leaves the database
					// untouched, and a reply that is not valid JSON or lacks Result ends in the
					// catch.
					JSONObject json = new JSONObject(((String) msg.obj));
					int status = json.getJSONObject("Result").optInt("Status");
	            	if(status==200){
	            		JSONArray bloodJsonArray = json.getJSONObject("Result").getJSONArray("ListInfo");
	            		for (int i = 0; i < bloodJsonArray.length(); i++) {
	            			JSONObject bloodJson = (JSONObject) bloodJsonArray.get(i);
	            			BloodBean bloodBean = new BloodBean();
	            			bloodBean.setUid(bloodJson.optString("UserID"));
	            			// Sync 1 keeps uploadBloodData, which selects rows with sync 0, from
	            			// sending this record back to the server.
	            			bloodBean.setSync(1);// 已经同步
	            			String date = bloodJson.optString("MeasureTime");
	            			// MeasureTime is cut by position: characters 0 to 9 become the date, 0
	            			// to 6 the year-month, 8 to 9 the day number and 11 to 15 the time; a
	            			// shorter string throws StringIndexOutOfBoundsException, which the
	            			// JSONException catch does not handle.
	            			bloodBean.setDate(date.substring(0, 10));
	            			bloodBean.setYearMonth(date.substring(0, 7));
	            			bloodBean.setDay(Integer.valueOf(date.substring(8, 10)));
	            			bloodBean.setTime(date.substring(11, 16));
	            			bloodBean.setMeal(bloodJson.optInt("BloodGlucoseType"));
	            			bloodBean.setBloodValue(String.valueOf(bloodJson.optDouble("BloodGlucose")));
	            			bloodBean.setDrug(bloodJson.optInt("TakeMedicine"));
	            			// Upserts by user, date and meal: a record already stored for that
	            			// triple is updated and any other is inserted, so downloading the same
	            			// page twice does not duplicate rows.
	            			if(BloodDb.getBloodsByDateMeal(bloodBean.getUid(),bloodBean.getDate(),bloodBean.getMeal()).size()>0){
	            				BloodDb.updateBlood(MainActivity.this, bloodBean); // 存在就执行更新 
	            			}else{
	            				BloodDb.insertBlood(bloodBean, MainActivity.this); // 不存在就执行插入
	            			}
	            			// Only a full page, reaching index 49, asks for the next page; that
	            			// request goes out before the loop ends and its reply comes as a new
	            			// message, so a page of 49 or fewer records ends the download.
	            			if(i==49){//本页下载满50条记录后，再次请求下一页数据
	            				pageIndex++;
	            				getBloodData();
	            			}
	            		}
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            case msg_request_fail:
            	break;
            case msg_upload_success:
            	try {
					JSONObject json = new JSONObject(((String) msg.obj));
					int status = json.getJSONObject("Result").optInt("Status");
	            	if(status==200){
	            		// Marks each record of the batch just sent as synced, then calls
	            		// uploadBloodData again; those rows no longer have sync 0, so the next
	            		// call picks the following rows, up to 50, and the chain stops when none
	            		// remain.
	            		for (int i = 0; i < bloodList.size(); i++) {
	            			bloodList.get(i).setSync(1);// 已经同步
	            			BloodDb.updateBlood(MainActivity.this,bloodList.get(i));
						}
	            		uploadBloodData();
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            // A failed upload changes nothing, so the rows keep sync 0 and are sent again by the
            // next upload call.
            case msg_upload_fail:
            	break;
            case msg_carousel_fail:
            	break;
            case msg_carousel_success:
            	// obj is the list parsed in RequestComplete, or null when RequestError sent this
            	// code as an empty message; null counts as zero items.
            	mFocusDataList = (ArrayList<BaoDianBean>) msg.obj;
            	mCurrentFocusDataCount = mFocusDataList != null ? mFocusDataList.size() : 0;
            	// With items, the line view is taken out and the carousel view added; with none,
            	// the line view is added only if it does not exist yet.
            	if(mCurrentFocusDataCount > 0){
            		if (mSimpleMainLineView != null) {
            			topLayout.removeView(mSimpleMainLineView);
            		}
            		mMainFocusView = new MainFocusView(mInstance, mFocusDataList);
            		topLayout.addView(mMainFocusView);
            	}else{
            		if (mSimpleMainLineView == null) {
            			mSimpleMainLineView = new MainLineView(mInstance);
            			topLayout.addView(mSimpleMainLineView);
            		}
            	}
            	break;
            case DATA_CHANGE:
					refObserverData();
            	break;
            default:
                break;
            }
        };
    };

    /**
     * 刷新曲线，血糖数据变化时调用
     */
    public void refObserverData() {
    	// Rebuilds the carousel view from the same list so that it redraws with the changed
    	// readings; when no carousel is shown, the line view reloads itself through init.
    	if(mMainFocusView!=null){
    		topLayout.removeView(mMainFocusView);
    		mMainFocusView = new MainFocusView(mInstance, mFocusDataList);
    		topLayout.addView(mMainFocusView);
    	}else{
    		if(mSimpleMainLineView!=null)
    			mSimpleMainLineView.init();
    	}
    }
    
    
    public void getBloodData() {
    	try {
			if(MyApplication.getInstance().getCurrentUser()!=null){
				String uid = MyApplication.getInstance().getCurrentUser().getUserId();
				String token = MyApplication.getInstance().getCurrentUser().getToken();
				// RecordCreateTime comes from the bloodUpdataTime config and is empty when unset;
				// the reply reaches RequestComplete tagged blood_request.
				String recordCreateTime = AppConfig.getConfigString(this, "bloodUpdataTime", "");
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject params = new JSONObject();
				params.put("DeviceID",Const.DEVICEID);
				params.put("ApplicationID",Const.APPLICATIONID);
				params.put("UserID",uid);
				params.put("LoginToken",token);
				params.put("PageIndex",pageIndex);
				params.put("PageSize",pageSize);
				params.put("RecordCreateTime",recordCreateTime);
				map.put("ht", params);
				ApiClient.http_post(Setting.getBloodSyncData(), map, null, this, blood_request, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void uploadBloodData() {
    	try {
			if(MyApplication.getInstance().getCurrentUser()!=null){
				String uid = MyApplication.getInstance().getCurrentUser().getUserId();
				String token = MyApplication.getInstance().getCurrentUser().getToken();
				// Rows with sync 0 are those not yet on the server; an empty result sends nothing
				// and ends the upload chain.
				ArrayList<BloodBean> bloods = BloodDb.getBloodsBySync(uid, 0);
				if(bloods.size()!=0){
					// Cleared only when a new batch is built, so the list from the previous batch
					// is replaced just before it is reused.
					bloodList.clear();
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("DeviceID",Const.DEVICEID);
					jsonObject.put("ApplicationID",Const.APPLICATIONID);
					jsonObject.put("UserID",uid);
					jsonObject.put("LoginToken",token);
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < bloods.size(); i++) {
						BloodBean item = bloods.get(i);
						JSONObject params = new JSONObject();
						params.put("BloodGlucoseType", item.getMeal());
						// BloodValue is stored as a string; Double.valueOf throws
						// NumberFormatException for text that is not a number, and this catch does
						// not handle it.
						params.put("BloodGlucose", Double.valueOf(item.getBloodValue()));
						StringBuffer sb = new StringBuffer();
						sb.append(item.getDate());
						sb.append(" ");
						sb.append(item.getTime());
						params.put("MeasureTime", sb.toString());
						params.put("IsDetected", 1);
						params.put("TakeMedicine", item.getDrug());
						jsonArray.put(params);
						// Kept in bloodList so that the success handler marks exactly the rows
						// sent; the break below caps a batch at 50 rows.
						bloodList.add(bloods.get(i));
						if(i==49) // 一次同步50条
							break;
					}
					// DataList is sent as a JSON string, not as a nested array.
					jsonObject.put("DataList", jsonArray.toString());
					map.put("ht", jsonObject);
					ApiClient.http_post(Setting.getBloodUpdateBatch(), map, null, this, blood_upload, false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void requestFocusData() {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject params = new JSONObject();
        try {
            params.put("DeviceID",Const.DEVICEID);
            params.put("ApplicationID",Const.APPLICATIONID);
            // Asks for the first ten articles of category 10; the reply drives the carousel.
            params.put("ArticleCategoryID",10);
            params.put("PageIndex",1);
            params.put("PageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("ht", params);
        ApiClient.http_post("http://api.health.example/article/getArticleList", map, null, this, carousel_request, false);
    }
    
    @Override
    public void RequestComplete(Object object, Object data) {
    	// Only forwards results: each tag becomes a handler message so that parsing, database
    	// writes and view changes happen on mHandler's thread, whatever thread calls back. For the
    	// carousel the list is parsed here and passed as the object, and unknown tags are ignored.
    	if(object.equals(blood_request)){
    		Message msg = mHandler.obtainMessage();
    		msg.what = msg_request_success;
    		msg.obj = data;
    		mHandler.sendMessage(msg);
    	}else if(object.equals(blood_upload)){
    		Message msg = mHandler.obtainMessage();
    		msg.what = msg_upload_success;
    		msg.obj = data;
    		mHandler.sendMessage(msg);
    	}else if(object.equals(carousel_request)){
        	Message msg = mHandler.obtainMessage();
        	msg.what = msg_carousel_success;
        	msg.obj = BaoDianBean.parseList((String) data);
        	mHandler.sendMessage(msg);
    	}
    }

    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
    	if(object.equals(blood_request)){
    		mHandler.sendEmptyMessage(msg_request_fail);
    	}else if(object.equals(blood_upload)){
    		mHandler.sendEmptyMessage(msg_upload_fail);
    	}else if(object.equals(carousel_request)){
            // A carousel error first sends the success code with no object, which takes the
            // zero-items branch and shows the line view; the fail code that follows does nothing.
            mHandler.sendEmptyMessage(msg_carousel_success);
            mHandler.sendEmptyMessage(msg_carousel_fail);
    	}
    }

    private class MyViewOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_menu_gls:
				// device_type 0 means no meter has been chosen yet, so the device picker opens
				// with this class name as its flag; DEVICE_AUDIO and DEVICE_BLUETOOTH open their
				// own screens, and any other value does nothing.
				if(AppConfig.getConfigInt(MainActivity.this, "device_type", 0)==0){
					// 选择设备
					Intent intent = new Intent(MainActivity.getInstance(), GlsBltSelectDeviceActivity.class);
	                intent.putExtra("flag", MainActivity.this.getClass().getName());
	                startActivity(intent, true);
				}else if (AppConfig.getConfigInt(MainActivity.this, "device_type", 0)==Const.DEVICE_AUDIO) {
					Intent intent = new Intent(MainActivity.getInstance(), GlsActivityMain.class);
	                startActivity(intent, true);
				}else if (AppConfig.getConfigInt(MainActivity.this, "device_type", 0)==Const.DEVICE_BLUETOOTH) {
					Intent intent = new Intent(MainActivity.getInstance(), BluetoothConnectActivity.class);
	                startActivity(intent, true);
				}
				break;
			case R.id.main_menu_health_log:
				openActivity(HealthLogActivity.class);
				break;
			case R.id.main_menu_pinggu:
				openActivity(PingMainActivity.class);
				break;
			case R.id.main_menu_shop:
				openActivity(ShopMainActivity.class);
				break;
			case R.id.main_menu_baodian:
				openActivity(BaodianActivity.class);
				break;
			case R.id.main_menu_usercenter:
				openActivity(UserCenterActivity.class);
				break;
			default:
				break;
			}
			
		}
    	
    }
    
    
	public void showDialogTokenLogin() {
    	// Taken before the session is cleared so that the screen in front can be closed
    	// afterwards.
    	Activity currentActiveActivity = AppManager.getAppManager().currentActivity();
    	
    	// Logs out locally by clearing the user, the login flag and the stored user config; the
    	// front screen is then finished unless it is MainActivity, and screens that are not a
    	// BaseFragmentActivity are left open.
    	MyApplication.getInstance().setCurrentUser(null);
		MyApplication.getInstance().setLogin(false);
    	UserConfig.clearShareConfig(getApplicationContext());
    	
    	mCurrentDialog = null;
    	if(currentActiveActivity instanceof BaseFragmentActivity){
			if(!currentActiveActivity.getClass().getSimpleName().equals("MainActivity"))
				((BaseFragmentActivity) currentActiveActivity).finish(true);
		}
    }

	@Override
	public void onTopbarRightButtonSelected() {
		// The right button of the top bar opens the measuring screen directly, whatever
		// device_type is set.
		Intent intent = new Intent(MainActivity.this, GlsActivityMain.class);
        startActivity(intent, true);
	}
	
}
