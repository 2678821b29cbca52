/*
 * Tests for the settings screen and the pages it opens: version check, feedback, about, privacy
 * page, password change and security questions. Each test signs in with its own account through
 * settings(), which reaches SettingsActivity via the user center. row() clicks a settings row and
 * builds the activity that click started. Effects on the backend are read back through AppRun.call
 * or AppRun.backend() recordings. AppRun.settle first gives asynchronous requests time to finish.
 */
package com.welsanex.app.usercenter;

import static com.welsanex.app.usercenter.UserCenterTest.open;
import static com.welsanex.app.usercenter.UserCenterTest.userCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.usercenter.AboutUsActivity;
import com.welsanex.app.fun.usercenter.FeedBackActivity;
import com.welsanex.app.fun.usercenter.ModifyEncryptActivity;
import com.welsanex.app.fun.usercenter.ModifyPasswordActivity;
import com.welsanex.app.fun.usercenter.SettingsActivity;
import com.welsanex.app.fun.usercenter.VersionInfoActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.bloodGlucose.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the screen
     * to make it reload its labels.
     */
    private static ActivityController<SettingsActivity> settings(String phone) throws Exception {
        AppRun.signIn(phone, "secret1");
        Activity uc = userCenter().get();
        uc.findViewById(R.id.layoutSetting).performClick();
        return open(uc, SettingsActivity.class);
    }

    /**
     * open asserts the class of the started activity, so a row that leads elsewhere fails here.
     */
    private static <T extends Activity> T row(Activity settings, int id, Class<T> type) {
        settings.findViewById(id).performClick();
        return open(settings, type).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void versionCheckFeedbackAboutAndPrivacyPages() throws Exception {
        SettingsActivity s = settings("13800000711").get();
        assertEquals("当前版本  1.0", text(s, R.id.versionTextView));

        VersionInfoActivity version = row(s, R.id.layoutVersion, VersionInfoActivity.class);
        assertEquals("1.0版", text(version, R.id.txt_version));
        // Raising the backend's latest version makes the check report an update. Because the check
        // is asynchronous, until polls for up to 10000 ms for a dialog whose texts include the
        // release notes.
        AppRun.backend().setLatestVersion("1.1");
        version.findViewById(R.id.btn_check_version).performClick();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("1. 新增综合评估\n2. 修复已知问题"), 10000));

        FeedBackActivity feedback = row(s, R.id.layoutFeedback, FeedBackActivity.class);
        // Submit checks the content first and the contact info second, with one toast for the
        // first empty field.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedbackEditText)).setText("希望增加提醒");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.accountEditText)).setText("13800000711");
        feedback.findViewById(R.id.btn_submit).performClick();
        AppRun.settle(1500);
        assertTrue(feedback.isFinishing());
        // The newest recorded feedback entry is the one just sent. Its string form is parsed as
        // JSON to read the fields.
        JSONObject sent = new JSONObject(AppRun.backend().feedback().get(AppRun.backend().feedback().size() - 1).toString());
        assertEquals("希望增加提醒", sent.getString("Content"));
        assertEquals("13800000711", sent.getString("ContactInfo"));

        assertTrue(AppRun.texts(row(s, R.id.layoutAbout, AboutUsActivity.class).getWindow().getDecorView()).contains("关于我们"));

        s.findViewById(R.id.layoutYinsi).performClick();
        // peek leaves the intent queued, so open() below can still take it and build the browser.
        Intent privacy = shadowOf(s).peekNextStartedActivity();
        assertTrue(privacy.getStringExtra("url").endsWith("/privacy/privacy.html"));
        assertTrue(AppRun.texts(open(s, MainActivityBroswer.class).get().getWindow().getDecorView()).contains("隐私政策"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndSendsOldAndNew() throws Exception {
        SettingsActivity s = settings("13800000712").get();
        ModifyPasswordActivity m = row(s, R.id.layoutModifyPwd, ModifyPasswordActivity.class);
        View save = m.findViewById(R.id.topbarRightTextView);
        TextView old = m.findViewById(R.id.modify_password_old);
        TextView pwd = m.findViewById(R.id.modify_password_new);
        TextView again = m.findViewById(R.id.modify_password_news);
        // Each case holds the old, new and repeated password and the expected toast. Only the
        // first broken rule is reported: old empty, new empty, repeat empty, mismatch, then a
        // length outside 6 to 20 ("short" has 5 characters).
        String[][] cases = {{"", "", "", "请输入原密码"}, {"secret1", "", "", "请输入新密码"},
                {"secret1", "newpass1", "", "请再次输入新密码"}, {"secret1", "newpass1", "newpass2", "两次输入的新密码不一致"},
                {"secret1", "short", "short", "密码长度为6-20位"}};
        for (String[] c : cases) {
            old.setText(c[0]);
            pwd.setText(c[1]);
            again.setText(c[2]);
            save.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password is refused by the backend: the screen stays.
        old.setText("wrong11");
        pwd.setText("newpass1");
        again.setText("newpass1");
        // Here only the old password is wrong, so the refusal comes from the backend and the
        // screen stays open.
        save.performClick();
        AppRun.settle(1500);
        assertFalse(m.isFinishing());

        // The new-password fields keep their previous values, so only the old password changes.
        old.setText("secret1");
        save.performClick();
        AppRun.settle(1500);
        assertTrue(m.isFinishing());
        // A successful login with the MD5 of the new password shows the backend stored it.
        JSONObject login = AppRun.call("user/pasmLogin", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("LoginID", "13800000712").put("Password", EncodeMD5.getMd5("newpass1")));
        assertEquals(200, login.getInt("Status"));
    }

    @Test
    public void securityQuestionsAreSplitBetweenTwoPickersSavedAndLoadedBack() throws Exception {
        ActivityController<SettingsActivity> sc = settings("13800000713");
        SettingsActivity s = sc.get();
        assertEquals("未设置", text(s, R.id.modifyEncryptTextView));
        ModifyEncryptActivity e = row(s, R.id.layoutModifyEncrypt, ModifyEncryptActivity.class);
        // Gives the question list time to load before the pickers are used.
        AppRun.settle(1500);
        e.findViewById(R.id.encrypt_save).performClick();
        assertEquals("请选择问题1", ShadowToast.getTextOfLatestToast());

        // Both pickers offer three questions. Position 1 in the first and position 2 in the second
        // are stored as SQID 2 and 6, so the two pickers show different parts of the question
        // list.
        pick(e, R.id.encrypt_problem1, 3, 1);
        pick(e, R.id.encrypt_problem2, 3, 2);
        assertEquals("您父亲的名字是？", text(e, R.id.encrypt_problem_text1));
        assertEquals("您的宠物叫什么？", text(e, R.id.encrypt_problem_text2));
        e.findViewById(R.id.encrypt_save).performClick();
        assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
        ((TextView) e.findViewById(R.id.encrypt_answer1)).setText("李四");
        ((TextView) e.findViewById(R.id.encrypt_answer2)).setText("旺财");
        e.findViewById(R.id.encrypt_save).performClick();
        AppRun.settle(1500);
        assertTrue(e.isFinishing());

        // The backend returns the saved questions in picker order: first picker, then second.
        JSONArray mine = AppRun.call("user/getUserSecurityQuestionList", new JSONObject().put("DeviceID", 2)
                .put("ApplicationID", 11).put("LoginID", "13800000713")).getJSONArray("ListInfo");
        assertEquals(2, mine.getJSONObject(0).getInt("SQID"));
        assertEquals(6, mine.getJSONObject(1).getInt("SQID"));
        assertEquals("1", AppConfig.getConfigString(s, "user_security", ""));
        // The local user_security flag set by saving is only read again when the screen resumes,
        // which turns its label to the "set" state.
        sc.pause().resume();
        assertEquals("已设置", text(s, R.id.modifyEncryptTextView));

        ModifyEncryptActivity again = row(s, R.id.layoutModifyEncrypt, ModifyEncryptActivity.class);
        // A reopened screen loads the saved questions back from the backend before showing them.
        AppRun.settle(2000);
        assertEquals("您父亲的名字是？", text(again, R.id.encrypt_problem_text1));
        assertEquals("您的宠物叫什么？", text(again, R.id.encrypt_problem_text2));
    }

    /** Opens a question picker, checks how many questions it offers and picks one. */
    private static void pick(Activity e, int picker, int count, int position) {
        e.findViewById(picker).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.dataListView);
        assertEquals(count, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
        assertFalse(pop.isShowing());
    }
}
