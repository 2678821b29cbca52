/*
 * Shows stage evaluation records in a ListView and opens a result screen when a row is tapped.
 * getView inflates the row layout only when no recycled view is offered, keeps its three child
 * views in a ViewHolder tag, and then fills in the evaluation index, the date and a click listener
 * for the row's bean. Row taps need PingHistoryActivity.getInstance() to return a live activity.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class PingHisStageAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	/**
	 * The list is held by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PingHisStageBean> mArrayList = null;
	
	public PingHisStageAdapter(Context context, ArrayList<PingHisStageBean> arrayList){
		mContext = context;
		mArrayList = arrayList;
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
		// Returns the position rather than the bean, and getView reads beans straight from
		// mArrayList.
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
		// A new row is inflated only when no recycled view is offered; a recycled row brings its
		// ViewHolder back through its tag.
		if(view == null){
			view = mLayoutInflater.inflate(R.layout.ping_history_stage_fragment_item, null);
			viewHolder = new ViewHolder();
			RelativeLayout stageItem = (RelativeLayout) view.findViewById(R.id.ping_hist_stage_item);
			TextView stageContent = (TextView) view.findViewById(R.id.ping_hist_stage_content);
			TextView stageTime = (TextView) view.findViewById(R.id.ping_hist_stage_time);
			viewHolder.stageItem = stageItem;
			viewHolder.stageContent = stageContent;
			viewHolder.stageTime = stageTime;
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		PingHisStageBean pingHisStageBean = this.mArrayList.get(position);
		// EvaluateIndex is an int, so the resource's format specifier must accept an integer.
		viewHolder.stageContent.setText(String.format(mContext.getResources().getString(R.string.ping_history_stage_item_content), pingHisStageBean.EvaluateIndex));
		viewHolder.stageTime.setText(pingHisStageBean.EvaluateDate);
		// A new listener on each bind makes a recycled row open the bean for its current position.
		viewHolder.stageItem.setOnClickListener(new MyOnClickListener(pingHisStageBean));
		return view;
	}
	
	private static class ViewHolder{
		RelativeLayout stageItem;
		TextView stageContent;
		TextView stageTime;
	}
	
	class MyOnClickListener implements View.OnClickListener{

		private PingHisStageBean pingHisStageBean = null;
		
		public MyOnClickListener(PingHisStageBean pingHisStageBean){
			this.pingHisStageBean = pingHisStageBean;
		}
		
		@Override
		public void onClick(View view) {
			// Opens PingStageResultActivity with a source code extra and the Serializable bean.
			Intent pingStage = new Intent(PingHistoryActivity.getInstance(), PingStageResultActivity.class);
			pingStage.putExtra("from_to", PingMain.Ping_from_HisDetails_to_Stage);
			pingStage.putExtra("pingHisStageBean", this.pingHisStageBean);
			PingHistoryActivity.getInstance().startActivity(pingStage, true);
		}
		
	}

}
