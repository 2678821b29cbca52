/*
 * Shows one product image, chosen by the code passed in the launching intent. onCreate reads the
 * "details" extra into productCode before init runs, and init switches on that code to build an
 * asset URL for the WebView. Any code other than the four ShopDetails values, including the -1
 * default when the extra is missing, loads nothing and leaves the WebView empty.
 */
package com.welsanex.app.fun.shop;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class ShopDetailsActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	private static ShopDetailsActivity mInstance = null;

	private String url = "file:///android_asset/";// 加载图片默认地址头
	/**
	 * -1 means no product, because it matches no ShopDetails constant.
	 */
	private int productCode = -1;// 商品详情识别

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		// top bar
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShopDetails);
		topbarShop.setTopbarTitle(R.string.shop_details);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		WebView webView = (WebView) findViewById(R.id.ShopDetails);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// The URL is the asset prefix plus a file name; for example, BLOOD_PHONE (11) appends
		// shop_blood_phone.png to the prefix.
		switch (productCode) {
		case ShopDetails.BLOOD_PHONE:// 血糖-手机
			webView.loadUrl(url + "shop_blood_phone.png");
			break;
		case ShopDetails.BLOOD_DEVICE:// 血糖-设备
			webView.loadUrl(url + "shop_blood_device.png");
			break;
		case ShopDetails.HEART_PHONE:// 心率-手机
			webView.loadUrl(url + "shop_heart_phone.png");
			break;
		case ShopDetails.HEART_DEVICE:// 心率-设备
			webView.loadUrl(url + "shop_heart_device.png");
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_activity);
		mInstance = this;
		// This must come before init, which reads productCode; if it came after, init would always
		// take the empty default case.
		productCode = getIntent().getIntExtra("details", -1);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
		productCode = -1;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static ShopDetailsActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
