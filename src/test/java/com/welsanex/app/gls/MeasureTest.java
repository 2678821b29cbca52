/*
 * Robolectric tests cover blood glucose measuring: choosing the meter type, reading a strip code
 * from a camera frame or a picked image, measuring through the audio meter, and entering a reading
 * by hand. The helpers build the inputs: code packs strip-code text, qr renders it as a QR matrix,
 * and frame and png turn that matrix into an NV21 camera frame or an image file. tone builds PCM
 * sound, which measureFrame assembles into the meter's tone sequence and serves to AudioRecord
 * through ShadowAudioRecord's source. State passes between screens and tests through the AppConfig
 * keys device_type, scan_result and scan_data, and through AudioRecordMy.mAudioRecordFlag.
 */
package com.welsanex.app.gls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.core.lib.ui.wheel.WheelView;
import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityAdd;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.GlsActivityTest;
import com.welsanex.app.fun.gls.audio.AudioRecordMy;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.glsdata.GlsDataMainActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.app.utils.barcode.CaptureActivity;
import com.welsanex.app.model.User;
import com.welsanex.bloodGlucose.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;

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
        // Choosing the audio meter stores device_type 1 and starts the scan screen for a result.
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

        // Opened without a flag, the choice is saved and the picker just closes.
        Activity bare = AppRun.start(new Intent(main, GlsBltSelectDeviceActivity.class));
        bare.findViewById(R.id.select_device_audio).performClick();
        assertEquals(1, AppConfig.getConfigInt(bare, "device_type", 0));
        assertTrue(bare.isFinishing());
    }

    /** Strip coefficients: slots 19, 23 and 24 are 18 (reading = dbtemp + t + 1), 25 is 25, 26 is 1234. */
    static final String STRIP = "17:0:0:18:0:0:0:18:18:25:1234:9";

    @Test
    public void aStripCodeInTheCameraFrameOrAPickedImageReachesTheMeasuringScreen() throws Exception {
        AppRun.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_gls).performClick();
        Activity picker = AppRun.start(shadowOf(main).getNextStartedActivity());
        picker.findViewById(R.id.select_device_audio).performClick();
        Intent scan = shadowOf(picker).getNextStartedActivityForResult().intent;

        // A code whose fields don't fill the 27 slots closes the scan, and the picker asks for another.
        CaptureActivity wrong = (CaptureActivity) AppRun.start(scan);
        wrong.findViewById(R.id.topbarRightTextView).performClick();
        Intent image = shadowOf(wrong).getNextStartedActivityForResult().intent;
        // The picked image is a QR code of the packed text followed by a serial after '>'.
        shadowOf(wrong).receiveResult(image, Activity.RESULT_OK, new Intent().setData(png(qr(code("10:18:25:1234:9") + ">SN02"), "wrong")));
        assertTrue(wrong.isFinishing());
        shadowOf(picker).receiveResult(scan, shadowOf(wrong).getResultCode(), null);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(picker.getString(R.string.gls_test_dialog_msg_tip4)));
        assertFalse(picker.isFinishing());

        CaptureActivity capture = (CaptureActivity) AppRun.start(scan);

        // The preview surface comes up, the camera opens and hands the decoder a frame with the code.
        SurfaceView surface = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = surface.getHolder();
        // The fake holder's callbacks are called by hand; this surface creation is what makes the
        // scan screen open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera object lives in the manager's private mCamera field, which is read by
        // reflection so its preview size can be set to match the 240 by 240 frame.
        Field field = capture.getCameraManager().getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture.getCameraManager());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame(qr(code(STRIP) + ">SN01"), 240));
        // Waits up to 50 times 100 ms for decoding and stops as soon as the screen finishes.
        for (int i = 0; i < 50 && !capture.isFinishing(); i++) {
            AppRun.settle(100);
        }
        assertTrue(capture.isFinishing());
        // scan_result keeps the whole scanned text, including the serial after '>'.
        assertEquals(STRIP + ">SN01", AppConfig.getConfigString(capture, "scan_result", ""));

        shadowOf(picker).receiveResult(scan, shadowOf(capture).getResultCode(), null);
        // The picker saves the last slot's value, 1234, as scan_data before opening the measuring
        // screen.
        assertEquals("1234", AppConfig.getConfigString(picker, "scan_data", ""));
        GlsActivityMain measure = (GlsActivityMain) AppRun.start(shadowOf(picker).getNextStartedActivity());
        double[] slots = measure.getScanResultDouble();
        assertEquals(27, slots.length);
        assertEquals(18.0, slots[19], 0);
        assertEquals(18.0, slots[24], 0);
        assertEquals(1234.0, slots[26], 0);
        assertEquals("1234", ((TextView) measure.findViewById(R.id.glsScanLasts)).getText().toString());

        // From the measuring screen: an image without a code gives a toast, one with a code is read.
        measure.findViewById(R.id.glsScan).performClick();
        Intent rescan = shadowOf(measure).getNextStartedActivityForResult().intent;
        CaptureActivity again = (CaptureActivity) AppRun.start(rescan);
        again.findViewById(R.id.topbarRightTextView).performClick();
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An empty 200 by 200 matrix is all white, so the image holds no code: a toast appears and
        // the scan screen stays open.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(new BitMatrix(200), "blank")));
        assertEquals(measure.getString(R.string.barcode_no_know), ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());

        String other = "16:0:0:0:0:18:0:0:0:18:30:4321:9";
        // A second code with different fields replaces the measuring screen's slots: slot 26
        // becomes 4321 and slot 20 becomes 18.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(qr(code(other)), "code")));
        assertTrue(again.isFinishing());
        assertEquals(4321.0, measure.getScanResultDouble()[26], 0);
        assertEquals(18.0, measure.getScanResultDouble()[20], 0);
        // The label is updated only when the result reaches the measuring screen.
        shadowOf(measure).receiveResult(rescan, Activity.RESULT_OK, null);
        assertEquals("4321", ((TextView) measure.findViewById(R.id.glsScanLasts)).getText().toString());
    }

    @Test
    public void aCodeEndingInTheSerialSeparatorIsReadWithAnEmptySerial() throws Exception {
        AppRun.backend();
        GlsActivityMain measure = Robolectric.buildActivity(GlsActivityMain.class).setup().get();
        measure.findViewById(R.id.glsScan).performClick();
        CaptureActivity capture = (CaptureActivity) AppRun.start(shadowOf(measure).getNextStartedActivityForResult().intent);
        capture.findViewById(R.id.topbarRightTextView).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // Nothing follows the '>', so the serial is empty, yet the code is still accepted and the
        // whole text is stored.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(qr(code(STRIP) + ">"), "code")));
        assertTrue(capture.isFinishing());
        assertEquals(STRIP + ">", AppConfig.getConfigString(capture, "scan_result", ""));
        assertEquals(1234.0, measure.getScanResultDouble()[26], 0);
    }

    @Test
    public void theMetersTonesMoveTheStepsAndTheirReadingOpensTheEntryScreen() throws Exception {
        List<String> steps = new ArrayList<>();
        // The fifth byte is the XOR of the other four, which is the checksum the frame passes.
        GlsActivityMain measure = measureFrame(12, 50, 2, 5, 12 ^ 50 ^ 2 ^ 5, steps, false);
        // The screen showed the meter's steps, then the progress while measuring.
        String[] tips = measure.getResources().getStringArray(R.array.gls_select_test_tip_array);
        assertEquals(Arrays.asList(tips[0], tips[1], tips[2], "%"), steps);
        Intent next = shadowOf(measure).getNextStartedActivity();
        assertEquals(GlsActivityAdd.class.getName(), next.getComponent().getClassName());
        // a = 1250 gives dbtemp 4.509 and t = 2.5; the strip's slots make the reading dbtemp + t + 1.
        assertEquals(8.0, next.getDoubleExtra("blood_value", 0), 0);
        Activity add = AppRun.start(next);
        assertEquals("8.0", ((TextView) add.findViewById(R.id.blood_add_value)).getText().toString());
        assertEquals(1, AppConfig.getConfigInt(add, "configGlsTestFmCountSuccess", 0));
    }

    @Test
    public void aFrameWhoseChecksumFailsIsAnErrorCountedOnTheTestPage() throws Exception {
        // 12 ^ 50 ^ 2 ^ 5 is 57, so a checksum of 58 fails: no entry screen starts and the error
        // dialog shows tip 4.
        GlsActivityMain measure = measureFrame(12, 50, 2, 5, 58, new ArrayList<String>(), false);
        assertEquals(null, shadowOf(measure).getNextStartedActivity());
        assertEquals(measure.getString(R.string.gls_test_tip_4), AppRun.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));

        // Eleven taps on the bottom picture open the hidden test page.
        for (int i = 0; i < 11; i++) {
            measure.findViewById(R.id.glsTestBottomImageView).performClick();
        }
        Activity test = AppRun.start(shadowOf(measure).getNextStartedActivity());
        assertTrue(test instanceof GlsActivityTest);
        // The hidden page shows the counts kept across measurements: no successes, one failure,
        // and the error value.
        assertTrue(AppRun.texts(test.getWindow().getDecorView())
                .containsAll(Arrays.asList("成功次数: 0", "失败次数: 1", "最后结果: 数据出错-100.0")));
    }

    @Test
    public void withoutACodeThePluggedMeterAsksForOneAndLeavingMidTestStopsItAndRestoresTheVolume() throws Exception {
        AppRun.backend();
        ActivityController<GlsActivityMain> bare = Robolectric.buildActivity(GlsActivityMain.class).setup();
        // A headset-plug broadcast with state 1 stands for the meter being plugged in; no
        // scan_result is stored, so the screen asks for a code and does not start recording.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bare.get().getString(R.string.gls_test_dialog_msg_tip3), AppRun.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));
        assertFalse(AudioRecordMy.mAudioRecordFlag);
        bare.destroy();

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The music volume is set to 3 beforehand so the test can check that leaving mid-test
        // restores it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        final List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on background threads are collected instead of ending the run; the
        // handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            measureFrame(12, 50, 2, 5, 12 ^ 50 ^ 2 ^ 5, new ArrayList<String>(), true);
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertFalse(AudioRecordMy.mAudioRecordFlag);
            // The decoder's countdown still ends about 9.6 s after the drop, with no screen to take its result.
            AppRun.until(() -> !thrown.isEmpty(), 30000);
            assertEquals("[]", thrown.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aReadingEnteredByHandIsStoredUploadedAndUpdatedInItsSlotAndShared() throws Exception {
        User user = AppRun.signIn("13800138008", "secret88");
        // With a meter type already saved, the tile's started activity is the measuring screen,
        // whose top-bar button opens manual entry.
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "device_type", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_gls).performClick();
        Activity measure = AppRun.start(shadowOf(main).getNextStartedActivity());
        measure.findViewById(R.id.topbarRightImageButton).performClick();
        Activity add = AppRun.start(shadowOf(measure).getNextStartedActivity());

        // A future date is refused.
        add.findViewById(R.id.blood_add_date).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView year = picker.findViewById(R.id.year);
        // One year past the current year is a future date: the toast appears and the date field
        // keeps its earlier value, which is read below.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.DialogButton2).performClick();
        assertEquals(add.getString(R.string.time_early), ShadowToast.getTextOfLatestToast());
        String date = ((TextView) add.findViewById(R.id.blood_add_date)).getText().toString();

        ((CheckBox) add.findViewById(R.id.blood_add_checkbox2)).setChecked(true);
        ((EditText) add.findViewById(R.id.blood_add_remark)).setText("饭后散步");
        // Saving stores the reading and uploads it; the pause lets the upload finish before the
        // stored row is checked for sync 1 and the drug value of checkbox 2.
        add.findViewById(R.id.blood_add_save).performClick();
        AppRun.settle(3000);
        assertEquals(GlsDataMainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        List<BloodBean> stored = BloodDb.getBloodsByUid(user.getUserId());
        assertEquals(1, stored.size());
        assertEquals("4.4", stored.get(0).getBloodValue());
        assertEquals(1, stored.get(0).getSync());
        assertEquals(2, stored.get(0).getDrug());
        assertEquals(date, stored.get(0).getDate());
        // The backend's sync list is searched for the remark to confirm the reading was uploaded.
        JSONObject held = AppRun.call("bloodGlucose/bloodGlucoseSyncList", new JSONObject().put("DeviceID", 2)
                .put("ApplicationID", 11).put("UserID", user.getUserId()).put("LoginToken", user.getToken()));
        assertTrue(held.toString().contains("饭后散步"));

        // The same slot saved again with a value dragged on the ruler is updated, not added.
        Activity again = AppRun.start(new Intent(main, GlsActivityAdd.class).putExtra("blood_type", 1));
        View ruler = ((LinearLayout) again.findViewById(R.id.blood_add_ruler_layout)).getChildAt(0);
        // Dragging the ruler's first child from x 300 to x 200 raises the shown value above the
        // earlier 4.4.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        String shown = ((TextView) again.findViewById(R.id.blood_add_value)).getText().toString();
        assertTrue(Double.parseDouble(shown) > 4.4);
        ((CheckBox) again.findViewById(R.id.blood_add_checkbox3)).setChecked(true);
        again.findViewById(R.id.blood_add_save).performClick();
        AppRun.settle(3000);
        stored = BloodDb.getBloodsByUid(user.getUserId());
        assertEquals(1, stored.size());
        assertEquals(shown, stored.get(0).getBloodValue());
        assertEquals(3, stored.get(0).getDrug());

        // Share hands a picture of the reading to the share chooser.
        add.findViewById(R.id.topbarRightImageButton).performClick();
        Intent share = shadowOf(add).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /**
     * Opens the measuring screen from the main screen with a scanned strip, plugs the meter in and
     * lets it play: strip in, start, blood drop, result marker, then the result frame (bytes sent
     * low bit first, behind a stray short frame). Collects the step texts shown until it ends, or
     * until the countdown shows when the screen is to be left then (destroyed).
     */
    private GlsActivityMain measureFrame(int a1, int a2, int t1, int t2, int check, List<String> steps, boolean leave) throws Exception {
        AppRun.backend();
        // device_type 1 and a stored scan_result let the measuring screen start without asking for
        // a meter or a code.
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "device_type", 1);
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "scan_result", STRIP + ">SN01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_gls).performClick();
        ActivityController<GlsActivityMain> screen = Robolectric.buildActivity(GlsActivityMain.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GlsActivityMain measure = screen.get();

        // One 64-sample window of 16-bit sound is 128 bytes, so a pause lasts 30 windows for each
        // window in the minimum record buffer, plus 30; a 1280-byte buffer gives 330 windows.
        int pause = 30 * (AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 128 + 1);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        tone(pcm, 0, pause);
        // Each step tone lasts four windows and is followed by a pause.
        for (int bin : new int[] {3, 11, 5, 2}) {
            tone(pcm, bin, 4);
            tone(pcm, 0, pause);
        }
        // After the leading symbols, each byte adds its eight bits lowest first, so 12 gives
        // 00110000; a final '2' ends the frame.
        StringBuilder symbols = new StringBuilder("01012");
        for (int b : new int[] {a1, a2, t1, t2, check}) {
            for (int i = 0; i < 8; i++) {
                symbols.append((b >> i) & 1);
            }
        }
        for (char c : symbols.append('2').toString().toCharArray()) {
            // Each symbol is a bin-11 window followed by a window on bin 3 for '0', bin 5 for '1'
            // or bin 2 for '2'.
            tone(pcm, 11, 1);
            tone(pcm, c == '0' ? 3 : c == '1' ? 5 : 2, 1);
        }
        final byte[] stream = pcm.toByteArray();
        final int[] at = new int[1];
        // Reads are served from the stream in order, with zeros after its end, and each read
        // sleeps 15 ms to pace the data like a live recorder.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = at[0] < stream.length ? stream[at[0]++] : 0;
                }
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });

        // The dialog showing before the plug is remembered; the loop ends when a new dialog
        // appears, when the screen finishes, or after 750 polls of about 40 ms.
        Dialog shown = ShadowDialog.getLatestDialog();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TextView content = measure.findViewById(R.id.glsTestContentTextView);
        View progress = measure.findViewById(R.id.glsTestUpdateLayout);
        steps.add(content.getText().toString());
        for (int i = 0; i < 750 && ShadowDialog.getLatestDialog() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (measure.isFinishing()) {
                break;
            }
            // A visible progress layout is recorded as "%", and a step text is added only when it
            // differs from the last entry.
            String now = progress.getVisibility() == View.VISIBLE ? "%" : content.getText().toString();
            // In leave mode the screen is destroyed at the first sign of progress, and its
            // measurement is left unfinished.
            if (leave && now.equals("%")) {
                screen.destroy();
                return measure;
            }
            if (!now.equals(steps.get(steps.size() - 1))) {
                steps.add(now);
            }
            Thread.sleep(40);
        }
        // Requires every byte of the stream to have been read, so all the tones reached the
        // decoder.
        assertEquals(stream.length, at[0]);
        return measure;
    }

    /** count FFT windows (64 samples at 16 kHz) of a sine on the given bin; bin 0 is silence. */
    static void tone(ByteArrayOutputStream out, int bin, int count) {
        // Writes 64 samples per window as little-endian 16-bit values with amplitude 20000; bin k
        // makes k cycles per window, so at 16 kHz bin 3 is 750 Hz.
        for (int n = 0; n < 64 * count; n++) {
            int v = (int) (20000 * Math.sin(2 * Math.PI * bin * n / 64));
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
        }
    }

    /** The strip-code text packed as Utils.UncompressFirstTime reads it: 4-bit codes, 1-padded, Base64 letters. */
    static String code(String text) {
        StringBuilder bits = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each character becomes its index in this alphabet as four bits, so ':' gives 1011; a
            // character outside it, such as '>', gives index -1, whose 32-bit string makes
            // substring throw, which is why the serial is appended after packing.
            String b = Integer.toBinaryString("0123456789.:-E".indexOf(c));
            bits.append("0000".substring(b.length())).append(b);
        }
        // Pads with 1 bits to a multiple of six, then maps each six bits to a Base64 letter: "1:"
        // gives 000110111111, which becomes "G/".
        while (bits.length() % 6 != 0) {
            bits.append('1');
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 6) {
            out.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .charAt(Integer.parseInt(bits.substring(i, i + 6), 2)));
        }
        return out.toString();
    }

    static BitMatrix qr(String text) throws Exception {
        // Renders a 200 by 200 QR matrix, the size that frame centres in a 240 frame and that png
        // uses as its image size.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /** An NV21 preview frame of size x size showing the code (dark modules on white). */
    static byte[] frame(BitMatrix code, int size) {
        // NV21 holds size by size luma bytes followed by half as many chroma bytes; filling with
        // 128 leaves the chroma neutral.
        byte[] nv21 = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Centres the code: a 200 matrix in a 240 frame starts at offset 20, and pixels
                // outside the code stay white at 255.
                int cx = x - (size - code.getWidth()) / 2;
                int cy = y - (size - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * size + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** A picture file as the gallery would hand it over. */
    static Uri png(BitMatrix code, String name) throws Exception {
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // A dark module becomes a black pixel and every other pixel white, written to a
                // temp file that the returned file Uri points to.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile(name, ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}
