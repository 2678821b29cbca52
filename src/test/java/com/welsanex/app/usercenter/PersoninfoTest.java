/*
 * Robolectric tests for the personal-data screen reached from the user center. Each test signs in
 * through AppRun, opens the user center, clicks its personal-data row and builds the started
 * PersoninfoActivity with the shared open helper. The first test fills every field through wheel
 * and list dialogs and saves. It then checks the result three ways: the labels on screen, the
 * fields the backend returns on a fresh login, and the user kept in UserConfig and by
 * MyApplication. The second test shows that picks left without saving do not change the current
 * user.
 */
package com.welsanex.app.usercenter;

import static com.welsanex.app.usercenter.UserCenterTest.open;
import static com.welsanex.app.usercenter.UserCenterTest.userCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.AppRun;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.fun.usercenter.PersoninfoActivity;
import com.welsanex.app.model.User;
import com.welsanex.bloodGlucose.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersoninfoTest {

    /**
     * Looks up the most recently shown dialog on every call, so it only reaches the right dialog
     * when called right after the click that opened it.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens a field's dialog, turns the wheels (id, index pairs) and presses OK. */
    private static void wheels(Activity a, int field, int... idIndex) {
        // The field click has to come first, because dialog() reads whichever dialog was shown
        // last.
        a.findViewById(field).performClick();
        // idIndex is read in pairs, a wheel id then the item index to select. For example
        // (R.id.year, 90, R.id.month, 2) sets the year wheel to item 90 and the month wheel to
        // item 2. An odd-length array throws at i + 1.
        for (int i = 0; i < idIndex.length; i += 2) {
            ((WheelView) dialog().findViewById(idIndex[i])).setCurrentItem(idIndex[i + 1]);
        }
        // DialogButton2 is pressed as the confirm button of every picker dialog used here.
        dialog().findViewById(R.id.DialogButton2).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void personalDataPickedInDialogsIsSentAndKeptAsTheSavedUser() throws Exception {
        // Signing in first makes the personal-data row open this screen rather than the login
        // screen.
        AppRun.signIn("13800000721", "secret1");
        Activity uc = userCenter().get();
        uc.findViewById(R.id.layoutPersonalData).performClick();
        PersoninfoActivity p = open(uc, PersoninfoActivity.class).get();
        assertEquals("张三", text(p, R.id.edittext_name));
        assertEquals("男", text(p, R.id.txt_sex));
        assertEquals("170cm", text(p, R.id.txt_height));

        TextView name = p.findViewById(R.id.edittext_name);
        // Whitespace alone counts as an empty name, so saving is refused with a toast before any
        // request is sent.
        name.setText("  ");
        p.findViewById(R.id.txtview_right).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("李雷");

        wheels(p, R.id.txt_sex, R.id.simpleSelectPicker, 1);
        // A birthday in the future is refused and leaves the label as it was.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The year wheel index is the year minus 1900, so nextYear - 1900 selects next year. The
        // screen refuses it with a toast and keeps the old label.
        wheels(p, R.id.txt_birthday, R.id.year, nextYear - 1900);
        assertEquals("不能选择未来的时间", ShadowToast.getTextOfLatestToast());
        assertEquals("1980-5-20", text(p, R.id.txt_birthday));
        // Year item 90 gives 1990, month item 2 gives 03 and day item 14 gives 15, as the label
        // expected below shows. Months and days are zero-based and padded to two digits.
        wheels(p, R.id.txt_birthday, R.id.year, 90, R.id.month, 2, R.id.day, 14);
        // Index 45 shows 175cm and, on the next line, index 30 shows 70kg, going by the labels
        // asserted further down.
        wheels(p, R.id.txt_height, R.id.left, 45);
        wheels(p, R.id.txt_weight, R.id.left, 30);
        // The glucose range is picked from a list rather than a wheel. Position 2 is the third
        // entry, shown as 8-11mmol/L, and DialogButton2 then confirms it.
        p.findViewById(R.id.txt_sugarRange).performClick();
        ((ListView) dialog().findViewById(R.id.DialogContentList)).performItemClick(null, 2, 2);
        dialog().findViewById(R.id.DialogButton2).performClick();
        int[] history = {R.id.txt_guanxin, R.id.txt_hypertension, R.id.txt_nephroma, R.id.txt_eyeproblem, R.id.txt_sugarhistory};
        for (int i = 0; i < history.length; i++) {
            // i % 2 alternates item 0 and item 1. Item 0 shows the "yes" label and is sent as "1",
            // while item 1 shows "no" and is sent as "0".
            wheels(p, history[i], R.id.simpleSelectPicker, i % 2);
        }
        int[] shown = {R.id.edittext_name, R.id.txt_sex, R.id.txt_birthday, R.id.txt_height, R.id.txt_weight,
                R.id.txt_sugarRange, R.id.txt_guanxin, R.id.txt_hypertension, R.id.txt_nephroma, R.id.txt_eyeproblem,
                R.id.txt_sugarhistory};
        // Expected labels in the same order as the shown array.
        String[] labels = {"李雷", "女", "1990-03-15", "175cm", "70kg", "8-11mmol/L", "有", "无", "有", "无", "有"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(labels[i], text(p, shown[i]));
        }

        p.findViewById(R.id.txtview_right).performClick();
        // The save goes through an asynchronous request, so the test waits before checking that
        // the screen closed.
        AppRun.settle(1500);
        assertTrue(p.isFinishing());

        // A fresh login returns the backend's stored profile in DetailInfo, which is independent
        // of what the activity holds locally. The password is sent as its MD5 hash.
        JSONObject held = AppRun.call("user/pasmLogin", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("LoginID", "13800000721").put("Password", EncodeMD5.getMd5("secret1"))).getJSONObject("DetailInfo");
        String[] keys = {"TrueName", "Gender", "BirthYear", "BirthMonth", "BirthDay", "Height", "Weight", "FBGRange",
                "CoronaryHeartDisease", "Hypertension", "Nephroma", "Oculopathy", "FamilyGlycuresis"};
        // Units are dropped for the backend. The second sex item is sent as gender 2, and the
        // month keeps its zero padding.
        String[] want = {"李雷", "2", "1990", "03", "15", "175", "70", "8-11", "1", "0", "1", "0", "1"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], want[i], held.getString(keys[i]));
        }
        // USER_INFO holds the saved user as a string that LoginManager parses back.
        User saved = LoginManager.getInstance().parseUser(UserConfig.getConfigString(p, "USER_INFO", ""));
        assertEquals("李雷", saved.getTrueName());
        assertEquals("8-11", saved.getBloodRange());
        assertTrue(saved.isCoronaryHeartDisease && !saved.isHypertension && saved.isSugarHistory);
        // The in-memory current user must match the stored one as well.
        assertEquals("李雷", MyApplication.getInstance().getCurrentUser().getTrueName());
    }

    @Test
    public void choicesLeftWithoutSavingDoNotReachTheCurrentUser() throws Exception {
        AppRun.signIn("13800000722", "secret1");
        Activity uc = userCenter().get();
        uc.findViewById(R.id.layoutPersonalData).performClick();
        PersoninfoActivity p = open(uc, PersoninfoActivity.class).get();
        wheels(p, R.id.txt_sex, R.id.simpleSelectPicker, 1);
        wheels(p, R.id.txt_height, R.id.left, 45);
        assertEquals("女", text(p, R.id.txt_sex));
        // Leaving through the top bar's left control skips saving.
        p.findViewById(R.id.layout_left).performClick();
        User current = MyApplication.getInstance().getCurrentUser();
        // The current user still has gender 1 and height "170", not the second sex item or 175.
        assertEquals(1, current.getGender());
        assertEquals("170", current.getHeight());
    }
}
