/*
 * Robolectric tests of medication management in the user center: searching for and adding a
 * medicine, adding doses through the three-wheel dose dialog, and editing and deleting single
 * doses or a whole medicine group, each checked on screen and through the backend's
 * getUserMedicineList. medicines() reaches the screen through UserCenterTest's userCenter() and
 * open() and keeps the ActivityController, so tests can pause and resume the screen after picking
 * a medicine on the search screen, before counting rows. row() builds rows fresh from the list
 * adapter, and shown() reads the first three texts of a row's content: slot, dose and use.
 * dialog() always addresses the latest dialog, so each helper acts on whatever dialog the last
 * click opened.
 */
package com.welsanex.app.usercenter;

import static com.welsanex.app.usercenter.UserCenterTest.open;
import static com.welsanex.app.usercenter.UserCenterTest.userCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.ui.wheel.WheelView;
import com.welsanex.app.AppRun;
import com.welsanex.app.fun.usercenter.MedicationManageActivity;
import com.welsanex.app.fun.usercenter.SearchMedicationActivity;
import com.welsanex.app.model.User;
import com.welsanex.bloodGlucose.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

    private static ActivityController<MedicationManageActivity> medicines() {
        // The medicine screen is reached by clicking layoutMedicine in the user center, then given
        // 1500 ms to load the user's doses.
        Activity uc = userCenter().get();
        uc.findViewById(R.id.layoutMedicine).performClick();
        ActivityController<MedicationManageActivity> m = open(uc, MedicationManageActivity.class);
        AppRun.settle(1500);
        return m;
    }

    /**
     * getView with a null convertView builds a new row from the adapter's current data, so a row
     * read after a change reflects that change.
     */
    private static View row(Activity m, int i) {
        ListView list = m.findViewById(R.id.listView);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity m) {
        return ((ListView) m.findViewById(R.id.listView)).getAdapter().getCount();
    }

    private static String shown(View row) {
        // The first three texts are joined by List.toString, e.g. "[a, b, c]".
        return AppRun.texts(row.findViewById(R.id.layout_content)).subList(0, 3).toString();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns the time, dose and use wheels of the open dose dialog and presses OK. */
    private static void dose(int time, int amount, int use) {
        ((WheelView) dialog().findViewById(R.id.left)).setCurrentItem(time);
        ((WheelView) dialog().findViewById(R.id.middle)).setCurrentItem(amount);
        ((WheelView) dialog().findViewById(R.id.right)).setCurrentItem(use);
        // Per the asserts, dose wheel index 1, 2 and 5 give doses 1, 1.5 and 3, and use wheel
        // index 1 and 3 are stored as UseType 2 and 4; DialogButton2 saves, and 1500 ms let the
        // save finish.
        dialog().findViewById(R.id.DialogButton2).performClick();
        AppRun.settle(1500);
    }

    /** The time slots the open dose dialog offers. */
    private static String slots() {
        // Reads the time wheel's items from index 0 until getTextItem returns null, joined by
        // single spaces.
        WheelView left = dialog().findViewById(R.id.left);
        StringBuilder out = new StringBuilder();
        for (int i = 0; left.getTextItem(i) != null; i++) {
            out.append(left.getTextItem(i)).append(' ');
        }
        return out.toString().trim();
    }

    private static JSONArray held(User u) throws Exception {
        return AppRun.call("medicine/getUserMedicineList", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("UserID", u.getUserId()).put("LoginToken", u.getToken())).getJSONArray("ListInfo");
    }

    private static void search(ActivityController<MedicationManageActivity> m, String word) {
        ((TextView) m.get().findViewById(R.id.edt_medication)).setText(word);
        // With an empty word the search shows a toast and opens nothing; otherwise it opens the
        // search screen.
        m.get().findViewById(R.id.img_search).performClick();
    }

    @Test
    public void searchAddMedicineAddDosesAndDeleteTheGroup() throws Exception {
        User u = AppRun.signIn("13800000731", "secret1");
        ActivityController<MedicationManageActivity> mc = medicines();
        MedicationManageActivity m = mc.get();
        // With no medicines, the empty-list tip is shown.
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_noTip).getVisibility());
        search(mc, "");
        assertEquals("药品不能为空", ShadowToast.getTextOfLatestToast());
        search(mc, "没有这种药");
        // A word with no match still opens the search screen; the toast comes once the empty
        // result arrives.
        open(m, SearchMedicationActivity.class);
        AppRun.settle(1500);
        assertEquals("没搜索到此类药品", ShadowToast.getTextOfLatestToast());

        search(mc, "二甲");
        SearchMedicationActivity s = open(m, SearchMedicationActivity.class).get();
        AppRun.settle(1500);
        ListView found = s.findViewById(R.id.listView);
        assertEquals("二甲双胍片", AppRun.texts(found.getAdapter().getView(0, null, found)).get(0));
        // Picking a result finishes the search screen; after pause and resume the medicine screen
        // shows one row and hides the tip.
        found.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        mc.pause().resume();
        assertEquals(1, rows(m));
        assertEquals(View.GONE, m.findViewById(R.id.layout_noTip).getVisibility());

        // Two doses are added to the same medicine, the first in time slot 1 and the second in
        // slot 0; the rows come out ordered by slot, so the later-added dose is row 0.
        row(m, 0).findViewById(R.id.layout_title).performClick();
        dose(1, 2, 1);
        row(m, 0).findViewById(R.id.layout_title).performClick();
        dose(0, 1, 0);
        assertEquals("[早餐前, 1粒, 口服]", shown(row(m, 0)));
        assertEquals("[早餐后, 1.5粒, 注射]", shown(row(m, 1)));
        JSONArray doses = held(u);
        assertEquals(2, doses.length());
        // The backend lists the first-added dose first: BGTID 4, dose 1.5, UseType 2.
        assertEquals("4 1.5 2", doses.getJSONObject(0).getInt("BGTID") + " " + doses.getJSONObject(0).getString("Dosage")
                + " " + doses.getJSONObject(0).getInt("UseType"));

        // A long click on the group header followed by confirming removes the whole group, on
        // screen and on the backend.
        row(m, 0).findViewById(R.id.layout_title).performLongClick();
        dialog().findViewById(R.id.DialogButton2).performClick();
        AppRun.settle(1500);
        assertEquals(0, rows(m));
        assertEquals(0, held(u).length());
    }

    @Test
    public void loadedDosesAreEditedWithTheirUnitAndDeletingOneKeepsTheRestOfTheGroup() throws Exception {
        User u = AppRun.signIn("13800000732", "secret1");
        // Two doses of medicine 1 are stored straight on the backend, in BGTID 2 and 6, with Flag
        // 1 and UMID 0.
        for (int bgtid : new int[] {2, 6}) {
            AppRun.call("medicine/submitUserMedicine", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                    .put("UserID", u.getUserId()).put("LoginToken", u.getToken()).put("Flag", 1).put("UMID", 0)
                    .put("MedicineID", 1).put("BGTID", bgtid).put("Dosage", "1").put("UseType", 1));
        }
        MedicationManageActivity m = medicines().get();
        assertEquals(2, rows(m));
        assertEquals("二甲双胍片", ((TextView) row(m, 0).findViewById(R.id.txt_tltle)).getText().toString());
        // Both doses belong to one medicine, so the second row hides its header and shows only its
        // dose.
        assertEquals(View.GONE, row(m, 1).findViewById(R.id.layout_title).getVisibility());
        assertEquals("[午餐前, 1片, 口服]", shown(row(m, 1)));

        // Editing offers the free slots plus the dose's own.
        row(m, 0).findViewById(R.id.txt_edit).performClick();
        // The edit dialog lists seven slots, the dose's own plus every free one; the only slot
        // missing is the one taken by row 1.
        assertEquals("早餐前 早餐后 午餐后 晚餐前 晚餐后 睡前 夜晚", slots());
        dose(0, 5, 3);
        // Dose index 5 gives 3 and use index 3 is stored as UseType 4, both on screen and on the
        // backend.
        assertEquals("[早餐前, 3片, 含服]", shown(row(m, 0)));
        assertEquals("3", held(u).getJSONObject(0).getString("Dosage"));
        assertEquals(4, held(u).getJSONObject(0).getInt("UseType"));

        // txt_delete removes only that row's dose, so one row and one backend dose remain.
        row(m, 1).findViewById(R.id.txt_delete).performClick();
        dialog().findViewById(R.id.DialogButton2).performClick();
        AppRun.settle(1500);
        assertEquals(1, rows(m));
        assertEquals(1, held(u).length());
        // The remaining dose still holds its slot: adding another offers the other seven.
        row(m, 0).findViewById(R.id.layout_title).performClick();
        assertEquals("早餐后 午餐前 午餐后 晚餐前 晚餐后 睡前 夜晚", slots());
    }

    @Test
    public void aGroupHoldingOneSavedDoseIsDeletedOnTheBackend() throws Exception {
        User u = AppRun.signIn("13800000733", "secret1");
        AppRun.call("medicine/submitUserMedicine", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("UserID", u.getUserId()).put("LoginToken", u.getToken()).put("Flag", 1).put("UMID", 0)
                .put("MedicineID", 1).put("BGTID", 2).put("Dosage", "1").put("UseType", 1));
        MedicationManageActivity m = medicines().get();
        assertEquals(1, rows(m));
        // held down on the shown header: only the delete question opens, not the dose dialog too
        View title = ((ListView) m.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.layout_title);
        long t = SystemClock.uptimeMillis();
        // Down and up 1000 ms apart, with settle in between, count as a long press instead of a
        // click.
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.settle(1000);
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.settle(500);
        // No left wheel in the latest dialog means it is the delete question, not the dose dialog.
        assertNull(dialog().findViewById(R.id.left));
        dialog().findViewById(R.id.DialogButton2).performClick();
        assertTrue(AppRun.until(() -> rows(m) == 0, 10000));
        assertEquals(0, held(u).length());
    }

    @Test
    public void aMedicineWhoseGroupWasDeletedCanBeAddedAgain() throws Exception {
        AppRun.signIn("13800000734", "secret1");
        ActivityController<MedicationManageActivity> mc = medicines();
        MedicationManageActivity m = mc.get();
        // Two rounds of add then delete: the second round passes only if the same medicine can be
        // added again after its group was deleted.
        for (int round = 0; round < 2; round++) {
            search(mc, "二甲");
            SearchMedicationActivity s = open(m, SearchMedicationActivity.class).get();
            ListView found = s.findViewById(R.id.listView);
            // Waits up to 10000 ms for search results instead of a fixed settle.
            assertTrue(AppRun.until(() -> found.getAdapter().getCount() > 0, 10000));
            found.performItemClick(null, 0, 0);
            mc.pause().resume();
            assertEquals(1, rows(m));
            row(m, 0).findViewById(R.id.layout_title).performLongClick();
            dialog().findViewById(R.id.DialogButton2).performClick();
            assertEquals(0, rows(m));
        }
    }
}
