/*
 * Runs the barcode scan loop between the main thread and a dedicated decode thread. The
 * main-thread handler asks the camera manager for one preview frame at a time, delivered to the
 * decode-thread handler, which decodes it with a ZXing MultiFormatReader and posts success or
 * failure back. On failure the next frame is requested; on success the result goes to the activity
 * and no more frames are requested until a restart message. The State field lets restart_preview
 * request a frame only after a success, and quitSynchronously ends the thread and drops pending
 * results.
 */
package com.welsanex.app.utils.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.barcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lib.bar.scan.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程: 向 CameraManager 要一帧预览, 在解码线程里用 zxing 解码; 成功后在主线程回调
 * CaptureActivity.handleDecode, 失败就再要下一帧.
 */
public class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW means a frame request is outstanding, SUCCESS that a result was delivered and a
	 * restart may request again, and DONE that scanning has stopped.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity mActivity;
	private final CameraManager mCameraManager;
	private final HandlerThread mDecodeThread;
	private final Handler mDecodeHandler;
	private State mState;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet,
			CameraManager cameraManager) {
		// Bound to the main looper, so handleMessage, and with it every activity callback, runs on
		// the UI thread whichever thread sends the message.
		super(Looper.getMainLooper());
		mActivity = activity;
		mCameraManager = cameraManager;

		// 总是识别二维码, 另加调用方给的格式
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.add(BarcodeFormat.QR_CODE);
		if (formats != null) {
			decodeFormats.addAll(formats);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);

		mDecodeThread = new HandlerThread("barcode-decode");
		mDecodeThread.start();
		mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), reader, this);

		// openDriver 已经开始预览, 这里直接开始取帧解码
		mState = State.SUCCESS;
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// No new frame is requested here; scanning waits until a restart_preview message
			// arrives.
			mState = State.SUCCESS;
			DecodeResult decodeResult = (DecodeResult) message.obj;
			mActivity.handleDecode(decodeResult.result, decodeResult.barcode, decodeResult.scaleFactor);
		} else if (message.what == R.id.decode_failed) {
			// 没解出来, 再要下一帧
			mState = State.PREVIEW;
			mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
		} else if (message.what == R.id.return_scan_result) {
			mActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			mActivity.finish();
		}
	}

	/**
	 * 停止预览和解码线程, 返回前解码线程已结束.
	 */
	public void quitSynchronously() {
		// DONE turns any later restart_preview into a no-op.
		mState = State.DONE;
		mCameraManager.stopPreview();
		Message.obtain(mDecodeHandler, R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms; an interrupt ends the wait early and shutdown continues.
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Clears results the decode thread posted before quitting, so no decode callback and no
		// new frame request follows the shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The state check keeps a second restart from issuing another frame request while one is
		// still pending.
		if (mState == State.SUCCESS) {
			mState = State.PREVIEW;
			mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
			mActivity.drawViewfinder();
		}
	}

	private static class DecodeResult {
		final Result result;
		final Bitmap barcode;
		final float scaleFactor;

		DecodeResult(Result result, Bitmap barcode, float scaleFactor) {
			this.result = result;
			this.barcode = barcode;
			this.scaleFactor = scaleFactor;
		}
	}

	/**
	 * 解码线程上的 handler: decode 解一帧 NV21 数据, quit 结束线程.
	 */
	private static class DecodeHandler extends Handler {

		private final MultiFormatReader mReader;
		private final Handler mResultHandler;
		private boolean mRunning = true;

		DecodeHandler(Looper looper, MultiFormatReader reader, Handler resultHandler) {
			super(looper);
			mReader = reader;
			mResultHandler = resultHandler;
		}

		@Override
		public void handleMessage(Message message) {
			// After quit, frames still queued on this looper are ignored.
			if (!mRunning) {
				return;
			}
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.quit) {
				mRunning = false;
				Looper.myLooper().quit();
			}
		}

		/**
		 * Decodes the whole frame with no crop and no mirroring. obj, arg1 and arg2 must carry the
		 * NV21 bytes, the width and the height.
		 */
		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			try {
				rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 这一帧没有码
			} finally {
				// Runs in finally so the reader's per-decode state is cleared for the next frame,
				// whether or not a code was found.
				mReader.reset();
			}

			if (rawResult != null) {
				// 附上一张缩略图, 缩放比例为缩略图宽 / 原帧宽
				int[] pixels = source.renderThumbnail();
				int thumbnailWidth = source.getThumbnailWidth();
				int thumbnailHeight = source.getThumbnailHeight();
				Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight,
						Bitmap.Config.ARGB_8888);
				// Example: a 640-pixel-wide frame with a 320-pixel thumbnail gives 0.5, the factor
				// by which frame coordinates shrink on the thumbnail.
				float scaleFactor = (float) thumbnailWidth / source.getWidth();
				Message.obtain(mResultHandler, R.id.decode_succeeded, new DecodeResult(rawResult, barcode, scaleFactor))
						.sendToTarget();
			} else {
				Message.obtain(mResultHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
