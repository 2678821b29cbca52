/*
 * Robolectric tests of the shop: the home screen's product tiles and their picture pages, the
 * expert list with paging and refresh, and the doctor detail page. Every screen is reached by
 * clicking through from MainActivity with shop() and open(), which starts whatever intent the
 * click queued. Tests that need an empty, failing or slow server bind a local HttpServer through
 * answer(), which repoints the api.server property; each one restores the backend URL and stops
 * that server in finally so later requests reach the backend again. swipe() feeds raw touch events
 * to the expert list's swipe layout to load more rows or refresh.
 */
package com.welsanex.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welsanex.app.AppRun;
import com.welsanex.app.fun.shop.ShopBloodActivity;
import com.welsanex.app.fun.shop.ShopCallActivity;
import com.welsanex.app.fun.shop.ShopElectActivity;
import com.welsanex.app.fun.shop.ShopExpertActivity;
import com.welsanex.app.fun.shop.ShopExpertBean;
import com.welsanex.app.fun.shop.ShopExpertDetailsActivity;
import com.welsanex.app.fun.shop.ShopHeartActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void shopHomeOpensEachProductPageWithItsAssetPicture() throws Exception {
        Activity shop = shop();
        // The shop's title is read from the shared top bar's title view.
        assertEquals("商城", title(shop));

        // Each product page opens further pages whose web view loads a picture from the app's
        // assets; picture() checks both the name and that the asset exists.
        Activity heart = open(shop, R.id.shop_heart_manage_product);
        assertTrue(heart instanceof ShopHeartActivity);
        assertEquals("shop_heart_phone.png", picture(open(heart, R.id.shop_heart_phone)));
        assertEquals("shop_heart_device.png", picture(open(heart, R.id.shop_heart_device)));

        Activity blood = open(shop, R.id.shop_blood_manage_product);
        assertTrue(blood instanceof ShopBloodActivity);
        assertEquals("shop_blood_phone.png", picture(open(blood, R.id.shop_blood_phone)));
        assertEquals("shop_blood_device.png", picture(open(blood, R.id.shop_blood_device)));

        Activity elect = open(shop, R.id.shop_elect_manage_product);
        assertTrue(elect instanceof ShopElectActivity);
        // The elect and call pages show their picture themselves, with no further click.
        assertEquals("shop_elect_img.png", picture(elect));
        Activity call = open(shop, R.id.shop_call_manage_product);
        assertTrue(call instanceof ShopCallActivity);
        assertEquals("shop_call_img.png", picture(call));
        assertTrue(open(shop, R.id.shop_expert_consultation) instanceof ShopExpertActivity);
    }

    @Test
    public void expertsLoadTwentyAtATimeAndADoctorsPageShowsTheProfileAndCalls() throws Exception {
        Activity experts = open(shop(), R.id.shop_expert_consultation);
        // 3000 ms for the first page of experts to arrive.
        AppRun.settle(3000);
        ListView list = experts.findViewById(R.id.dataListViewShopExpert);
        JSONArray doctors = AppRun.call("doctor/getDoctorList", new JSONObject().put("DeviceID", 2)
                .put("PageIndex", 1).put("PageSize", 100)).getJSONArray("ListInfo");
        // Fetching one page of 100 returns every doctor on the backend: 25.
        assertEquals(25, doctors.length());
        // The list starts with the first 20 of them.
        assertEquals(names(doctors, 20), names(list));

        // pulled up at the end: the next twenty (five left), then an empty page that changes nothing
        for (int load = 0; load < 2; load++) {
            // Runs twice: with the last row selected, a swipe up from y 600 to y 100 loads the
            // next page, which gives doctors 21 to 25 (25 rows) the first time and an empty page
            // the second time, leaving 25; the footer is shown while loading and removed once the
            // page arrives.
            list.setSelection(list.getAdapter().getCount() - 1);
            AppRun.settle(300);
            swipe(experts, 600, 100);
            assertEquals(1, list.getFooterViewsCount());
            AppRun.settle(15000);
            assertEquals(0, list.getFooterViewsCount());
            assertEquals(names(doctors, 25), names(list));
        }
        // pulled down at the top: page one again, under the one header
        list.setSelection(0);
        // With the first row selected, a swipe down from y 100 to y 400 refreshes, which brings
        // back page one (20 rows) and keeps a single header.
        AppRun.settle(300);
        swipe(experts, 100, 400);
        AppRun.settle(3000);
        assertEquals(names(doctors, 20), names(list));
        assertEquals(1, list.getHeaderViewsCount());

        // Position 2 is the second doctor because the header takes position 0, so the profile
        // below is fetched for doctors index 1.
        list.performItemClick(null, 2, 2);
        Activity doctor = AppRun.follow(experts);
        assertTrue(doctor instanceof ShopExpertDetailsActivity);
        JSONObject profile = AppRun.call("doctor/getDoctorProfile", new JSONObject().put("DeviceID", 2)
                .put("DoctorID", doctors.getJSONObject(1).getInt("DoctorID")).put("UserID", -1)).getJSONObject("DetailInfo");
        // The detail header shows name, job title and hospital, then the skill after a fixed
        // prefix, in that order.
        assertEquals(Arrays.asList(profile.getString("DoctorName"), profile.getString("JobTitle"),
                profile.getString("HospitalName"), "擅长：" + profile.getString("Skill")),
                AppRun.texts(doctor.findViewById(R.id.shop_expert_details)));
        WebView resume = doctor.findViewById(R.id.shopExpert_details_context_details);
        // The resume goes to the web view as HTML data through loadDataWithBaseURL, not as a URL.
        assertEquals(profile.getString("Resume"), shadowOf(resume).getLastLoadDataWithBaseURL().data);
        ImageView photo = doctor.findViewById(R.id.shopExpert_details_img);
        // Polls up to 50 times with 500 ms each, 25 s in all, for the photo to be replaced by a
        // decoded bitmap.
        for (int i = 0; i < 50 && !(photo.getDrawable() instanceof BitmapDrawable); i++) {
            AppRun.settle(500);
        }
        assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // The phone button starts ACTION_CALL with a fixed tel: URI.
        doctor.findViewById(R.id.shopExpert_details_tel).performClick();
        Intent call = shadowOf(doctor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://4000000000", call.getDataString());
    }

    @Test
    public void afterAnEmptyFirstPageTheExpertsLoadedLaterOpenFromTheirOwnRows() throws Exception {
        Activity shop = shop();
        // Every request gets status 200 with an empty ListInfo, so the experts screen opens with
        // no rows.
        HttpServer empty = answer(200, "{\"Result\":{\"Status\":200,\"ListInfo\":[]}}", 0);
        Activity experts;
        try {
            experts = open(shop, R.id.shop_expert_consultation);
            AppRun.settle(3000);
        } finally {
            // Restored before the pull-up below, so the next page and the refresh come from the
            // backend.
            System.setProperty("api.server", AppRun.backend().baseUrl());
            empty.stop(0);
        }
        JSONArray doctors = AppRun.call("doctor/getDoctorList", new JSONObject().put("DeviceID", 2)
                .put("PageIndex", 1).put("PageSize", 100)).getJSONArray("ListInfo");
        ListView list = experts.findViewById(R.id.dataListViewShopExpert);
        // pulled up: the next page (doctors 21 to 25) joins the empty list
        swipe(experts, 600, 100);
        // The first page came back empty, so pulling up requests the next page and adds doctors 21
        // to 25; the until waits for the adapter, for the footer to go and for those 5 rows.
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0 && names(list).size() == 5, 15000));
        // pulled down at the top: page one, under the header, and a row opens its own doctor
        list.setSelection(0);
        AppRun.settle(300);
        swipe(experts, 100, 400);
        assertTrue(AppRun.until(() -> names(list).size() == 20, 10000));
        assertEquals(names(doctors, 20), names(list));
        assertEquals(1, list.getHeaderViewsCount());
        // Position 3 is row index 2 once the header is counted; the started intent must carry that
        // row's own bean, with its name, after the list's contents were replaced.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(experts).getNextStartedActivity();
        assertEquals(names(list).get(2), ((ShopExpertBean) detail.getSerializableExtra("newItem")).DoctorName);
    }

    @Test
    public void aDoctorsPageLeftBeforeItsRequestFailsShowsNothingAfterwards() throws Exception {
        String server = AppRun.backend().baseUrl();
        // Every request is answered with status 500 after a 1000 ms wait.
        HttpServer slow = answer(500, "", 1000);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopExpertDetailsActivity.class)
                    .putExtra("newItem", new ShopExpertBean());
            // The screen is taken all the way to destroyed before the delayed reply arrives; the
            // test passes as long as nothing is thrown while the reply is handled during settle.
            Robolectric.buildActivity(ShopExpertDetailsActivity.class, intent).setup().pause().stop().destroy();
            AppRun.settle(3000); // the refusal comes to the screen that is gone, and nothing breaks
        } finally {
            System.setProperty("api.server", server);
            slow.stop(0);
        }
    }

    private static Activity shop() throws Exception {
        AppRun.backend();
        // The shop is reached the same way a user does, through the main screen's shop tile, after
        // 1000 ms of startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(1000);
        Activity shop = open(main, R.id.main_menu_shop);
        assertTrue(shop instanceof ShopMainActivity);
        return shop;
    }

    /** Points the app at a stand-in that answers every request, after a delay, with this status and body. */
    private static HttpServer answer(int status, String body, long delay) throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back from getAddress
        // for the api.server URL.
        HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.createContext("/", ex -> {
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            try {
                // The wait runs on the server's handler thread, so each reply is delayed by delay
                // milliseconds while the app's request is pending.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // For HttpServer a length of -1 means no response body, which is used when the body is
            // empty.
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        stub.start();
        System.setProperty("api.server", "http://127.0.0.1:" + stub.getAddress().getPort());
        return stub;
    }

    /** Clicks a view and opens the activity it starts. */
    private static Activity open(Activity from, int id) {
        // getNextStartedActivity removes the intent the click queued, and AppRun.start creates
        // that activity.
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return AppRun.start(next);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.topbarTitle)).getText().toString();
    }

    /** The asset picture the product page's web view loaded. */
    private static String picture(Activity page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.ShopDetails)).getLastLoadedUrl();
        // The URL must start with the asset prefix, which is cut off to leave the asset's file
        // name.
        String name = url.substring("file:///android_asset/".length());
        // Opening the asset throws when no such file exists; the stream is closed at once because
        // only its existence matters.
        page.getAssets().open(name).close();
        return name;
    }

    private static List<String> names(JSONArray doctors, int count) throws Exception {
        List<String> out = new ArrayList<>();
        // Takes the first count doctors in backend order; getJSONObject throws if the array holds
        // fewer.
        for (int i = 0; i < count; i++) {
            out.add(doctors.getJSONObject(i).getString("DoctorName"));
        }
        return out;
    }

    /** The doctors' names in the rows the list's adapter builds, past the header. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Positions run from past the header rows up to before the footer rows, and getView with a
        // null convertView builds each row anew from the adapter's current data.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.shopExpert_item_name)).getText().toString());
        }
        return out;
    }

    /** A finger moved over the expert list from one height to another. */
    private static void swipe(Activity activity, float fromY, float toY) {
        // One gesture at x = 100: down at fromY, a move to the midpoint, a move to toY, then up,
        // with the events 50 ms apart.
        long t = SystemClock.uptimeMillis();
        View layout = activity.findViewById(R.id.swipeLayoutShopExpert);
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
