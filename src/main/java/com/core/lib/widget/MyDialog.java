/*
 * Builds a custom dialog from one inflated layout by filling its sections and making them visible:
 * title, message, list, several wheel pickers, caller-added content and up to two buttons. The
 * constructor inflates the layout and caches the section views. Each setter fills one section and
 * shows it, and most setters return this so calls can be chained. create() then works out the
 * visibility of the title, the button divider and the button bar from what was set. It wraps the
 * view in a themed Dialog sized to 85 percent of the screen width and caches that dialog. Button
 * and list clicks dismiss through the cached dialog, and the caller reads picker values back from
 * the wheels.
 */
package com.core.lib.widget;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.ui.wheel.ArrayWheelAdapter;
import com.core.lib.ui.wheel.OnWheelScrollListener;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.DateType;
import com.lib.custom.R;

/**
 * 自定义对话框的链式构建器（布局 my_dialog）：标题、消息、列表、滚轮选择器、自定义内容和两个按钮。
 * 按钮的 View.OnClickListener 收到的是整个对话框的内容 View，可在上面 findViewById 读取滚轮；
 * 点按钮后对话框关闭。create() 生成 Dialog，showMyDialog() 显示。
 */
@SuppressLint("InflateParams")
public class MyDialog {
	/**
	 * Bounds of the year wheel. A year's wheel index is its offset from YEAR_START, so 2024 sits
	 * at index 124.
	 */
	private static final int YEAR_START = 1900;
	private static final int YEAR_END = 2100;

	private Context mContext;
	private Dialog mDialog;
	private View mView;
	private LinearLayout mTitleLayout;
	private TextView mTitleText;
	private View mTitleDivider;
	private LinearLayout mContent;
	private TextView mMessageText;
	private ListView mListView;
	private View mButtonLine;
	private LinearLayout mButtonLayout;
	private TextView mNegativeButton;
	private TextView mPositiveButton;
	private View mButtonDivider;
	/**
	 * Only setTitle sets this flag. Without it, create() hides the title bar whatever text the
	 * layout holds.
	 */
	private boolean mHasTitle = false;
	/**
	 * create() checks this before mHasTitle: when it is true, the title bar stays hidden even if a
	 * title was set.
	 */
	private boolean mTitleFill = false;

	public MyDialog(Context context) {
		mContext = context;
		// Inflated without a parent, so the root's layout params take effect only once create()
		// passes the view to setContentView.
		mView = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
		mTitleLayout = (LinearLayout) mView.findViewById(R.id.DialogTitleLayout);
		mTitleText = (TextView) mView.findViewById(R.id.DialogTitleText);
		mTitleDivider = mView.findViewById(R.id.DialogDivider);
		mContent = (LinearLayout) mView.findViewById(R.id.DialogContent);
		mMessageText = (TextView) mView.findViewById(R.id.DialogContentText);
		mListView = (ListView) mView.findViewById(R.id.DialogContentList);
		mButtonLine = mView.findViewById(R.id.imgview_line1);
		mButtonLayout = (LinearLayout) mView.findViewById(R.id.DialogButton);
		mNegativeButton = (TextView) mView.findViewById(R.id.DialogButton1);
		mPositiveButton = (TextView) mView.findViewById(R.id.DialogButton2);
		mButtonDivider = mView.findViewById(R.id.imgview_line2);
	}

	public MyDialog setTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	public MyDialog setTitle(String title) {
		mTitleText.setText(title);
		mHasTitle = true;
		return this;
	}

	public MyDialog setMessage(int resId) {
		return setMessage(mContext.getString(resId));
	}

	public MyDialog setMessage(String message) {
		mMessageText.setText(message);
		// The message view is shown only once a message is set; until then it keeps the visibility
		// the layout gives it.
		mMessageText.setVisibility(View.VISIBLE);
		return this;
	}

	/** 不显示标题栏，内容从对话框顶部开始 */
	public MyDialog setTitleFill() {
		mTitleFill = true;
		return this;
	}

	/** 隐藏标题下的分隔线 */
	public MyDialog setTitleLineHidden() {
		mTitleDivider.setVisibility(View.GONE);
		return this;
	}

	/** 按钮文字颜色（颜色值） */
	public MyDialog setBtnColor(int color) {
		mNegativeButton.setTextColor(color);
		mPositiveButton.setTextColor(color);
		return this;
	}

	public MyDialog setPositiveButton(int textRes, final View.OnClickListener listener) {
		return setButton(mPositiveButton, textRes, listener);
	}

