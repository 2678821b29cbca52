package com.welsanex.app.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.lib.utils.main.DateUtilBase;
import com.welsanex.app.AppRun;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.evaluate.PingBloodActivity;
import com.welsanex.app.fun.evaluate.PingHistoryActivity;
import com.welsanex.app.fun.evaluate.PingMainActivity;
import com.welsanex.app.fun.evaluate.PingStageActivity;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.healthlog.HealthLogDetailActivity;
import com.welsanex.app.fun.healthlog.HealthLogManager;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.SimpleHealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.LineChartView;
import com.welsanex.bloodGlucose.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    private static final String TODAY = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");

    @Test
    public void homeFetchesMeasuredDaysOnceADayAndGatesEachAssessmentOnTodaysRecords() throws Exception {
        User u = AppRun.signIn("13800001201", "abc123");
        assess(u, 5.6, TODAY + " 07:00:00");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PingMainActivity ping = open(main);
        TextView num = ping.findViewById(R.id.ping_main_blood_num);
        assertEquals(ping.getString(R.string.ping_main_blood_no_num), num.getText().toString());
        assertEquals(1, UserConfig.getConfigInt(ping, "bgMeasureNum", 0));

        // A second day on the backend is not fetched again today; the stored count is shown.
        assess(u, 6.0, day(-1) + " 07:00:00");
        ping = open(main);
        num = ping.findViewById(R.id.ping_main_blood_num);
        int shown = Integer.parseInt(num.getText().toString().replaceAll("\\D", ""));
        assertTrue(shown >= 28 && shown <= 35);
        assertEquals(1, UserConfig.getConfigInt(ping, "bgMeasureNum", 0));

        // No fasting reading today: the dialog offers to measure (no device chosen yet).
        Intent next = click(ping, R.id.ping_main_blood_activity, R.string.ping_blood_title_do);
        assertEquals(GlsBltSelectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PingMainActivity.class.getName(), next.getStringExtra("flag"));
        saveFasting(u, TODAY, "6.8");
        next = click(ping, R.id.ping_main_blood_activity, 0);
        assertEquals(PingBloodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6.8, next.getDoubleExtra("blood", 0), 0.001);

        // No record today, then a record without intake: the day's record opens in assess mode.
        for (int i = 0; i < 2; i++) {
            next = click(ping, R.id.ping_main_stage_activity, R.string.ping_stage_title_do);
            assertEquals(HealthLogDetailActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isAssess", false));
            assertEquals(TODAY, next.getStringExtra("todayData"));
            saveLog(u, TODAY, 0);
        }
        saveLog(u, TODAY, 1800);
        next = click(ping, R.id.ping_main_stage_activity, 0);
        assertEquals(PingStageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1800, ((SimpleHealthLog) next.getSerializableExtra("simpleHealthLog")).ADI);

        ping.findViewById(R.id.topbarRightTextView).performClick();
        assertEquals(PingHistoryActivity.class.getName(), shadowOf(ping).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bloodAssessmentSendsTodaysFastingValueAndItsTrendAndShowsVerdictAndChart() throws Exception {
        User u = AppRun.signIn("13800001202", "abc123");
        saveFasting(u, TODAY, "6.8");
        PingMainActivity ping = open(Robolectric.buildActivity(MainActivity.class).setup().get());

        // One reading only: no trend is sent, the verdict says so.
        ping.findViewById(R.id.ping_main_blood_activity).performClick();
        PingBloodActivity blood = (PingBloodActivity) AppRun.follow(ping);
        TextView verdict = blood.findViewById(R.id.ping_blood_value);
        assertTrue(verdict.getText().toString(), verdict.getText().toString().contains("6.8mmol/L") && verdict.getText().toString().contains("测量次数不足"));

        saveFasting(u, day(-2), "5.0");
        saveFasting(u, day(-1), "5.4");
        ping.findViewById(R.id.ping_main_blood_activity).performClick();
        blood = (PingBloodActivity) AppRun.follow(ping);
        verdict = blood.findViewById(R.id.ping_blood_value);
        assertTrue(verdict.getText().toString(), verdict.getText().toString().contains("上升趋势"));
        JSONObject latest = AppRun.call("bloodGlucose/BloodGlucoseAssessList", new JSONObject().put("UserID", u.getUserId())
                .put("LoginToken", u.getToken()).put("PageIndex", 1).put("PageSize", 10)).getJSONArray("ListInfo").getJSONObject(0);
        assertEquals(6.8, latest.getDouble("BloodGlucose"), 0.001);
        assertTrue(latest.getDouble("BloodGlucoseAvg") > 0);

        // The chart sits above the verdict and draws.
        assertEquals(View.VISIBLE, blood.findViewById(R.id.topbarPingBloodViewPager).getVisibility());
        ViewGroup chart = blood.findViewById(R.id.main_fragment_base);
        assertTrue(chart.getChildAt(0) instanceof LineChartView);
        View root = blood.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens the evaluation tile of the main screen. */
    private static PingMainActivity open(Activity main) {
        main.findViewById(R.id.main_menu_pinggu).performClick();
        return (PingMainActivity) AppRun.follow(main);
    }

    /** Clicks a view; when a dialog with the given message opens, presses its OK. Returns the intent started. */
    private static Intent click(Activity activity, int id, int message) {
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
        if (message != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(message),
                    ((TextView) dialog.findViewById(com.lib.custom.R.id.DialogContentText)).getText().toString());
            dialog.findViewById(com.lib.custom.R.id.DialogButton2).performClick();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String day(int offset) {
        return DateUtilBase.stringFromDate(DateUtilBase.addDateOfDay(new Date(), offset), "yyyy-MM-dd");
    }

    private static void assess(User u, double value, String date) throws Exception {
        AppRun.call("bloodGlucose/BloodGlucoseAssess", new JSONObject().put("UserID", u.getUserId())
                .put("LoginToken", u.getToken()).put("BloodGlucose", value).put("EvaluateDate", date));
    }

    /** A fasting (meal 2) reading stored as the measuring screens store it. */
    private static void saveFasting(User u, String date, String value) {
        BloodBean b = new BloodBean();
        b.setUid(u.getUserId());
        b.setDate(date);
        b.setYearMonth(date.substring(0, 7));
        b.setDay(Integer.parseInt(date.substring(8, 10)));
        b.setTime("07:00");
        b.setMeal(2);
        b.setBloodValue(value);
        BloodDb.insertBlood(b, RuntimeEnvironment.getApplication());
    }

    /** The day's health record with the given intake (ADI). */
    private static void saveLog(User u, String date, int adi) {
        HealthLog log = new HealthLog();
        log.userId = u.getUserId();
        log.data = date;
        log.ADI = adi;
        log.stapleFood = adi > 0 ? 300 : 0;
        log.greenStuff = adi > 0 ? 400 : 0;
        HealthLogManager.replaceHealthLogBill(log);
    }
}
