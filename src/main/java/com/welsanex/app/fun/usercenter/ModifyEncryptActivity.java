/*
 * Lets the logged-in user choose two security questions from a server-supplied list, answer them
 * and save them. init reads the "user_security" config flag. When it is "1", init posts the
 * account to the user-security URL; the reply passes through this activity's RequestComplete to
 * mHandler, which prefills both questions and then fetches the question list. For any other value,
 * init fetches the list directly. questionListRequest splits the list between the two pickers,
 * showQuestions opens a popup whose callback stores the chosen Question, and doSave validates the
 * choices and answers and sends them through LoginManager.
 */
package com.welsanex.app.fun.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.Question;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.Setting;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * file： ModifyEncryptActivity.java
 * note： 修改密保
 */
public class ModifyEncryptActivity extends BaseFragmentActivity implements AsyncRequest {
    /**
     * Codes passed from RequestComplete and RequestError to mHandler: MSG_SUCCESS carries the raw
     * reply of the REQUEST_CODE post, and MSG_FAIL carries nothing and only shows a network toast.
     */
    private static final int MSG_SUCCESS = 10;
    private static final int MSG_FAIL = 11;

    /**
     * Tag given to ApiClient.http_post and checked in both callbacks, so only that post is
     * forwarded to mHandler.
     */
    private static final String REQUEST_CODE = "request_get_modify";

    private TextView encryptProblemText1, encryptProblemText2;
    private EditText encryptAnswer1, encryptAnswer2;
    private PopupWindow mPopWindow;

    /**
     * Stay null until picked in a popup or prefilled by mHandler; doSave will not send anything
     * while either is null.
     */
    private Question question1;
    private Question question2;
    /**
     * Only appended to, by questionListRequest; the first list feeds the first picker and the
     * second list feeds the second.
     */
    private ArrayList<Question> questionList1 = new ArrayList<>();
    private ArrayList<Question> questionList2 = new ArrayList<>();

