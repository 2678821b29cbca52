/*
 * A title bar built by inflating a fixed layout into this LinearLayout, exposing its left area,
 * title, right image button and right text. Each listener setter wraps the caller's interface in a
 * click listener on the matching view, replacing any listener set before. The right button and the
 * right text share one listener.
 */
package com.welsanex.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.bloodGlucose.R;

/**
 * 标题栏: 左边返回区, 中间标题, 右边图片按钮或文字(都触发右按钮监听)。
 */
public class CustomTopBarNew extends LinearLayout {

	private LinearLayout mLeftLayout;
	private TextView mTitle;
	private ImageButton mRightButton;
	private TextView mRightText;

	public interface OnTopbarNewLeftLayoutListener {
		void onTopbarLeftLayoutSelected();
	}

	public interface OnTopbarNewRightButtonListener {
		void onTopbarRightButtonSelected();
	}

	public interface OnTopbarNewCenterListener {
		void onTopbarCenterSelected();
	}

	public CustomTopBarNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true adds the inflated views as children of this bar, so findViewById below
		// finds them. The casts require the layout's ids to have these view types.
		LayoutInflater.from(context).inflate(R.layout.customtopbar_new, this, true);
		mLeftLayout = (LinearLayout) findViewById(R.id.topbarLeftLinearLayout);
		mTitle = (TextView) findViewById(R.id.topbarTitle);
		mRightButton = (ImageButton) findViewById(R.id.topbarRightImageButton);
		mRightText = (TextView) findViewById(R.id.topbarRightTextView);
	}

	public void setTopbarTitle(int res) {
		mTitle.setText(res);
	}

	public void setTopbarTitle(String title) {
		mTitle.setText(title);
	}

	/** 标题右侧的小图(如下拉箭头) */
	public void setTopbarTitleRightDrawable(int res) {
		mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
	}

	public void setonTopbarNewLeftLayoutListener(final OnTopbarNewLeftLayoutListener listener) {
		mLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is only noticed here, at click time, as a NullPointerException.
				listener.onTopbarLeftLayoutSelected();
			}
		});
	}

	public void setOnTopbarNewRightButtonListener(final OnTopbarNewRightButtonListener listener) {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTopbarRightButtonSelected();
			}
		};
		// The same instance is set on both views, so tapping either the image or the text reaches
		// one callback.
		mRightButton.setOnClickListener(click);
		mRightText.setOnClickListener(click);
	}

	public void setonTopbarNewCenterListener(final OnTopbarNewCenterListener listener) {
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTopbarCenterSelected();
			}
		});
	}

	/** 右按钮图片, 并显示右按钮 */
	public void setRightButton(int drawableRes) {
		mRightButton.setImageResource(drawableRes);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
		mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 右侧文字, 为空时隐藏 */
	public void setRightText(String text) {
		mRightText.setText(text);
		// TextUtils.isEmpty also covers null, so both null and "" hide the text view.
		mRightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setRightText(int res) {
		setRightText(getContext().getString(res));
	}

	public void setTopbarLeftLayoutHide() {
		mLeftLayout.setVisibility(View.GONE);
	}
}
