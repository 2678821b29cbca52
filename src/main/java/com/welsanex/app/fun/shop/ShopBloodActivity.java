/*
 * Shows a menu of two product rows and opens the product detail screen for whichever row is
 * tapped. onCreate sets the layout, stores the instance in a static field and then calls init to
 * wire the top bar and both rows, so the rows respond only after init runs. Each tap builds an
 * intent to ShopDetailsActivity that carries a ShopDetails code under the "details" key, and that
 * screen uses the code to choose its image.
 */
package com.welsanex.app.fun.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class ShopBloodActivity extends BaseFragmentActivity implements View.OnClickListener, CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span;
	 * onClick uses it as the intent's context.
	 */
	private static ShopBloodActivity mInstance = null;

	private void init() {
		// top bar
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShopBlood);
		topbarShop.setTopbarTitle(R.string.shop_blood_manage_product);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		LinearLayout shop_blood_phone = (LinearLayout) findViewById(R.id.shop_blood_phone);
		LinearLayout shop_blood_device = (LinearLayout) findViewById(R.id.shop_blood_device);

		shop_blood_phone.setOnClickListener(this);
		shop_blood_device.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_blood_activity);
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

	public static ShopBloodActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	@Override
	public void onClick(View v) {
		// Only the two rows registered in init start anything; any other view id falls through to
		// default.
		switch (v.getId()) {
		case R.id.shop_blood_phone:
			Intent blood1 = new Intent(getInstance(),
					ShopDetailsActivity.class);// 商品详情
			blood1.putExtra("details", ShopDetails.BLOOD_PHONE);
			startActivity(blood1, true);
			break;

		case R.id.shop_blood_device:
			Intent blood2 = new Intent(getInstance(),
					ShopDetailsActivity.class);// 商品详情
			blood2.putExtra("details", ShopDetails.BLOOD_DEVICE);
			startActivity(blood2, true);
			break;

		default:
			break;
		}
	}
}
