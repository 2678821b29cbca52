/*
 * Fills a menu grid: each cell shows the icon, title and subtitle of one ModelItem and is forced
 * to a fixed height. The cell layout carries the item's flag id as its tag, and a click reads that
 * tag back to choose which screen MainActivity opens.
 */
package com.welsanex.app.main.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.app.fun.baodian.BaodianActivity;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.healthlog.HealthLogActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.bean.ModelItem;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class MainMenuAdapter extends BaseAdapter {
	private LayoutInflater  	mLayoutInflater = null;
	private MainActivity		mActivity = null;
	private ArrayList<ModelItem> mArrayList = null;
	/**
	 * Height applied to every cell's item layout in getView.
	 */
	private int 				mHeight = 0; 

	public MainMenuAdapter(MainActivity activity, ArrayList<ModelItem> arrayList, int height)
	{
		this.mActivity = activity;
		this.mLayoutInflater = LayoutInflater.from(activity);
		mArrayList = arrayList;
		mHeight = height;
	}
	
	@Override
	public int getCount() {
		// A null or empty list both give zero cells.
		return (null != mArrayList && mArrayList.size() > 0) ? mArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ModelItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder = null;
		
		// Recycled cells reuse the holder stored in their tag and skip the four findViewById
		// lookups.
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.main_menu_grid_item, null);
			
			holder = new ViewHolder();
			LinearLayout mainItemLayout = (LinearLayout) convertView.findViewById(R.id.mainItemLayout);
			ImageView mainGridImageView = (ImageView) convertView.findViewById(R.id.mainGridImageView);
			TextView mainTitleTextView = (TextView) convertView.findViewById(R.id.mainTitleTextView);
			TextView mainSubTitleTextView = (TextView) convertView.findViewById(R.id.mainSubTitleTextView);
			
			
			holder.mainItemLayout = mainItemLayout;
			holder.mainGridImageView = mainGridImageView;
			holder.mainTitleTextView = mainTitleTextView;
			holder.mainSubTitleTextView = mainSubTitleTextView;
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ModelItem modelItem = mArrayList.get(position);
		holder.mainGridImageView.setBackgroundResource(modelItem.getResIcon());
		holder.mainTitleTextView.setText(modelItem.getResName());
		holder.mainSubTitleTextView.setText(modelItem.getResSubName());
		
		// Stored so the click listener can map the cell to a screen; onClick casts it to Integer,
		// so the flag id must be an int.
		holder.mainItemLayout.setTag(modelItem.getFlagId());

        ViewGroup.LayoutParams layoutParams = holder.mainItemLayout.getLayoutParams();
        // Changes the existing params object in place, so every cell gets mHeight whatever the
        // inflated layout declared.
        layoutParams.height = mHeight;

		holder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener());
		return convertView;
	}
	
	static class ViewHolder
	{
		LinearLayout 	mainItemLayout;
		ImageView 		mainGridImageView;
		TextView		mainTitleTextView;
		TextView		mainSubTitleTextView;
	}
	
	class MyViewOnclicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch(rid){
				case  R.id.mainItemLayout:{
					// Flags 0 to 3 open the glucose, health log, handbook and shop screens in that
					// order.
					int itemId = (Integer)v.getTag();
					
					Intent intent = new Intent();
					switch(itemId){
						case 0:{
							intent.setClass(mActivity, GlsActivityMain.class);
						}break;
						case 1: {
							intent.setClass(mActivity, HealthLogActivity.class);
						}break;
						case 2:{
							intent.setClass(mActivity, BaodianActivity.class);
						}break;
						case 3:{
							intent.setClass(mActivity, ShopMainActivity.class);
						}break;
					}
					mActivity.startActivity(intent, true);
					}break;
			}

		}
		
	}

}
