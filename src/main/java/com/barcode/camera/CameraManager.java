/*
 * Drives one back-facing camera for scanning. openDriver opens the camera, or reuses the one
 * already open, turns on continuous focus when it is offered, rotates the on-screen preview and
 * starts it. Each call to requestPreviewFrame then hands at most one frame to a Handler, so the
 * decoder must ask again for every further frame. stopPreview clears any pending one-shot callback
 * before stopping, and closeDriver stops the preview and releases the camera. Every public method
 * is synchronized on the instance, which guards mCamera and mPreviewing.
 */
package com.barcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头: 打开后直接开始预览, 解码时按需取一帧(NV21).
 */
public class CameraManager {

	private Camera mCamera;
	/**
	 * True only between startPreview in openDriver and stopPreview; requestPreviewFrame and
	 * stopPreview do nothing while it is false.
	 */
	private boolean mPreviewing;

	/**
	 * 摄像头由 android.hardware.Camera 直接打开, 不需要 context 里的东西.
	 */
	public CameraManager(Context context) {
	}

	public synchronized boolean isOpen() {
		return mCamera != null;
	}

	/**
	 * 打开后置摄像头, 设置预览界面并开始预览. 界面固定竖屏, 所以预览转90度.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera camera = mCamera;
		if (camera == null) {
			// Camera.open() returns null when the device has no back-facing camera, and that case
			// becomes an IOException here.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			mCamera = camera;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// This rotates only what is shown on screen; the byte arrays passed to onPreviewFrame keep
		// the sensor's unrotated layout.
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(holder);
		camera.startPreview();
		mPreviewing = true;
	}

	public synchronized void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public synchronized void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/**
	 * 取下一帧预览: 帧数据(byte[])放在 msg.obj, 宽高放在 arg1/arg2, 发给 handler 的 message.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					if (data != null && size != null) {
						handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 闪光灯常亮或关闭; 设备不支持时不做任何事.
	 */
	public synchronized void setTorch(boolean on) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (flashModes != null && flashModes.contains(mode)) {
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}
}
