/*
 * Exercises the health-log calendar, the day screen that shows or edits a record, and the upload
 * to and download from the backend, all under Robolectric. The helpers seed local data directly:
 * log() writes a health-log row through HealthLogManager, and fasting() writes a meal-2 blood
 * reading through BloodDb. The tests then open screens from MainActivity or by a direct Intent and
 * drive them with taps, wheel dialogs and touch events. Afterwards they check the views, the
 * stored rows and, through backendRecord(), the server's copy. tap() maps a date onto the
 * CalendarView's seven-column grid, and fastingComesBack() sets the application's fasting value
 * and then resumes the screen.
 */
package com.welsanex.app.healthlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.lib.ui.wheel.WheelView;
import com.welsanex.app.AppRun;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityAdd;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.healthlog.HealthLogActivity;
import com.welsanex.app.fun.healthlog.HealthLogDetailActivity;
import com.welsanex.app.fun.healthlog.HealthLogManager;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.SimpleHealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CalendarView;
import com.welsanex.bloodGlucose.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HealthLogTest {
    /**
     * Texts of the future-date toast and the fallback conclusion, each compared in more than one
     * test.
     */
    private static final String FUTURE = "不能选择未来的时间";
    private static final String NO_LOG = "你没有添加详细健康日志无法给出综合分析请您完善健康日志";

    /** The health-log calendar opened from the main screen's tile. */
    private static ActivityController<HealthLogActivity> calendar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(500);
        // This discards the intent queued while the main screen was set up, so the next read
        // returns the one started by the tile.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.main_menu_health_log).performClick();
        return open(main, HealthLogActivity.class);
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // The next started intent must target the expected class, and it is passed to the new
        // activity so that its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String month(Calendar c) {
        return new SimpleDateFormat("yyyy年MM月", Locale.US).format(c.getTime());
    }

    private static Calendar monthsAhead(int months, int day) {
        Calendar c = Calendar.getInstance();
        // Going through day 1 makes the result depend only on the month offset and the day, so
        // monthsAhead(-1, 15) is the 15th of the previous month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** Touches the day's cell of the month the calendar shows, then runs the posted work. */
    private static void tap(Activity a, Calendar day) {
        CalendarView cal = a.findViewById(R.id.calendar);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index counts from a Sunday-first grid: a month starting on Wednesday has an offset
        // of 3, so day 15 is index 17, which is column 3, row 2.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = cal.getWidth() / 7f * (index % 7 + 0.5f);
        // Rows are a seventh of the height, and the grid starts one row down; day index 17 is
        // centred at 3.5 sevenths.
        float y = cal.getHeight() / 7f * (index / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, and settle runs whatever the
        // tap posted.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void log(User u, Calendar day, int adi, int consumption) {
        HealthLog h = new HealthLog();
        h.userId = u.getUserId();
        h.date = day(day);
        h.ADI = adi;
        h.consumption = consumption;
        // These fixed values appear later as "50g 15千卡" for greens, the insulin radio state, and
        // "80mmhg 120mmhg" for blood pressure.
        h.greenStuff = 50;
        h.insulin = 2;
        h.bloodPressure = 80;
        h.systolicPressure = 120;
        h.bodyWeight = "";
        h.heartRate = "";
        HealthLogManager.replaceHealthLogBill(h);
    }

    private static void fasting(User u, Calendar day, String value) {
        BloodBean b = new BloodBean();
        b.setUid(u.getUserId());
        b.setDate(day(day));
        // The year-month is the first seven characters of "yyyy-MM-dd".
        b.setYearMonth(day(day).substring(0, 7));
        b.setDay(day.get(Calendar.DAY_OF_MONTH));
        b.setTime("07:00");
        // Meal 2 is the reading these screens show as the fasting value.
        b.setMeal(2);
        b.setBloodValue(value);
        b.setRemark("");
        BloodDb.insertBlood(b, RuntimeEnvironment.getApplication());
    }

    /** Picks the wheel item in the dialog the row opened and presses its OK button. */
    private static void pick(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelview_content_value)).setCurrentItem(item);
        d.findViewById(R.id.DialogButton2).performClick();
    }

    /** The reading that the measuring or manual-entry screen hands back, then the screen resumes. */
    private static void fastingComesBack(ActivityController<?> c, String value) {
        // The assertions after each call show that the detail screen picks up this value when it
        // resumes.
        MyApplication.getInstance().setFastBloodValue(value);
        c.pause().resume();
    }

    private static JSONObject backendRecord(User u, String date) throws Exception {
        // The server's month list is queried for the day, and exactly one record is expected back.
        JSONArray list = AppRun.call("healthrecord/healthRecordSyncByMonthList", new JSONObject()
                .put("DeviceID", 2).put("ApplicationID", 11).put("LoginToken", u.getToken())
                .put("UserID", Integer.valueOf(u.getUserId())).put("PageIndex", 1).put("PageSize", 50)
                .put("RecordCreateTime", date)).getJSONArray("ListInfo");
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    @Test
    public void calendarShowsTheDaysRecordPagesMonthsAndOpensTheDay() throws Exception {
        User u = AppRun.signIn("13800001101", "secret1");
        // A record and a fasting reading on the 15th of the previous month.
        Calendar past = monthsAhead(-1, 15);
        log(u, past, 2500, 1200);
        fasting(u, past, "6.1");
        HealthLogActivity a = calendar().get();
        // The calendar opens on the current month.
        assertEquals(month(Calendar.getInstance()), text(a, R.id.calendarCenter));

        // Unlike the glucose table, the calendar may page to a future month, but tapping a day
        // there only raises the toast.
        a.findViewById(R.id.calendarRight).performClick();
        Calendar next = monthsAhead(1, 1);
        assertEquals(month(next), text(a, R.id.calendarCenter));
        tap(a, next);
        assertEquals(FUTURE, ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.calendarLeft).performClick();
        a.findViewById(R.id.calendarLeft).performClick();
        assertEquals(month(past), text(a, R.id.calendarCenter));

        tap(a, past);
        // Intake 2500 exceeds consumption 1200 by more than 1000 kcal, which gives this advice
        // line; compare the 2200 and 2201 cases in a later test.
        assertEquals("2500千卡", text(a, R.id.txtview_adi));
        assertEquals("1200千卡", text(a, R.id.txtview_consumption));
        assertEquals("您没有迈开您的腿，管住您的嘴", text(a, R.id.txtview_consume));
        assertEquals("6.1mmol/L", text(a, R.id.txtview_fbg));
        assertEquals("不需要", text(a, R.id.txtview_insulin));
        assertEquals("80mmhg 120mmhg", text(a, R.id.txtview_bloodpressure));
        // With no earlier fasting reading to compare against, the conclusion falls back to NO_LOG.
        assertEquals(NO_LOG, text(a, R.id.txtview_conclusion));

        // The second tap on a day with a record opens it read-only.
        tap(a, past);
        HealthLogDetailActivity reader = open(a, HealthLogDetailActivity.class).get();
        assertEquals("6.1mmol/L", text(reader, R.id.textview_todayfastblood));
        assertEquals("80mmhg 120mmhg", text(reader, R.id.txtview_bloodpressure));
        assertEquals("50g 15千卡", text(reader, R.id.txtview_greenstuff));
        // Insulin value 2 from log() shows as the right radio button.
        assertTrue(((android.widget.RadioButton) reader.findViewById(R.id.rdio_right)).isChecked());
        // The save button is hidden, and clicking a food row opens no new dialog, so the record
        // cannot be changed here.
        assertEquals(View.GONE, reader.findViewById(R.id.topbarRightTextView).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        reader.findViewById(R.id.relativelayout_food1).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // A past day without a record clears the rows; the right button opens that day for editing,
        // whose fasting row goes to manual entry.
        Calendar empty = monthsAhead(-1, 14);
        // The 14th has no record, so the rows are emptied and the advice line is hidden.
        tap(a, empty);
        assertEquals("", text(a, R.id.txtview_adi));
        assertEquals(View.GONE, a.findViewById(R.id.txtview_consume).getVisibility());
        a.findViewById(R.id.topbarRightImageButton).performClick();
        HealthLogDetailActivity editor = open(a, HealthLogDetailActivity.class).get();
        assertEquals("保存", text(editor, R.id.topbarRightTextView));
        editor.findViewById(R.id.relativelayout_bodystate1).performClick();
        Intent manual = shadowOf(editor).getNextStartedActivity();
        assertEquals(GlsActivityAdd.class.getName(), manual.getComponent().getClassName());
        // The manual-entry screen receives the tapped day and blood_type 2, the fasting meal.
        assertEquals(day(empty), manual.getStringExtra("date"));
        assertEquals(2, manual.getIntExtra("blood_type", 0));
    }

    @Test
    public void dayRecordIsPickedInDialogsSavedToTheBackendAndReplacesTheLocalRow() throws Exception {
        User u = AppRun.signIn("13800001102", "secret1");
        Calendar now = Calendar.getInstance();
        String today = day(now);
        log(u, now, 2500, 1200);
        // The saved meter type decides which screen the fasting row opens.
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "device_type", 1);
        ActivityController<HealthLogActivity> cal = calendar();
        HealthLogActivity a = cal.get();
        assertEquals("2500千卡", text(a, R.id.txtview_adi));
        a.findViewById(R.id.topbarRightImageButton).performClick();
        ActivityController<HealthLogDetailActivity> c = open(a, HealthLogDetailActivity.class);
        // The calendar is paused so that its later resume reloads the saved day.
        cal.pause();
        HealthLogDetailActivity d = c.get();

        // Today's fasting row measures with the saved meter (type 1: the audio-jack meter).
        d.findViewById(R.id.relativelayout_bodystate1).performClick();
        Intent meter = shadowOf(d).getNextStartedActivity();
        assertEquals(GlsActivityMain.class.getName(), meter.getComponent().getClassName());
        assertEquals(today, meter.getStringExtra("time"));
        fastingComesBack(c, "5.6");
        assertEquals("5.6mmol/L", text(d, R.id.textview_todayfastblood));

        // Worked example: staple item 1 gives 60g and 192 kcal, greens item 0 gives 50g and 15
        // kcal, light sport item 2 gives 15 min and 48 kcal, and the sport3 row's item 0 gives 5
        // min and 43 kcal.
        pick(d, R.id.relativelayout_food1, 1);
        pick(d, R.id.relativelayout_food2, 0);
        pick(d, R.id.relativelayout_sport2, 2);
        pick(d, R.id.relativelayout_sport3, 0);
        assertEquals("60g 192千卡", text(d, R.id.txtview_staplefood));
        assertEquals("50g 15千卡", text(d, R.id.txtview_greenstuff));
        assertEquals("15分钟 48千卡", text(d, R.id.textview_qrecord_step));
        assertEquals("5分钟 43千卡", text(d, R.id.textview_mrecord_step));
        // The centre radio stores insulin 1, shown on the calendar as "否".
        d.findViewById(R.id.rdio_center).performClick();
        d.findViewById(R.id.relativelayout_bodystate2).performClick();
        Dialog ruler = ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) ruler.findViewById(R.id.ruler_layout)).getChildAt(0);
        // One ruler step is 8 dp in pixels, and dragging left by 15 steps from x = 200 sets the
        // weight to 65 kg.
        float step = 8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 - 15 * step, 10, 0));
        ruler.findViewById(R.id.DialogButton2).performClick();
        // The other two dialogs are confirmed untouched, which leaves the heart rate and blood
        // pressure shown below.
        d.findViewById(R.id.relativelayout_bodystate3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton2).performClick();
        d.findViewById(R.id.relativelayout_bodystate4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton2).performClick();
        assertEquals("65kg", text(d, R.id.txtview_bodyweight));
        assertEquals("50次/分钟", text(d, R.id.txtview_heart));
        assertEquals("80mmhg 120mmhg", text(d, R.id.txtview_bloodpressure));

        d.findViewById(R.id.topbarRightTextView).performClick();
        // The save goes to the backend, so the screen finishes only after the longer settle.
        AppRun.settle(3000);
        assertTrue(d.isFinishing());
        HealthLog h = HealthLogManager.getHealthLogByDate(u.getUserId(), today);
        // The stored totals are the sums of the picks: intake 192 + 15 = 207 and consumption 48 +
        // 43 = 91.
        assertEquals(192 + 15, h.ADI);
        assertEquals(48 + 43, h.consumption);
        assertEquals(60, h.stapleFood);
        assertEquals(15, h.lightPhysical);
        assertEquals(1, h.insulin);
        assertEquals("5.6", h.fastingBloodGlucose);
        assertEquals("65", h.bodyWeight);
        assertEquals("50", h.heartRate);
        // The server keeps the same picks under its own names, such as Vegetable 50 and
        // MiddlePhysical 5, with the blood pressure split into SBP 120 and DBP 80.
        JSONObject r = backendRecord(u, today);
        assertEquals(60, r.getInt("StapleFood"));
        assertEquals(50, r.getInt("Vegetable"));
        assertEquals(15, r.getInt("LightPhysical"));
        assertEquals(5, r.getInt("MiddlePhysical"));
        assertEquals(1, r.getInt("TakeMedicine"));
        assertEquals(65, r.getInt("Weight"));
        assertEquals(120, r.getInt("SBP"));
        assertEquals(80, r.getInt("DBP"));

        // Resuming the calendar shows the replaced row's totals instead of the seeded 2500 and
        // 1200.
        cal.resume();
        assertEquals("207千卡", text(a, R.id.txtview_adi));
        assertEquals("91千卡", text(a, R.id.txtview_consumption));
        assertEquals("否", text(a, R.id.txtview_insulin));
    }

    @Test
    public void assessModeLogsTodayAndNeedsAFastingValueBeforeSaving() throws Exception {
        User u = AppRun.signIn("13800001103", "secret1");
        String today = day(Calendar.getInstance());
        // Meter type 2 routes the fasting row to the Bluetooth connect screen, with from_page 3.
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "device_type", 2);
        // As PingMainActivity opens it when no log lets the lifestyle assessment run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthLogDetailActivity.class);
        intent.putExtra("from_page", 4);
        intent.putExtra("isAssess", true);
        intent.putExtra("todayData", today);
        ActivityController<HealthLogDetailActivity> c = Robolectric.buildActivity(HealthLogDetailActivity.class, intent).setup();
        HealthLogDetailActivity d = c.get();
        // Picking the food3 row's item 0 gives 25 kcal of intake, stored on the server as Fruit
        // 50.
        pick(d, R.id.relativelayout_food3, 0);

        // In assess mode, saving without a fasting value shows a toast, keeps the screen open, and
        // stores no row.
        d.findViewById(R.id.topbarRightTextView).performClick();
        AppRun.settle(1000);
        assertEquals("请先测量今日空腹血糖", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertEquals(null, HealthLogManager.getHealthLogByDate(u.getUserId(), today));

        d.findViewById(R.id.relativelayout_bodystate1).performClick();
        Intent meter = shadowOf(d).getNextStartedActivity();
        assertEquals(BluetoothConnectActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals(3, meter.getIntExtra("from_page", 0));
        fastingComesBack(c, "6.2");
        d.findViewById(R.id.topbarRightTextView).performClick();
        AppRun.settle(3000);
        assertTrue(d.isFinishing());
        // A successful assess-mode save finishes with result code 2.
        assertEquals(2, shadowOf(d).getResultCode());
        HealthLog h = HealthLogManager.getHealthLogByDate(u.getUserId(), today);
        assertEquals("6.2", h.fastingBloodGlucose);
        assertEquals(25, h.ADI);
        assertEquals(50, backendRecord(u, today).getInt("Fruit"));

        // Saved again, the assessment gets the month's averages, which now hold today's record.
        c = Robolectric.buildActivity(HealthLogDetailActivity.class, intent).setup();
        fastingComesBack(c, "6.2");
        c.get().findViewById(R.id.topbarRightTextView).performClick();
        AppRun.settle(3000);
        // Today's record is the only one this month, so the returned average fruit equals its 50.
        assertEquals(50, ((SimpleHealthLog) shadowOf(c.get()).getResultIntent().getSerializableExtra("returnLogData")).fruit);
    }

    @Test
    public void conclusionComparesTheDaysFastingWithTheOneBeforeAndIntakeWithConsumption() throws Exception {
        User u = AppRun.signIn("13800001104", "secret1");
        // The 10th's reading 6.0 is the earlier value that the 15th is compared with.
        fasting(u, monthsAhead(-1, 10), "6.0");
        // Worked example: on the 15th the reading falls from 6.0 to 5.0 and intake minus
        // consumption is exactly 1000; on the 20th the reading rises from 5.0 to 7.0 and the gap
        // is 1001.
        Calendar lower = monthsAhead(-1, 15), higher = monthsAhead(-1, 20), none = monthsAhead(-1, 22);
        log(u, lower, 2200, 1200);
        fasting(u, lower, "5.0");
        log(u, higher, 2201, 1200);
        fasting(u, higher, "7.0");
        log(u, none, 0, 0);
        // The calendar is built directly here, and one left click reaches the previous month.
        HealthLogActivity a = Robolectric.buildActivity(HealthLogActivity.class).setup().get();
        a.findViewById(R.id.calendarLeft).performClick();

        tap(a, lower);
        // A drop from 6.0 to 5.0 gets the same steady text as an unchanged reading, and a 1000
        // kcal gap still counts as balanced.
        assertEquals("此次空腹血糖较上次空腹血糖平稳，请您坚持测量空腹血糖", text(a, R.id.txtview_conclusion));
        assertEquals("您管住了您的嘴，迈开您的腿请您保持", text(a, R.id.txtview_consume));
        tap(a, higher);
        assertEquals("此次空腹血糖较上次空腹血糖有升高趋势，请您注意血糖变化情况", text(a, R.id.txtview_conclusion));
        assertEquals("您没有迈开您的腿，管住您的嘴", text(a, R.id.txtview_consume));
        tap(a, none);
        // A log of zeros with no fasting reading gets NO_LOG and an empty fasting cell.
        assertEquals(NO_LOG, text(a, R.id.txtview_conclusion));
        assertEquals("", text(a, R.id.txtview_fbg));
    }

    @Test
    public void aDayWithoutAnEarlierReadingOrALogDoesNotKeepTheLastDaysConclusion() throws Exception {
        User u = AppRun.signIn("13800001105", "secret1");
        // The 10th has no earlier reading, the 12th repeats 6.0, the 14th has no record, and the
        // 20th rises to 7.0.
        Calendar first = monthsAhead(-1, 10), same = monthsAhead(-1, 12), none = monthsAhead(-1, 14), higher = monthsAhead(-1, 20);
        for (Calendar day : new Calendar[] {first, same, higher}) {
            log(u, day, 2200, 1200);
            fasting(u, day, day == higher ? "7.0" : "6.0");
        }
        HealthLogActivity a = Robolectric.buildActivity(HealthLogActivity.class).setup().get();
        a.findViewById(R.id.calendarLeft).performClick();
        for (Calendar day : new Calendar[] {first, same, none}) {
            // Tapping the 20th first sets the rising conclusion, so each following day must
            // replace it rather than keep it.
            tap(a, higher);
            assertEquals("此次空腹血糖较上次空腹血糖有升高趋势，请您注意血糖变化情况", text(a, R.id.txtview_conclusion));
            tap(a, day);
            assertEquals(day == same ? "此次空腹血糖较上次空腹血糖平稳，请您坚持测量空腹血糖" : NO_LOG, text(a, R.id.txtview_conclusion));
        }
    }

    @Test
    public void aFastingReadingEnteredForAPastDayIsStoredOnTheBackendAndComesBackOnANewDevice() throws Exception {
        User u = AppRun.signIn("13800001106", "secret1");
        Calendar past = monthsAhead(-1, 14);
        HealthLogActivity a = calendar().get();
        a.findViewById(R.id.calendarLeft).performClick();
        // The 14th has no record, so the right button opens it for editing.
        tap(a, past);
        a.findViewById(R.id.topbarRightImageButton).performClick();
        HealthLogDetailActivity editor = open(a, HealthLogDetailActivity.class).get();
        editor.findViewById(R.id.relativelayout_bodystate1).performClick();
        Activity manual = AppRun.start(shadowOf(editor).getNextStartedActivity());
        // The manual-entry screen saves its value unedited; that value is later read back as 4.4.
        manual.findViewById(R.id.blood_add_save).performClick();
        // Waits up to 10 seconds until exactly one of the user's readings has sync flag 1.
        assertTrue(AppRun.until(() -> BloodDb.getBloodsBySync(u.getUserId(), 1).size() == 1, 10000));

        // A new device: no readings and no upload time yet.
        BloodDb.deleteBloodByUid(RuntimeEnvironment.getApplication(), u.getUserId());
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), Const.BLOOD_UPDATA_TIME, "");
        // Only the download is run here; afterwards the fasting reading for the past day must
        // arrive again from the backend with the same value.
        MainActivity.getInstance().checkDownloadData();
        assertTrue(AppRun.until(() -> BloodDb.getBloodsByDateMeal(u.getUserId(), day(past), 2).size() == 1, 10000));
        assertEquals("4.4", BloodDb.getBloodsByDateMeal(u.getUserId(), day(past), 2).get(0).getBloodValue());
    }
}
