/*
 * Drives the article tabs, the article page and the collection list under Robolectric against the
 * local BackendServer that AppRun starts, clicking, dragging and drawing the real views. Each test
 * builds MainActivity, clicks its menu entry and lets AppRun.follow open the started screens. It
 * then checks the lists and intents, and uses AppRun.call to read the server's own state. Tests
 * that point api.server elsewhere restore it in a finally block, because later requests in the
 * same run read that property.
 */
package com.welsanex.app.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.app.AppRun;
import com.welsanex.app.fun.baodian.BaoDianBean;
import com.welsanex.app.fun.baodian.BaoDianDb;
import com.welsanex.app.fun.baodian.BaodianActivity;
import com.welsanex.app.fun.baodian.BaodianDetailsActivity;
import com.welsanex.app.fun.baodian.BaodianHouseActivity;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.DBHelper;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BaodianTest {

    /** The list of tab i (the pager names its pages "android:switcher:<pager id>:<i>"). */
    private static ListView list(BaodianActivity a, int tab) {
        // Returns null if the pager has not created page tab yet, so callers only ask for pages
        // the pager has built.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerBaodian + ":" + tab);
        return (ListView) f.getView().findViewById(R.id.dataListViewBaodian);
    }

    private static String row(ListView l, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row, so the text read is
        // what the adapter would bind now; callers only use positions that hold rows with a title
        // view.
        View v = l.getAdapter().getView(position, null, l);
        return ((TextView) v.findViewById(R.id.baodian_item_title)).getText().toString();
    }

    /** A finger drawn from y0 to y1 over a view. */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; every event
        // shares down time t and the horizontal centre, so only y changes.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves 20 ms apart cover the distance evenly: from 300 to 100 they land at 250,
            // 200, 150 and 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Runs the looper for ms while the window draws frames, as the display would (scrolls move on draw). */
    private static void frames(Activity a, long ms) {
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws one frame per 16 ms of looper time; 1000 ms gives 63 frames, from t = 0 through t
        // = 992.
        for (long t = 0; t < ms; t += 16) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // After the animation, real time is given for the requests the newly shown tab sends.
        AppRun.settle(1500);
    }

    @Test
    public void tabsLoadOnFirstShowPageByTenRefreshAndOpenArticleOrVideo() throws Exception {
        // The server must run and api.server be set before the first activity sends requests.
        AppRun.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_baodian).performClick();
        BaodianActivity a = (BaodianActivity) AppRun.follow(main);
        ViewPager pager = a.findViewById(R.id.viewPagerBaodian);
        ViewGroup menu = a.findViewById(R.id.topMenuBarBaodian);
        ViewGroup tab = a.findViewById(R.id.viewpagerTabBaodian);
        // The tab strip holds four tabs of equal width; a 480-pixel strip gives a quarter of 120.
        int quarter = tab.getWidth() / 4;
        assertEquals(quarter, tab.getChildAt(0).getWidth()); // the indicator is a tab wide

        // News: the SortOrder-1 article heads the list as a picture, then nine rows; other tabs wait
        ListView news = list(a, 0);
        assertEquals(1, news.getHeaderViewsCount());
        // The adapter count includes the header, so position 0 is the picture view and 10 means
        // one header plus nine rows.
        assertTrue(news.getAdapter().getView(0, null, news) instanceof ImageView);
        assertEquals(10, news.getAdapter().getCount());
        assertEquals("新版糖尿病防治指南发布", row(news, 1));
        // A null adapter shows that tab 1 has not loaded yet, since no page is requested until its
        // tab is shown.
        assertNull(list(a, 1).getAdapter());

        // Scrolling to the last row first makes the upward drag below read as a pull at the
        // bottom.
        news.setSelection(9);
        AppRun.settle(300);
        drag((View) news.getParent(), 300, 100); // load more at the bottom: page 2 brings the last three
        AppRun.settle(2000);
        assertEquals(13, news.getAdapter().getCount());
        assertEquals("连续血糖监测走进家庭", row(news, 12));
        news.setSelection(0);
        AppRun.settle(300);
        drag((View) news.getParent(), 50, 400); // pull to refresh: page 1 again, one header
        AppRun.settle(2000);
        // Refresh replaces the list instead of appending, and the header is not added a second
        // time.
        assertEquals(10, news.getAdapter().getCount());
        assertEquals(1, news.getHeaderViewsCount());

        // The menu bar selects the video tab; the indicator follows; a video opens in the browser
        menu.getChildAt(2).performClick();
        frames(a, 1000);
        assertEquals(2, pager.getCurrentItem());
        // The indicator moves by scrolling its strip to a negative x; with a 120-pixel quarter,
        // tab 2 gives -240.
        assertEquals(-2 * quarter, tab.getScrollX());
        assertTrue(menu.getChildAt(2).isSelected() && !menu.getChildAt(0).isSelected());
        ListView video = list(a, 2);
        video.performItemClick(null, 1, 1);
        // getNextStartedActivity hands out each started intent once, so a later call only sees
        // newer starts.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityBroswer.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("/video/302.html"));

        // A swipe to the left shows the knowledge tab, which then loads
        pager.beginFakeDrag();
        // Drags 60% of a page width to the left; the checks below expect the pager to settle on
        // the next tab, 3.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        frames(a, 1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(-3 * quarter, tab.getScrollX());
        assertTrue(menu.getChildAt(3).isSelected());
        assertEquals("空腹血糖和餐后血糖", row(list(a, 3), 1));

        // Back on the news tab, the picture opens its article
        menu.getChildAt(0).performClick();
        frames(a, 1000);
        // Position 0 is the header picture, which starts the detail screen with the header article
        // as its newItem extra.
        news.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BaodianDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("糖尿病日主题活动在全国举行", ((BaoDianBean) detail.getSerializableExtra("newItem")).title);
    }

    /**
     * Reads the article's server-side state for this user, so likes and collections are checked
     * where the app stores them and not only on screen.
     */
    private static JSONObject detail(User u, int article) throws Exception {
        return AppRun.call("article/getArticleDetail", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("UserID", u.getUserId()).put("LoginToken", u.getToken()).put("ArticleID", article))
                .getJSONObject("DetailInfo");
    }

    private static int background(View v) {
        // Reports the resource the view's background was loaded from, which is compared with
        // drawable ids below.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void articlePageLikesAndCollectsAfterLoginAndReadsAloudWithoutHtml() throws Exception {
        AppRun.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_baodian).performClick();
        BaodianActivity tabs = (BaodianActivity) AppRun.follow(main);
        // Opens the header article; the later detail calls query it as ArticleID 101.
        list(tabs, 0).performItemClick(null, 0, 0);
        ActivityController<BaodianDetailsActivity> c =
                Robolectric.buildActivity(BaodianDetailsActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
        BaodianDetailsActivity d = c.get();
        AppRun.settle(2000);
        TextView num = d.findViewById(R.id.baodian_details_num);
        // The starting like count, read from the screen, is the base for the +1 and back checks.
        int likes = Integer.parseInt(num.getText().toString());
        assertEquals("糖尿病日主题活动在全国举行", ((TextView) d.findViewById(R.id.baodian_details_title)).getText().toString());
        assertEquals("2024-05-28", ((TextView) d.findViewById(R.id.baodian_details_time)).getText().toString());

        // Logged out, a like asks for the login screen; signed in there, the page comes back
        View zan = d.findViewById(R.id.detail_zan), shoucang = d.findViewById(R.id.detail_shoucang);
        zan.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        User u = AppRun.signIn("13913130001", "abc12345");
        // Pausing and resuming runs the screen's resume path again now that signIn has stored a
        // logged-in user.
        c.pause().resume();
        AppRun.settle(2000);

        zan.performClick();
        AppRun.settle(2000);
        assertEquals(String.valueOf(likes + 1), num.getText().toString());
        assertEquals(R.drawable.baodian_details_zan_yes, background(zan));
        assertEquals(1, detail(u, 101).getInt("HasFavour"));
        zan.performClick();
        AppRun.settle(2000);
        // A second click on zan takes the count back to the start and clears HasFavour on the
        // server.
        assertEquals(String.valueOf(likes), num.getText().toString());
        assertEquals(R.drawable.baodian_details_zan_no, background(zan));
        assertEquals(0, detail(u, 101).getInt("HasFavour"));

        shoucang.performClick();
        AppRun.settle(2000);
        assertEquals(R.drawable.baodian_details_shoucang_yes, background(shoucang));
        assertEquals(1, detail(u, 101).getInt("HasCollection"));
        // After a collection the page sets result code 1; the collection list test feeds this code
        // back to its screen.
        assertEquals(1, shadowOf(d).getResultCode());

        d.findViewById(R.id.detail_yuyin).performClick();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // The text read aloud is the title directly followed by the article body with every tag
        // matched by <[^>]*> removed.
        assertEquals("糖尿病日主题活动在全国举行" + detail(u, 101).getString("ArticleContent").replaceAll("<[^>]*>", ""), spoken);
    }

    @Test
    public void myCollectionPagesAndDropsAnArticleUncollectedOnItsPage() throws Exception {
        // A phone number of its own gives this account an empty collection at the start.
        User u = AppRun.signIn("13913130002", "abc12345");
        // Collects twelve articles, 101 through 112, in rising order, so 112 is the latest.
        for (int id = 101; id <= 112; id++) {
            AppRun.call("article/collectionArticle", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                    .put("UserID", u.getUserId()).put("LoginToken", u.getToken()).put("ArticleID", id));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startActivity(new Intent(main, BaodianHouseActivity.class)); // as the user center's 我的收藏 starts it
        BaodianHouseActivity house = (BaodianHouseActivity) AppRun.follow(main);
        ListView l = house.findViewById(R.id.baodian_house);
        // The first page holds ten items; the last two arrive with the load-more drag below.
        assertEquals(10, l.getAdapter().getCount());
        assertEquals("糖尿病足早期预防讲座举行", row(l, 0)); // the latest collected first
        l.setSelection(9);
        AppRun.settle(300);
        drag((View) l.getParent(), 300, 100);
        AppRun.settle(2000);
        assertEquals(12, l.getAdapter().getCount());
        // The earliest collected article, 101, ends the list after the second page.
        assertEquals("糖尿病日主题活动在全国举行", row(l, 11));

        // Open the first, uncollect it there, come back: the list is loaded again without it
        l.performItemClick(null, 0, 0);
        Intent open = shadowOf(house).getNextStartedActivity();
        BaodianDetailsActivity d = (BaodianDetailsActivity) AppRun.start(open);
        AppRun.settle(2000);
        d.findViewById(R.id.detail_shoucang).performClick();
        AppRun.settle(2000);
        assertEquals(0, detail(u, 112).getInt("HasCollection"));
        // Passes the detail page's result code back to the list screen as its activity result,
        // which makes the list load again.
        shadowOf(house).receiveResult(open, shadowOf(d).getResultCode(), null);
        AppRun.settle(2000);
        // The reloaded first page again holds ten of the eleven still collected, now headed by the
        // next latest.
        assertEquals(10, l.getAdapter().getCount());
        assertEquals("青少年糖尿病人数增加", row(l, 0));
    }

    @Test
    public void aTabWhoseFirstLoadFailedSaysSoAndLoadsWhenShownAgain() throws Exception {
        String server = AppRun.backend().baseUrl();
        // Port 1 on the loopback address refuses connections, so the first tab load fails.
        System.setProperty("api.server", "http://127.0.0.1:1"); // nothing listens there
        BaodianActivity a;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_menu_baodian).performClick();
            a = (BaodianActivity) AppRun.follow(main);
            assertEquals(a.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
            assertNull(list(a, 0).getAdapter());
        } finally {
            // Restored before the retry, so the next load reaches the real server.
            System.setProperty("api.server", server);
        }
        ViewGroup menu = a.findViewById(R.id.topMenuBarBaodian);
        // Showing tab 1 and then tab 0 again makes tab 0 try its load once more.
        menu.getChildAt(1).performClick();
        frames(a, 1000);
        menu.getChildAt(0).performClick();
        frames(a, 1000);
        assertEquals(10, list(a, 0).getAdapter().getCount());
    }

    @Test
    public void aListWithoutAHeaderArticleKeepsThePlaceholderAndADetailAfterLeavingIsDropped() throws Exception {
        String server = AppRun.backend().baseUrl();
        Path data = Files.createTempFile("backend", ".json");
        String json = new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        // Every article with SortOrder 1 gets 0 instead, so no article qualifies as the list
        // header.
        Files.write(data, json.replace("\"SortOrder\": 1,", "\"SortOrder\": 0,").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, so this server runs beside the shared one.
        BackendServer noHeader = BackendServer.start(0, data.toString());
        System.setProperty("api.server", noHeader.baseUrl());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_menu_baodian).performClick();
            BaodianActivity a = (BaodianActivity) AppRun.follow(main);
            ListView news = list(a, 0);
            // Without a header article the header keeps its placeholder picture and all ten
            // articles become rows: eleven items.
            assertEquals(11, news.getAdapter().getCount()); // the placeholder picture, then all ten
            news.performItemClick(null, 0, 0);
            // Clicking the placeholder starts nothing, as no article stands behind it.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            System.setProperty("api.server", server);
            noHeader.stop();
        }

        // An article left before its detail came back: the reply finds no screen
        BaoDianBean item = new BaoDianBean();
        item.newsid = 101;
        item.category = 2;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BaodianDetailsActivity.class).putExtra("newItem", item);
        // The screen goes through its full lifecycle to destroyed before its detail request can
        // return.
        Robolectric.buildActivity(BaodianDetailsActivity.class, open).create().start().resume().pause().stop().destroy();
        // The reply then arrives with no screen left; the test has no assertion after this and
        // passes as long as handling it throws nothing.
        AppRun.settle(2000);
    }

    @Test
    public void storedArticlesAreReadWithTheDatabaseReleased() {
        // Takes the shared helper's writable database, which then counts as open.
        SQLiteDatabase db = DBHelper.getInstance("main.db").getWritableDatabase();
        assertNull(BaoDianDb.getBaodianAll());
        // Reading the stored articles, none here, closes that same database afterwards.
        assertFalse(db.isOpen());
    }
}
