package com.welsanex.app.gls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.app.utils.barcode.CaptureActivity;
import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Test
    public void theChosenMeterIsSavedAndLeadsOnThroughTheScanOrToTheScreenThatAsked() throws Exception {
        AppRun.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_gls).performClick();
        Activity picker = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertTrue(picker instanceof GlsBltSelectDeviceActivity);

        picker.findViewById(R.id.select_device_audio).performClick();
        assertEquals(1, AppConfig.getConfigInt(picker, "device_type", 0));
        Intent scan = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity capture = AppRun.start(scan);
        // Opened by the picker, the scan screen offers to skip the scan.
        capture.findViewById(R.id.status_cannel).performClick();
        assertEquals(GlsActivityMain.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());

        // Asked from another screen, the Bluetooth choice opens the Bluetooth meter's screen directly.
        Activity again = AppRun.start(new Intent(main, GlsBltSelectDeviceActivity.class)
                .putExtra("flag", MainLineView.class.getName()));
        again.findViewById(R.id.select_device_blutooth).performClick();
        assertEquals(2, AppConfig.getConfigInt(again, "device_type", 0));
        assertEquals(BluetoothConnectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
