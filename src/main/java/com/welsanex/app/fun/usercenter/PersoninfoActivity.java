/*
 * Edits the logged-in user's profile on one screen. onCreate copies the current user into the user
 * field and wires each tappable row and both title bar buttons to one click listener; onResume
 * then fills the rows from that copy through setData. Each row opens a picker dialog whose OK
 * callback writes the choice both into the copy and onto the row's text. The save button checks
 * the name and sends the copy through LoginManager.updateProfileInfo. Only when the server returns
 * a Status of 200 is the copy stored locally, made the current user, and the screen closed.
 */
package com.welsanex.app.fun.usercenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.wheel.ArrayWheelAdapter;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.DateType;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.bloodGlucose.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PersoninfoActivity extends BaseFragmentActivity {
	private EditText edtName;
	private TextView sex;
	private TextView birthday;
	private TextView height;
	private TextView weight;
	private TextView sugarRange;
	private TextView coronaryHeart;
	private TextView hypertension;
	private TextView nephroma;
	private TextView eyeproblem;
	private TextView sugarHistory;
	/**
	 * A copy of the application's current user, made in onCreate. All dialog callbacks and the
	 * save request modify this copy, which becomes the current user only when the server answers 200.
	 */
	private User user;
	/**
	 * Birth date parts from the last accepted date pick: a four-digit year plus a zero-padded
	 * two-digit month and day, e.g. "1990", "03", "07".
	 */
	private String year;
	private String month;
	private String day;
	/**
	 * Labels offered by the blood range dialog. The chosen label itself is stored on the user, so
	 * setData finds its index again by string equality.
	 */
	private String[] bloodArray = {"小于6","6-8","8-11","大于11"};
	/**
	 * Index into bloodArray, shared by two methods. setData sets it to the user's stored range,
	 * and the selection listener in showBloodDialog overwrites it as soon as an option is tapped.
	 */
	private int bloodIndex = 0;
	/**
	 * Options for the five yes/no history pickers. A pick counts as yes only when its text equals
	 * the R.string.has resource.
	 */
	private String[] yesOrNo = {"有","无"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Round-trips the current user through its JSON form so that edits land on a separate User
		// object.
		user = LoginManager.getInstance().parseUser(LoginManager.getInstance().getUserJsonString(MyApplication.getInstance().getCurrentUser()));
		setContentView(R.layout.fragment_person_info);
		// 左边：返回
		View back = findViewById(R.id.layout_left);
		back.setOnClickListener(listener);
		// 右边：保存
		TextView textViewRight = (TextView) findViewById(R.id.txtview_right);
		textViewRight.setOnClickListener(listener);

		edtName = (EditText) findViewById(R.id.edittext_name);

		// 性别
		sex = (TextView) findViewById(R.id.txt_sex);
		sex.setOnClickListener(listener);
		// 出生年月
		birthday = (TextView) findViewById(R.id.txt_birthday);
		birthday.setOnClickListener(listener);
		// 身高
		height = (TextView) findViewById(R.id.txt_height);
		height.setOnClickListener(listener);
		// 体重
		weight = (TextView) findViewById(R.id.txt_weight);
		weight.setOnClickListener(listener);
		// 血糖
		sugarRange = (TextView) findViewById(R.id.txt_sugarRange);
		sugarRange.setOnClickListener(listener);
		// 家族病史
		// 冠心病
		coronaryHeart = (TextView) findViewById(R.id.txt_guanxin);
		coronaryHeart.setOnClickListener(listener);
		// 高血压
		hypertension = (TextView) findViewById(R.id.txt_hypertension);
		hypertension.setOnClickListener(listener);
		// 肾病
		nephroma = (TextView) findViewById(R.id.txt_nephroma);
		nephroma.setOnClickListener(listener);
		// 眼病
		eyeproblem = (TextView) findViewById(R.id.txt_eyeproblem);
		eyeproblem.setOnClickListener(listener);
		// 是否家族血糖
		sugarHistory = (TextView) findViewById(R.id.txt_sugarhistory);
		sugarHistory.setOnClickListener(listener);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so the rows are refilled from the edited copy rather than from the
		// saved user.
		setData();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One listener serves every row and both title bar buttons, dispatching on the clicked view's
	 * id. Each picker case builds its dialog only when that row is tapped.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtview_right:
				updateUserInfo();
				break;
			case R.id.layout_left:
				finish(true);
				break;
			case R.id.txt_sex:
				String[] strs = {"男","女"};
				showSelectDialog("选择性别", strs, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						// Any pick other than the first label maps to Const.WOMEN.
						user.setGender(content.equals("男")?Const.MAN:Const.WOMEN);
						PersoninfoActivity.this.sex.setText(content);
					}
				});
				break;
			case R.id.txt_birthday:
				final MyDialog dialog = new MyDialog(PersoninfoActivity.this);
				dialog.setDateTimePicker(null, DateType.YEAR_MONTH_DAY);
				dialog.setTitle("时间");
				dialog.setPositiveButton(R.string.app_ok, new View.OnClickListener() {
					@SuppressWarnings("unused")
					@Override
					public void onClick(View v) {
						WheelView wv_year =  (WheelView) v.findViewById(R.id.year);
						WheelView wv_month = (WheelView) v.findViewById(R.id.month);
						WheelView wv_day =   (WheelView) v.findViewById(R.id.day);
						DecimalFormat decimal = new DecimalFormat("00");
						TextView view1 = (TextView) PersoninfoActivity.this.findViewById(R.id.txt_year);
						TextView view2 = (TextView) PersoninfoActivity.this.findViewById(R.id.txt_month);
						TextView view3 = (TextView) PersoninfoActivity.this.findViewById(R.id.txt_day);
						// Wheel positions are zero-based. Year index 90 gives 1990; month index 2
						// gives "03" through the "00" format; day index 6 gives "07".
						year = (wv_year.getCurrentItem() + 1900)+"";
						month = decimal.format(wv_month.getCurrentItem() + 1);
						day = decimal.format(wv_day.getCurrentItem() + 1);
						String date = year+"-"+month+"-"+day;
						final long chosenTime = DateUtil.getLongOfDayTime(date);
						// A date later than now is rejected with a toast, and the row, the copy
						// and the year, month and day fields all keep their previous values.
						if (chosenTime > DateUtil.getNowTimeInMillis()) {
							UIHelper.showToast(PersoninfoActivity.this, R.string.time_early);
						}else { 
							birthday.setText(date);
							user.setBirthYear(year);
							user.setBirthMonth(month);
							user.setBirthDay(day);
						}
					}
				});
				dialog.setNegativeButton(R.string.app_cancel, null);
				dialog.create(null);
				dialog.showMyDialog();
				break;
			case R.id.txt_height:
				// 80 values starting at 130 in steps of 1, so the height wheel lists 130 to 209.
				String[] strsHeight = getStrs(130, 1,80);
				String[] heightStr = {"cm"};
				showTwoWheelDialog(strsHeight, heightStr, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.left);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						// Stores the bare number text; the unit is added only to the displayed
						// row.
						user.setHeight(content);
						PersoninfoActivity.this.height.setText(content+"cm");
					}
				});
				
				break;
			case R.id.txt_weight:
				// 80 values starting at 40, so the weight wheel lists 40 to 119.
				String[] strsWeight = getStrs(40,1,80);
				String[] weightStr = {"kg"};
				showTwoWheelDialog(strsWeight,weightStr,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.left);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.setWeight(content);
						PersoninfoActivity.this.weight.setText(content+"kg");
					}
				});
				
				break;
			case R.id.txt_sugarRange:
				// Opens at the index last set by setData or by a previous tap inside this dialog.
				showBloodDialog(sugarRange,bloodIndex);
				break;
			case R.id.txt_guanxin:
				showSelectDialog("有无冠心病", yesOrNo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.isCoronaryHeartDisease = content.equals(getString(R.string.has));
						coronaryHeart.setText(content);
					}
				});
				break;
			case R.id.txt_hypertension:
				showSelectDialog("有无高血压", yesOrNo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.isHypertension = content.equals(getString(R.string.has));
						hypertension.setText(content);
					}
				});
				break;
			case R.id.txt_nephroma:
				showSelectDialog("有无肾病", yesOrNo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.isNephroma = content.equals(getString(R.string.has));
						nephroma.setText(content);
					}
				});
				break;
			case R.id.txt_eyeproblem:
				showSelectDialog("有无眼病", yesOrNo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.isEyeproblem = content.equals(getString(R.string.has));
						eyeproblem.setText(content);
					}
				});
				break;
			case R.id.txt_sugarhistory:
				showSelectDialog("家族血糖病史", yesOrNo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView contentView = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						String content = contentView.getTextItem(contentView.getCurrentItem());
						user.isSugarHistory = content.equals(getString(R.string.has));
						sugarHistory.setText(content);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("InflateParams")
	private void showTwoWheelDialog(String[] strsLeft,String[] strsRight,View.OnClickListener listener){
		final MyDialog myDialog = new MyDialog(this);
		View viewContent = LayoutInflater.from(this).inflate(R.layout.dialog_two_wheelview, null);
		WheelView left = (WheelView) viewContent.findViewById(R.id.left);
		left.setAdapter(new ArrayWheelAdapter<String>(strsLeft));
		WheelView right = (WheelView) viewContent.findViewById(R.id.right);
		right.setAdapter(new ArrayWheelAdapter<String>(strsRight));
		
		left.setDefaultItemWidth(300);
		left.setDefaultItemHeight(100);
		right.setDefaultItemWidth(300);
		right.setDefaultItemHeight(100);
		int textSize = UtilityBase.getTextNumberSize(this);
		left.TEXT_SIZE = textSize;
		right.TEXT_SIZE =textSize;
		myDialog.setBtnColor(getResources().getColor(R.color.txt_normal));
		myDialog.addView(viewContent);
		myDialog.setTitle("请选择");
		myDialog.setNegativeButton(R.string.cancelok, null);
		myDialog.setPositiveButton(R.string.app_ok, listener);
		myDialog.create(null);
		myDialog.showMyDialog();
	}
	
	/**
	 * Shows a one-wheel picker preselected at index 0. On OK, the caller's listener reads the pick
	 * from the simpleSelectPicker wheel; cancel changes nothing.
	 */
	private void showSelectDialog(String title,String[] strs,View.OnClickListener listener){
		final MyDialog myDialog = new MyDialog(this);
		myDialog.setSimpleSelectPicker(strs, 0);
		myDialog.setPositiveButton(R.string.app_ok, listener);
		myDialog.setTitle("请选择");
		myDialog.setNegativeButton(R.string.cancelok, null);
		myDialog.create(null);
		myDialog.showMyDialog();
	}
	/**
	 * Single-choice dialog for the blood range. Tapping an option only moves bloodIndex; OK then
	 * writes bloodArray[bloodIndex] to the row, with the mmol/L unit, and to the copy. The field
	 * changes before OK, so cancelling after a tap leaves the new index for the next opening while
	 * the row and the copy keep the old value.
	 */
	private void showBloodDialog(final TextView rangeView,int defaultValue){
		bloodIndex = defaultValue;
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("请选择血糖范围");
		dialog.setSingleChoiceItems(bloodArray,  defaultValue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bloodIndex = which;
			}
		});
		dialog.setPositiveButton(R.string.app_ok, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				rangeView.setText(bloodArray[bloodIndex]+"mmol/L");
				user.setBloodRange(bloodArray[bloodIndex]);
			}
			
		});
		dialog.setNegativeButton(R.string.app_cancel, null);
		dialog.create(null).show();
	}
	
	/**
	 * Builds num decimal strings start, start+interval, start+2*interval and so on. For example,
	 * getStrs(40, 1, 80) gives "40" through "119", and num of zero gives an empty array.
	 */
	private String[] getStrs(int start ,int interval,int num){
		String[] strs = new String[num];
		for(int i = 0 ;i < strs.length ;i++){
			strs[i] = (interval * i + start) + "";
		}
		return strs;
	}

	private void updateUserInfo(){
		// A name made only of spaces counts as empty and blocks the save. Otherwise the untrimmed
		// text is stored on the copy.
		if(edtName.getText().toString().trim().equals("")){
			UIHelper.showToast(getApplicationContext(), R.string.name_can_not_null);
		}else{
			user.setTrueName(edtName.getText().toString());
			// Both callbacks switch to the UI thread before showing a toast or finishing the
			// activity.
			AsyncRequest request = new AsyncRequest() {
				@Override
				public void RequestError(Object model,final int errorId, final String errorMessage) {
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.showToast(PersoninfoActivity.this, "请检查网络");
						}
					});
				}
				@Override
				public void RequestComplete(Object model,final Object data) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								// The response arrives as a JSON string, and Status is read from
								// its Result object. optInt yields 0 when Status is missing, so
								// any answer other than 200 leaves the screen open without a
								// message.
								JSONObject response = new JSONObject((String) data);
								JSONObject result = response.getJSONObject("Result");
								int status = result.optInt("Status");
								if (200 == status) {
									// Persists the copy's JSON under USER_INFO before making the
									// copy the current user, so the stored user and the in-memory
									// user match.
									String detail = LoginManager.getInstance().getUserJsonString(user);
									UserConfig.setConfig(getApplicationContext(), "USER_INFO", detail);
									MyApplication.getInstance().setCurrentUser(user);
									//Status为200时，更新成功，将用户信息保存到本地
									finish(true);
								}
							
							}catch(JSONException e){
								// A malformed response is only logged, and nothing is saved.
								e.printStackTrace();
							}
						}
					});
				}
			};
			// Sends the copy, including the name just set on it, to the server.
			LoginManager.getInstance().updateProfileInfo(request,user);
		}
	}
	
	@Override
	public void onBackPressed(){
		// The system back key closes the screen the same way the title bar back button does,
		// without saving.
		finish(true);
	}
	/**
	 * Fills every row from the edited copy, adding the cm, kg and mmol/L units to the displayed
	 * text. Does nothing when the application has no current user.
	 */
	private void setData(){
		if (MyApplication.getInstance().getCurrentUser() != null) {
			// Shadows the field with the copy being edited, so a resume keeps unsaved choices shown.
			User user = this.user;
			edtName.setText(user.getTrueName());
			sex.setText(user.getGender() == Const.MAN ?"男":"女");
			birthday.setText(user.getBirthYear() + "-" +user.getBirthMonth() +"-"+user.getBirthDay());
			height.setText(user.getHeight()+"cm");
			weight.setText(user.getWeight()+"kg");
			// Matches the stored range label against bloodArray to restore bloodIndex. If nothing
			// matches, the index keeps its previous value.
			for(int i = 0; i < bloodArray.length ;i++){
				if(user.getBloodRange().equals(bloodArray[i])){
					bloodIndex = i;
				}
			}
			sugarRange.setText(user.getBloodRange()+"mmol/L");
			coronaryHeart.setText(user.isCoronaryHeartDisease ? getString(R.string.has) : getString(R.string.hasNot));
			hypertension.setText(user.isHypertension ? getString(R.string.has) : getString(R.string.hasNot));
			nephroma.setText(user.isNephroma ? getString(R.string.has) : getString(R.string.hasNot));
			eyeproblem.setText(user.isEyeproblem ? getString(R.string.has) : getString(R.string.hasNot));
			sugarHistory.setText(user.isSugarHistory ? getString(R.string.has) : getString(R.string.hasNot));
		}
	}
}
