/*
 * Robolectric tests for ApiClient's callbacks. A shared AsyncRequest records each reply (the data
 * or the error id) and whether it ran on the main looper. One test sends the same list request
 * through post and http_post and checks both deliveries. The other sends a request to an unknown
 * path and checks the error id, the thread and the toast.
 */
package com.core.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Both delivery forms and the error path, against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<Object> replies = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();
    private final AsyncRequest request = new AsyncRequest() {
        @Override
        public void RequestComplete(Object tag, Object data) {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            replies.add(data);
        }

        @Override
        public void RequestError(Object tag, int errorId, String errorMessage) {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            replies.add(errorId);
        }
    };

    /**
     * Puts the parameter object under the single key ht in the map the request methods take.
     */
    private static Map<String, Object> ht(JSONObject params) {
        Map<String, Object> map = new HashMap<>();
        map.put("ht", params);
        return map;
    }

    @Test
    public void postHandsTheResultOnTheMainThreadAndHttpPostTheRawBody() throws Exception {
        AppRun.backend();
        JSONObject list = new JSONObject().put("DeviceID", 2).put("ApplicationID", 11).put("ArticleCategoryID", 10)
                .put("PageIndex", 1).put("PageSize", 10);
        ApiClient.post("http://api.example/article/getArticleList", ht(list), null, request, "", true);
        ApiClient.http_post("http://api.example/article/getArticleList", ht(list), null, request, "raw");
        AppRun.until(() -> replies.size() == 2, 10000);
        assertEquals(2, replies.size());
        // The two replies may arrive in either order, so each is picked by type. post yields a
        // JSONObject holding ListInfo directly, and http_post yields the raw body string with
        // ListInfo under Result.
        JSONObject result = replies.get(0) instanceof JSONObject ? (JSONObject) replies.get(0) : (JSONObject) replies.get(1);
        String body = replies.get(0) instanceof String ? (String) replies.get(0) : (String) replies.get(1);
        assertEquals(3, result.getJSONArray("ListInfo").length());
        assertEquals(3, new JSONObject(body).getJSONObject("Result").getJSONArray("ListInfo").length());
        // Only the thread of the post reply is checked.
        assertTrue(onMainThread.get(replies.indexOf(result)));
    }

    @Test
    public void aFailedRequestGoesToRequestErrorWithTheNetworkToastWhenAskedFor() throws Exception {
        AppRun.backend();
        // An activity is set up before the request because the test ends by reading the latest
        // toast.
        Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        ApiClient.post("http://api.example/no/such/path", ht(new JSONObject()), null, request, "", true);
        AppRun.until(() -> !replies.isEmpty(), 10000);
        // The extra wait after the first reply gives any second callback time to arrive, so the
        // count of one below is meaningful.
        AppRun.settle(200);
        assertEquals(1, replies.size());
        assertEquals(404, replies.get(0));
        assertTrue(onMainThread.get(0));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
