/*
 * Runs a barcode scanning screen that reads codes either from the live camera or from a photo
 * picked from the gallery. onResume opens the camera once the preview surface exists, either at
 * once or later from surfaceCreated, and creates a CaptureActivityHandler that calls back
 * handleDecode; onPause stops that handler before closing the camera. Gallery photos return
 * through onActivityResult and are decoded with a MultiFormatReader. Both paths end in
 * handleCodeResult, which parses the text for the caller named by the "flag" extra and then
 * finishes with RESULT_OK.
 */
package com.welsanex.app.utils.barcode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.barcode.camera.CameraManager;
import com.barcode.decode.BitmapLuminanceSource;
import com.barcode.decode.DecodeFormatManager;
import com.barcode.decode.InactivityTimer;
import com.barcode.decode.IsChineseOrNot;
import com.barcode.view.ViewfinderView;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.ImageUtilBase;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.StringUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.utils.Utils;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener,
		CustomTopBarNew.OnTopbarNewRightButtonListener, SurfaceHolder.Callback {

	/**
	 * Request code for the gallery picker; onActivityResult ignores results carrying any other
	 * code.
	 */
	public static final int REQUEST_CODE_PICK_PHOTO = 100;
	/**
	 * Charset used to turn decoded text back into raw bytes before parseChineseBarCode re-reads
	 * them as UTF-8 or GB2312; it is also handed to each new CaptureActivityHandler.
	 */
	private static final String CHARACTER_SET = "ISO-8859-1";
	/**
	 * Metadata kinds that handleDecode gathers into a newline-separated text.
	 */
	private static final java.util.Collection<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = java.util.EnumSet
			.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE,
					ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

	/**
	 * Created in initCamera only while null and set back to null in onPause, so each resume builds
	 * a fresh handler.
	 */
	private CaptureActivityHandler mHandler;
	private ViewfinderView mViewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean mHasSurface;
	private Vector<BarcodeFormat> mDecodeFormats;
	private InactivityTimer mInactivityTimer;
	private CameraManager mCameraManager;
	/**
	 * A non-null tag means the torch is off; setFlash flips the torch and the tag together.
	 */
	private ImageButton mFlashImageButton;

	/**
	 * Class name of the calling activity, read from the "flag" extra; it decides whether the
	 * bottom button shows and which screen receives scan results.
	 */
	private String mFlag = "";

	private Button bottomButton;
	private TextView bottomTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on and locks portrait before the base class is created and the layout
		// is inflated.
		initSetting();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.barcode_capture);

		initView();
	}

	private void initSetting() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initView() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.captureTopBar);
		topBar.setTopbarTitle(R.string.erweima_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
		topBar.setOnTopbarNewRightButtonListener(this);
		topBar.setRightText("相册");

		mHasSurface = false;
		mInactivityTimer = new InactivityTimer(this);

		// The same CameraManager goes to the viewfinder, so the overlay and the preview share one
		// camera state.
		mCameraManager = new CameraManager(getApplication());
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mViewfinderView.setCameraManager(mCameraManager);

		bottomTextView = (TextView) findViewById(R.id.status_view);
		bottomButton = (Button) findViewById(R.id.status_cannel);

        Bundle bundle = getIntent().getExtras();
        // Without extras mFlag stays empty, so no caller matches and scan results are not parsed.
        if(bundle != null && bundle.size() > 0) {
        	mFlag = bundle.getString("flag");
        }

        // Only when opened from the device-selection screen does the continue button replace the
        // status text.
        if(GlsBltSelectDeviceActivity.class.getName().equals(mFlag)) {
        	bottomButton.setVisibility(View.VISIBLE);
        	bottomTextView.setVisibility(View.GONE);
        }
        
        bottomButton.setOnClickListener(buttonListener);
	}
	
	/**
	 * Opens the next screen by the stored "device_type" value: 1 opens GlsActivityMain, 2 opens
	 * BluetoothConnectActivity, and any other value opens nothing; either way the selection screen
	 * and this one are both finished.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 1: blood glucose meter, 2: bluetooth device
			int deviceType = AppConfig.getConfigInt(CaptureActivity.this, "device_type", 0);
			if(deviceType == 1) {
				Intent intent = new Intent(CaptureActivity.this, GlsActivityMain.class);
				startActivity(intent, true);
			} else if(deviceType == 2) {
				Intent intent = new Intent(CaptureActivity.this, BluetoothConnectActivity.class);
				startActivity(intent, true);
			}
			
			GlsBltSelectDeviceActivity.getInstance().finish(true);
			CaptureActivity.this.finish(true);
		}
	};

	@Override
	public void onResume() {
		mInactivityTimer.onActivity();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface may already exist, for example after pause and resume without
		// surfaceDestroyed, so the camera can open at once.
		if (mHasSurface) {
			initCamera(surfaceHolder);
		} else {
			// 如果SurfaceView已经渲染完毕，会回调surfaceCreated，在surfaceCreated中调用initCamera()
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mInactivityTimer.onResume();
		super.onResume();
	}

	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}

	/**
	 * Can be reached from both onResume and surfaceCreated; the isOpen check stops a second open.
	 * An IOException or RuntimeException from the camera shows an error dialog whose OK button
	 * finishes the screen.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (mCameraManager.isOpen()) {
			return;
		}
		try {
			// 打开Camera硬件设备
			mCameraManager.openDriver(surfaceHolder);
			// 创建一个handler来打开预览
			if (mHandler == null) {
				mHandler = new CaptureActivityHandler(this, mDecodeFormats, CHARACTER_SET, mCameraManager);
			}
		} catch (IOException ioe) {
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		MyDialog dialog = new MyDialog(this).setTitle(com.lib.bar.scan.R.string.app_name)
				.setMessage(com.lib.bar.scan.R.string.msg_camera_framework_bug)
				.setPositiveButton(R.string.app_ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish(true);
					}
				});
		dialog.create(null);
		dialog.showMyDialog();
	}

	@Override
	public void onPause() {
		// The decode handler is stopped and dropped before the camera driver closes, so no
		// decoding is left using the closed camera.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		mInactivityTimer.onPause();
		mCameraManager.closeDriver();
		// When the surface was never created, the pending callback is removed so it cannot open
		// the camera after the pause.
		if (!mHasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mInactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Only the result text is used further on; parseBarCode vibrates and then hands that text to
	 * handleCodeResult.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		boolean fromLiveScan = barcode != null;
		Map<ResultMetadataType, Object> metadata = rawResult.getResultMetadata();
		StringBuilder metadataText = new StringBuilder(20);
		if (metadata != null) {
			for (Map.Entry<ResultMetadataType, Object> entry : metadata.entrySet()) {
				if (DISPLAYABLE_METADATA_TYPES.contains(entry.getKey())) {
					metadataText.append(entry.getValue()).append('\n');
				}
			}
			// Drops the trailing newline, so "H\nAU\n" becomes "H\nAU".
			if (metadataText.length() > 0) {
				metadataText.setLength(metadataText.length() - 1);
			}
		}
		parseBarCode(rawResult.getText());
	}

	private void parseBarCode(String text) {
		// A 100 ms vibration confirms a live scan; photo results skip it because onActivityResult
		// calls handleCodeResult directly.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		handleCodeResult(text);
	}

	/**
	 * Handles a result only when mFlag names one of the three glucose or Bluetooth screens; in
	 * every case it then sets RESULT_OK and finishes.
	 */
	private void handleCodeResult(String msg) {
		String resultMsg = parseChineseBarCode(msg);
		String serialNumber = "";
		LogUtilBase.LogD(null, "二维码扫一扫结果======" + resultMsg);

		if(!StringUtilBase.stringIsEmpty(mFlag)
				&& (mFlag.equals(GlsActivityMain.class.getName())
					|| mFlag.equals(GlsBltSelectDeviceActivity.class.getName())
					|| mFlag.equals(BluetoothConnectActivity.class.getName()))) {
			// Text after ">" is a serial number: "abc>123" gives "abc" and "123", and "abc>" gives
			// an empty serial because the limit -1 keeps trailing empty fields; pieces after a
			// second ">" are dropped.
			boolean hasSerial = resultMsg.contains(">");
			if(hasSerial) {
				String[] resultArray = resultMsg.split(">", -1);
				resultMsg = resultArray[0];
				serialNumber = resultArray[1];
				LogUtilBase.LogD(null, "序列号:" + serialNumber);
			}

			char[] buffers = Utils.UncompressFirstTime(resultMsg);
			StringBuilder sb = new StringBuilder(String.valueOf(buffers));

			// The expanded text holds colon-separated fields: the first is a count of leading
			// zeros, the middle ones are values, and the last one is not read.
			String[] results = sb.toString().split(":");
			boolean isSuccess = false;
			if (results != null && results.length > 0) {
				double[] scanDoubleArray = new double[GlsActivityMain.SCAN_RESULT_COUNT];
				// 前面 为0
				int begin = UtilityBase.parseInt(results[0]);
				// 实际位数
				int count = results.length - 2 + begin;
				if (count != GlsActivityMain.SCAN_RESULT_COUNT) {
					isSuccess = false;
				} else {
					for (int i = 0; i < begin; i++) {
						scanDoubleArray[i] = 0;
					}

					for (int j = 1; j < results.length - 1; j++) {
						// Index begin - 1 + j puts the first value (j = 1) at slot begin, right
						// after the zeros; a field that is not a number makes parseDouble throw
						// NumberFormatException.
						scanDoubleArray[begin - 1 + j] = Double.parseDouble(results[j]);
					}

					if(mFlag.equals(GlsActivityMain.class.getName())) {
						GlsActivityMain.getInstance().setScanResultDouble(scanDoubleArray);
					} else if(mFlag.equals(GlsBltSelectDeviceActivity.class.getName())) {
						GlsBltSelectDeviceActivity.getInstance().setScanResultDouble(scanDoubleArray);
					} else if(mFlag.equals(BluetoothConnectActivity.class.getName())) {
						BluetoothConnectActivity.getInstance().setScanResultDouble(scanDoubleArray);
					}

					// Stores the expanded text, ">" and the serial, which is empty when the code
					// had none.
					AppConfig.setConfig(CaptureActivity.this, "scan_result", sb.toString() + ">" + serialNumber);
					isSuccess = true;
				}
			}
		}
		
		// Runs whether or not the text was accepted or a caller matched.
		setResult(RESULT_OK);
		finish(true);
	}

	/**
	 * Recovers the raw bytes through ISO-8859-1 and decodes them as UTF-8, keeping that version if
	 * it contains Chinese characters or the input contains special characters; otherwise it
	 * decodes them as GB2312. If the first conversion throws, the result is an empty string.
	 */
	private String parseChineseBarCode(String msg) {
		String utf8Text = "";
		String gbText = "";
		boolean useUtf8 = false;
		try {
			utf8Text = new String(msg.getBytes(CHARACTER_SET), "UTF-8");
			useUtf8 = IsChineseOrNot.isChineseCharacter(utf8Text);
			boolean isSpecial = IsChineseOrNot.isSpecialCharacter(msg);
			if (isSpecial) {
				useUtf8 = true;
			}

			if (!useUtf8) {
				gbText = new String(msg.getBytes(CHARACTER_SET), "GB2312");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String resultMsg = useUtf8 ? utf8Text : gbText;
		return resultMsg;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice when the callback fires while the surface is
		// already marked present.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for surfaceCreated before opening the camera.
		mHasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	/**
	 * Does nothing while paused, because mHandler is then null.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(com.lib.bar.scan.R.id.restart_preview, delayMS);
		}
	}

	private void setFlash() {
		if (mFlashImageButton.getTag() != null) {
			mCameraManager.setTorch(true);
			mFlashImageButton.setTag(null);
			mFlashImageButton.setBackgroundResource(com.lib.bar.scan.R.drawable.flash_open);
		} else {
			mCameraManager.setTorch(false);
			mFlashImageButton.setTag("1");
			mFlashImageButton.setBackgroundResource(com.lib.bar.scan.R.drawable.flash_default);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a different request leaves the scanner running.
		if (resultCode != RESULT_OK || requestCode != REQUEST_CODE_PICK_PHOTO) {
			return;
		}
		Uri uri = data.getData();

		// The picked Uri is resolved to a file path, and the bitmap is loaded from that path.
		String imgPath = ImageUtilBase.getAbsoluteImagePath(CaptureActivity.this, uri);
		Bitmap bitmap = ImageUtilBase.getBitmap(imgPath);
		Result result = decodePhoto(bitmap);
		if (result == null) {
			UIHelper.showToast(CaptureActivity.this, R.string.barcode_no_know);
		} else {
			handleCodeResult(result.getText());
		}
	}

	/**
	 * Decodes a still image using one-dimensional, QR and Data Matrix formats, and returns null
	 * when no code is found.
	 */
	private Result decodePhoto(Bitmap bitmap) {
		MultiFormatReader multiFormatReader = new MultiFormatReader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> mDecodeFormats = new Vector<BarcodeFormat>();
		if (mDecodeFormats == null || mDecodeFormats.isEmpty()) {
			mDecodeFormats = new Vector<BarcodeFormat>();
			mDecodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			mDecodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			mDecodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, mDecodeFormats);

		multiFormatReader.setHints(hints);
		Result rawResult = null;
		try {

			// Only NotFoundException is caught; other exceptions reach onActivityResult.
			rawResult = multiFormatReader
					.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
		} catch (NotFoundException e) {

			e.printStackTrace();
		}
		return rawResult;
	}

	@Override
	public void onBackPressed() {
		// Back leaves through the base class finish(true), as the top bar's left button does.
		finish(true);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Asks any gallery or file picker for an image; the answer comes back in onActivityResult
		// under REQUEST_CODE_PICK_PHOTO.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO, true);
	}
}
