/*
 * Shop home menu: five rows, each mapped in onClick to the activity it opens. All of them go
 * through openScreen, which builds a plain Intent with no extras, so each target screen decides on
 * its own what to show. The static mInstance is set in onCreate and cleared in onDestroy. Both the
 * back key and the top bar's left button finish with finish(true). A new row needs three steps: a
 * findViewById and setOnClickListener in init, plus a case in onClick.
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
 * 商城
 * */
public class ShopMainActivity extends BaseFragmentActivity implements
		View.OnClickListener, CustomTopBarNew.OnTopbarNewLeftLayoutListener {
	/**
	 * Set in onCreate and cleared in onDestroy; openScreen depends on it being non-null.
	 */
	private static ShopMainActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main_activity);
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

	public static ShopMainActivity getInstance() {
		return mInstance;
	}

	private void init() {
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShop);
		topbarShop.setTopbarTitle(R.string.shop_main_title);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		// These are locals, not fields, because once their listeners are set nothing else uses
		// them.
		LinearLayout shop_expert_consultation = (LinearLayout) findViewById(R.id.shop_expert_consultation);
		LinearLayout shop_heart_manage_product = (LinearLayout) findViewById(R.id.shop_heart_manage_product);
		LinearLayout shop_blood_manage_product = (LinearLayout) findViewById(R.id.shop_blood_manage_product);
		LinearLayout shop_elect_manage_product = (LinearLayout) findViewById(R.id.shop_elect_manage_product);
		LinearLayout shop_call_manage_product = (LinearLayout) findViewById(R.id.shop_call_manage_product);

		shop_expert_consultation.setOnClickListener(this);
		shop_heart_manage_product.setOnClickListener(this);
		shop_blood_manage_product.setOnClickListener(this);
		shop_elect_manage_product.setOnClickListener(this);
		shop_call_manage_product.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case leads to openScreen; an ID with no case falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.shop_expert_consultation:
			openScreen(ShopExpertActivity.class);
			break;
		case R.id.shop_elect_manage_product:
			openScreen(ShopElectActivity.class);
			break;
		case R.id.shop_heart_manage_product:
			openScreen(ShopHeartActivity.class);
			break;
		case R.id.shop_blood_manage_product:
			openScreen(ShopBloodActivity.class);
			break;
		case R.id.shop_call_manage_product:
			openScreen(ShopCallActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * A single helper for all five rows, so they all start their targets the same way and pass
	 * nothing to them.
	 */
	private void openScreen(Class<?> activityClass) {
		// The static instance is used as the context; it is set whenever a click can arrive.
		Intent intent = new Intent(getInstance(), activityClass);
		startActivity(intent, true);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
