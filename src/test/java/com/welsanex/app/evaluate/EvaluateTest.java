/*
 * Robolectric tests drive the evaluation screens opened from the main screen's evaluation tile,
 * working against the backend that AppRun provides. Each test seeds data on the backend through
 * AppRun.call (assess) and on the device through BloodDb (saveFasting) and HealthLogManager
 * (saveLog). It then clicks through the screens and follows each started intent with
 * AppRun.follow. The helpers share no state except the api.server system property: record points
 * it at a local recording proxy, and the stage test points it back at the backend afterwards. Each
 * test signs in with a different account.
 */
package com.welsanex.app.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.ui.wheel.WheelView;
import com.sun.net.httpserver.HttpServer;
import com.welsanex.app.AppRun;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.evaluate.PingBloodActivity;
import com.welsanex.app.fun.evaluate.PingHistoryActivity;
import com.welsanex.app.fun.evaluate.PingMainActivity;
import com.welsanex.app.fun.evaluate.PingStageActivity;
import com.welsanex.app.fun.evaluate.PingStageResultActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that saveFasting slices by
     * character position and that the screens pass back as the todayData extra.
     */
    private static final String TODAY = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");

    @Test
    public void homeFetchesMeasuredDaysOnceADayAndGatesEachAssessmentOnTodaysRecords() throws Exception {
        // The backend holds one assessment dated today before the main screen opens, so the
        // evaluation screen's first fetch finds one measured day.
        User u = AppRun.signIn("13800001201", "abc123");
        assess(u, 5.6, TODAY + " 07:00:00");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PingMainActivity ping = open(main);
        TextView num = ping.findViewById(R.id.ping_main_blood_num);
        // No fasting reading is stored on the device yet, so the number field shows the no-number
        // text while the fetched day count, 1, is saved under bgMeasureNum.
        assertEquals(ping.getString(R.string.ping_main_blood_no_num), num.getText().toString());
        assertEquals(1, UserConfig.getConfigInt(ping, "bgMeasureNum", 0));

        // A second day on the backend is not fetched again today; the stored count is shown.
        assess(u, 6.0, day(-1) + " 07:00:00");
        ping = open(main);
        num = ping.findViewById(R.id.ping_main_blood_num);
        // Every non-digit character is stripped from the shown text before parsing, and the check
        // accepts a range instead of one exact value.
        int shown = Integer.parseInt(num.getText().toString().replaceAll("\\D", ""));
        assertTrue(shown >= 28 && shown <= 35);
        // The stored count is still 1 although the backend now holds two days, which shows that
        // this second opening made no new fetch.
        assertEquals(1, UserConfig.getConfigInt(ping, "bgMeasureNum", 0));

        // No fasting reading today: the dialog offers to measure (no device chosen yet).
        Intent next = click(ping, R.id.ping_main_blood_activity, R.string.ping_blood_title_do);
        assertEquals(GlsBltSelectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PingMainActivity.class.getName(), next.getStringExtra("flag"));
        // Once today's fasting reading is on the device, no dialog is expected (message 0) and the
        // value reaches the blood screen as a double extra.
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
        // replaceHealthLogBill overwrites the day's record with ADI 1800, and the same click now
        // opens the stage screen carrying that record.
        saveLog(u, TODAY, 1800);
        next = click(ping, R.id.ping_main_stage_activity, 0);
        assertEquals(PingStageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1800, ((SimpleHealthLog) next.getSerializableExtra("simpleHealthLog")).ADI);

        ping.findViewById(R.id.topbarRightTextView).performClick();
        assertEquals(PingHistoryActivity.class.getName(), shadowOf(ping).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bloodAssessmentSendsTodaysFastingValueAndItsTrendAndShowsVerdictAndChart() throws Exception {
        // Only today's reading exists at first, so the blood screen has nothing to compare it
        // with.
        User u = AppRun.signIn("13800001202", "abc123");
        saveFasting(u, TODAY, "6.8");
        PingMainActivity ping = open(Robolectric.buildActivity(MainActivity.class).setup().get());

        // One reading only: no trend is sent, the verdict says so.
        ping.findViewById(R.id.ping_main_blood_activity).performClick();
        // AppRun.follow starts the activity that the given screen started last and returns it.
        PingBloodActivity blood = (PingBloodActivity) AppRun.follow(ping);
        TextView verdict = blood.findViewById(R.id.ping_blood_value);
        assertTrue(verdict.getText().toString(), verdict.getText().toString().contains("6.8mmol/L") && verdict.getText().toString().contains("测量次数不足"));

        // With 5.0 two days ago, 5.4 yesterday and 6.8 today the values rise, and the verdict
        // reports a rising trend.
        saveFasting(u, day(-2), "5.0");
        saveFasting(u, day(-1), "5.4");
        ping.findViewById(R.id.ping_main_blood_activity).performClick();
        blood = (PingBloodActivity) AppRun.follow(ping);
        verdict = blood.findViewById(R.id.ping_blood_value);
        assertTrue(verdict.getText().toString(), verdict.getText().toString().contains("上升趋势"));
        // Page 1 with ten entries; the first entry is today's assessment, which must hold today's
        // value and a positive average computed from the trend.
        JSONObject latest = AppRun.call("bloodGlucose/BloodGlucoseAssessList", new JSONObject().put("UserID", u.getUserId())
                .put("LoginToken", u.getToken()).put("PageIndex", 1).put("PageSize", 10)).getJSONArray("ListInfo").getJSONObject(0);
        assertEquals(6.8, latest.getDouble("BloodGlucose"), 0.001);
        assertTrue(latest.getDouble("BloodGlucoseAvg") > 0);

        // The chart sits above the verdict and draws.
        assertEquals(View.VISIBLE, blood.findViewById(R.id.topbarPingBloodViewPager).getVisibility());
        ViewGroup chart = blood.findViewById(R.id.main_fragment_base);
        assertTrue(chart.getChildAt(0) instanceof LineChartView);
        View root = blood.getWindow().getDecorView();
        // The whole window is drawn into a bitmap of its own size, so the chart's drawing code
        // runs; the test fails only if drawing throws.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void stageQuestionnaireChecksEachPageSendsTheAnswersAndShowsTheResult() throws Exception {
        User u = AppRun.signIn("13800001203", "abc123");
        u.setGender(-1); // a profile without gender: page 1 asks for it
        saveLog(u, TODAY, 1);
        PingMainActivity ping = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        ping.findViewById(R.id.ping_main_stage_activity).performClick();
        PingStageActivity stage = (PingStageActivity) AppRun.follow(ping);

        // Gender is missing from the profile, so the first press of page 1 must show the
        // required-fields toast.
        next(stage, 1, "请必须填写年龄，性别，身高，体重！");
        stage.findViewById(R.id.ping_stage_view1_sex_Rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The gender dialog's item at position 1 is chosen and its second button confirms it; the
        // request later carries Gender 2 for this choice.
        ListView sexes = dialog.findViewById(com.lib.custom.R.id.DialogContentList);
        sexes.performItemClick(null, 1, 1);
        dialog.findViewById(com.lib.custom.R.id.DialogButton2).performClick();
        next(stage, 1, null);

        // Each page is first pressed with nothing chosen to get its toast, then pressed again
        // after a choice with null expected, meaning no toast.
        next(stage, 2, "选择是否吸烟");
        stage.findViewById(R.id.ping_stage_view2_yes).performClick();
        next(stage, 2, null);

        next(stage, 3, "选择是否饮酒");
        stage.findViewById(R.id.ping_stage_view3_yes).performClick();
        // Answering yes to drinking makes the amount a further required field on the same page.
        next(stage, 3, "选择输入酒量");
        stage.findViewById(R.id.ping_stage_view3_pt_ll).performClick();
        // pick sets the single wheel to item 2 (wheel2 is 0, so no second wheel); the request
        // later carries GrapeWine 200 for this choice.
        pick(com.lib.custom.R.id.simpleSelectPicker, 2, 0, 0);
        next(stage, 3, null);

        next(stage, 4, "选择工作或生活方式");
        stage.findViewById(R.id.ping_stage_view4_f2_ll).performClick();
        next(stage, 4, null);

        // The month's records: staple food 5, vegetables 4 -> 320 and 172 kcal, 246 on average.
        assertEquals("5g 320千卡", text(stage, R.id.ping_stage_view5_f1));
        assertEquals("4g 172千卡", text(stage, R.id.ping_stage_view5_f2));
        assertEquals("246千卡", text(stage, R.id.ping_stage_view5_f));
        next(stage, 5, null);

        next(stage, 6, "选择至少选择一种运动类型");
        GridView sports = stage.findViewById(R.id.ping_stage_view6_gv);
        // Idling the main looper lets the grid lay out its item views, because getChildAt returns
        // nothing before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Grid positions 0 and 2 are selected, and the request later lists them one-based as
        // "1|3|".
        sports.getChildAt(0).findViewById(R.id.ping_stage_view6_item_txt).performClick();
        sports.getChildAt(2).findViewById(R.id.ping_stage_view6_item_txt).performClick();
        next(stage, 6, null);

        stage.findViewById(R.id.ping_stage_view7_ed1_ll).performClick();
        // Left wheel 6 and right wheel 5 are shown as "6.5".
        pick(com.lib.custom.R.id.leftSelectPicker, 6, com.lib.custom.R.id.rightSelectPicker, 5);
        assertEquals("6.5", text(stage, R.id.ping_stage_view7_ed1));
        // The proxy is in place before the submit so the comprehensiveEvaluate body is captured;
        // the finally block puts api.server back even if the submit fails, so later calls skip the
        // proxy.
        List<JSONObject> sent = record("evaluate/comprehensiveEvaluate");
        Activity result;
        try {
            stage.findViewById(R.id.ping_stage_view7_btn_next).performClick();
            result = AppRun.follow(stage);
        } finally {
            System.setProperty("api.server", AppRun.backend().baseUrl());
        }
        JSONObject ht = sent.get(0);
        assertEquals(2, ht.getInt("Gender")); // 女, the app's own code
        assertEquals(1, ht.getInt("Smoking"));
        assertEquals(200, ht.getInt("GrapeWine"));
        assertEquals(2, ht.getInt("WorkingStrength"));
        assertEquals(246, ht.getInt("TotalCalorie"));
        assertEquals("1|3|", ht.getString("Exercise"));
        assertEquals(6.5, ht.getDouble("GlycosylatedHemoglobin"), 0.001);
        assertTrue(stage.isFinishing());

        int score = AppRun.call("evaluate/comprehensiveEvaluateList", new JSONObject().put("UserID", u.getUserId())
                .put("LoginToken", u.getToken())).getJSONArray("ListInfo").getJSONObject(0).getInt("EvaluateIndex");
        assertTrue(result instanceof PingStageResultActivity);
        // The bar's progress must be twice the score, held between 10 and 90: a score of 30 gives
        // 60, a score of 3 gives 10, and a score of 50 gives 90.
        assertEquals(Math.max(10, Math.min(90, score * 2)), ((SeekBar) result.findViewById(R.id.seekProgress)).getProgress());
        for (int id : new int[] {R.id.ping_stage_result_all, R.id.ping_stage_result_01, R.id.ping_stage_result_02,
                R.id.ping_stage_result_03, R.id.ping_stage_result_04}) {
            assertEquals(View.VISIBLE, result.findViewById(id).getVisibility());
        }
        assertTrue(text(result, R.id.ping_stage_result_04).contains("吸烟"));
    }

    @Test
    public void historyListsBothKindsPagesAndRefreshesAndReopensAnAssessment() throws Exception {
        User u = AppRun.signIn("13800001204", "abc123");
        // Eleven assessments, going from eleven days ago up to yesterday, each with value 5 +
        // i/10: day(-11) gets 6.1 and day(-1) gets 5.1, so yesterday's 5.1 is the newest and comes
        // first.
        for (int i = 11; i >= 1; i--) {
            assess(u, 5 + i / 10.0, day(-i) + " 07:00:00");
        }
        // Two stage assessments are stored directly on the backend, the first without smoking and
        // the second with smoking.
        for (int smoking = 0; smoking < 2; smoking++) {
            AppRun.call("evaluate/comprehensiveEvaluate", new JSONObject().put("UserID", u.getUserId()).put("LoginToken", u.getToken())
                    .put("Age", 50).put("Gender", 1).put("Height", 170).put("Weight", 65).put("Smoking", smoking).put("Drinking", 0)
                    .put("WorkingStrength", 2).put("Exercise", "1|"));
        }
        PingMainActivity ping = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        ping.findViewById(R.id.topbarRightTextView).performClick();
        PingHistoryActivity history = (PingHistoryActivity) AppRun.follow(ping);

        ListView bloods = history.findViewById(R.id.dataListViewPingHisBlood);
        // The first page holds ten of the eleven assessments.
        assertEquals(10, bloods.getAdapter().getCount());
        // The row's texts in order are the value label, the date and the verdict.
        assertEquals(Arrays.asList("空腹血糖 5.1 mmol/L", day(-1), "平稳"), AppRun.texts(bloods.getChildAt(0)));

        // Pull up at the end of the list: the next page is added.
        bloods.setSelection(9);
        AppRun.settle(200);
        swipe(history.findViewById(R.id.swipeLayoutPingHisBlood), 400, 300, 200);
        AppRun.settle(2000);
        assertEquals(11, bloods.getAdapter().getCount());

        // Pull down at the top: page 1 again, with today's assessment first.
        assess(u, 7.2, TODAY + " 07:00:00");
        bloods.setSelection(0);
        AppRun.settle(200);
        // At the top of the list the finger moves downward (y from 100 to 500), which reloads page
        // 1 and drops the added page, bringing the count back to 10.
        swipe(history.findViewById(R.id.swipeLayoutPingHisBlood), 100, 150, 500);
        AppRun.settle(2000);
        assertEquals(10, bloods.getAdapter().getCount());
        assertEquals("空腹血糖 7.2 mmol/L", AppRun.texts(bloods.getChildAt(0)).get(0));

        // A blood row opens that assessment again from the row itself.
        bloods.getChildAt(0).performClick();
        Activity blood = AppRun.follow(history);
        assertTrue(text(blood, R.id.ping_blood_value).startsWith("空腹血糖7.2mmol/L"));
        assertEquals(View.VISIBLE, blood.findViewById(R.id.topbarPingBloodViewPager).getVisibility());

        // The stage tab lists the stage assessments; a row fetches its result by id.
        history.findViewById(R.id.ping_history_stage).performClick();
        AppRun.settle(2000);
        ListView stages = history.findViewById(R.id.dataListViewPingHisStage);
        assertEquals(2, stages.getAdapter().getCount());
        List<String> row = AppRun.texts(stages.getChildAt(0));
        stages.getChildAt(0).performClick();
        Activity result = AppRun.follow(history);
        assertTrue(result instanceof PingStageResultActivity);
        assertTrue(text(result, R.id.ping_stage_result_04).contains("吸烟会加重"));
        // The row shows the score, and the bar shows twice the score clamped to 10..90, so halving
        // the progress gives the row's number back whenever the score lies between 5 and 45.
        assertEquals("风险得分 " + ((SeekBar) result.findViewById(R.id.seekProgress)).getProgress() / 2, row.get(0));
    }

    @Test
    public void repliesArrivingAfterTheScreenClosedAreStoredOrDroppedAndSportRowsKeepTheirOwnSelection() throws Exception {
        User u = AppRun.signIn("13800001205", "abc123");
        assess(u, 5.6, TODAY + " 07:00:00");
        // The screen is created and destroyed before its fetch can answer; until polls for up to
        // 5000 ms, and the count must still be stored once the reply arrives.
        Robolectric.buildActivity(PingMainActivity.class).create().destroy(); // closed before the count comes
        assertTrue(AppRun.until(() -> UserConfig.getConfigInt(RuntimeEnvironment.getApplication(), "bgMeasureNum", 0) == 1, 5000));

        saveLog(u, TODAY, 1);
        PingMainActivity ping = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        ping.findViewById(R.id.ping_main_stage_activity).performClick();
        // Built from the started intent through a controller so the test can later pause, stop and
        // destroy the screen itself.
        ActivityController<PingStageActivity> c = Robolectric.buildActivity(PingStageActivity.class, shadowOf(ping).getNextStartedActivity()).setup();
        PingStageActivity stage = c.get();
        next(stage, 1, null);
        stage.findViewById(R.id.ping_stage_view2_no).performClick();
        next(stage, 2, null);
        stage.findViewById(R.id.ping_stage_view3_no).performClick();
        next(stage, 3, null);
        stage.findViewById(R.id.ping_stage_view4_f2_ll).performClick();
        next(stage, 4, null);
        next(stage, 5, null);
        GridView sports = stage.findViewById(R.id.ping_stage_view6_gv);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0's view is selected and then passed back in as the convertView for other positions,
        // which checks that the adapter sets the selection for each position it binds.
        View row = sports.getChildAt(0);
        row.findViewById(R.id.ping_stage_view6_item_txt).performClick();
        // The selected row's view reused for another option shows that option unselected, and back.
        assertFalse(sports.getAdapter().getView(1, row, sports).findViewById(R.id.ping_stage_view6_item_txt).isSelected());
        assertTrue(sports.getAdapter().getView(0, row, sports).findViewById(R.id.ping_stage_view6_item_txt).isSelected());
        next(stage, 6, null);

        // The submit is pressed and the screen is closed at once, so the reply arrives after the
        // screen has gone; the test passes if nothing throws during the settle.
        stage.findViewById(R.id.ping_stage_view7_btn_next).performClick();
        stage.onBackPressed();
        c.pause().stop().destroy();
        AppRun.settle(2000);
    }

    /** Opens the evaluation tile of the main screen. */
    private static PingMainActivity open(Activity main) {
        main.findViewById(R.id.main_menu_pinggu).performClick();
        return (PingMainActivity) AppRun.follow(main);
    }

    /** Clicks a view; when a dialog with the given message opens, presses its OK. Returns the intent started. */
    private static Intent click(Activity activity, int id, int message) {
        // Clearing the latest dialog ensures the dialog checked below comes from this click and
        // not from an earlier one.
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
        if (message != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(message),
                    ((TextView) dialog.findViewById(com.lib.custom.R.id.DialogContentText)).getText().toString());
            dialog.findViewById(com.lib.custom.R.id.DialogButton2).performClick();
        }
        // Takes the next started intent off the shadow's queue, so each call sees a different
        // start; it is null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a questionnaire page's next button; expects the page's toast, or none. */
    private static void next(Activity stage, int page, String toast) {
        // Clearing toasts first means a toast from an earlier press cannot satisfy the check; when
        // no toast is shown, the latest text is null, which matches a null expectation.
        ShadowToast.reset();
        // The page is one-based and indexes these six next buttons; page 7 has its own submit
        // button, which the tests press directly.
        int[] buttons = {R.id.ping_stage_view1_btn_next, R.id.ping_stage_view2_btn_next, R.id.ping_stage_view3_btn_next,
                R.id.ping_stage_view4_btn_next, R.id.ping_stage_view5_btn_next, R.id.ping_stage_view6_btn_next};
        stage.findViewById(buttons[page - 1]).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Turns the wheels of the latest picker dialog and presses OK. */
    private static void pick(int wheel, int item, int wheel2, int item2) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(item);
        // Passing 0 as wheel2 means the dialog has one wheel.
        if (wheel2 != 0) {
            ((WheelView) dialog.findViewById(wheel2)).setCurrentItem(item2);
        }
        dialog.findViewById(com.lib.custom.R.id.DialogButton2).performClick();
    }

    /** Puts a recording pass-through in front of the backend; returns the ht of each request to the path. */
    private static List<JSONObject> record(final String path) throws Exception {
        // The backend address is read before api.server is changed below, so forwarded requests go
        // to the backend and not back to the proxy.
        final String target = AppRun.backend().baseUrl();
        final List<JSONObject> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back when api.server is set.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            try {
                if (ex.getRequestURI().getPath().endsWith("/" + path)) {
                    // The body is taken as one form field: its first three characters, the field
                    // name and its '=', are dropped, and the rest is URL-decoded into JSON; only
                    // requests whose path ends with the given path are kept.
                    sent.add(new JSONObject(URLDecoder.decode(new String(body, "UTF-8").substring(3), "UTF-8")));
                }
            } catch (Exception e) {
                // A body that fails to decode or parse is rethrown unchecked from the handler.
                throw new IllegalStateException(e);
            }
            // Every request, recorded or not, is forwarded with the same path, query and body, and
            // the backend's status code and reply are copied back.
            HttpURLConnection http = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(body);
            byte[] reply = http.getInputStream().readAllBytes();
            ex.sendResponseHeaders(http.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        // A daemon thread runs the handler, so the proxy, which is never stopped, does not keep
        // the JVM alive after the tests.
        proxy.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        proxy.start();
        System.setProperty("api.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        return sent;
    }

    /** A finger on the list, moved from y0 through y1 to y2, then lifted. */
    private static void swipe(View view, float y0, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        // The last y is repeated so that the lift happens where the final move ended.
        float[] ys = {y0, y1, y2, y2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // All four events share the down time t and are 50 ms apart, at x 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    private static String day(int offset) {
        // A negative offset gives a past day in the same yyyy-MM-dd form as TODAY.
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
        // Relies on the yyyy-MM-dd layout: characters 0 to 7 give the year and month, and
        // characters 8 to 10 give the day of the month.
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
        log.date = date;
        log.ADI = adi;
        // With a positive ADI the record gets staple food 5 and vegetables 4, which the
        // questionnaire's page 5 shows as 320 and 172 kcal; with ADI 0 both are 0.
        log.stapleFood = adi > 0 ? 5 : 0;
        log.greenStuff = adi > 0 ? 4 : 0;
        HealthLogManager.replaceHealthLogBill(log);
    }
}
