/*
 * Records one day's health log for the current user: food portions with energy, three exercise
 * levels, insulin choice, weight, heart rate, blood pressure and fasting blood glucose. onCreate
 * settles the date, fills the rows from the stored log through showBackData, and attaches click
 * listeners that open picker dialogs; each dialog's confirm handler writes a formatted label into
 * its row. The row text views are the only place edited values live: onTopbarRightButtonSelected
 * parses them back by fixed character positions into healthLog, builds this month's averages and
 * uploads, then asyncRequest stores the log locally and finishes. In reader mode healthLog is
 * never created and row clicks do nothing.
 */
package com.welsanex.app.fun.healthlog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.wheel.ArrayWheelAdapter;
import com.core.lib.ui.wheel.OnWheelScrollListener;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.MyDialog;
import com.core.lib.widget.RulerWheel;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityAdd;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.SimpleHealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the click listener for the food rows and both top bar callbacks; exercise and body
 * rows use the separate listeners sportClick and bodyClick.
 */
public class HealthLogDetailActivity extends BaseFragmentActivity implements OnClickListener,
		CustomTopBarNew.OnTopbarNewLeftLayoutListener,
		CustomTopBarNew.OnTopbarNewRightButtonListener {
	private Context context;
	private RadioGroup radioGroup;
	private TextView txtViewStapleFood, txtViewGreenStuff, txtViewFruit, txtViewMeat, txtViewMilk, textview_qrecord_step, textview_mrecord_step, textview_hrecord_step;
	private TextView txtview_bodyweight, txtview_heart, txtview_bloodpressure, textviewTodayFastBlood;
	private SimpleHealthLog simpleHealthLog;
	private String todayData;
	private String userId;
	/**
	 * True only when the intent carries isReader; every row listener checks it and the save button
	 * is hidden, so healthLog is left null in this mode.
	 */
	boolean isReader = false;
	/**
	 * Set inside getFromBloodCheck. When true the date becomes today, saving requires a fasting
	 * value, and the monthly averages are returned to the caller as the activity result.
	 */
	private boolean isAssess;
	private HealthLog healthLog;
	/**
	 * Wheels of the dialog currently open, keyed 1 and 2 as handed back by the picker setup. Each
	 * food or exercise dialog replaces the map, so the scroll listener and confirm handlers always
	 * read the latest dialog.
	 */
	private Map<Integer, WheelView> wheelViewMap;
	/**
	 * Row to fill on confirm, keyed by the step passed to the dialog: 32, 3, 5, 24 and 6 for food,
	 * 16, 43 and 78 for exercise. These keys must stay distinct, or one confirm would write into
	 * another row; body rows put 0 and 1 but their dialogs write the text views directly.
	 */
	private Map<Integer, TextView> targetViews;
	/**
	 * Energy per wheel item and base energy of the open food dialog, read only by
	 * onWheelScrollListener; the exercise dialog sets pickerStep but attaches no scroll listener.
	 */
	private int pickerStep = 0;
	private int pickerBase = 0;
	private OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Live energy preview shown as the first entry of wheel 2: staple food with base 160
			// and step 32 at item 2 gives 160 + 2 * 32 = 224.
			int energyValue = pickerBase + wheelViewMap.get(1).getCurrentItem() * pickerStep;
			wheelViewMap.get(2).setAdapter(new ArrayWheelAdapter<>(new String[]{energyValue + Const.UNIT[0], "", "选择"}));
		}
	};

	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_bill_notify);
		context = this;
		todayData = getIntent().getStringExtra("todayData");
		// In assess mode the intent's date is replaced by today; this must happen before the new
		// log and showBackData read todayData.
		todayData = getFromBloodCheck(todayData);
		userId = MyApplication.getInstance().getCurrentUser().getUserId();
		if (getIntent().getBooleanExtra("isReader", false)) {
			isReader = true;
		} else {
			isReader = false;
			// Only edit mode gets a fresh log stamped with the chosen date. Stored values reach it
			// solely through the row text that showBackData fills, since save reparses every row.
			healthLog = new HealthLog();
			healthLog.userId = userId;
			healthLog.date = todayData;
			healthLog.recordDate = DateUtil.toDateTimeString(todayData);
			healthLog.synchronizationTime = DateUtil.toDateTimeString(todayData);
		}
		CustomTopBarNew customTopBar = findViewById(R.id.topbar);
		customTopBar.setTopbarTitle("管住嘴迈开腿");
		customTopBar.setonTopbarNewLeftLayoutListener(this);
		customTopBar.setOnTopbarNewRightButtonListener(this);
		targetViews = new HashMap<>();
		radioGroup = findViewById(R.id.rdio_group);
		txtViewStapleFood = findViewById(R.id.txtview_staplefood);
		txtViewGreenStuff = findViewById(R.id.txtview_greenstuff);
		txtViewFruit = findViewById(R.id.txtview_fruit);
		txtViewMeat = findViewById(R.id.textview_meat);
		txtViewMilk = findViewById(R.id.textview_milk);
		RelativeLayout relativelayout_food1 = findViewById(R.id.relativelayout_food1);
		RelativeLayout relativelayout_food2 = findViewById(R.id.relativelayout_food2);
		RelativeLayout relativelayout_food3 = findViewById(R.id.relativelayout_food3);
		RelativeLayout relativelayout_food4 = findViewById(R.id.relativelayout_food4);
		RelativeLayout relativelayout_food5 = findViewById(R.id.relativelayout_food5);
		relativelayout_food1.setOnClickListener(this);
		relativelayout_food2.setOnClickListener(this);
		relativelayout_food3.setOnClickListener(this);
		relativelayout_food4.setOnClickListener(this);
		relativelayout_food5.setOnClickListener(this);
		textview_qrecord_step = findViewById(R.id.textview_qrecord_step);
		textview_mrecord_step = findViewById(R.id.textview_mrecord_step);
		textview_hrecord_step = findViewById(R.id.textview_hrecord_step);
		RelativeLayout relativelayout_sport2 = findViewById(R.id.relativelayout_sport2);
		RelativeLayout relativelayout_sport3 = findViewById(R.id.relativelayout_sport3);
		RelativeLayout relativelayout_sport4 = findViewById(R.id.relativelayout_sport4);
		relativelayout_sport2.setOnClickListener(sportClick);
		relativelayout_sport3.setOnClickListener(sportClick);
		relativelayout_sport4.setOnClickListener(sportClick);
		txtview_bodyweight = findViewById(R.id.txtview_bodyweight);
		txtview_heart = findViewById(R.id.txtview_heart);
		txtview_bloodpressure = findViewById(R.id.txtview_bloodpressure);
		textviewTodayFastBlood = findViewById(R.id.textview_todayfastblood);
		RelativeLayout relativelayout_bodystate1 = findViewById(R.id.relativelayout_bodystate1);
		RelativeLayout relativelayout_bodystate2 = findViewById(R.id.relativelayout_bodystate2);
		RelativeLayout relativelayout_bodystate3 = findViewById(R.id.relativelayout_bodystate3);
		RelativeLayout relativelayout_bodystate4 = findViewById(R.id.relativelayout_bodystate4);
		relativelayout_bodystate1.setOnClickListener(bodyClick);
		relativelayout_bodystate2.setOnClickListener(bodyClick);
		relativelayout_bodystate3.setOnClickListener(bodyClick);
		relativelayout_bodystate4.setOnClickListener(bodyClick);
		// Must run after every text view above is bound, because it writes into all of them.
		showBackData(todayData);
		if (isReader) {
			// With no right text there is no save action, which keeps onTopbarRightButtonSelected
			// from running against the null healthLog of reader mode.
			customTopBar.setRightText(null);
		} else {
			customTopBar.setRightText(R.string.save);
		}
	}

	/**
	 * Also sets isAssess as a side effect, so it has to be called before anything reads that
	 * field.
	 */
	private String getFromBloodCheck(String todayData) {
		isAssess = getIntent().getBooleanExtra("isAssess", false);
		return isAssess ? DateUtil.getTodayDateStr() : todayData;
	}

	private void showBackData(String todayData) {
		// Null when nothing is stored for the date; the log rows are then left as laid out and
		// only the fasting row below is set.
		HealthLog healthLogs = HealthLogManager.getHealthLogByDate(userId, todayData);
		if (healthLogs != null) {
			// Arguments per row: stored amount, energy per amount step, amount per step, energy
			// shown for the minimum, the minimum amount, then the two unit suffixes; showData
			// turns them into the same label format the dialogs write.
			showData(txtViewStapleFood, healthLogs.stapleFood, 32, 10, 160, 50, Const.UNIT[1], Const.UNIT[0]);
			showData(txtViewGreenStuff, healthLogs.greenStuff, 3, 10, 15, 50, Const.UNIT[1], Const.UNIT[0]);
			showData(txtViewFruit, healthLogs.fruit, 5, 10, 25, 50, Const.UNIT[1], Const.UNIT[0]);
			showData(txtViewMeat, healthLogs.meat, 24, 10, 120, 50, Const.UNIT[1], Const.UNIT[0]);
			showData(txtViewMilk, healthLogs.milk, 6, 10, 30, 50, Const.UNIT[1], Const.UNIT[0]);

			// Exercise rows use a step and minimum of 5, so a stored 15 for light exercise shows
			// energy (15 / 5) * 16 = 48.
			showData(textview_qrecord_step, healthLogs.lightPhysical, 16, 5, 16, 5, Const.UNIT[3], Const.UNIT[0]);
			showData(textview_mrecord_step, healthLogs.middlePhysical, 43, 5, 43, 5, Const.UNIT[3], Const.UNIT[0]);
			showData(textview_hrecord_step, healthLogs.heavyPhysical, 78, 5, 78, 5, Const.UNIT[3], Const.UNIT[0]);

			setInsulinChoice(radioGroup, healthLogs.insulin);
			setValueBody(txtview_bodyweight, healthLogs.bodyWeight, 0, healthLogs);
			setValueBody(txtview_heart, healthLogs.heartRate, 1, healthLogs);
			setValueBloodPressure(txtview_bloodpressure, healthLogs.bloodPressure, healthLogs);
		}
		User user = MyApplication.getInstance().getCurrentUser();
		// Meal type 2 is the same value sent as blood_type when a fasting reading is added
		// manually; only the first entry returned is shown.
		ArrayList<BloodBean> arrayList = BloodDb.getBloodsByDateMeal(user.getUserId(), todayData, 2);
		if (arrayList != null && arrayList.size() > 0) {
			textviewTodayFastBlood.setText(arrayList.get(0).getBloodValue() + Const.UNIT[5]);
			// Clearing the compound drawables marks the row as filled; every setter in this class
			// does this whenever it writes a value and leaves them when it clears the text.
			textviewTodayFastBlood.setCompoundDrawables(null, null, null, null);
		} else {
			textviewTodayFastBlood.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		if (!isReader) {
			switch (view.getId()) {
				case R.id.relativelayout_food1:
					targetViews.put(32, txtViewStapleFood);
					showFoodDialog("主食类", 160, 32);
					break;
				case R.id.relativelayout_food2:
					targetViews.put(3, txtViewGreenStuff);
					showFoodDialog("蔬菜类", 15, 3);
					break;
				case R.id.relativelayout_food3:
					targetViews.put(5, txtViewFruit);
					showFoodDialog("水果类", 25, 5);
					break;
				case R.id.relativelayout_food4:
					targetViews.put(24, txtViewMeat);
					showFoodDialog("肉食类", 120, 24);
					break;
				case R.id.relativelayout_food5:
					targetViews.put(6, txtViewMilk);
					showFoodDialog("奶制品类", 30, 6);
					break;
			}
		}
	}

	/**
	 * Label written on confirm is "<amount><UNIT[1]> <energy><UNIT[0]>". parseAmount and
	 * parseEnergy parse it by position.
	 */
	private void showFoodDialog(String title, final int defaultValue, final int defaultStep) {
		// These fields feed only the scroll preview; the confirm handler uses the final
		// parameters, which carry the same values.
		this.pickerStep = defaultStep;
		this.pickerBase = defaultValue;
		MyDialog dialog = new MyDialog(this);
		dialog.setTitleFill();
		dialog.setBtnColor(getResources().getColor(R.color.color96));
		// Wheel 1's position drives the energy, and the same dialog's content wheel supplies the
		// amount text.
		Map<Integer, WheelView> dialogView = dialog.setOptimizedDoubleSelectPicker(0, 50, 95, 10, title, defaultValue);
		wheelViewMap = dialogView;
		dialogView.get(1).addScrollingListener(onWheelScrollListener);
		dialog.setNegativeButton(R.string.cancelok, null);
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelView wheelView = v.findViewById(R.id.wheelview_content_value);
				// Same formula as the preview: vegetables with base 15 and step 3 at item 4 give
				// 15 + 4 * 3 = 27.
				int energyValue = defaultValue + wheelViewMap.get(1).getCurrentItem() * defaultStep;
				String amountText = wheelView.getTextItem(wheelView.getCurrentItem()) + Const.UNIT[1];
				// parseAmount strips exactly one character and parseEnergy two, so UNIT[1] and
				// UNIT[0] must keep those lengths.
				targetViews.get(defaultStep).setText(amountText + " " + energyValue + Const.UNIT[0]);
				targetViews.get(defaultStep).setCompoundDrawables(null, null, null, null);
			}
		});
		dialog.create(null).show();
	}

	private void setBloodPressure() {
		MyDialog dialog = new MyDialog(this);
		final HashMap<Integer, WheelView> wheelMap = dialog.setDoubleSelectPicker();
		dialog.setNegativeButton(R.string.cancelok, null);
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Label is two readings joined by a space, each followed by UNIT[6];
				// getAnalyzeBloodPressure reads the first as bloodPressure and the second as
				// systolicPressure, stripping four characters from each.
				txtview_bloodpressure.setText(wheelMap.get(1).getTextItem(wheelMap.get(1).getCurrentItem()) + Const.UNIT[6] + " " + wheelMap.get(2).getTextItem(wheelMap.get(2).getCurrentItem()) + Const.UNIT[6]);
				txtview_bloodpressure.setCompoundDrawables(null, null, null, null);
			}
		});
		dialog.create(null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a checkValue above zero is shown with its unit, zero or less
		// clears the fasting row.
		switch (resultCode) {
			case Activity.RESULT_OK:
				float checkValue = data.getExtras().getFloat("checkValue");
				if (checkValue > 0) {
					textviewTodayFastBlood.setText(checkValue + Const.UNIT[5]);
					textviewTodayFastBlood.setCompoundDrawables(null, null, null, null);
				} else {
					textviewTodayFastBlood.setText("");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecks the fasting value held by the application on every return to this screen; null
		// leaves the row as it is, an empty string clears it.
		if (MyApplication.getInstance().getFastBloodValue() != null) {
			if (!MyApplication.getInstance().getFastBloodValue().isEmpty()) {
				textviewTodayFastBlood.setText(MyApplication.getInstance().getFastBloodValue() + Const.UNIT[5]);
				textviewTodayFastBlood.setCompoundDrawables(null, null, null, null);
			} else {
				textviewTodayFastBlood.setText("");
			}
		}
	}

	private OnClickListener sportClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isReader) {
				// stepValue stays 0 for an unmatched id, which then falls through to the third
				// exercise type and title.
				int stepValue = 0;
				switch (v.getId()) {
					case R.id.relativelayout_sport2:
						stepValue = 16;
						targetViews.put(stepValue, textview_qrecord_step);
						break;
					case R.id.relativelayout_sport3:
						stepValue = 43;
						targetViews.put(stepValue, textview_mrecord_step);
						break;
					case R.id.relativelayout_sport4:
						stepValue = 78;
						targetViews.put(stepValue, textview_hrecord_step);
						break;
				}
				// Only pickerStep is set, since no scroll listener reads pickerBase here.
				pickerStep = stepValue;
				String strType = null;
				String strTips = null;
				if (stepValue == 16) {
					strType = Const.SPORT_TYPE[0];
					strTips = Const.SPORT_TYPE_TIPS[0];
				} else {
					// 43 selects the second type and tips; any other value, normally 78, the
					// third.
					strType = stepValue == 43 ? Const.SPORT_TYPE[1] : Const.SPORT_TYPE[2];
					strTips = stepValue == 43 ? Const.SPORT_TYPE_TIPS[1] : Const.SPORT_TYPE_TIPS[2];
				}
				MyDialog dialog = new MyDialog(HealthLogDetailActivity.this);
				dialog.setTitleFill();
				dialog.setBtnColor(getResources().getColor(R.color.color96));
				// The exercise wheel has no base energy, so the confirm handler computes energy
				// from the step alone.
				Map<Integer, WheelView> wheelView = dialog.setSportDoubleSelectPicker(0, 5, 28, 5, strType, strTips);
				wheelViewMap = wheelView;
				dialog.setNegativeButton(R.string.cancelok, null);
				final int finalStepValue = stepValue;
				dialog.setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wheelView = v.findViewById(R.id.wheelview_content_value);
						// Energy is (item + 1) * step: light exercise at item 2 gives 16 + 2 * 16
						// = 48.
						int energyValue = finalStepValue + wheelViewMap.get(1).getCurrentItem() * finalStepValue;
						// Label is "<amount><UNIT[3]> <energy><UNIT[0]>", parsed by parseSportAmount
						// and parseEnergy.
						String amountText = wheelView.getTextItem(wheelView.getCurrentItem()) + Const.UNIT[3];
						targetViews.get(finalStepValue).setText(amountText + " " + energyValue + Const.UNIT[0]);
						targetViews.get(finalStepValue).setCompoundDrawables(null, null, null, null);
					}
				});
				dialog.create(null);
				dialog.showMyDialog();
			}
		}
	};

	private OnClickListener bodyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isReader) {
				int dialogType = 0;
				switch (v.getId()) {
					case R.id.relativelayout_bodystate1:
						// The fasting row opens a measuring screen only while it is empty; once
						// filled, clicks on it are ignored.
						String todayFastValue = (String) textviewTodayFastBlood.getText();
						if (todayFastValue.isEmpty()) {
							// Flags the application that a fasting reading is being taken;
							// onDestroy and a successful save clear it again.
							MyApplication.getInstance().setFastBlood(true);
							// Only today's date can be measured with a device: device_type 1 and 2
							// open the matching screen with from_page 3 and the date, and any
							// other value, including the default 0, opens device selection.
							if (todayData.equals(DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"))) {
								int deviceType = AppConfig.getConfigInt(HealthLogDetailActivity.this, "device_type", 0);
								Intent intent;
								if (deviceType == 1) {
									intent = new Intent(HealthLogDetailActivity.this, GlsActivityMain.class);
									intent.putExtra("from_page", 3);
									intent.putExtra("time", todayData);
									startActivity(intent, true);
								} else if (deviceType == 2) {
									intent = new Intent(HealthLogDetailActivity.this, BluetoothConnectActivity.class);
									intent.putExtra("from_page", 3);
									intent.putExtra("time", todayData);
									startActivity(intent, true);
								} else {
									intent = new Intent(HealthLogDetailActivity.this, GlsBltSelectDeviceActivity.class);
									intent.putExtra("flag", HealthLogDetailActivity.this.getClass().getName());
									startActivity(intent, true);
								}
							} else {
								// A past date cannot be measured, so it opens manual entry for
								// that date with blood_type 2.
								Intent intent = new Intent(HealthLogDetailActivity.this, GlsActivityAdd.class);
								intent.putExtra("date", todayData);
								intent.putExtra("blood_type", 2);
								startActivity(intent, true);
							}
						}
						break;
					case R.id.relativelayout_bodystate2:
						dialogType = 0;
						targetViews.put(0, txtview_bodyweight);
						showRulerDialog(dialogType);
						break;
					case R.id.relativelayout_bodystate3:
						dialogType = 1;
						targetViews.put(1, txtview_heart);
						showRulerDialog(dialogType);
						break;
					case R.id.relativelayout_bodystate4:
						dialogType = 0;
						// Blood pressure reuses key 0 with weight; this is harmless only because
						// setBloodPressure writes txtview_bloodpressure directly rather than
						// through targetViews.
						targetViews.put(0, txtview_bloodpressure);
						setBloodPressure();
						break;
				}
			}
		}
	};

	@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
	private void showRulerDialog(final int dialogType) {
		MyDialog dialog = new MyDialog(this);
		dialog.setTitleLineHidden();
		dialog.setTitleFill();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_ruler, null);

		final String title1 = dialogType == 0 ? "体重" : "心率";
		// The suffix lengths must match what the parsers strip: two characters for getWeight and
		// four for getHeartRate.
		final String title2 = dialogType == 0 ? "kg" : "次/分钟";
		TextView rulerTitle1 = view.findViewById(R.id.rulerTitle1);
		TextView rulerTitle2 = view.findViewById(R.id.rulerTitle2);

		final TextView rulerValue = view.findViewById(R.id.rulerValue);

		rulerTitle1.setText(title1);
		rulerTitle2.setText(title2);
		int defaultValue = 50;
		rulerValue.setText(String.valueOf(defaultValue));

		RulerWheel rulerView = new RulerWheel(this, null);
		rulerView.initView(defaultValue, 200);
		rulerView.setValueChangeListener(new RulerWheel.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				// The cast truncates, so 72.8 shows and saves as 72.
				int realValue = (int) value;
				rulerValue.setText(String.valueOf(realValue));
			}
		});

		LinearLayout rulerLayout = view.findViewById(R.id.ruler_layout);
		rulerLayout.addView(rulerView);
		dialog.addView(view);

		dialog.setPositiveButton(R.string.app_ok, new OnClickListener() {
			@Override
			public void onClick(View view) {
				String rulerValueStr = rulerValue.getText().toString();
				if (dialogType == 0) {
					txtview_bodyweight.setText(rulerValueStr + title2);
					txtview_bodyweight.setCompoundDrawables(null, null, null, null);
				} else if (dialogType == 1) {
					txtview_heart.setText(rulerValueStr + title2);
					txtview_heart.setCompoundDrawables(null, null, null, null);
				}
			}
		});
		dialog.setNegativeButton(R.string.app_cancel, null);
		dialog.create(null).show();
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	/**
	 * Takes the first space-separated token and drops its one-character unit, so "80" plus unit, a
	 * space and "256" plus unit gives 80. An empty row or a type other than 0 gives 0.
	 */
	private int parseAmount(TextView textView, int type) {
		int value = 0;
		int textLength = textView.getText().length();
		if (type == 0 && textLength != 0) {
			String[] strValue = ((String) textView.getText()).split(" ");
			value = Integer.valueOf(strValue[0].substring(0, strValue[0].length() - 1));
		}
		return value;
	}

	/**
	 * Like parseAmount, but strips a two-character unit from the first token, as used for the
	 * exercise rows.
	 */
	private int parseSportAmount(TextView textView, int type) {
		int value = 0;
		int textLength = textView.getText().length();
		if (type == 0 && textLength != 0) {
			String[] strValue = ((String) textView.getText()).split(" ");
			// Dropping two characters means UNIT[3] must stay exactly two characters long.
			value = Integer.valueOf(strValue[0].substring(0, strValue[0].length() - 2));
		}
		return value;
	}

	/**
	 * Takes the second token and drops two characters of UNIT[0]; for the label above it gives
	 * 256, and an empty row gives 0.
	 */
	private int parseEnergy(TextView textView, int type) {
		int value = 0;
		int textLength = textView.getText().length();
		if (type == 0 && textLength != 0) {
			String[] strValue = ((String) textView.getText()).split(" ");
			value = Integer.valueOf(strValue[1].substring(0, strValue[1].length() - 2));
		}
		return value;
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Every value comes from the row text, so an untouched empty row saves as 0 or an empty
		// string.
		healthLog.stapleFood = parseAmount(txtViewStapleFood, 0);
		healthLog.greenStuff = parseAmount(txtViewGreenStuff, 0);
		healthLog.fruit = parseAmount(txtViewFruit, 0);
		healthLog.meat = parseAmount(txtViewMeat, 0);
		healthLog.milk = parseAmount(txtViewMilk, 0);

		healthLog.lightPhysical = parseSportAmount(textview_qrecord_step, 0);
		healthLog.middlePhysical = parseSportAmount(textview_mrecord_step, 0);
		healthLog.heavyPhysical = parseSportAmount(textview_hrecord_step, 0);

		// Intake energy is the sum of the five food energies; with only staple 256 and fruit 25
		// filled, ADI is 281.
		healthLog.ADI = parseEnergy(txtViewStapleFood, 0) + parseEnergy(txtViewGreenStuff, 0) + parseEnergy(txtViewFruit, 0) + parseEnergy(txtViewMeat, 0) + parseEnergy(txtViewMilk, 0);

		// Consumption sums the three exercise energies the same way.
		healthLog.consumption = parseEnergy(textview_qrecord_step, 0) + parseEnergy(textview_mrecord_step, 0) + parseEnergy(textview_hrecord_step, 0);

		healthLog.insulin = getInsulinChoice();

		healthLog.heartRate = getHeartRate(txtview_heart);
		healthLog.bodyWeight = getWeight(txtview_bodyweight);
		// Index 0 is the first reading in the label, index 1 the second.
		healthLog.bloodPressure = getAnalyzeBloodPressure(txtview_bloodpressure, 0);
		healthLog.systolicPressure = getAnalyzeBloodPressure(txtview_bloodpressure, 1);
		healthLog.fastingBloodGlucose = getFastBloodValue(textviewTodayFastBlood);
		// Builds per-month averages from the stored logs; assess mode returns them to the caller.
		ArrayList<HealthLog> arrayListHealth = HealthLogManager.getCurrentMonthHealthLog(userId, DateUtil.getThisMonthFirstDay(), DateUtil.getThisMonthLastDay());
		if (arrayListHealth != null && arrayListHealth.size() > 0) {
			// A new summary is built only when logs exist; otherwise simpleHealthLog keeps its
			// previous value, null on the first save.
			simpleHealthLog = new SimpleHealthLog();
			int stapleFoodCount = 0;
			int greenStuffCount = 0;
			int fruitCount = 0;
			int meatCount = 0;
			int milkCount = 0;
			// Each food is averaged over the days where it is positive: staple 100, 0 and 200 sum
			// to 300 over 2 days, giving 150 with integer division.
			for (HealthLog health : arrayListHealth) {
				if (health.stapleFood > 0) {
					simpleHealthLog.stapleFood += health.stapleFood;
					stapleFoodCount++;
				}
				if (health.greenStuff > 0) {
					simpleHealthLog.greenStuff += health.greenStuff;
					greenStuffCount++;
				}
				if (health.fruit > 0) {
					simpleHealthLog.fruit += health.fruit;
					fruitCount++;
				}
				if (health.meat > 0) {
					simpleHealthLog.meat += health.meat;
					meatCount++;
				}
				if (health.milk > 0) {
					simpleHealthLog.milk += health.milk;
					milkCount++;
				}
				// Intake energy is added for every log, zeros included, and later divided by the
				// full count.
				simpleHealthLog.ADI += health.ADI;
			}
			int count = arrayListHealth.size();
			if (stapleFoodCount > 0) {
				simpleHealthLog.stapleFood = simpleHealthLog.stapleFood / stapleFoodCount;
			}
			if (greenStuffCount > 0) {
				simpleHealthLog.greenStuff = simpleHealthLog.greenStuff / greenStuffCount;
			}
			if (fruitCount > 0) {
				simpleHealthLog.fruit = simpleHealthLog.fruit / fruitCount;
			}
			if (meatCount > 0) {
				simpleHealthLog.meat = simpleHealthLog.meat / meatCount;
			}
			if (milkCount > 0) {
				simpleHealthLog.milk = simpleHealthLog.milk / milkCount;
			}
			// count is at least 1 here because of the size check above.
			simpleHealthLog.ADI = simpleHealthLog.ADI / count;
		}
		// A normal save uploads at once; assess mode requires a fasting value first and shows a
		// toast instead of saving.
		if (!isAssess) {
			showProgressDialog();
			HealthLogNetManager.getInstance().updateHealthLog2Service(asyncRequest, healthLog);
		} else {
			String todayFastValue = (String) textviewTodayFastBlood.getText();
			if (todayFastValue.isEmpty()) {
				UIHelper.showToast(this, R.string.fastblood);
			} else {
				showProgressDialog();
				HealthLogNetManager.getInstance().updateHealthLog2Service(asyncRequest, healthLog);
			}
		}
	}

	/**
	 * Splits the label on a space and drops the four-character unit from the chosen part: a label
	 * with 120 and 80 gives 120 for type 0 and 80 for type 1. An empty row gives 0.
	 */
	private int getAnalyzeBloodPressure(TextView txtview_bloodpressure, int type) {
		int value = 0;
		String text = (String) txtview_bloodpressure.getText();
		if (!text.isEmpty()) {
			String[] parts = text.split(" ");
			value = Integer.valueOf(parts[type].substring(0, parts[type].length() - 4));
		}
		return value;
	}

	private String getWeight(TextView textView) {
		String text = (String) textView.getText();
		// Drops a two-character unit such as "kg" and returns the number as text; an empty row
		// gives an empty string.
		return text.isEmpty() ? "" : text.substring(0, text.length() - 2);
	}

	private String getHeartRate(TextView txtview_heart) {
		String text = (String) txtview_heart.getText();
		// Drops a four-character unit; an empty row or a bare "0" gives an empty string.
		return !text.isEmpty() ? (!text.equals("0") ? text.substring(0, text.length() - 4) : "") : "";
	}

	/**
	 * Strips the unit UNIT[5] from the fasting row.
	 */
	private String getFastBloodValue(TextView textviewTodayFastBlood) {
		String text = (String) textviewTodayFastBlood.getText();
		// Strips exactly the length of UNIT[5], matching the suffix every fasting setter appends.
		return text != null ? (!text.isEmpty() ? text.substring(0, text.length() - Const.UNIT[5].length()) : "") : "";
	}

	private void setValueBloodPressure(TextView txtview_bloodpressure, int bloodPressure, HealthLog healthLogs) {
		// Zero is read as no stored reading and leaves the row untouched.
		if (bloodPressure != 0) {
			txtview_bloodpressure.setText(healthLogs.bloodPressure + Const.UNIT[6] + " " + healthLogs.systolicPressure + Const.UNIT[6]);
			txtview_bloodpressure.setCompoundDrawables(null, null, null, null);
		}
	}

	private void setValueBody(TextView text, String findValue, int type, HealthLog healthLogs) {
		// Empty or "0" leaves the row untouched; findValue must not be null, because isEmpty is
		// called on it.
		if (!findValue.isEmpty()) {
			if (!findValue.equals("0")) {
				text.setText(type == 0 ? (healthLogs.bodyWeight + Const.UNIT[2]) : (healthLogs.heartRate + Const.UNIT[4]));
				text.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * At or below the minimum m the label shows m and max: staple stored 30 gives 50 and 160.
	 * Above it, energy is (stored / n) * intervalValue: 80 gives (80 / 10) * 32 = 256. Zero means
	 * nothing stored and leaves the row as it is.
	 */
	private void showData(TextView textView, int storedValue, int intervalValue, final int n, int max, final int m, String strIntervalValue, String strMax) {
		if (storedValue != 0) {
			if ((storedValue - m) <= 0) {
				textView.setCompoundDrawables(null, null, null, null);
				textView.setText(m + strIntervalValue + " " + max + strMax);
			} else {
				int multValue = (storedValue / n) * intervalValue;
				textView.setCompoundDrawables(null, null, null, null);
				textView.setText(storedValue + strIntervalValue + " " + multValue + strMax);
			}
		}
	}

	private int getInsulinChoice() {
		int value = 0;
		// With no button checked the result is 0, the same as the left button.
		switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.rdio_left:
				value = 0;
				break;
			case R.id.rdio_center:
				value = 1;
				break;
			case R.id.rdio_right:
				value = 2;
				break;
		}
		return value;
	}

	private void setInsulinChoice(RadioGroup radioGroup, int value) {
		// Values above 2 select the third button. The radio buttons must stay as the group's first
		// three children, in the order used by getInsulinChoice.
		value = value > 2 ? 2 : value;
		RadioButton rdoButton = (RadioButton) radioGroup.getChildAt(value);
		rdoButton.setChecked(true);
	}

	private AsyncRequest asyncRequest = new AsyncRequest() {
		@Override
		public void RequestComplete(Object request, Object result) {
			// Hides the progress dialog first, so it cannot outlive the activity once finish runs
			// below.
			hideProgressDialog();
			JSONObject jsonObject = (JSONObject) result;
			String recordCreatTime = jsonObject.optString("RecordCreateTime");
			// The server's creation time replaces the record date set in onCreate before the log
			// is stored locally.
			healthLog.recordDate = DateUtil.toDateTimeString(recordCreatTime);
			HealthLogManager.replaceHealthLogBill(healthLog);
			if (isAssess) {
				Intent intent = new Intent();
				intent.putExtra("returnLogData", simpleHealthLog);
				// Result code 2 carries the month summary; it may be null when no logs existed
				// this month.
				setResult(2, intent);
			}
			finish(true);
			// Clears the application's fasting flag and value so a later opening of this screen
			// does not show a stale reading.
			MyApplication.getInstance().setFastBlood(false);
			MyApplication.getInstance().setFastBloodValue(null);
		}

		@Override
		public void RequestError(Object request, int errorId, String errorMessage) {
			// On failure only the dialog is hidden and the message logged; the screen stays open
			// and the user can save again.
			hideProgressDialog();
			LogUtilBase.LogD(null, errorMessage);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same reset as after a successful save, covering every way of leaving the screen.
		MyApplication.getInstance().setFastBlood(false);
		MyApplication.getInstance().setFastBloodValue(null);
	}

	@Override
	public void onBackPressed() {
		// Routes back through the base class's finish(true), like the top bar's left button.
		finish(true);
	}
}
