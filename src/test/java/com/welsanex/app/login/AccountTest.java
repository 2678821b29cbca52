/*
 * Drives the account flows end to end under Robolectric: login, four-step registration, password
 * recovery by code, by security questions or by phone, logout, and the stored user surviving a
 * restart. Accounts are prepared by calling the backend through AppRun.call with the endpoints and
 * hashed passwords the app itself uses. The real activities are then driven by clicking their
 * views, and the tests read toasts, started intents, stored config and MyApplication's current
 * user. Asynchronous requests are waited for with AppRun.settle or AppRun.until before any
 * assertion reads their results.
 */
package com.welsanex.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.AppRun;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.ForgetPwdActivity;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.fun.login.SignInActivity;
import com.welsanex.app.fun.login.SignInFinishActivity;
import com.welsanex.app.fun.usercenter.SettingsActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.main.activity.MainFocusView;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.DBHelper;
import com.welsanex.bloodGlucose.R;

import java.time.LocalDate;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password, log out, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Covers input checks before any request, then a successful login, its stored token and
     * security flag, and a health-record sync that must fetch more than one page.
     */
    @Test
    public void logInChecksTheEntriesKeepsTheUserAndSyncsTheHealthRecordsPageByPage() throws Exception {
        String phone = "13700060001";
        JSONObject detail = account(phone, "secret1", false);
        // Fifty-one records on consecutive days, so a sync with a page size of 50 needs a second
        // page holding the last record; the count check further down fails if only the first page
        // is fetched.
        for (int i = 0; i < 51; i++) { // more than one page of 50
            AppRun.call("healthrecord/submitHealthRecord", new JSONObject().put("UserID", detail.getString("UserID"))
                    .put("LoginToken", detail.getString("LoginToken"))
                    .put("RecordDate", LocalDate.of(2024, 1, 1).plusDays(i).toString()).put("StapleFood", 2));
        }
        MainActivity main = mainScreen();
        // The toasts below are checked in order, each after one click: with no phone first, then
        // with a five-character password, which is one short of the 6 to 20 range.
        Activity login = AppRun.start(new Intent(main, LoginActivity.class));
        EditText pwd = login.findViewById(R.id.edt_login_pwd);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.phone_cannot_null), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        pwd.setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.pwd_must_6_20), ShadowToast.getTextOfLatestToast());
        pwd.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login request and the record sync are asynchronous, and the checks below only hold
        // once they have finished within this settle.
        AppRun.settle(5000);

        assertTrue(login.isFinishing());
        User user = MyApplication.getInstance().getCurrentUser();
        assertEquals(phone, user.getPhone());
        // Login must persist the user, so the stored USER_INFO text has to contain the token the
        // server issued.
        assertTrue(UserConfig.getConfigString(main, "USER_INFO", "").contains(user.getToken()));
        // The account was created without security questions, so the stored security flag is "0";
        // compare the "1" in the last test.
        assertEquals("0", AppConfig.getConfigString(main, "user_security", ""));
        assertFalse(lineShowsLoggedOut(main));
        // Counts rows straight from the app's database for this user, so both pages of the sync
        // must have been written.
        assertEquals(51, DatabaseUtils.longForQuery(DBHelper.getInstance("main.db").getReadableDatabase(),
                "select count(*) from healthlog where UserId = ?", new String[] {user.getUserId()}));

        // Clearing the user in memory and then rerunning onCreate means the user can only come
        // back from the stored USER_INFO, which is what the next two assertions show.
        MyApplication.getInstance().setCurrentUser(null); // the next start restores the user
        MyApplication.getInstance().onCreate();
        assertEquals(user.getToken(), MyApplication.getInstance().getCurrentUser().getToken());
        assertTrue(MyApplication.getInstance().isLogin());
    }

    /**
     * Walks the four registration screens, each reached through the intent the previous one
     * started, and then checks what the server stored for the new profile.
     */
    @Test
    public void registerInFourStepsThenLogInAutomaticallyAndOpenTheMainScreen() throws Exception {
        String phone = "13700060002";
        MainActivity main = mainScreen();
        Activity gender = AppRun.start(new Intent(main, SignInActivity.class));
        gender.findViewById(R.id.txt_man).performClick();

        Activity two = next(gender);
        // The rulers sit inside the scroll views, so the first child receives the touch events;
        // dragging 10 and 15 marks must show 180 and 65.
        drag(((ViewGroup) two.findViewById(R.id.height_scrollview)).getChildAt(0), 10);
        drag(((ViewGroup) two.findViewById(R.id.weight_scrollview)).getChildAt(0), 15);
        assertEquals("180", ((TextView) two.findViewById(R.id.txtHeight)).getText().toString());
        assertEquals("65", ((TextView) two.findViewById(R.id.txtWeight)).getText().toString());
        two.findViewById(R.id.txtview_right).performClick();

        Activity three = next(two);
        ((EditText) three.findViewById(R.id.edt_name)).setText("李四");
        // A birth year after the current one is refused with the time_early toast and leaves the
        // year field empty; then 1985 is accepted.
        pickBirthYear(three, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(three.getString(R.string.time_early), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) three.findViewById(R.id.txt_year)).getText().toString());
        pickBirthYear(three, 1985);
        assertEquals("1985", ((TextView) three.findViewById(R.id.txt_year)).getText().toString());
        three.findViewById(R.id.topbarRightTextView).performClick();

        Activity finish = next(three);
        ((EditText) finish.findViewById(R.id.edt_phone)).setText(phone);
        Button code = finish.findViewById(R.id.btn_code);
        code.performClick();
        AppRun.settle(2000);
        // After a sent code the button shows a countdown label starting with this prefix and stays
        // disabled until the countdown ends.
        assertTrue(code.getText().toString().startsWith("已发送("));
        assertFalse(code.isEnabled());
        finish.findViewById(R.id.checkBox).performClick();
        // Ticking the agreement box opens the agreement page in the in-app browser with its title
        // as an extra.
        Intent agreement = shadowOf(finish).getNextStartedActivity();
        assertEquals(MainActivityBroswer.class.getName(), agreement.getComponent().getClassName());
        assertEquals("保密协议", agreement.getStringExtra("title"));
        ((EditText) finish.findViewById(R.id.edtCheckCode)).setText(AppRun.backend().lastCode(phone));
        ((EditText) finish.findViewById(R.id.edt_login_pwd)).setText("secret2");
        finish.findViewById(R.id.btn_login).performClick();
        // The register call, the automatic login and the start of the main screen are all
        // asynchronous and are covered by this one settle.
        AppRun.settle(3000);

        assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, MyApplication.getInstance().getCurrentUser().getPhone());
        JSONObject profile = login(phone, "secret2").getJSONObject("DetailInfo");
        // Joins the five fields into one string so that a single assertion shows every mismatch;
        // gender 1 comes from tapping the man option.
        assertEquals("李四|1|180|65|1985", profile.getString("TrueName") + "|" + profile.getInt("Gender") + "|"
                + profile.getString("Height") + "|" + profile.getString("Weight") + "|" + profile.getString("BirthYear"));
    }

    /**
     * Checks that the main screen started after registration is delivered to the existing main
     * screen and that it then shows the new user's chart instead of the logged-out picture.
     */
    @Test
    public void theLogInAfterRegisteringComesBackToTheOneMainScreenAndShowsTheNewUsersChart() throws Exception {
        AppRun.backend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits up to ten seconds for the main screen to fill its top layout, because
        // lineShowsLoggedOut reads its last child.
        assertTrue(AppRun.until(() -> ((ViewGroup) main.findViewById(R.id.topLayout)).getChildCount() > 0, 10000));
        assertTrue(lineShowsLoggedOut(main));
        Activity finish = lastStep(main, "13700060006", true);
        assertTrue(AppRun.until(() -> shadowOf(finish).peekNextStartedActivity() != null, 10000));
        Intent back = shadowOf(finish).getNextStartedActivity();
        // Only a singleTask launch mode makes the started intent reuse the running main screen,
        // and controller.newIntent replays that delivery to the same instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        controller.newIntent(back);
        assertFalse(lineShowsLoggedOut(main));
    }

    @Test
    public void aWrongCodeAtTheLastStepIsRefusedAndLogsNobodyIn() throws Exception {
        Activity finish = lastStep(mainScreen(), "13700060007", false);
        // Waits for the progress dialog of the rejected registration to close, then settles so
        // that any later toast or start would already have happened.
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        AppRun.settle(1000);
        assertFalse("注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyApplication.getInstance().getCurrentUser());
        // lastStep already consumed the agreement intent, so any intent left here would have come
        // from a registration that should have failed.
        assertNull(shadowOf(finish).getNextStartedActivity());
    }

    /**
     * The same recovery screen has three pager pages: page 0 resets by texted code, page 1 by
     * security questions and page 2 offers a phone call.
     */
    @Test
    public void forgottenPasswordByCodeBySecurityQuestionsOrByCallingTheServiceLine() throws Exception {
        String phone = "13700060003";
        account(phone, "secret3", true);
        Activity login = AppRun.start(new Intent(mainScreen(), LoginActivity.class));
        login.findViewById(R.id.txt_forgetPwd).performClick();
        FragmentActivity forget = (FragmentActivity) next(login);

        View byCode = page(forget, 0);
        ((EditText) byCode.findViewById(R.id.edt_phone)).setText(phone);
        byCode.findViewById(R.id.btn_code).performClick();
        AppRun.settle(2000);
        assertTrue(((Button) byCode.findViewById(R.id.btn_code)).getText().toString().startsWith("已发送("));
        String sent = AppRun.backend().lastCode(phone);
        ((EditText) byCode.findViewById(R.id.edtCheckCode)).setText(sent.equals("000000") ? "111111" : "000000");
        ((EditText) byCode.findViewById(R.id.edt_newPwd)).setText("newpwd3");
        ((EditText) byCode.findViewById(R.id.edt_newPwd_confirm)).setText("newpwd4");
        byCode.findViewById(R.id.btn_confirm).performClick();
        // Mismatched new passwords are rejected locally with a toast before any request is made.
        assertEquals(forget.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        ((EditText) byCode.findViewById(R.id.edt_newPwd_confirm)).setText("newpwd3");
        byCode.findViewById(R.id.btn_confirm).performClick(); // the wrong code
        AppRun.settle(2000);
        assertFalse(forget.isFinishing());
        // A login with the new password still answers 401, which proves the wrong code changed
        // nothing on the server.
        assertEquals(401, login(phone, "newpwd3").getInt("Status"));
        ((EditText) byCode.findViewById(R.id.edtCheckCode)).setText(sent);
        byCode.findViewById(R.id.btn_confirm).performClick();
        AppRun.settle(2000);
        // A correct code resets the password and closes the screen, after which the new password
        // logs in with status 200.
        assertTrue(forget.isFinishing());
        assertEquals(200, login(phone, "newpwd3").getInt("Status"));

        login.findViewById(R.id.txt_forgetPwd).performClick();
        forget = (FragmentActivity) next(login);
        forget.findViewById(R.id.txt_pwd).performClick();
        // Tapping the questions tab must switch the pager to page 1 before that page's views are
        // used.
        assertEquals(1, ((ViewPager) forget.findViewById(R.id.viewPager)).getCurrentItem());
        View byQuestions = page(forget, 1);
        ((EditText) byQuestions.findViewById(R.id.edt_phone)).setText(phone);
        byQuestions.findViewById(R.id.txt_confirm).performClick();
        AppRun.settle(2000);
        // Confirming the phone loads the account's questions and shows the renew section; question
        // 1 is the one set by account().
        assertEquals(View.VISIBLE, byQuestions.findViewById(R.id.layout_renewPwd).getVisibility());
        assertEquals("您母亲的名字是？", ((TextView) byQuestions.findViewById(R.id.txt_q1)).getText().toString());
        ((EditText) byQuestions.findViewById(R.id.edt_a1)).setText("王芳");
        ((EditText) byQuestions.findViewById(R.id.edt_a2)).setText("李强");
        ((EditText) byQuestions.findViewById(R.id.edt_newPwd)).setText("newpwd5");
        ((EditText) byQuestions.findViewById(R.id.edt_newPwd_confirm)).setText("newpwd5");
        byQuestions.findViewById(R.id.txt_confirm_renew).performClick();
        AppRun.settle(2000);
        assertTrue(forget.isFinishing());
        assertEquals(200, login(phone, "newpwd5").getInt("Status"));

        forget.findViewById(R.id.txt_artificial).performClick();
        // Page 2's phone entry must start a direct call intent to the service number.
        page(forget, 2).findViewById(R.id.txt_phone).performClick();
        Intent call = shadowOf(forget).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void leavingTheForgottenPasswordScreenBeforeTheCodeIsSentStartsNoCountdown() throws Exception {
        String phone = "13700060007";
        account(phone, "secret7", false);
        Activity login = AppRun.start(new Intent(mainScreen(), LoginActivity.class));
        login.findViewById(R.id.txt_forgetPwd).performClick();
        // Builds the recovery screen from the intent the login screen started, through a
        // controller, so that it can be paused, stopped and destroyed later.
        ActivityController<ForgetPwdActivity> forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        View byCode = page(forget.get(), 0);
        ((EditText) byCode.findViewById(R.id.edt_phone)).setText(phone);
        byCode.findViewById(R.id.btn_code).performClick();
        forget.pause().stop().destroy();
        AppRun.settle(3000); // the code is sent, and no countdown runs on the screen that is gone
        // The button still shows its initial label, so no countdown text was written after the
        // destroy.
        assertEquals("获取验证码", ((Button) byCode.findViewById(R.id.btn_code)).getText().toString());
    }

    @Test
    public void logOutFromSettingsClearsTheUserAndRefreshesTheMainScreen() throws Exception {
        AppRun.signIn("13700060004", "secret4");
        MainActivity main = mainScreen();
        assertFalse(lineShowsLoggedOut(main));
        Activity settings = AppRun.start(new Intent(main, SettingsActivity.class));
        // Before logging out, the settings row for the security questions shows its unset text.
        assertEquals("未设置", ((TextView) settings.findViewById(R.id.modifyEncryptTextView)).getText().toString());
        settings.findViewById(R.id.exitButton).performClick();

        // Logout must clear the user in memory and in storage, close settings and switch the main
        // screen's line back to the logged-out picture.
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertFalse(MyApplication.getInstance().isLogin());
        assertEquals("", UserConfig.getConfigString(main, "USER_INFO", ""));
        assertTrue(settings.isFinishing());
        assertTrue(lineShowsLoggedOut(main));
    }

    @Test
    public void aProfileSavedByTheAppKeepsItsRangeAndSecurityFlagOnTheNextStart() throws Exception {
        String phone = "13700060005";
        account(phone, "secret5", true);
        User user = AppRun.signIn(phone, "secret5");
        MyApplication app = MyApplication.getInstance();
        assertEquals("1", AppConfig.getConfigString(app, "user_security", ""));
        user.setBloodRange("6-8"); // as the profile screen saves it
        // Writes the user back through LoginManager's JSON form, so that onCreate reads it the
        // same way as one the app saved.
        UserConfig.setConfig(app, "USER_INFO", LoginManager.getInstance().getUserJsonString(user));
        app.onCreate();
        assertEquals("6-8", app.getCurrentUser().getBloodRange());
        assertEquals("1", AppConfig.getConfigString(app, "user_security", ""));
    }

    /** An account on the stand-in (with security questions 1 and 2 if asked); its login DetailInfo. */
    private static JSONObject account(String phone, String pwd, boolean questions) throws Exception {
        // Requests a registration code first, because bgRegister needs the code the backend last
        // sent to this phone.
        AppRun.call("user/sendRegisterCAPTCHA", new JSONObject().put("DeviceID", 2).put("LoginID", phone));
        AppRun.call("user/bgRegister", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11).put("LoginID", phone)
                .put("Password", EncodeMD5.getMd5(pwd)).put("CAPTCHA", AppRun.backend().lastCode(phone)).put("Gender", 1)
                .put("TrueName", "张三"));
        // Logs in at once to obtain the UserID and LoginToken, which the security-question update
        // and the callers need.
        JSONObject detail = login(phone, pwd).getJSONObject("DetailInfo");
        if (questions) {
            // Questions 1 and 2 are stored with hashed answers; the recovery test types the plain
            // answers and expects them to match.
            AppRun.call("user/updateSecurityQuestion", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                    .put("UserID", detail.getString("UserID")).put("LoginToken", detail.getString("LoginToken"))
                    .put("SecurityQuestion1", "1").put("SecurityAnswer1", EncodeMD5.getMd5("王芳"))
                    .put("SecurityQuestion2", "2").put("SecurityAnswer2", EncodeMD5.getMd5("李强")));
        }
        return detail;
    }

    private static JSONObject login(String phone, String pwd) throws Exception {
        // Returns the whole response, so callers can read either Status or DetailInfo.
        return AppRun.call("user/pasmLogin", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("LoginID", phone).put("Password", EncodeMD5.getMd5(pwd)));
    }

    private static MainActivity mainScreen() throws Exception {
        // The backend is obtained before setup runs MainActivity's lifecycle and its first
        // requests; the settle then lets those requests finish.
        AppRun.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(2000);
        return main;
    }

    /** The last registration step after the first (gender) one, sent with the code texted or a wrong one. */
    private static Activity lastStep(MainActivity main, String phone, boolean rightCode) throws Exception {
        Activity gender = AppRun.start(new Intent(main, SignInActivity.class));
        gender.findViewById(R.id.txt_man).performClick();
        // Pops the intent for step two from the queue without starting it; the last step is
        // started directly, so later getNextStartedActivity calls see only newer intents.
        shadowOf(gender).getNextStartedActivity(); // the next step, stood in for by the last
        Activity finish = AppRun.start(new Intent(main, SignInFinishActivity.class));
        ((EditText) finish.findViewById(R.id.edt_phone)).setText(phone);
        finish.findViewById(R.id.btn_code).performClick();
        // The button is disabled once the code has been sent, and only then does lastCode hold
        // this phone's code.
        AppRun.until(() -> !finish.findViewById(R.id.btn_code).isEnabled(), 10000);
        finish.findViewById(R.id.checkBox).performClick();
        // Removes the agreement intent so that the caller's next check of started intents sees
        // only what the registration itself started.
        shadowOf(finish).getNextStartedActivity(); // the agreement page
        String code = AppRun.backend().lastCode(phone);
        ((EditText) finish.findViewById(R.id.edtCheckCode)).setText(rightCode ? code : code + "0");
        ((EditText) finish.findViewById(R.id.edt_login_pwd)).setText("secret6");
        finish.findViewById(R.id.btn_login).performClick();
        return finish;
    }

    private static Activity next(Activity activity) {
        // Starts whichever activity this one launched last, which is how each registration step
        // hands over to the next.
        return AppRun.start(shadowOf(activity).getNextStartedActivity());
    }

    /** Whether the main screen's glucose line shows the logged-out picture instead of a chart. */
    private static boolean lineShowsLoggedOut(MainActivity main) {
        ViewGroup top = main.findViewById(R.id.topLayout);
        // The line view is the last child of the top layout and may sit wrapped in a
        // MainFocusView, whose inner line view holds the content.
        View line = top.getChildAt(top.getChildCount() - 1);
        line = line instanceof MainFocusView ? ((MainFocusView) line).mMainLineView : line;
        // The logged-out state shows an ImageView as the first child of the fragment base; a chart
        // view there means a user is shown.
        return ((ViewGroup) line.findViewById(R.id.main_fragment_base)).getChildAt(0) instanceof ImageView;
    }

    /** Drags a ruler wheel by the given number of marks (8 dp each) to the higher side. */
    private static void drag(View ruler, int marks) {
        // A negative dx drags leftwards, towards higher values; for example, 10 marks at density
        // 1.5 gives -10 × 8 × 1.5 = -120 px.
        float dx = -marks * 8 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // One DOWN, MOVE, UP sequence spread over a second, so the drag counts as a slow move
        // rather than a fling.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 400 + dx, 20, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 400 + dx, 20, 0));
    }

    /** Opens the birthday dialog, turns the year wheel to the year and confirms. */
    private static void pickBirthYear(Activity three, int year) {
        three.findViewById(R.id.layout_date).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1900);
        dialog.findViewById(R.id.DialogButton2).performClick();
    }

    /** The view of the forgotten-password tab at this position. */
    private static View page(FragmentActivity forget, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, so this finds the page's fragment without the adapter.
        return forget.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }
}