	public MyDialog setNegativeButton(int textRes, final View.OnClickListener listener) {
		return setButton(mNegativeButton, textRes, listener);
	}

	/** 按钮把对话框的内容 View 交给监听者，然后关闭对话框 */
	private MyDialog setButton(TextView button, int textRes, final View.OnClickListener listener) {
		// textRes is a string resource id, not literal text.
		button.setText(textRes);
		// create() reads this visibility to decide which buttons, divider and bar to show, so
		// buttons must be set before the first create().
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes mView, the whole dialog content, rather than the tapped button, so
					// the listener can findViewById the wheels or the list. A null listener just
					// dismisses.
					listener.onClick(mView);
				}
				// Dismiss runs after the listener, so the listener still sees the dialog's views
				// as they are.
				dismiss();
			}
		});
		return this;
	}

	/** 自定义内容 */
	public void addView(View view) {
		// Appended after the content area's existing children. Nothing is removed, so repeated
		// calls stack views.
		mContent.addView(view);
	}

	/** 单选列表：点一项只标记选中并回调，由按钮关闭对话框 */
	public void setSingleChoiceItems(String[] items, int checked, final DialogInterface.OnClickListener listener) {
		mListView.setVisibility(View.VISIBLE);
		// Shares the one list view with setSimpleItems, so whichever of the two is called later
		// replaces this adapter.
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.list_single_choice, items));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An out-of-range checked value, such as -1, leaves no row checked.
		if (checked >= 0 && checked < items.length) {
			mListView.setItemChecked(checked, true);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Taps can only happen once the dialog is shown, and create() has set mDialog
					// by then.
					listener.onClick(mDialog, position);
				}
			}
		});
	}

	/** 普通列表：点一项回调后关闭对话框 */
	public MyDialog setSimpleItems(String[] items, final DialogInterface.OnClickListener listener) {
		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.list_simple, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onClick(mDialog, position);
				}
				// Unlike the single-choice list, a tap here closes the dialog right after the
				// callback.
				dismiss();
			}
		});
		return this;
	}

	/**
	 * 年月日滚轮（id year、month、day）。年的下标 = 年份 - 1900，月和日的下标从 0 起。
	 * date 为 null 时用今天。
	 */
	public MyDialog setDateTimePicker(Date date, DateType type) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		mView.findViewById(R.id.DialogDateTimePicker).setVisibility(View.VISIBLE);
		final WheelView year = (WheelView) mView.findViewById(R.id.year);
		final WheelView month = (WheelView) mView.findViewById(R.id.month);
		final WheelView day = (WheelView) mView.findViewById(R.id.day);

		year.setAdapter(new ArrayWheelAdapter<String>(numberItems(YEAR_START, YEAR_END, "%d年")));
		// The date's year must lie in 1900..2100 for this index to land on the wheel.
		year.setCurrentItem(calendar.get(Calendar.YEAR) - YEAR_START);
		month.setAdapter(new ArrayWheelAdapter<String>(numberItems(1, 12, "%d月")));
		// Calendar.MONTH is already zero-based, so January maps straight to index 0.
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day wheel starts with the initial month's length; for example February 2024 gives 29
		// items.
		day.setAdapter(new ArrayWheelAdapter<String>(
				numberItems(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%d日")));
		// DAY_OF_MONTH is one-based, so the 15th becomes index 14.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年或月变了，日的条数跟着变
		OnWheelScrollListener dayUpdater = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// A fresh, cleared calendar keeps the current date's day and time fields out of
				// the month-length check.
				Calendar c = Calendar.getInstance();
				c.clear();
				// Day 1 keeps setting the month from rolling over. For example, year index 124
				// with month index 1 gives February 2024.
				c.set(year.getCurrentItem() + YEAR_START, month.getCurrentItem(), 1);
				int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Keeps the selected day inside the new month. Index 30 (the 31st), moved to a
				// 30-day month, becomes index 29 (the 30th).
				int current = Math.min(day.getCurrentItem(), maxDay - 1);
				// The adapter is rebuilt, not trimmed, so the day wheel always holds exactly
				// maxDay items.
				day.setAdapter(new ArrayWheelAdapter<String>(numberItems(1, maxDay, "%d日")));
				day.setCurrentItem(current);
			}
		};
		// Year and month share one listener. The day wheel gets none, because scrolling it never
		// changes the month's length.
		year.addScrollingListener(dayUpdater);
		month.addScrollingListener(dayUpdater);
		return this;
	}

	/** 时分滚轮（id hour、minute），下标即时、分 */
	public MyDialog setTimePicker(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		mView.findViewById(R.id.DialogTimePicker).setVisibility(View.VISIBLE);
		WheelView hour = (WheelView) mView.findViewById(R.id.hour);
		WheelView minute = (WheelView) mView.findViewById(R.id.minute);
		// "%02d" pads to two digits, so the item at index 5 shows 05. The index equals the hour.
		hour.setAdapter(new ArrayWheelAdapter<String>(numberItems(0, 23, "%02d时")));
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute.setAdapter(new ArrayWheelAdapter<String>(numberItems(0, 59, "%02d分")));
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));
		return this;
	}

	/**
	 * 单列数字滚轮（id simpleSelectPicker）：第 i 项显示 (min + i) * step 加单位，共 max - min + 1 项，
	 * 初始在第 index 项。
	 */
	public void setSimpleSelectPicker(int index, int min, int max, int step, String unit) {
		WheelView wheel = showSimplePicker();
		// For example, min 1, max 10, step 5 and unit "kg" give the ten items 5kg to 50kg.
		wheel.setAdapter(new ArrayWheelAdapter<String>(stepItems(min, max, step, unit)));
		// index counts from min and is not a value. In the example above, index 3 starts the wheel
		// at 20kg.
		wheel.setCurrentItem(index);
	}

	/** 单列文字滚轮（id simpleSelectPicker） */
	public void setSimpleSelectPicker(String[] items, int index) {
		WheelView wheel = showSimplePicker();
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setCurrentItem(index);
	}

	private WheelView showSimplePicker() {
		mView.findViewById(R.id.DialogSimpleSelectPicker).setVisibility(View.VISIBLE);
		return (WheelView) mView.findViewById(R.id.simpleSelectPicker);
	}

	/**
	 * 两列数字滚轮（id leftSelectPicker、rightSelectPicker），每列同 setSimpleSelectPicker：
	 * 第 i 项为 (min + i) * step 加单位，minMax 为 {min, max}。
	 */
	public void setDoubleSelectPicker(int leftIndex, int rightIndex, int[] leftMinMax, int[] rightMinMax,
			String leftUnit, String rightUnit, int leftStep, int rightStep) {
		mView.findViewById(R.id.DialogDoubleSelectPicker).setVisibility(View.VISIBLE);
		WheelView left = (WheelView) mView.findViewById(R.id.leftSelectPicker);
		WheelView right = (WheelView) mView.findViewById(R.id.rightSelectPicker);
		// Each minMax array needs at least two elements: [0] is the minimum and [1] the maximum.
		left.setAdapter(new ArrayWheelAdapter<String>(stepItems(leftMinMax[0], leftMinMax[1], leftStep, leftUnit)));
		left.setCurrentItem(leftIndex);
		right.setAdapter(new ArrayWheelAdapter<String>(stepItems(rightMinMax[0], rightMinMax[1], rightStep, rightUnit)));
		right.setCurrentItem(rightIndex);
	}

	/**
	 * 血压两列滚轮：1 为舒张压（30 ~ 150，默认 80），2 为收缩压（60 ~ 250，默认 120），条目为纯数字。
	 */
	public HashMap<Integer, WheelView> setDoubleSelectPicker() {
		// The initial indices are offsets from each minimum. 80 - 30 = 50 selects 80 on the left
		// wheel, and 120 - 60 = 60 selects 120 on the right. A step of 1 with empty units makes
		// every item a plain number.
		setDoubleSelectPicker(80 - 30, 120 - 60, new int[] {30, 150}, new int[] {60, 250}, "", "", 1, 1);
		HashMap<Integer, WheelView> map = new HashMap<Integer, WheelView>();
		// These are the wheels just filled, returned so the caller can read getCurrentItem(). The
		// reading is the column minimum plus that index.
		map.put(1, (WheelView) mView.findViewById(R.id.leftSelectPicker));
		map.put(2, (WheelView) mView.findViewById(R.id.rightSelectPicker));
		return map;
	}

	/**
	 * 食物选择（布局 activity_healthlog_optimized_wheel）：1 为份量滚轮（id wheelview_content_value），
	 * 第 i 项为 start + i * step，共 count 项，初始在 index；2 为热量滚轮，先显示 defaultValue 千卡，
	 * 调用方在份量变化后替换它的数据。
	 */
	public Map<Integer, WheelView> setOptimizedDoubleSelectPicker(int index, int start, int count, int step,
			String title, int defaultValue) {
		// Inflating against mContent with attach set to false gives the view layout params suited
		// to mContent; the addView call below attaches it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_healthlog_optimized_wheel, mContent, false);
		((TextView) view.findViewById(R.id.wheelview_content_title)).setText(title);
		WheelView value = (WheelView) view.findViewById(R.id.wheelview_content_value);
		// For example, start 50, count 10 and step 50 give 50, 100, ... up to 500.
		value.setAdapter(new ArrayWheelAdapter<String>(countItems(start, count, step)));
		value.setCurrentItem(index);
		WheelView energy = (WheelView) view.findViewById(R.id.wheelview_content_right);
		energy.setAdapter(new ArrayWheelAdapter<String>(new String[] {defaultValue + "千卡", "", "选择"}));
		// Appended to the content area, so it stacks after any other custom views.
		mContent.addView(view);
		Map<Integer, WheelView> map = new HashMap<Integer, WheelView>();
		map.put(1, value);
		map.put(2, energy);
		return map;
	}

	/**
	 * 运动选择（布局 activity_healthlog_biserial_wheel）：显示运动类型和说明，1 为时长滚轮
	 * （id wheelview_content_value，第 i 项为 start + i * step 分钟，共 count 项），2 为单位列。
	 */
	public Map<Integer, WheelView> setSportDoubleSelectPicker(int index, int start, int count, int step,
			String type, String tips) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_healthlog_biserial_wheel, mContent, false);
		((TextView) view.findViewById(R.id.textview_sporttitle)).setText(type);
		((TextView) view.findViewById(R.id.textview_sporttips)).setText(tips);
		WheelView value = (WheelView) view.findViewById(R.id.wheelview_content_value);
		value.setAdapter(new ArrayWheelAdapter<String>(countItems(start, count, step)));
		value.setCurrentItem(index);
		WheelView unit = (WheelView) view.findViewById(R.id.wheelview_content_unit);
		// The unit column holds the single item 分钟.
		unit.setAdapter(new ArrayWheelAdapter<String>(new String[] {"分钟"}));
		mContent.addView(view);
		Map<Integer, WheelView> map = new HashMap<Integer, WheelView>();
		map.put(1, value);
		map.put(2, unit);
		return map;
	}

	/** 生成对话框（参数不用），调用方接着 show() */
	public Dialog create(Object ignored) {
		// Later calls return the cached dialog. Setters called after the first create() therefore
		// do not change the visibility worked out below.
		if (mDialog != null) {
			return mDialog;
		}
		// The title shows only when setTitle was called and setTitleFill was not.
		mTitleLayout.setVisibility(mHasTitle && !mTitleFill ? View.VISIBLE : View.GONE);
		boolean hasNegative = mNegativeButton.getVisibility() == View.VISIBLE;
		boolean hasPositive = mPositiveButton.getVisibility() == View.VISIBLE;
		// The divider appears only between two buttons. With one button it is hidden; with none,
		// the whole bar is hidden too.
		mButtonDivider.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
		mButtonLayout.setVisibility(hasNegative || hasPositive ? View.VISIBLE : View.GONE);
		// The line above the buttons follows the bar, so a dialog with no buttons loses both.
		mButtonLine.setVisibility(mButtonLayout.getVisibility());

		mDialog = new Dialog(mContext, R.style.Theme_Lib_MyDialog);
		mDialog.setContentView(mView);
		// For example, a 1080 px wide screen gives a 918 px dialog; the height wraps the content.
		int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85f);
		mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		return mDialog;
	}

	public void showMyDialog() {
		// The dialog is built on the first show, and later shows reuse the same Dialog.
		if (mDialog == null) {
			create(null);
		}
		mDialog.show();
	}

	private void dismiss() {
		// The guard lets the click handlers call this when the dialog was never built or is
		// already hidden.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The range is inclusive: numberItems(1, 12, "%d月") gives 12 items.
	 */
	private static String[] numberItems(int from, int to, String format) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(format, from + i);
		}
		return items;
	}

	/**
	 * Counts max - min + 1 items and multiplies each value by step. For example, min 2, max 4 and
	 * step 10 give 20, 30 and 40.
	 */
	private static String[] stepItems(int min, int max, int step, String unit) {
		String[] items = new String[max - min + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = (min + i) * step + unit;
		}
		return items;
	}

	/**
	 * Gives exactly count items in an arithmetic series; a count of 0 gives an empty array.
	 */
	private static String[] countItems(int start, int count, int step) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.valueOf(start + i * step);
		}
		return items;
	}
}
