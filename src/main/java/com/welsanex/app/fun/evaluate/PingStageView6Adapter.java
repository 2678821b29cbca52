/*
 * Backs a multi-select list of strings in which tapping a row's text toggles its selection. Picks
 * are stored as keys made of the one-based position followed by "|", so position 0 is stored as
 * "1|". getView rebuilds each row's state from that list, the click listener edits it, and
 * getSelectedItems hands the same list to callers.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class PingStageView6Adapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	private String [] mArrayList = null;
	
	//存储选中的ID集合
	private ArrayList<String> selectedItems =new ArrayList<String>();
	
	public PingStageView6Adapter(Context context, String [] list) {
		mContext = context;
		this.mArrayList = list;
		if (context != null) {
			mLayoutInflater = LayoutInflater.from(context);
		}
	}

	public int getCount() {
		int count = 0;
		if (null != mArrayList && mArrayList.length > 0) {
			count = mArrayList.length;
		}
		return count;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(null == convertView){
			convertView = mLayoutInflater.inflate(R.layout.ping_stage_view6_item, null);
			vh = new ViewHolder();
			vh.stageContent = (TextView)convertView.findViewById(R.id.ping_stage_view6_item_txt);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.stageContent.setText(mArrayList[position]);
		// A reused view takes this position's selection, not the one it showed before.
		boolean selected = selectedItems.contains((position + 1) + "|");
		vh.stageContent.setSelected(selected);
		vh.stageContent.setBackgroundResource(selected ? R.drawable.ping_stage_activity_yes : R.drawable.ping_stage_activity_no);
		// Each bind gets a fresh listener, so a recycled view reports the position it now shows
		// rather than an earlier one.
		vh.stageContent.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}
	private static class ViewHolder {
		TextView stageContent;
	}
	
	class MyOnClickListener implements View.OnClickListener{
		private int position = 0;
		public MyOnClickListener(int position) {
			this.position = position+1;
		}
		public void onClick(View v) {
			// The view's selected flag, which getView keeps in step with the list, decides whether
			// this click adds or removes the key.
			if(v.isSelected()){
				v.setBackgroundResource(R.drawable.ping_stage_activity_no);
				v.setSelected(false);
				selectedItems.remove(this.position+"|");
			}else{
				v.setBackgroundResource(R.drawable.ping_stage_activity_yes);
				v.setSelected(true);
				selectedItems.add(this.position+"|");
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so later taps change what the caller holds.
	 */
	public ArrayList<String> getSelectedItems() {
		return selectedItems;
	}
}
