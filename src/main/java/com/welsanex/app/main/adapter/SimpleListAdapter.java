/*
 * Shows a list of strings as rows of one TextView each, reusing recycled row views. The given
 * background resource is applied only when a row is first inflated.
 */
package com.welsanex.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

/**
 * 简单文字列表，每项一个 TextView，背景为传入的资源
 */
public class SimpleListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mItems;
	private int mItemBgRes;

	public SimpleListAdapter(Context context, ArrayList<String> items, int itemBgRes) {
		mContext = context;
		// The list is kept by reference, so changes made to it show after notifyDataSetChanged()
		// on this adapter.
		mItems = items;
		mItemBgRes = itemBgRes;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);
			// Set only on new views, because a recycled convertView from this adapter already has
			// this background.
			convertView.setBackgroundResource(mItemBgRes);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.simpleTextView);
		textView.setText(mItems.get(position));
		return convertView;
	}
}
