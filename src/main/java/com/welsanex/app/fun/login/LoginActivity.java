/*
 * Handles phone and password login, then pulls the user's health logs from the server in pages.
 * The login button first validates input, then sends the trimmed phone and the MD5 of the
 * password. On success the user is parsed, stored in the application and in config, marked logged
 * in and passed to MainActivity if one exists, and the screen finishes. A paged sync then starts
 * from the newest date stored locally. Each page is parsed into a shared queue, drained into the
 * database, and followed by a request for the next page, until a page comes back empty. The fields
 * syncStartTime, queue and pageIndex carry state between these callbacks.
 */
package com.welsanex.app.fun.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.healthlog.HealthLogManager;
import com.welsanex.app.fun.healthlog.HealthLogNetManager;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener,
        CustomTopBarNew.OnTopbarNewRightButtonListener {

    private EditText mEdtLoginPwd;
    private EditText mLoginPhone;

    /**
     * Set once per login from the newest local record date, and reused unchanged for every page
     * request of that sync.
     */
    private String syncStartTime;// 同步起始时间

    /**
     * Buffer between parseData, which fills it with one page, and the sync callback, which empties
     * it into the database before asking for the next page.
     */
    private BlockingQueue<HealthLog> queue = new LinkedBlockingQueue<HealthLog>();

    /**
     * Number of the last page requested. It is reset to 0 on login and increased before each
     * request, so the first request asks for page 1, then 2, and so on.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件和绑定监听器
     */
    private void init() {
        CustomTopBarNew topbar = ((CustomTopBarNew) findViewById(R.id.topbar));
        topbar.setTopbarTitle("用户登录");
        topbar.setRightText("注册");
        topbar.setonTopbarNewLeftLayoutListener(this);
        topbar.setOnTopbarNewRightButtonListener(this);

        TextView txtForgetPwd = (TextView) findViewById(R.id.txt_forgetPwd);
        txtForgetPwd.setOnClickListener(listener);

        mEdtLoginPwd = (EditText) findViewById(R.id.edt_login_pwd);
        mLoginPhone = (EditText) findViewById(R.id.login_phone);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(listener);

        try {
            ImageView imgView = (ImageView) findViewById(R.id.imgView_logo);
            imgView.setImageResource(R.drawable.ic_logo);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    if (check()) {
                        showProgressDialog();
                        AsyncRequest request = new AsyncRequest() {

                            @Override
                            public void RequestComplete(Object object, Object data) {
                                // A missing "DetailInfo" object or a parse failure lands in the
                                // catch below, which logs it; the progress dialog is already
                                // hidden by then.
                                try {
                                    hideProgressDialog();
                                    JSONObject obj = (JSONObject) data;
                                    String jsonUser = obj.optJSONObject("DetailInfo").toString();
                                    User user = LoginManager.getInstance().parseUser(jsonUser);
                                    MyApplication.getInstance().setCurrentUser(user);
                                    // 保存用户信息到配置文件
                                    UserConfig.setConfig(getApplicationContext(), "USER_INFO", jsonUser);
                                    // 设置用户已登陆
                                    MyApplication.getInstance().setLogin(true);
                                    if (null != MainActivity.getInstance()) {
                                        MainActivity.getInstance().checkDownloadData();
                                        MainActivity.getInstance().refObserverData();
                                    }
                                    // The screen is closed before the sync starts, but the sync
                                    // callbacks still run through this instance's fields and
                                    // methods.
                                    finish(true);
                                    // 获取数据库的最大时间
                                    syncStartTime = HealthLogManager.selectMaxDate(user.getUserId());
                                    // Resets paging so a second login in the same screen starts
                                    // again from page 1.
                                    pageIndex = 0;
                                    // 执行同步操作
                                    synchronizeData(syncStartTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void RequestError(Object object, int errorCode, String msg) {
                                hideProgressDialog();
                            }
                        };
                        // Only the MD5 digest of the untrimmed password is sent, while the phone
                        // number is trimmed.
                        LoginManager.getInstance().login(request, mLoginPhone.getText().toString().trim(),
                                EncodeMD5.getMd5(mEdtLoginPwd.getText().toString()));
                    }
                    break;
                case R.id.txt_forgetPwd:
                    // 忘记密码
                    startActivity(new Intent(getApplicationContext(), ForgetPwdActivity.class), true);
                    break;
            }
        }
    };

    /**
     * 同步数据
     * 
     * @param startTime 开始时间
     */
    private void synchronizeData(String startTime) {
        // With no current user, no request is sent and the sync ends quietly.
        User curUser = MyApplication.getInstance().getCurrentUser();
        if (null != curUser) {
            pageIndex = pageIndex + 1;
            HealthLogNetManager.getInstance().getSynchronizationData(syncRequest,
                    Integer.valueOf(curUser.getUserId()), startTime, curUser.getToken(),
                    Const.PAGESIZE, pageIndex);
        }
    }

    /**
     * 同步数据请求回调
     */
    AsyncRequest syncRequest = new AsyncRequest() {

        @Override
        public void RequestComplete(Object object, Object data) {
            JSONObject obj = (JSONObject) data;
            // 获取到traces数据 , 是一个Json数据
            JSONArray traces = obj.optJSONArray("ListInfo");
            // An empty page ends the sync: no further request is made. Otherwise the page is
            // parsed, all queued logs are written, and the next page is requested with the same
            // start time.
            if (traces.length() != 0) {
                parseData(traces.length(), obj);
                // Each queued log is replaced in the database, so a record already stored locally
                // is overwritten rather than duplicated.
                do {
                    HealthLog log = queue.poll();
                    // 更新数据
                    HealthLogManager.replaceHealthLogBill(log);
                } while (!queue.isEmpty());
                // 执行同步操作
                synchronizeData(syncStartTime);
            }
        }

        @Override
        public void RequestError(Object object, int errorCode, String msg) {
        }
    };

    /**
     * 解析同步数据并放入队列
     */
    private void parseData(int size, JSONObject obj) {
        // Fills the queue with one HealthLog per entry in "ListInfo". An entry that throws
        // JSONException is logged and skipped, so the queue can end up shorter than size.
        for (int i = 0; i < size; i++) {
            HealthLog bill = new HealthLog();
            try {
                JSONObject jsonObject = (JSONObject) obj.optJSONArray("ListInfo").get(i);
                // 数据获取
                bill.userId = String.valueOf(jsonObject.optInt("UserID"));
                bill.insulin = jsonObject.optInt("TakeMedicine");// 药物
                // 饮食结构
                bill.stapleFood = jsonObject.optInt("StapleFood");// 主食
                bill.greenStuff = jsonObject.optInt("Vegetable");// 绿色食物
                bill.fruit = jsonObject.optInt("Fruit");// 水果
                bill.meat = jsonObject.optInt("Meat");// 肉
                bill.milk = jsonObject.optInt("Milchigs");// 牛奶
                // 运动摄入
                bill.lightPhysical = jsonObject.optInt("LightPhysical");// 轻体力劳动时间
                bill.middlePhysical = jsonObject.optInt("MiddlePhysical");// 中体力劳动时间
                bill.heavyPhysical = jsonObject.optInt("HeavyPhysical");// 重体力劳动时间
                // 其他指标
                bill.bodyWeight = String.valueOf(jsonObject.optInt("Weight")); // 体重
                bill.fastingBloodGlucose = "";// 血糖
                bill.systolicPressure = jsonObject.optInt("SBP");// 收缩压
                bill.bloodPressure = jsonObject.optInt("DBP"); // 舒张压
                bill.heartRate = String.valueOf(jsonObject.optInt("HeartRate"));// 心率
                // 时间
                String recordDate = jsonObject.optString("RecordDate");
                // A missing RecordDate gives an empty string from optString and leaves bill.date
                // unset.
                if (!recordDate.isEmpty()) {
                    bill.date = formatDate(recordDate);
                }
                bill.synchronizationTime = jsonObject.optString("RecordCreateTime");// 同步获取时间

                // Intake is the sum of the five food counts, for example 2+1+1+1+0 = 5;
                // consumption adds the three activity durations, for example 10+20+30 = 60.
                bill.ADI = bill.stapleFood + bill.greenStuff + bill.fruit + bill.milk + bill.meat;// 热能摄入
                bill.consumption = bill.heavyPhysical + bill.middlePhysical + bill.lightPhysical;// 热能消耗
                bill.synchronizationTime = jsonObject.optString("RecordCreateTime");// 同步获取时间
                queue.offer(bill);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查输入
     */
    private boolean check() {
        // Checks run in order and only the first failure is shown. For example, a 10-digit phone
        // fails the length check, and a 5-character password fails the 6 to 20 range.
        boolean flag = false;
        if (mLoginPhone.getText().toString().trim().equals("")) {
            UIHelper.showToast(this, getString(R.string.phone_cannot_null));
        } else if (TextUtils.isEmpty(mEdtLoginPwd.getText())) {
            UIHelper.showToast(this, getString(R.string.pwd_cannot_null));
        } else if (mLoginPhone.getText().toString().trim().length() != 11) {
            UIHelper.showToast(this, getString(R.string.phone_must_11));
        } else if (mEdtLoginPwd.getText().length() < 6 || mEdtLoginPwd.getText().length() > 20) {
            UIHelper.showToast(this, getString(R.string.pwd_must_6_20));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 日期格式转换
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(String data) {
        // Parsing reads the leading year-month-day part and ignores any trailing text such as a
        // time of day, so the result keeps only the date part in yyyy-MM-dd form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return null; // kept like a record without a date
        }
        return simpleDateFormat.format(date);
    }

    @Override
    public void onTopbarRightButtonSelected() {
        // 注册
        startActivity(new Intent(getApplicationContext(), SignInActivity.class), true);
    }

    @Override
    public void onTopbarLeftLayoutSelected() {
        finish(true);
    }

}
