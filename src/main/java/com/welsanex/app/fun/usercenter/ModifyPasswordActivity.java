/*
 * Changes the logged-in user's password. init caches the current user's id and token and wires the
 * top bar. The right "保存" button runs onTopbarRightButtonSelected, which validates the three
 * fields before doSave posts MD5 hashes of the old and new passwords. The ApiClient callbacks
 * forward the result to mHandler, which hides the progress dialog and closes the screen on status
 * 200.
 */
package com.welsanex.app.fun.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.StringUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * file： ModifyPasswordActivity.java
 * note： 修改登录密码
 */
public class ModifyPasswordActivity extends BaseFragmentActivity implements AsyncRequest,
        CustomTopBarNew.OnTopbarNewLeftLayoutListener, CustomTopBarNew.OnTopbarNewRightButtonListener {
    /**
     * Codes that RequestComplete and RequestError post to mHandler.
     */
    private static final int MSG_SAVE_SUCCESS = 10;
    private static final int MSG_SAVE_FAIL = 11;

    /**
     * Tag of the only request this screen sends; replies with other tags are ignored.
     */
    private static final String REQUEST_SAVE = "request_save";

    private EditText mEditTextOld, mEditTextNew, mEditTextConfirm;
    /**
     * Read once in init and left null when no user is logged in; JSONObject.put with a null value
     * removes the key, so doSave then sends neither UserID nor LoginToken.
     */
    private String uid, token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 功能：初始化控件及数据
     */
    private void init() {
        CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.modify_password_topbar);

        topbar.setTopbarTitle(R.string.modify_password);
        topbar.setonTopbarNewLeftLayoutListener(this);

        topbar.setRightText("保存");
        topbar.setOnTopbarNewRightButtonListener(this);

        mEditTextOld = (EditText) findViewById(R.id.modify_password_old);
        mEditTextNew = (EditText) findViewById(R.id.modify_password_new);
        mEditTextConfirm = (EditText) findViewById(R.id.modify_password_news);

        if (MyApplication.getInstance().getCurrentUser() != null) {
            uid = MyApplication.getInstance().getCurrentUser().getUserId();
            token = MyApplication.getInstance().getCurrentUser().getToken();
        }
    }

    /**
     * 功能：保存事件
     */
    private void doSave() {
        try {
            Map<String, Object> paramsPost;
            JSONObject jsonAccount;
            paramsPost = new HashMap<>();
            jsonAccount = new JSONObject();

            jsonAccount.put("DeviceID", Const.DEVICEID);
            jsonAccount.put("UserID", uid);
            jsonAccount.put("LoginToken", token);
            // Both passwords are trimmed before hashing, while the length check measures untrimmed
            // text: "  abcd  " (8 characters) passes the 6–20 rule, yet the hash is of "abcd".
            jsonAccount.put("CurrentPassword", EncodeMD5.getMd5(mEditTextOld.getText().toString().trim()));
            jsonAccount.put("NewPassword", EncodeMD5.getMd5(mEditTextNew.getText().toString().trim()));

            // The JSONObject itself is stored under "ht", not its string form.
            paramsPost.put("ht", jsonAccount);
            // The reply comes back through RequestComplete or RequestError, tagged REQUEST_SAVE.
            ApiClient.http_post(Setting.getModifyPassword(), paramsPost, null, this, REQUEST_SAVE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    @Override
    public void onTopbarLeftLayoutSelected() {
        finish(true);
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SAVE_SUCCESS:
                    hideProgressDialog();
                    try {

                        // msg.obj must be the reply as JSON text; getInt throws JSONException when
                        // Status is missing, which is caught below.
                        JSONObject resultObject = new JSONObject((String) msg.obj);
                        JSONObject result = resultObject.getJSONObject("Result");
                        int status = result.getInt("Status");
                        // Only status 200 closes the screen; any other status stays here with no
                        // message.
                        if (status == 200) {
                            finish(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A failed request only hides the dialog, with no toast.
                case MSG_SAVE_FAIL:
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void RequestComplete(Object tag, Object result) {
        if (tag.equals(REQUEST_SAVE)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SAVE_SUCCESS;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void RequestError(Object tag, int errorCode, String errorMessage) {
        if (tag.equals(REQUEST_SAVE)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SAVE_FAIL;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTopbarRightButtonSelected() {
        // Checks run in order: empty fields after trimming, new and confirm matching, then a 6–20
        // length on the untrimmed text of all three. The first failure shows its toast and stops.
        if (StringUtilBase.stringIsEmpty(mEditTextOld.getText().toString().trim())) {
            UIHelper.showToast(ModifyPasswordActivity.this, R.string.password_old_please);
        } else if (StringUtilBase.stringIsEmpty(mEditTextNew.getText().toString().trim())) {
            UIHelper.showToast(ModifyPasswordActivity.this, R.string.password_new_please);
        } else if (StringUtilBase.stringIsEmpty(mEditTextConfirm.getText().toString().trim())) {
            UIHelper.showToast(ModifyPasswordActivity.this, R.string.password_news_please);
        } else if (!mEditTextNew.getText().toString().trim().equals(mEditTextConfirm.getText().toString().trim())) {
            UIHelper.showToast(ModifyPasswordActivity.this, R.string.password_new_nosame);
        } else if (mEditTextOld.getText().toString().length() < 6 || mEditTextOld.getText().toString().length() > 20
                || mEditTextNew.getText().toString().length() < 6 || mEditTextNew.getText().toString().length() > 20
                || mEditTextConfirm.getText().toString().length() < 6 || mEditTextConfirm.getText().toString().length() > 20) {
            UIHelper.showToast(ModifyPasswordActivity.this, R.string.pwd_must_6_20);
        } else {
            // The dialog is shown after the request is issued; both mHandler branches hide it.
            doSave();
            showProgressDialog();
        }
    }

}
