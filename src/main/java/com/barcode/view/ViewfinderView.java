/*
 * Draws the scanning overlay on each onDraw. The frame is recomputed from the view size, the area
 * around it is masked, eight bars form the four corner brackets, and a scan line is drawn at
 * mSlideTop. While the CameraManager reports the camera open, each draw moves the line down and
 * schedules a redraw of just the frame area 20 ms later, which keeps the animation running; once
 * the camera closes, the line stays still. drawViewfinder restarts the line from the top.
 */
package com.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.barcode.camera.CameraManager;
import com.lib.bar.scan.R;

/**
 * 盖在预览上的取景框: 框外半透明遮罩, 框的四角, 框内上下移动的扫描线.
 */
public class ViewfinderView extends View {

	/**
	 * Delay between animation frames in ms, which gives about 50 redraws per second.
	 */
	private static final long ANIMATION_DELAY = 20L;
	/** 扫描线每帧移动的距离(dp) */
	private static final int SPEED_DP = 3;
	private static final int CORNER_LENGTH_DP = 20;
	private static final int CORNER_WIDTH_DP = 4;
	private static final int LINE_HEIGHT_DP = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mMaskColor;
	private final int mLaserColor;
	private final Drawable mScanLine;
	private final float mDensity;
	private final Rect mFrame = new Rect();
	private final Rect mLineRect = new Rect();

	/**
	 * Set by setCameraManager; while it is null the scan line never moves.
	 */
	private CameraManager mCameraManager;
	/** 扫描线当前的顶部位置, -1 表示从框顶重新开始 */
	private int mSlideTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mMaskColor = context.getResources().getColor(R.color.viewfinder_mask);
		mLaserColor = context.getResources().getColor(R.color.viewfinder_laser);
		mScanLine = context.getResources().getDrawable(R.drawable.qrcode_scan_line);
	}

	public void setCameraManager(CameraManager cameraManager) {
		mCameraManager = cameraManager;
	}

	/**
	 * 重新开始扫描时重画取景框, 扫描线回到顶部.
	 */
	public void drawViewfinder() {
		mSlideTop = -1;
		invalidate();
	}

	/**
	 * 取景框: 居中的正方形, 边长为宽的 5/8, 不超过高的 5/8.
	 */
	private Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		// For example, on a 1080 x 1920 px view: side = min(675, 1200) = 675, left = (1080 - 675)
		// / 2 = 202, top = (1920 - 675) / 2 = 622.
		int side = Math.min(width * 5 / 8, height * 5 / 8);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		mFrame.set(left, top, left + side, top + side);
		return mFrame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before layout the size is zero, so there is no frame to draw.
		if (width == 0 || height == 0) {
			return;
		}
		Rect frame = getFrame();

		// 框外遮罩
		mPaint.setColor(mMaskColor);
		// Four rectangles cover the areas above, left of, right of and below the frame, leaving
		// the frame itself clear.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		// 四个角
		int cornerLength = (int) (CORNER_LENGTH_DP * mDensity);
		// At density 3 each corner is 60 px long and 12 px thick, drawn as two overlapping bars
		// that form an L.
		int cornerWidth = (int) (CORNER_WIDTH_DP * mDensity);
		mPaint.setColor(mLaserColor);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, mPaint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, mPaint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, mPaint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, mPaint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, mPaint);

		// 扫描线: 只在摄像头打开时移动
		int lineHeight = (int) (LINE_HEIGHT_DP * mDensity);
		// This covers both the -1 reset value and a line that has moved past the bottom, so in
		// either case the line wraps back to the frame top.
		if (mSlideTop < frame.top || mSlideTop > frame.bottom - lineHeight) {
			mSlideTop = frame.top;
		}
		mLineRect.set(frame.left + cornerWidth, mSlideTop, frame.right - cornerWidth, mSlideTop + lineHeight);
		if (mScanLine != null) {
			mScanLine.setBounds(mLineRect);
			mScanLine.draw(canvas);
		} else {
			// The paint still holds the laser colour that was set for the corners.
			canvas.drawRect(mLineRect, mPaint);
		}

		if (mCameraManager != null && mCameraManager.isOpen()) {
			// The step is SPEED_DP times density but at least 1 px. For example, 3 * 0.75 = 2.25
			// truncates to 2, and 3 * 0.25 = 0.75 is raised to 1.
			mSlideTop += (int) Math.max(1, SPEED_DP * mDensity);
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
