/*
 * Application subclass that keeps a static reference to itself and holds process-wide session
 * state. This state covers the login flag, current and login users, medication, a version JSON
 * object, and a quick blood-glucose test flag and value. onCreate first sets the instance and
 * starts the speech engine. It then rebuilds the current user from the stored USER_INFO config
 * string. Last, it starts push. Other code reads and writes the state through getInstance, which
 * returns null until onCreate has run.
 */
package com.welsanex.app.application;

import android.app.Application;

import com.baidu.android.pushservice.PushManager;
import com.core.lib.utils.main.LogUtilBase;
import com.iflytek.cloud.SpeechUtility;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.Medication;
import com.welsanex.app.model.User;
import com.welsanex.app.push.PushUtils;

import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so static access made before the Application is created sees null.
     */
    private static MyApplication instance;
    public String mBaiduUserId = "";
    public String mBaiduChannelId = "";
    private User loginUser;
    private User currentUser;
    private Medication medication;
    private boolean isLogin;    // 主要用于判断是否登录
    private JSONObject version;

    private boolean fastBlood;//是否进行快速测血糖
    private String fastBloodValue;//快速测血糖获得的数据

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    public Medication getMedication() {
        return medication;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.instance = this;

        //初始语音引擎
        SpeechUtility.createUtility(MyApplication.this, "appid=" + "YOUR_IFLYTEK_APP_ID");

        LogUtilBase.LogD(null, "MyApplication=====>>onCreate");
        // An empty stored USER_INFO string means nothing to restore; currentUser then stays null
        // and isLogin stays false.
        if (!UserConfig.getConfigString(MyApplication.this.getApplicationContext(), "USER_INFO", "").equals("")) {
            User user = LoginManager.getInstance().parseUser(UserConfig.getConfigString(this.getApplicationContext(), "USER_INFO", ""));
            // A failed parse leaves isLogin false, but setCurrentUser is still called, with null.
            if (user != null) {
                getInstance().setLogin(true);
            }
            getInstance().setCurrentUser(user);
        }
        // Push starts whether or not a user was restored.
        initWithApiKey();
    }

    /**
     * Returns loginUser, which is separate from currentUser and is filled only by setLoginUser, not by
     * the restore in onCreate.
     */
    public User getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(User user) {
        loginUser = user;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public JSONObject getVersion() {
        return version;
    }

    public void setVersion(JSONObject version) {
        this.version = version;
    }

    public void setFastBlood(boolean fastBlood) {
        this.fastBlood = fastBlood;
    }

    public boolean isFastBlood() {
        return this.fastBlood;
    }

    public String getFastBloodValue() {
        return fastBloodValue;
    }

    public void setFastBloodValue(String fastBloodValue) {
        this.fastBloodValue = fastBloodValue;
    }

    /**
     * 初始化百度推送
     */
    private void initWithApiKey() {
        // PushUtils reads the api_key meta value through the static instance, which onCreate has
        // already set by this point.
        PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(instance, "api_key"));
    }
}
