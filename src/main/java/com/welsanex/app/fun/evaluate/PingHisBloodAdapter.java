/*
 * Shows blood glucose assessment records in a ListView, one row per PingHisBloodBean, and opens a
 * detail screen when a row is tapped. getView inflates the row layout only when no recycled view
 * is offered, keeps the child views in a ViewHolder stored as the view's tag, and then fills in
 * the text, a trend icon and a click listener for the row's position. The adapter keeps the
 * caller's list by reference, so rows the caller adds appear after notifyDataSetChanged. Row taps
 * go through PingHistoryActivity.getInstance(), so that activity must exist when a row is tapped.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class PingHisBloodAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	/**
	 * This is the caller's own list, not a copy, and the fragment appends to it in place when a
	 * further page arrives.
	 */
	private ArrayList<PingHisBloodBean> mArrayList = null;
	
	public PingHisBloodAdapter(Context context, ArrayList<PingHisBloodBean> arrayList){
		mContext = context;
		mArrayList = arrayList;
		// The inflater is created only when a context is given, and getView needs it to build new
		// rows.
		if(mContext != null)
			mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list and the list size otherwise.
		int mCount = 0;
		if(this.mArrayList != null){
			if(this.mArrayList.size() > 0)
				mCount = this.mArrayList.size();
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the bean, so getView reads beans from mArrayList
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null view means nothing can be recycled, so a row is inflated and its children are
		// looked up once; a recycled row brings its ViewHolder back through the tag.
		if(view == null){
			view = mLayoutInflater.inflate(R.layout.ping_history_blood_fragment_item, null);
			viewHolder = new ViewHolder();
			RelativeLayout bloodItem = (RelativeLayout) view.findViewById(R.id.ping_hist_blood_item);
			TextView bloodContent = (TextView) view.findViewById(R.id.ping_hist_blood_content);
			ImageView bloodImg = (ImageView) view.findViewById(R.id.ping_hist_blood_k);
			TextView bloodImgValue = (TextView) view.findViewById(R.id.ping_hist_blood_k_value);
			TextView bloodTime = (TextView) view.findViewById(R.id.ping_hist_blood_time);
			viewHolder.bloodItem = bloodItem;
			viewHolder.bloodContent = bloodContent;
			viewHolder.bloodImg = bloodImg;
			viewHolder.bloodImgValue = bloodImgValue;
			viewHolder.bloodTime = bloodTime;
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		PingHisBloodBean pingHisBloodBean = this.mArrayList.get(position);
		// BloodGlucose is a double, so the resource's format specifier must accept a
		// floating-point value.
		viewHolder.bloodContent.setText(String.format(mContext.getResources().getString(R.string.ping_history_blood_item_content), pingHisBloodBean.BloodGlucose));
		// Joining with an empty string turns a null date into the text "null".
		viewHolder.bloodTime.setText(""+pingHisBloodBean.AssessDate);
		// The sign of BloodGlucoseAvg picks the icon and label pair: 1.2 gives up, -0.4 gives down
		// and 0.0 gives ok. A NaN matches none of the three branches, so a recycled row keeps the
		// pair from its previous item.
		if(pingHisBloodBean.BloodGlucoseAvg > 0){
			viewHolder.bloodImg.setBackgroundResource(R.drawable.ping_history_blood_k_up);
			viewHolder.bloodImgValue.setText(R.string.ping_history_blood_k_up);
		}else if(pingHisBloodBean.BloodGlucoseAvg < 0){
			viewHolder.bloodImg.setBackgroundResource(R.drawable.ping_history_blood_k_down);
			viewHolder.bloodImgValue.setText(R.string.ping_history_blood_k_down);
		}else if(pingHisBloodBean.BloodGlucoseAvg == 0){
			viewHolder.bloodImg.setBackgroundResource(R.drawable.ping_history_blood_k_ok);
			viewHolder.bloodImgValue.setText(R.string.ping_history_blood_k_ok);
		}
		// A new listener is set on each bind, so a recycled row opens the bean for its current
		// position and not the one it first showed.
		viewHolder.bloodItem.setOnClickListener(new MyOnClickListener(pingHisBloodBean));
		return view;
	}
	
	private static class ViewHolder{
		RelativeLayout bloodItem;
		TextView bloodContent;
		ImageView bloodImg;
		TextView bloodImgValue;
		TextView bloodTime;
	}
	
	class MyOnClickListener implements View.OnClickListener{

		private PingHisBloodBean pingHisBloodBean = null;
		
		public MyOnClickListener(PingHisBloodBean pingHisBloodBean){
			this.pingHisBloodBean = pingHisBloodBean;
		}
		
		@Override
		public void onClick(View view) {
			// Opens PingBloodActivity with a source code extra and the bean itself, which can go
			// into the Intent because it is Serializable.
			Intent pingBlood = new Intent(PingHistoryActivity.getInstance(), PingBloodActivity.class);
			pingBlood.putExtra("from_to", PingMain.Ping_from_HisDetails_to_Blood);
			pingBlood.putExtra("pingHisBloodBean", this.pingHisBloodBean);
			PingHistoryActivity.getInstance().startActivity(pingBlood, true);
		}
		
	}

}
