/*
 * Tests for the user center, signed in and signed out. Also holds the userCenter() and open()
 * helpers that the other user-center tests reuse. userCenter builds MainActivity, lets it settle,
 * drops the first activity it started on its own and clicks the user-center tile. open takes the
 * next started intent, asserts its target class and builds that activity from the intent so its
 * extras arrive. clickTarget only reports where a click leads, without building the target.
 */
package com.welsanex.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.baodian.BaodianHouseActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.glsdata.GlsDataMainActivity;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.fun.login.SignInActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.fun.usercenter.MedicationManageActivity;
import com.welsanex.app.fun.usercenter.PersoninfoActivity;
import com.welsanex.app.fun.usercenter.SettingsActivity;
import com.welsanex.app.fun.usercenter.UserCenterActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** Opens the user center from the main screen's tile. */
    static ActivityController<UserCenterActivity> userCenter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(500);
        // Removes the first intent MainActivity queued itself, if any, so open() below receives
        // the tile's intent.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.main_menu_usercenter).performClick();
        return open(main, UserCenterActivity.class);
    }

    /** Creates and shows the activity that {@code from} started last, which must be of this type. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a started activity can be opened once. If
        // nothing was started it returns null, and the next line then throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume before the test touches its
        // views.
        return Robolectric.buildActivity(type, next).setup();
    }

    private static String clickTarget(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInUserSeesNameOpensEachRowAndChangesTheMeterType() throws Exception {
        AppRun.signIn("13800000701", "secret1");
        ActivityController<UserCenterActivity> uc = userCenter();
        UserCenterActivity a = uc.get();
        assertEquals(View.GONE, a.findViewById(R.id.noLoginLayout).getVisibility());
        assertEquals("张三", ((TextView) a.findViewById(R.id.loginUsernameTextview)).getText().toString());

        // rows and screens are parallel: clicking rows[i] must start screens[i].
        int[] rows = {R.id.layoutMedicine, R.id.layoutCollect, R.id.layoutDataRecord, R.id.layoutPersonalData,
                R.id.layoutSetting, R.id.layoutShop};
        Class<?>[] screens = {MedicationManageActivity.class, BaodianHouseActivity.class, GlsDataMainActivity.class,
                PersoninfoActivity.class, SettingsActivity.class, ShopMainActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), clickTarget(a, rows[i]));
        }

        TextView device = a.findViewById(R.id.selectDeviceValueTextView);
        assertEquals("未选择", device.getText().toString());
        a.findViewById(R.id.layoutSelectDevice).performClick();
        GlsBltSelectDeviceActivity select = open(a, GlsBltSelectDeviceActivity.class).get();
        select.findViewById(R.id.select_device_blutooth).performClick();
        assertTrue(select.isFinishing());
        // The chosen device is only reread when the user center resumes. The bluetooth meter is
        // then shown and stored as device_type 2.
        uc.pause().resume();
        assertEquals("蓝牙血糖仪", device.getText().toString());
        assertEquals(2, AppConfig.getConfigInt(a, "device_type", 0));
    }

    @Test
    public void loggedOutUserCenterOffersLoginAndRegisterAndSendsAccountRowsToLogin() throws Exception {
        // No sign-in happens here, so the center opens in its logged-out layout.
        AppRun.backend();
        UserCenterActivity a = userCenter().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noLoginLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.yesLoginLayout).getVisibility());
        assertEquals(LoginActivity.class.getName(), clickTarget(a, R.id.loginTextView));
        assertEquals(SignInActivity.class.getName(), clickTarget(a, R.id.registerTextView));
        // While signed out, these account rows lead to login, but settings stays reachable
        // directly.
        for (int row : new int[] {R.id.layoutMedicine, R.id.layoutCollect, R.id.layoutDataRecord, R.id.layoutPersonalData}) {
            assertEquals(LoginActivity.class.getName(), clickTarget(a, row));
        }
        assertEquals(SettingsActivity.class.getName(), clickTarget(a, R.id.layoutSetting));
    }
}
