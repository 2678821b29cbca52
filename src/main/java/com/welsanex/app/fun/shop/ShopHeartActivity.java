/*
 * Heart-management product menu with two rows. Each row opens ShopDetailsActivity, with the
 * "details" extra choosing the product: ShopDetails.HEART_PHONE or ShopDetails.HEART_DEVICE. The
 * back key and the top bar's left button both close the screen through finish(true). The static
 * mInstance, set in onCreate and cleared in onDestroy, serves as the Intent context.
 */
package com.welsanex.app.fun.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/**
 * 心脏管理产品
 * */
public class ShopHeartActivity extends BaseFragmentActivity implements
		View.OnClickListener, CustomTopBarNew.OnTopbarNewLeftLayoutListener {
	private static ShopHeartActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_heart_activity);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static ShopHeartActivity getInstance() {
		return mInstance;
	}

	private void init() {
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShopHeart);
		topbarShop.setTopbarTitle(R.string.shop_heart_manage_product);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		LinearLayout shop_heart_phone = (LinearLayout) findViewById(R.id.shop_heart_phone);
		LinearLayout shop_heart_device = (LinearLayout) findViewById(R.id.shop_heart_device);

		// Both rows share this activity's onClick, which tells them apart by view ID.
		shop_heart_phone.setOnClickListener(this);
		shop_heart_device.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_heart_phone:
			// getInstance cannot be null here, because clicks arrive only while the screen is
			// alive.
			Intent heart1 = new Intent(getInstance(), ShopDetailsActivity.class);
			// ShopDetailsActivity reads this constant to decide which product page to show.
			heart1.putExtra("details", ShopDetails.HEART_PHONE);
			startActivity(heart1,true);
			break;
		case R.id.shop_heart_device:
			Intent heart2 = new Intent(getInstance(), ShopDetailsActivity.class);
			heart2.putExtra("details", ShopDetails.HEART_DEVICE);
			startActivity(heart2,true);
			break;

		default:
			break;
		}
	}

	/**
	 * Gives the top bar's left button the same result as the back key.
	 */
	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
