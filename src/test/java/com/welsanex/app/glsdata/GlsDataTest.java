/*
 * Drives the blood-glucose record screens under Robolectric: a user is signed in, six readings
 * across the current and previous month are stored, and the month table is opened. The tests then
 * check each day's cells by meal, paging between months, and the line chart reached from the
 * table's top-bar button. records() must run first in each test, because it sets uid, thisMonth
 * and lastMonth, which save() and the assertions read. row() turns one adapter row into strings,
 * and plot() reads the chart view's fields through field() into one compact string.
 */
package com.welsanex.app.glsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.app.AppRun;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.glsdata.GlsDataLineActivity;
import com.welsanex.app.fun.glsdata.GlsDataMainActivity;
import com.welsanex.app.fun.usercenter.UserCenterActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.widget.SplineChartView;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xclcharts.chart.PointD;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GlsDataTest {
    /**
     * Id of the signed-in user, set by records() and stamped on every reading that save() stores.
     */
    private String uid;
    /**
     * thisMonth and lastMonth are "yyyy-MM" strings taken from the clock, so the expected labels
     * and row counts follow whatever month the test runs in.
     */
    private String thisMonth;
    private String lastMonth;

    @Test
    public void monthTableShowsEachDaysReadingsByMealAndPagesBackButNotPastThisMonth() throws Exception {
        Activity table = records("13800001001");
        TextView month = table.findViewById(R.id.blood_data_month);
        ListView list = table.findViewById(R.id.blood_data_listview);
        assertEquals(thisMonth, month.getText().toString());
        // The table has one row per day, so a 31-day month gives 31 rows and row(list, d) reads
        // position d - 1.
        assertEquals(days(thisMonth), list.getAdapter().getCount());
        // head, then meal 14, 2, 4, 6, 8, 10, 12, 13
        assertEquals(Arrays.asList("1", "4.2", "5.8", "", "", "", "", "", ""), row(list, 1));
        // Day 2's meal 2 value sits in the third cell and meal 13 in the last, following the
        // column order given above.
        assertEquals(Arrays.asList("2", "", "9.1", "", "", "", "", "", "7.5"), row(list, 2));
        // A day with no readings still has a row, with every meal cell empty rather than missing.
        assertEquals(Arrays.asList("3", "", "", "", "", "", "", "", ""), row(list, 3));

        // The current month is the upper bound: paging right shows a toast and leaves the label
        // and rows unchanged.
        table.findViewById(R.id.blood_data_month_right).performClick();
        assertEquals("不能选择大于当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(thisMonth, month.getText().toString());

        table.findViewById(R.id.blood_data_month_left).performClick();
        assertEquals(lastMonth, month.getText().toString());
        assertEquals(days(lastMonth), list.getAdapter().getCount());
        // Meal 8 is the sixth cell (head, 14, 2, 4, 6, 8), so day 3's 6.6 lands at index 5.
        assertEquals(Arrays.asList("3", "", "", "", "", "6.6", "", "", ""), row(list, 3));
        assertEquals(Arrays.asList("28", "", "12.4", "", "", "", "", "", ""), row(list, 28));
        // Last month's day 1 is empty even though this month's day 1 has readings, so the rows are
        // filtered by the month shown.
        assertEquals(Arrays.asList("1", "", "", "", "", "", "", "", ""), row(list, 1));

        // Paging right from last month is allowed and reloads this month's rows.
        table.findViewById(R.id.blood_data_month_right).performClick();
        assertEquals(thisMonth, month.getText().toString());
        assertEquals(Arrays.asList("1", "4.2", "5.8", "", "", "", "", "", ""), row(list, 1));
    }

    @Test
    public void monthChartPlotsTheChosenMealsValuesByDayForEachMonth() throws Exception {
        Activity table = records("13800001002");
        table.findViewById(R.id.topbarRightImageButton).performClick();
        // The click must have started the chart screen, and its meal title starts at meal 2's
        // label.
        Activity chart = AppRun.follow(table);
        assertTrue(chart instanceof GlsDataLineActivity);
        TextView title = chart.findViewById(R.id.topbarTitle);
        assertEquals("早餐前", title.getText().toString());
        // meal 2: day 1 5.8, day 2 9.1; the value axis is the truncated range padded by 2
        assertEquals("1:5.8 2:9.1 | 3.0..11.0 /" + days(thisMonth), plot(chart));

        title.performClick();
        ListView meals = ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentList);
        // In the meal dialog, item 7 is meal 14, whose only reading is day 1's 4.2, and item 0 is
        // meal 2.
        meals.performItemClick(meals.getChildAt(7), 7, 7);
        AppRun.settle(300);
        assertEquals("夜晚", title.getText().toString());
        // A single value 4.2 truncates to 4, giving the axis 2.0..6.0.
        assertEquals("1:4.2 | 2.0..6.0 /" + days(thisMonth), plot(chart));

        chart.findViewById(R.id.blood_line_month_right).performClick();
        assertEquals("不能选择大于当前日期", ShadowToast.getTextOfLatestToast());
        // the chosen meal is kept when the month changes
        chart.findViewById(R.id.blood_line_month_left).performClick();
        AppRun.settle(300);
        assertEquals(lastMonth, ((TextView) chart.findViewById(R.id.blood_line_month)).getText().toString());
        // With no meal-14 readings last month, no points are plotted and the axis falls back to
        // 0.0..10.0.
        assertEquals(" | 0.0..10.0 /" + days(lastMonth), plot(chart));

        // The dialog is looked up again because each title click opens a new one.
        title.performClick();
        meals = ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentList);
        meals.performItemClick(meals.getChildAt(0), 0, 0);
        AppRun.settle(300);
        // Last month's only meal-2 reading, 12.4, truncates to 12, giving 10.0..14.0.
        assertEquals("28:12.4 | 10.0..14.0 /" + days(lastMonth), plot(chart));
    }

    /** Readings saved as the app saves them, then the records opened from the main screen. */
    private Activity records(String phone) throws Exception {
        uid = AppRun.signIn(phone, "abc123").getUserId();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.US);
        Calendar calendar = Calendar.getInstance();
        thisMonth = format.format(calendar.getTime());
        // Moving to day 1 before subtracting a month makes the result depend only on the month,
        // whatever today's day is.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        lastMonth = format.format(calendar.getTime());
        // Every day used exists in any month, including day 28, which February always has.
        save(thisMonth, 1, 2, "5.8");
        save(thisMonth, 1, 14, "4.2");
        save(thisMonth, 2, 2, "9.1");
        save(thisMonth, 2, 13, "7.5");
        save(lastMonth, 28, 2, "12.4");
        save(lastMonth, 3, 8, "6.6");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(1000);
        main.findViewById(R.id.main_menu_usercenter).performClick();
        // Only the target class of the user center's intent is checked; that activity is not
        // started.
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        // The user center's layout is another branch's: start the records as its data record row does.
        return AppRun.start(new Intent(main, GlsDataMainActivity.class));
    }

    private void save(String yearMonth, int day, int meal, String value) {
        BloodBean blood = new BloodBean();
        blood.setUid(uid);
        // The date is the year-month plus a two-digit day, so day 3 appends "-03".
        blood.setSync(0);
        blood.setDate(String.format(Locale.US, "%s-%02d", yearMonth, day));
        blood.setYearMonth(yearMonth);
        blood.setDay(day);
        blood.setTime("08:00");
        blood.setMeal(meal);
        blood.setBloodValue(value);
        blood.setRemark("");
        // insertBlood must report success, or the test stops here.
        assertTrue(BloodDb.insertBlood(blood, RuntimeEnvironment.getApplication()));
    }

    private static int days(String yearMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time fields, so only the year and month set below affect the
        // result.
        calendar.clear();
        // The string's month is 1-based and Calendar's is 0-based, hence the - 1; a leap-year
        // February then yields 29.
        calendar.set(Integer.parseInt(yearMonth.substring(0, 4)), Integer.parseInt(yearMonth.substring(5)) - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The cells of a day's row, as the table's adapter builds it. */
    private static List<String> row(ListView list, int day) {
        ListAdapter adapter = list.getAdapter();
        // Passing a null convertView makes the adapter build a fresh row for position day - 1.
        ViewGroup row = (ViewGroup) adapter.getView(day - 1, null, list);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of a row must be a TextView, or this cast throws.
            cells.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return cells;
    }

    /** The chart on the page: its points "day:value", the value axis and the last day. */
    private static String plot(Activity chart) throws Exception {
        ViewGroup pager = chart.findViewById(R.id.blood_line_viewpager);
        // Exactly one page is expected in the pager, and it holds the chart view that is read.
        assertEquals(1, pager.getChildCount());
        View view = pager.getChildAt(0);
        StringBuilder out = new StringBuilder();
        for (PointD point : (List<PointD>) field(view, "points")) {
            // x is truncated to the whole day number, while y keeps its decimal, so readings print
            // as "1:5.8".
            out.append(out.length() > 0 ? " " : "").append((int) point.x).append(':').append(point.y);
        }
        return out + " | " + field(view, "valueMin") + ".." + field(view, "valueMax") + " /" + field(view, "daysOfMonth");
    }

    private static Object field(View view, String name) throws Exception {
        // getDeclaredField finds the field whatever its visibility, and setAccessible lets get()
        // read it when it is not public.
        Field field = SplineChartView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