    /**
     * Callback for LoginManager.getSecurityQuestion that divides the ListInfo array between the
     * two pickers.
     */
    private AsyncRequest questionListRequest = new AsyncRequest() {
        @Override
        public void RequestComplete(Object tag, Object result) {
            try {
                JSONObject resultJson = (JSONObject) result;
                JSONArray json = resultJson.optJSONArray("ListInfo");

                // Integer division sends any odd item to the second list: with 5 items, count is
                // 2, so items 0–1 go to questionList1 and items 2–4 go to questionList2.
                int count = json.length() / 2;

                for (int i = 0; i < count; i++) {
                    JSONObject object = (JSONObject) json.get(i);
                    Question question = new Question();
                    question.setSQID(object.optInt("SQID"));
                    question.setQuestion(object.optString("Question"));

                    questionList1.add(question);
                }

                for (int i = count; i < json.length(); i++) {
                    JSONObject object = (JSONObject) json.get(i);
                    Question question = new Question();
                    question.setSQID(object.optInt("SQID"));
                    question.setQuestion(object.optString("Question"));

                    questionList2.add(question);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void RequestError(Object arg0, int arg1, String arg2) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_encrypt);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    /**
     * 功能：控件的初始化，及数据初始化
     */
    private void init() {
        RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.layout_left);
        RelativeLayout encrypt_Problem1 = (RelativeLayout) findViewById(R.id.encrypt_problem1);
        RelativeLayout encrypt_Problem2 = (RelativeLayout) findViewById(R.id.encrypt_problem2);
        encryptProblemText1 = (TextView) findViewById(R.id.encrypt_problem_text1);
        encryptProblemText2 = (TextView) findViewById(R.id.encrypt_problem_text2);
        encryptAnswer1 = (EditText) findViewById(R.id.encrypt_answer1);
        encryptAnswer2 = (EditText) findViewById(R.id.encrypt_answer2);
        Button encrypt_Save = (Button) findViewById(R.id.encrypt_save);

        // Each view gets its own listener instance, but all of them dispatch through the same id
        // switch.
        layoutBack.setOnClickListener(new MyViewOnclicklistener());
        encrypt_Problem1.setOnClickListener(new MyViewOnclicklistener());
        encrypt_Problem2.setOnClickListener(new MyViewOnclicklistener());
        encrypt_Save.setOnClickListener(new MyViewOnclicklistener());

        // "1" is the value doSave writes after a successful save; in that case the saved questions
        // are fetched first so they appear preselected.
        if (AppConfig.getConfigString(ModifyEncryptActivity.this, "user_security", "").equals("1")) {
            Map<String, Object> paramsPost = new HashMap<>();
            JSONObject jsonAccount = new JSONObject();

            try {
                jsonAccount.put("DeviceID", Const.DEVICEID);
                // LoginID is the current user's phone number.
                jsonAccount.put("LoginID", MyApplication.getInstance().getCurrentUser().getPhone());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The account JSON goes out as a string under "ht".
            paramsPost.put("ht", jsonAccount.toString());
            // The reply arrives in this activity's RequestComplete or RequestError, tagged
            // REQUEST_CODE.
            ApiClient.http_post(Setting.getUserSecurityUrl(), paramsPost, null, ModifyEncryptActivity.this, REQUEST_CODE, false);
        } else if (AppConfig.getConfigString(ModifyEncryptActivity.this, "user_security", "").equals("0")) {
            LoginManager.getInstance().getSecurityQuestion(questionListRequest);
        } else {
            LoginManager.getInstance().getSecurityQuestion(questionListRequest);
        }
    }

    /**
     * 功能：显示密保问题
     *
     * @param topView     POPWindow所在上面控件
     * @param questionView 界面显示问题所用文本控件
     * @param questions   显示用数据列表
     * @param request     点击后是当前用的第问题
     */
    @SuppressLint("InflateParams")
    private void showQuestions(View topView,
                                            final TextView questionView, final List<Question> questions,
                                            final AsyncRequest request) {
        // An empty list shows no popup, for example before questionListRequest has received
        // anything.
        if (questions.size() != 0) {
            View layout = getLayoutInflater().inflate(
                    R.layout.list_popwindow, null, false);
            // Touches that reach the popup's root layout close it; returning false leaves the
            // event unconsumed.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    mPopWindow.dismiss();
                    return false;
                }
            });

            ListView dataListView = (ListView) layout.findViewById(R.id.dataListView);
            // Labels are copied in list order, so a clicked position indexes both strs and
            // questions.
            final String[] strs = new String[questions.size()];

            for (int i = 0; i < questions.size(); i++) {
                strs[i] = questions.get(i).getQuestion();

            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_simple, strs);
            dataListView.setAdapter(adapter);
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    mPopWindow.dismiss();
                    questionView.setText(strs[position]);
                    // The chosen Question goes back through request.RequestComplete with an empty
                    // tag; the callers in MyViewOnclicklistener store it in question1 or
                    // question2.
                    request.RequestComplete("", questions.get(position));
                }
            });

            // A new full-width focusable popup is created on each call and stored in the single
            // mPopWindow field that both pickers check.
            mPopWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.showAsDropDown(topView);

        }
    }

    /**
     * 功能：保存修改事件
     */
    private void doSave() {
        // Checks run in order: question 1, question 2, both answers, then login state. The first
        // failure shows a toast or opens the login screen and stops.
        if (question1 == null) {
            UIHelper.showToast(ModifyEncryptActivity.this, "请选择问题1");
            return;
        }
        if (question2 == null) {
            UIHelper.showToast(ModifyEncryptActivity.this, "请选择问题2");
            return;
        }
        // The answers are tested after trimming, but the untrimmed text is what modifyEncrypt
        // receives below.
        if (TextUtils.isEmpty(encryptAnswer1.getText().toString().trim())
                || TextUtils.isEmpty(encryptAnswer2.getText().toString().trim())) {
            UIHelper.showToast(getApplicationContext(), R.string.answer_please);
        } else if (MyApplication.getInstance().getCurrentUser() != null) {
            AsyncRequest request = new AsyncRequest() {
                @Override
                public void RequestError(Object arg0, int arg1, String arg2) {
                    hideProgressDialog();
                    UIHelper.showToast(ModifyEncryptActivity.this, R.string.check_network);
                }

                @Override
                public void RequestComplete(Object arg0, Object arg1) {
                    hideProgressDialog();
                    JSONObject jsonObject = (JSONObject) arg1;
                    // Only status 200 counts; any other status just hides the dialog and leaves
                    // the screen open with no message.
                    int status = jsonObject.optInt("Status");
                    if (status == 200) {
                        // Marks the account as having security questions, so the next visit takes
                        // the prefill branch in init.
                        AppConfig.setConfig(ModifyEncryptActivity.this, "user_security", "1");
                        finish(true);
                    }
                }
            };
            LoginManager.getInstance().modifyEncrypt(request, MyApplication
                            .getInstance().getCurrentUser(),
                    String.valueOf(question1.getSQID()),
                    String.valueOf(question2.getSQID()),
                    encryptAnswer1.getText().toString(),
                    encryptAnswer2.getText().toString());
            // The dialog is shown after the call is issued; each of the two callbacks above hides
            // it.
            showProgressDialog();
        } else {
            // With no logged-in user, the login screen opens instead of sending anything.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent, true);
        }
    }

    /**
     * Routes clicks by view id to back, the two question pickers and save.
     */
    class MyViewOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.layout_left:
                    finish(true);
                    break;
                case R.id.encrypt_problem1:
                    // A tap while any popup is showing only closes it, so repeated taps on a
                    // picker toggle the list.
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        showQuestions(v, encryptProblemText1,
                                questionList1, new AsyncRequest() {

                                    @Override
                                    public void RequestError(Object arg0, int arg1,
                                                             String arg2) {

                                    }

                                    @Override
                                    public void RequestComplete(Object arg0,
                                                                Object arg1) {
                                        question1 = (Question) arg1;
                                    }
                                });
                    }
                    break;
                case R.id.encrypt_problem2:
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        showQuestions(v, encryptProblemText2,
                                questionList2, new AsyncRequest() {

                                    @Override
                                    public void RequestError(Object arg0, int arg1,
                                                             String arg2) {

                                    }

                                    @Override
                                    public void RequestComplete(Object arg0,
                                                                Object arg1) {
                                        question2 = (Question) arg1;
                                    }
                                });
                    }
                    break;
                case R.id.encrypt_save:
                    doSave();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created during activity construction, so it handles messages on that thread's looper, where
     * views can be updated.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    try {
                        // msg.obj is cast to String, so the REQUEST_CODE reply must arrive as JSON
                        // text holding a Result object with Status and ListInfo.
                        JSONObject resultObject = new JSONObject((String) msg.obj);
                        JSONObject response = resultObject.getJSONObject("Result");
                        int status = response.optInt("Status");
                        if (status == 200) {
                            JSONArray jsonResult = resultObject.getJSONObject("Result").getJSONArray("ListInfo");
                            for (int i = 0; i < jsonResult.length(); i++) {
                                JSONObject item = jsonResult.getJSONObject(i);
                                // Only the first two items are used, prefilling the first and
                                // second picker; extra items are ignored, and fewer items leave
                                // question2, or both, null.
                                if (i == 0) {
                                    question1 = new Question();
                                    // SQID goes through Double, so a value printed as "3.0" or "3"
                                    // becomes int 3.
                                    question1.setSQID(Double.valueOf(item.get("SQID").toString()).intValue());
                                    encryptProblemText1.setText(item.get("Question").toString());
                                } else if (i == 1) {
                                    question2 = new Question();
                                    question2.setSQID(Double.valueOf(item.get("SQID").toString()).intValue());
                                    encryptProblemText2.setText(item.get("Question").toString());
                                }
                            }
                            // The full question list is fetched only here in the "1" branch, so a
                            // non-200 status or a parse error leaves both pickers empty.
                            LoginManager.getInstance().getSecurityQuestion(questionListRequest);
                        } else {
                            UIHelper.showToast(ModifyEncryptActivity.this, R.string.check_network);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_FAIL:
                    UIHelper.showToast(ModifyEncryptActivity.this, R.string.check_network);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void RequestComplete(Object tag, Object result) {
        // Replies with any other tag are ignored; a matching reply is forwarded unparsed to
        // mHandler.
        if (tag.equals(REQUEST_CODE)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SUCCESS;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void RequestError(Object tag, int errorNo, String strMsg) {
        // Error details are dropped; MSG_FAIL only triggers the network toast.
        if (tag.equals(REQUEST_CODE)) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_FAIL;
            mHandler.sendMessage(msg);
        }
    }
}
