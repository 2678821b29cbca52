/*
 * Renders a table with one row per day, counting up to the day count given to the constructor;
 * each row has a day-number head cell and eight reading cells. For each row, getView scans the
 * whole BloodBean list and writes each reading whose getDay() equals row position + 1 into the
 * cell chosen by its meal code. Row views are recycled through a ViewHolder kept in the view's
 * tag, and a reused row is blanked before it is refilled.
 */
package com.welsanex.app.fun.glsdata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.utils.Const;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class GlsDataMainAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;// 动态布局映射
	private Context context = null;
	private ArrayList<BloodBean> bloodList = null;
    /**
     * Row count returned by getCount. It is not taken from the list size, so rows exist even with
     * no readings, and readings whose day is above this value are never shown.
     */
    private int day;
	
	public GlsDataMainAdapter(Context c, ArrayList<BloodBean> bloodList , int day) {
        context = c;
        layoutInflater = LayoutInflater.from(c);
        this.bloodList = bloodList;
        this.day = day;
	}

	@Override
	public int getCount() {
		return day;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not a BloodBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the lint warning is suppressed on the method; the
			// holder is built once per new row view.
			convertView = layoutInflater.inflate(R.layout.data_gls_main_table_item, null);
			holder = new ViewHolder();

            holder.tableItem = (LinearLayout) convertView.findViewById(R.id.table);
            holder.headItem = (TextView) convertView.findViewById(R.id.head);
			holder.d1Item = (TextView) convertView.findViewById(R.id.d1);
			holder.d2Item = (TextView) convertView.findViewById(R.id.d2);
			holder.d3Item = (TextView) convertView.findViewById(R.id.d3);
			holder.d4Item = (TextView) convertView.findViewById(R.id.d4);
			holder.d5Item = (TextView) convertView.findViewById(R.id.d5);
			holder.d6Item = (TextView) convertView.findViewById(R.id.d6);
			holder.d7Item = (TextView) convertView.findViewById(R.id.d7);
			holder.d8Item = (TextView) convertView.findViewById(R.id.d8);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds another day's text, and any cell with no reading for this
			// day would otherwise show it.
			resetViewHolder(holder);
		}
		
		if(bloodList != null && bloodList.size() != 0){
			for (int i = 0; i < bloodList.size(); i++) {
				BloodBean item = bloodList.get(i);
				// Rows are numbered from zero but days from one: position 4 picks up readings with
				// getDay() == 5.
				if (item.getDay() == (position + 1)) {
					String bloodResult = item.getBloodValue();
					// If two readings share a day and meal, the later one in the list overwrites
					// the earlier. A meal code not listed here leaves its cell blank.
					switch (item.getMeal()) {
					case Const.MEAL.AM_BEFORE:
						holder.d2Item.setText(bloodResult);
						break;
					case Const.MEAL.AM_AFTER:
						holder.d3Item.setText(bloodResult);
						break;
					case Const.MEAL.PM_BEFORE:
						holder.d4Item.setText(bloodResult);
						break;
					case Const.MEAL.PM_AFTER:
						holder.d5Item.setText(bloodResult);
						break;
					case Const.MEAL.EN_BEFORE:
						holder.d6Item.setText(bloodResult);
						break;
					case Const.MEAL.EN_AFTER:
						holder.d7Item.setText(bloodResult);
						break;
					case Const.MEAL.REST_BEFORE:
						holder.d8Item.setText(bloodResult);
						break;
					case Const.MEAL.REST_AFTER:
						holder.d1Item.setText(bloodResult);
						break;
					}
				}
			}
		}
        // Set last because resetViewHolder clears the head cell as well.
        holder.headItem.setText(String.valueOf((position + 1)));
		return convertView;
	}

	static class ViewHolder {
		TextView headItem;
		TextView d1Item;
		TextView d2Item;
		TextView d3Item;
		TextView d4Item;
		TextView d5Item;
		TextView d6Item;
		TextView d7Item;
		TextView d8Item;
		LinearLayout tableItem;
	}

	/**
	 * Clears the head and all eight reading cells; tableItem is left untouched.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.headItem.setText(null);
		viewHolder.d1Item.setText(null);
		viewHolder.d2Item.setText(null);
		viewHolder.d3Item.setText(null);
		viewHolder.d4Item.setText(null);
		viewHolder.d5Item.setText(null);
		viewHolder.d6Item.setText(null);
		viewHolder.d7Item.setText(null);
		viewHolder.d8Item.setText(null);
	}
}
