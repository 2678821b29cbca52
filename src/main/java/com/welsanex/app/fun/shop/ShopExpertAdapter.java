/*
 * Binds a list of ShopExpertBean to rows built from the shop_expert_item layout. The list passed
 * to the constructor is kept by reference, so a caller that adds to it and then calls
 * notifyDataSetChanged sees the new rows without making a new adapter. getView recycles rows
 * through a ViewHolder stored in each row's tag and loads each avatar through BitmapManager.
 */
package com.welsanex.app.fun.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.core.BitmapManager;
import com.core.lib.widget.CircularImageView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class ShopExpertAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	private ArrayList<ShopExpertBean> mArrayList = null;
	
	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list reports zero rows, so the list never asks getView for a row.
		if (null != mArrayList && mArrayList.size() > 0) {
			count = mArrayList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers that need the bean must index
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder from its tag and skips findViewById.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.shop_expert_item,
					null);// 整个item的布局

			holder = new ViewHolder();

			// 控件赋值
			holder.itemLl = convertView.findViewById(R.id.shopExpert_item_ll);// 整个条目
			holder.itemImg = convertView.findViewById(R.id.shopExpert_item_img);// 头像
			holder.itemName = convertView.findViewById(R.id.shopExpert_item_name);// 姓名
			holder.itemJobTitle = convertView.findViewById(R.id.shopExpert_item_zhicheng);// 职称
			holder.itemHospital = convertView.findViewById(R.id.shopExpert_item_xuexiao);// 医院
			holder.itemContent = convertView.findViewById(R.id.shopExpert_item_content);// 内容
			
			convertView.setTag(holder); //绑定ViewHolder对象

		}else {

			holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象

		}

		// Every field is rebound on each call, because a recycled row still shows the previous
		// bean's values.
		ShopExpertBean shopExpertBean = mArrayList.get(position);

		holder.itemName.setText(shopExpertBean.DoctorName);//姓名
		holder.itemJobTitle.setText(shopExpertBean.JobTitle);//职称
		holder.itemHospital.setText(shopExpertBean.HospitalName);//医院名称
		holder.itemContent.setText("擅长："+shopExpertBean.Skill);//内容
		
		BitmapManager.getInstance().loadBitmap(shopExpertBean.Avatar, null, holder.itemImg, true);//绑定头像
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout itemLl;
		CircularImageView itemImg;
		TextView itemName;
		TextView itemJobTitle;
		TextView itemHospital;
		TextView itemContent;
	}
	
	public ShopExpertAdapter(Context pContext, ArrayList<ShopExpertBean> pData) {
		
		mContext = pContext;
		mArrayList = pData;
		
		// getView inflates new rows with this inflater, so it needs a non-null context here.
		if (null != mContext) {
			mLayoutInflater = LayoutInflater.from(mContext);
		}
	}
}
