/*
 * Robolectric tests of the main screen. They check that each menu tile and the top-bar button
 * start the expected activity, that the carousel's chart and article pages open their targets, and
 * that signed-in readings feed the chart and the 10/20/30 chart screen. Readings are written
 * straight into BloodDb through reading(), and AppRun.call queries the backend to see what the app
 * uploaded. Other tests cover syncing, the update offer and its download notification, observer
 * removal on destroy, and the in-app browser. setUp sets the backend's latest version to 1.0; only
 * the tests that raise it to 9.9 expect an update dialog.
 */
package com.welsanex.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.baodian.BaodianActivity;
import com.welsanex.app.fun.baodian.BaodianDetailsActivity;
import com.welsanex.app.fun.evaluate.PingMainActivity;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.healthlog.HealthLogActivity;
import com.welsanex.app.fun.mainglsdata.MainData;
import com.welsanex.app.fun.mainglsdata.MainViewPagerDataActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.fun.usercenter.UserCenterActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.main.view.MainImageView;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.LineChartView;
import com.welsanex.bloodGlucose.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Application context used for AppConfig, BloodDb, the content resolver and the notification
     * service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.backend().setLatestVersion("1.0");
    }

    private MainActivity main() {
        // setup() drives the activity through create, start and resume, then 1000 ms are let pass
        // through AppRun.settle before the screen is inspected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(1000);
        return main;
    }

    /**
     * Clicks the view with the given id and returns the class of the intent the click queued;
     * getNextStartedActivity removes that intent, so consecutive calls on the same activity each
     * see their own click's intent.
     */
    private Class<?> opened(Activity from, int tile) {
        from.findViewById(tile).performClick();
        return classOf(shadowOf(from).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the component name back into a class so callers can compare classes; a missing
            // class becomes an AssertionError, which fails the test without a checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachTileAndTheTopBarButtonOpenTheirScreen() {
        MainActivity main = main();
        // No device_type is set yet, so the tile opens the device-select screen; the following
        // config changes persist, so the order of these asserts matters.
        assertEquals(GlsBltSelectDeviceActivity.class, opened(main, R.id.main_menu_gls));
        AppConfig.setConfig(app, "device_type", 1);
        assertEquals(GlsActivityMain.class, opened(main, R.id.main_menu_gls));
        AppConfig.setConfig(app, "device_type", 2);
        assertEquals(BluetoothConnectActivity.class, opened(main, R.id.main_menu_gls));
        assertEquals(HealthLogActivity.class, opened(main, R.id.main_menu_health_log));
        assertEquals(PingMainActivity.class, opened(main, R.id.main_menu_pinggu));
        assertEquals(ShopMainActivity.class, opened(main, R.id.main_menu_shop));
        assertEquals(BaodianActivity.class, opened(main, R.id.main_menu_baodian));
        assertEquals(UserCenterActivity.class, opened(main, R.id.main_menu_usercenter));

        // device_type is still 2 here, yet the top-bar button opens GlsActivityMain and not the
        // Bluetooth screen the tile chose.
        assertEquals(GlsActivityMain.class, opened(main, R.id.topbarRightImageButton));
    }

    @Test
    public void carouselShowsTheChartPageThenTheArticlesWhichOpenTheirPages() {
        MainActivity main = main();
        // The pager is looked up for up to 10000 ms because it may appear only after startup work
        // completes.
        assertTrue(AppRun.until(() -> main.findViewById(R.id.autoScrollViewPager) != null, 10000));
        ViewPager pager = main.findViewById(R.id.autoScrollViewPager);
        // Four adapter pages; the test visits the first three.
        assertEquals(4, pager.getAdapter().getCount());

        // No user is signed in, so clicking the chart page goes to the device-select screen, the
        // same target as the gls tile with no device type.
        MainLineView chart = find(pager, MainLineView.class, 0);
        chart.findViewById(R.id.main_fragment_base).performClick(); // logged out: measure
        assertEquals(GlsBltSelectDeviceActivity.class, classOf(shadowOf(main).getNextStartedActivity()));

        // Jumping without smooth scroll and settling 300 ms lets the new page be laid out before
        // its views are searched.
        pager.setCurrentItem(1, false);
        AppRun.settle(300);
        // MainImageView index 0 and index 1 are the first and second image pages in the pager's
        // view tree, in child order.
        find(pager, MainImageView.class, 0).findViewById(R.id.main_fragment_base).performClick();
        assertEquals(BaodianDetailsActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
        pager.setCurrentItem(2, false);
        AppRun.settle(300);
        find(pager, MainImageView.class, 1).findViewById(R.id.main_fragment_base).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityBroswer.class, classOf(browser));
        // The browser receives the full page URL in the "url" extra; only its path is checked.
        assertTrue(browser.getStringExtra("url").endsWith("/page/1002.html"));
    }

    @Test
    public void anArticlePageShowsItsTitleAndTheDotsOverThePager() {
        MainActivity main = main();
        assertTrue(AppRun.until(() -> main.findViewById(R.id.autoScrollViewPager) != null, 10000));
        ViewPager pager = main.findViewById(R.id.autoScrollViewPager);
        pager.setCurrentItem(1, false);
        AppRun.settle(300);
        TextView title = main.findViewById(R.id.focusNameTextView);
        assertEquals("控糖从每天测血糖开始", title.getText().toString());
        // Each of the title and the dot indicator must be visible with non-zero width and lie
        // wholly inside the pager's on-screen rectangle, so both are drawn over the pager;
        // getGlobalVisibleRect returns false for a hidden view, and the && stops there.
        Rect area = new Rect(), shown = new Rect();
        pager.getGlobalVisibleRect(area);
        for (View over : new View[] {title, main.findViewById(R.id.focusIndicator)}) {
            assertTrue(over.getGlobalVisibleRect(shown) && shown.width() > 0 && area.contains(shown));
        }
    }

    @Test
    public void signedInChartDrawsTheFastingReadingsAndOpensTheTenTwentyThirtyCharts() throws Exception {
        // Each test signs in with its own number so its readings stay apart from those of other
        // tests.
        User user = AppRun.signIn("13800000051", "secret1");
        for (int day = 1; day <= 3; day++) {
            // Three unsynced readings, 1, 2 and 3 days ago, all in meal slot 2.
            BloodDb.insertBlood(reading(user, day, 2, 0), app);
        }
        MainActivity main = main();
        // The result of until is not asserted; the next find and assertNotNull fail if the chart
        // never appeared.
        AppRun.until(() -> find(main.getWindow().getDecorView(), MainLineView.class, 0) != null, 10000);
        MainLineView chart = find(main.getWindow().getDecorView(), MainLineView.class, 0);
        assertNotNull(find(chart, LineChartView.class, 0));
        chart.findViewById(R.id.main_fragment_base).performClick();
        // AppRun.start turns the queued intent into a running activity so its pages can be
        // inspected.
        Activity charts = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertTrue(charts instanceof MainViewPagerDataActivity);
        ViewPager pages = charts.findViewById(R.id.dataCurveFragment);
        // One page each for the 10, 20 and 30 charts.
        assertEquals(3, pages.getAdapter().getCount());
        assertNotNull(find(pages, LineChartView.class, 0));
    }

    @Test
    public void readingsUploadInBatchesOfFiftyAndAnEmptyDeviceDownloadsThemPageByPage() throws Exception {
        User user = AppRun.signIn("13800000052", "secret1");
        // 55 unsynced readings, one per day from 1 to 55 days ago, so the upload needs two batches
        // of fifty.
        for (int i = 0; i < 55; i++) {
            BloodDb.insertBlood(reading(user, 1 + i, 2, 0), app);
        }
        MainActivity main = main();
        // Success means no row with sync 0 is left for the user, that is, every reading was
        // uploaded.
        assertTrue(AppRun.until(() -> BloodDb.getBloodsBySync(user.getUserId(), 0).isEmpty(), 10000));
        // With 55 stored and PageSize 50, page 2 holds 55 - 50 = 5 readings, which shows all 55
        // reached the backend.
        JSONArray stored = AppRun.call("bloodGlucose/bloodGlucoseSyncList", new JSONObject()
                .put("UserID", user.getUserId()).put("LoginToken", user.getToken())
                .put("PageIndex", 2).put("PageSize", 50)).getJSONArray("ListInfo");
        assertEquals(5, stored.length());

        // Clearing the local rows makes the device empty, so checkDownloadData has everything to
        // fetch.
        BloodDb.deleteBloodByUid(app, user.getUserId());
        main.checkDownloadData();
        AppRun.until(() -> BloodDb.getAllBloodCountByUid(user.getUserId()) == 55, 10000);
        assertEquals(55, BloodDb.getAllBloodCountByUid(user.getUserId()));
        // Downloaded readings are stored with sync 1, already marked as on the server.
        assertEquals(55, BloodDb.getBloodsBySync(user.getUserId(), 1).size());
        for (BloodBean back : BloodDb.getBloodsBySync(user.getUserId(), 1)) {
            assertEquals(2, back.getMeal()); // the batch sends each reading's meal slot
        }
    }

    @Test
    public void theTenTwentyThirtyChartsAverageTheReadingsUpToEachPlottedDay() throws Exception {
        User user = AppRun.signIn("13800000053", "secret1");
        // The 30 chart's first point needs readings 30 to 59 days ago, so 59 readings are the
        // least that fill every point.
        for (int day = 1; day <= 59; day++) {
            BloodBean bean = reading(user, day, 2, 1);
            bean.setBloodValue(String.valueOf(day)); // the value is the days ago
            BloodDb.insertBlood(bean, app);
        }
        // Built directly, without going through the main screen.
        Activity charts = Robolectric.buildActivity(MainViewPagerDataActivity.class).setup().get();
        ViewPager pages = charts.findViewById(R.id.dataCurveFragment);
        // Each page is shown once so every chart view gets created before the search below.
        for (int page = 0; page < 3; page++) {
            pages.setCurrentItem(page, false);
            AppRun.settle(300);
        }
        for (int n = 10; n <= 30; n += 10) {
            java.util.List<Double> values = null, averages = null;
            for (int i = 0; find(pages, LineChartView.class, i) != null; i++) {
                java.util.List<?> lines = ReflectionHelpers.getField(find(pages, LineChartView.class, i), "chartData");
                if (((java.util.List<?>) ReflectionHelpers.getField(lines.get(0), "values")).size() == n) {
                    values = ReflectionHelpers.getField(lines.get(0), "values");
                    averages = ReflectionHelpers.getField(lines.get(1), "values");
                }
            }
            assertEquals((double) n, values.get(0), 0); // oldest plotted first
            // each point averages the n readings up to its day: n..2n-1 days ago first, 1..n last
            assertEquals((3 * n - 1) / 2.0, averages.get(0), 1e-9);
            assertEquals((n + 1) / 2.0, averages.get(n - 1), 1e-9);
        }
    }

    @Test
    public void aClosedMainScreenNoLongerWatchesTheReadings() {
        // The same URI the main screen registers its readings observer on.
        Uri readings = Uri.parse(MainData.urlData);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // After destroy no observer may remain on that URI; one left behind would keep watching
        // for a screen that no longer exists.
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(readings).size());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A version above the installed one makes the start offer an update dialog.
        AppRun.backend().setLatestVersion("9.9");
        MainActivity main = main();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // DialogButton2 accepts the offer; the download starts and posts exactly one notification.
        offer.findViewById(R.id.DialogButton2).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Waits until the finished download has queued the install intent.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent carries the APK MIME type, and by now the download notification has been
        // removed.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aFailedDownloadTakesItsNotificationAway() throws Exception {
        AppRun.backend().setLatestVersion("9.9");
        MainActivity main = main();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // The current server is saved so finally can restore it; nothing listens on port 1 of the
        // loopback address, so the connection is refused.
        String server = System.getProperty("api.server");
        System.setProperty("api.server", "http://127.0.0.1:1"); // the download can't connect
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton2).performClick();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).size());
            // The failure is recognised by the toast text matching the update_download_apk_fail
            // string, and the notification must be gone afterwards.
            assertTrue(AppRun.until(() -> main.getString(R.string.update_download_apk_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(0, shadowOf(notifications).size());
        } finally {
            System.setProperty("api.server", server);
        }
    }

    @Test
    public void browserShowsTheUrlUnderTheTitleFromTheServerSet() throws Exception {
        // The host in this URL is replaced; the browser loads the same path on the configured
        // backend.
        Intent intent = new Intent(app, MainActivityBroswer.class)
                .putExtra("url", "http://www.app.example/privacy.html").putExtra("title", "隐私政策");
        Activity browser = Robolectric.buildActivity(MainActivityBroswer.class, intent).setup().get();
        assertTrue(AppRun.texts(browser.findViewById(R.id.broswerTopBar)).contains("隐私政策"));
        // Only the path /privacy.html of the given URL is kept, placed after the backend's base
        // URL.
        assertEquals(AppRun.backend().baseUrl() + "/privacy.html",
                shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds one reading dated daysAgo days before today; for example, daysAgo 3 and meal 2 give
     * the date three days back, time "02:00", meal 2 and value 5.0 + 2 / 10.0 = "5.2".
     */
    private static BloodBean reading(User user, int daysAgo, int meal, int sync) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        BloodBean bean = new BloodBean();
        bean.setUid(user.getUserId());
        bean.setSync(sync);
        bean.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        // The first seven characters of yyyy-MM-dd give yyyy-MM.
        bean.setYearMonth(bean.getDate().substring(0, 7));
        bean.setDay(day.get(Calendar.DAY_OF_MONTH));
        bean.setTime(String.format(Locale.US, "%02d:00", meal));
        bean.setMeal(meal);
        bean.setBloodValue(String.valueOf(5.0 + meal / 10.0));
        return bean;
    }

    /**
     * Returns the nth view of the type in depth-first pre-order under root, or null when fewer
     * exist, so it also serves as a loop end and as an until condition.
     */
    private static <T extends View> T find(View root, Class<T> type, int nth) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return found.size() > nth ? found.get(nth) : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> out) {
        // The root itself is counted before its children.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
