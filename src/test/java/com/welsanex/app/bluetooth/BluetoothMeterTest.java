/*
 * Plays a blood glucose meter against the app's Bluetooth screen by feeding text frames into a
 * Robolectric Bluetooth socket and reading the app's answers from it. Every frame has the form
 * "LP:" + four hex digits + ";" + command + ";" + data + ";" + CRLF, where the digits give the
 * data's length. pump moves the main looper and real time together and adds whatever the app wrote
 * to sent, and expect takes frames out of sent. The first test runs a whole session: pairing,
 * handshake, curve and strip count, two offline readings saved and uploaded, then one live
 * measurement. The other tests check parsing, the countdown and the BLE service on their own.
 */
package com.welsanex.app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.app.AppRun;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityAdd;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.bluetooth.BleConst;
import com.welsanex.app.utils.bluetooth.BleManager;
import com.welsanex.app.utils.bluetooth.BleService;
import com.welsanex.app.utils.bluetooth.SppManager;
import com.welsanex.bloodGlucose.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The Bluetooth meter job: Robolectric's Bluetooth shadows play an "LP-Glucose" meter that the test scripts. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeterTest {
    // A stored scan as CaptureActivity keeps it: 19 leading zero slots, slots 19..26, a last field, ">" serial.
    // Slot 19 (d) = 5, slot 23 (t in e) = 1, slot 24 (e) = -9.67, slot 25 strips, slot 26 date.
    private static final String CURVE = "19:5:0:0:0:1:-9.67:25:240101:0>SN0001";

    /**
     * Holds the app's output that expect has not yet taken; tests clear it to count frames from a
     * set point.
     */
    private final StringBuilder sent = new StringBuilder();
    /**
     * Null until the socket connects, and pump reads nothing while it is null.
     */
    private InputStream fromApp;
    private OutputStream toApp;

    @Test
    public void meterMeasurementOpensTheEntryScreenAndOfflineReadingsAreSavedAndUploaded() throws Exception {
        // Signs in first, so the readings saved below belong to this user and can be uploaded for
        // them.
        User user = AppRun.signIn("13900000009", "abc123");
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.setConfig(app, "device_type", 2);
        AppConfig.setConfig(app, "scan_result", CURVE);
        AppConfig.setConfig(app, "scan_count", 25);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts disabled, so the screen has to enable it itself, as checked right
        // after it opens.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(meter).setName("LP-Glucose");
        // Makes a bond request on this device succeed, which the BOND_BONDED check below relies
        // on.
        shadowOf(meter).setCreatedBond(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_menu_gls).performClick();
        ActivityController<BluetoothConnectActivity> screen = Robolectric.buildActivity(BluetoothConnectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        BluetoothConnectActivity blue = screen.get();
        assertTrue(adapter.isEnabled());
        assertTrue(adapter.isDiscovering());
        assertEquals("正在连接血糖仪，请插入试纸", ((TextView) blue.findViewById(R.id.blue_step_text)).getText().toString());

        // The user picks the meal slot; the meter is found, pairs, and the socket opens.
        blue.findViewById(R.id.blue_select_time_layout).performClick();
        // The meal choices open in a popup; its list is the one on the latest popup window.
        ListView meals = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataListView);
        // Position 4 is the meal slot that the screen shows and that later returns as the
        // blood_meal extra 4.
        meals.performItemClick(null, 4, 4);
        assertEquals("晚餐前", ((TextView) blue.findViewById(R.id.blue_select_time)).getText().toString());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        pump(200);
        // Finding the meter ends discovery.
        assertFalse(adapter.isDiscovering());
        assertEquals(BluetoothDevice.BOND_BONDED, meter.getBondState());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        // Waits up to 50 rounds of 100 ms for SppManager's socket to connect, then takes both of
        // its stream ends.
        for (int i = 0; i < 50 && fromApp == null; i++) {
            pump(100);
            BluetoothSocket socket = socket();
            if (socket != null && socket.isConnected()) {
                fromApp = shadowOf(socket).getOutputStreamSink();
                toApp = shadowOf(socket).getInputStreamFeeder();
            }
        }

        // A silent meter gets the handshake three times, then no more.
        expect("hand");
        pump(4000);
        // expect has already taken the first handshake, so two more in 4 s make three sends in
        // all.
        assertEquals(2, count("LP:0000;hand;;\r\n"));
        sent.setLength(0);
        meter("hand;OK;", "isResult");
        // The code frame carries the stored curve with ":14" appended; its 40 data characters give
        // the length field 0028.
        assertEquals("LP:0028;code;19:5:0:0:0:1:-9.67:25:240101:0>SN0001:14;\r\n", meter("noCode;;", "code"));
        assertEquals("LP:0002;count;25;\r\n", meter("code;OK;", "count"));
        // Sending the strip count lowers the stored scan_count from 25 to 24.
        assertEquals(24, AppConfig.getConfigInt(app, "scan_count", 0));

        // Two offline readings: a line cut short is asked for again, the whole batch is then taken.
        meter("count;OK;", null);
        pump(1000);
        feed("sendRsltCount;02;");
        pump(1500);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(offline.getWindow().getDecorView()).contains("当前检测有2次脱机测量,请确认是否是本人操作"));
        // Pressing DialogButton2 on the offline dialog makes the app ask the meter for the
        // readings with getData.
        offline.findViewById(com.lib.custom.R.id.DialogButton2).performClick();
        expect("getData");
        String line1 = "LP:0016;sendData;01-24-05-19-07-30:05.6;\r\n";
        String line2 = "LP:0016;sendData;02-24-05-20-12-15:07.8;\r\n";
        // The second line keeps its frame shape but has a length of 0014 and a value cut to "07",
        // so the app asks again.
        write(line1 + "LP:0014;sendData;02-24-05-20-12-15:07;\r\n");
        pump(1500);
        // A new getData and no package frame show that the batch was refused as a whole; sent
        // serves as the failure message.
        assertTrue(sent.toString(), sent.indexOf(";getData;") >= 0 && sent.indexOf(";package;") < 0);
        sent.setLength(0);
        write(line1 + line2);
        expect("package");
        // The app's time frame carries twelve digits, hence the length 000C.
        assertTrue(meter("package;OK;", "time").matches("LP:000C;time;\\d{12};\r\n"));
        meter("time;OK;", null);
        pump(3000);
        List<BloodBean> rows = BloodDb.getBloodsByUid(user.getUserId());
        assertEquals(2, rows.size());
        String saved = "";
        for (BloodBean row : rows) {
            saved += row.getDate() + " " + row.getTime() + " " + row.getMeal() + " " + row.getBloodValue() + " " + row.getSync() + ";";
        }
        // Each saved row comes from a meter line's date and time; the meal value and sync flag 1
        // are the ones the code under test stores.
        assertTrue(saved, saved.contains("2024-05-19 07:30 2 5.6 1;") && saved.contains("2024-05-20 12:15 6 7.8 1;"));
        JSONArray held = AppRun.call("bloodGlucose/bloodGlucoseSyncList", new JSONObject().put("DeviceID", 2)
                .put("ApplicationID", 11).put("UserID", user.getUserId()).put("LoginToken", user.getToken())
                .put("PageIndex", 1).put("PageSize", 50).put("RecordCreateTime", "")).getJSONArray("ListInfo");
        assertEquals(2, held.length());
        assertEquals("2024-05-19 07:30:00 5.6", held.getJSONObject(0).getString("MeasureTime") + " " + held.getJSONObject(0).getDouble("BloodGlucose"));
        // On the server the first reading keeps the same meal slot 2 it was saved with.
        assertEquals(2, held.getJSONObject(0).getInt("BloodGlucoseType")); // the reading's meal slot

        // The measurement: strip in, drop, countdown, the value (checksum 0x09), then the entry screen.
        assertEquals("LP:0000;OK;;\r\n", meter("enter;;", "OK"));
        assertEquals("试纸已插入，请等待滴血提示", ((TextView) blue.findViewById(R.id.blue_step_text)).getText().toString());
        meter("drop;;", "OK");
        assertEquals("请将血滴到试纸上", ((TextView) blue.findViewById(R.id.blue_step_text)).getText().toString());
        meter("turned;;", "OK");
        meter("ad_temp;20482509;", "OK");
        Intent next = null;
        // The entry screen can take up to 300 rounds of 100 ms, as the countdown runs in real
        // time.
        for (int i = 0; i < 300 && next == null; i++) {
            pump(100);
            next = shadowOf(blue).getNextStartedActivity();
        }
        assertEquals(GlsActivityAdd.class.getName(), next.getComponent().getClassName());
        // (5 * 17.034 + (25 - 9.67)) / 18 = 5.583, one decimal half up
        assertEquals(5.6, next.getDoubleExtra("blood_value", 0), 0);
        assertEquals(4, next.getIntExtra("blood_meal", -1));
        // The Bluetooth screen ends once it has handed the value on.
        assertTrue(blue.isFinishing());
        screen.destroy();
    }

    @Test
    public void aValueFrameWithAWrongChecksumGivesNoValue() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.setConfig(app, "scan_result", CURVE);
        BluetoothConnectActivity blue = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        // This frame differs from the good one only in the digits the checksum covers, and
        // getResult then returns -1.
        assertEquals(-1, blue.getResult("LP:0008;ad_temp;20482519;\r\n"), 0);
    }

    @Test
    public void aScannedCurveSendsATwoDigitStripCountAndTheCountdownEndsWithTheScreen() {
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "scan_result", CURVE);
        ActivityController<BluetoothConnectActivity> screen = Robolectric.buildActivity(BluetoothConnectActivity.class).setup();
        BluetoothConnectActivity blue = screen.get();
        // Twenty-seven slots, the same number CURVE holds, with a strip count of 5 in slot 25.
        double[] slots = new double[27];
        slots[25] = 5;
        blue.setScanResultDouble(slots);
        blue.findViewById(R.id.blue_scan).performClick();
        // Answers the scan screen with RESULT_OK, so the screen takes its curve from the slots set
        // above.
        shadowOf(blue).receiveResult(shadowOf(blue).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        blue.handleOrder("LP:0002;code;OK;\r\n");
        // One digit counts are padded to two: 5 becomes "05", so the length field reads 0002.
        assertEquals("LP:0002;count;05;\r\n", blue.order);

        // The meter counts down; the screen is left before the end, and its progress stops.
        blue.handleOrder("LP:0000;turned;;\r\n");
        TextView progress = blue.findViewById(R.id.blue_progress_text);
        // until returns true once the progress shows a percentage from 1 upward within 2 s.
        assertTrue(AppRun.until(() -> progress.getText().toString().matches("[1-9]\\d*%"), 2000));
        screen.destroy();
        String shown = progress.getText().toString();
        // Once the screen is destroyed the text stays the same for 1 s, so until gives false.
        assertFalse(AppRun.until(() -> !shown.equals(progress.getText().toString()), 1000));
    }

    @Test
    public void theBleServiceHandsNotifiedFramesToTheScreenAndClosesAReplacedConnection() throws Exception {
        AppConfig.setConfig(RuntimeEnvironment.getApplication(), "scan_result", CURVE);
        BluetoothConnectActivity blue = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        BleService service = Robolectric.setupService(BleService.class);
        // Before a connection there is nothing to write to or read from.
        service.sendData("LP:0000;hand;;\r\n".getBytes(), BleConst.SERVICES_BLOOD_TEST, BleConst.UUID_BLOOD_TEST);
        // Before initialize and connect, these calls have nothing to act on, and the test passes
        // as long as they throw nothing.
        service.readData(BleConst.SERVICES_BLOOD_TEST, BleConst.UUID_BLOOD_TEST);

        assertTrue(service.initialize());
        BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:04:22:33:44:55");
        assertTrue(service.connect(meter.getAddress()));
        // The shadow device records each GATT connection it opens; the first one is the service's.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // BleManager's singleton is what passes incoming frames on to the open screen.
        service.mOnDataAvailableListener = BleManager.getInstance();
        BluetoothGattCharacteristic value = new BluetoothGattCharacteristic(UUID.fromString(BleConst.UUID_BLOOD_TEST),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        value.setValue("LP:0000;enter;;\r\n");
        // Calls the GATT callback directly as the stack would on a notification of the blood test
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, value);
        // The screen's text changes in work posted to the main looper, which is why it is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("试纸已插入，请等待滴血提示", ((TextView) blue.findViewById(R.id.blue_step_text)).getText().toString());

        assertTrue(service.connect("00:04:22:33:44:66"));
        // Connecting to a second address closes the earlier GATT connection.
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** The meter writes a frame and waits for the app's answer, which it returns. */
    private String meter(String frame, String answer) throws Exception {
        feed(frame);
        return answer == null ? null : expect(answer);
    }

    private void feed(String frame) throws Exception {
        // The length is that of the second field: "hand;OK;" splits into "hand", "OK" and "",
        // giving LP:0002; the -1 limit keeps empty fields, so "noCode;;" gives 0000.
        write("LP:" + String.format("%04X", frame.split(";", -1)[1].length()) + ";" + frame + "\r\n");
    }

    private void write(String data) throws Exception {
        // Frames are plain ASCII, so the byte count equals the character count.
        toApp.write(data.getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
    }

    /** Reads what the app sends until a frame of the command arrives; returns that frame. */
    private String expect(String command) throws Exception {
        String mark = ";" + command + ";";
        // Tries for about 10 s, 100 tries of 100 ms each, before failing.
        for (int i = 0; i < 100; i++) {
            int at = sent.indexOf(mark);
            int end = at < 0 ? -1 : sent.indexOf("\r\n", at);
            if (end >= 0) {
                // The frame starts at the last "LP:" before the command and ends after its CRLF.
                String frame = sent.substring(sent.lastIndexOf("LP:", at), end + 2);
                // Also drops any earlier frames still in the buffer, so each frame is taken only
                // once.
                sent.delete(0, end + 2);
                return frame;
            }
            pump(100);
        }
        throw new AssertionError("no " + command + " in " + sent);
    }

    private int count(String frame) {
        // split takes the frame as a regular expression and counts pieces minus one; the handshake
        // frame has no characters with a special regex meaning.
        return sent.toString().split(frame, -1).length - 1;
    }

    /** Lets the main looper and the app's threads run in real time, collecting what the app sends. */
    private void pump(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            // Advancing the looper clock runs posted work and timers, and the 50 ms sleep lets the
            // app's socket threads run in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (fromApp != null && fromApp.available() > 0) {
                byte[] buffer = new byte[fromApp.available()];
                // read may return fewer bytes than available reported, so only the count it
                // returns is decoded.
                sent.append(new String(buffer, 0, fromApp.read(buffer), StandardCharsets.US_ASCII));
            }
        }
    }

    private static BluetoothSocket socket() throws Exception {
        // Reads SppManager's private socket field by reflection; it is null until the app has made
        // a connection.
        Field field = SppManager.class.getDeclaredField("mBluetoothSocket");
        field.setAccessible(true);
        return (BluetoothSocket) field.get(SppManager.getInstance());
    }
}
