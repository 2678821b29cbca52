/*
 * Shows one bundled asset image at full width in a WebView under a titled top bar. It reuses the
 * shop_details_activity layout, so its view ids are the same as ShopDetailsActivity's. init must
 * run after setContentView, or findViewById finds no views. Back and the top bar's left area both
 * finish the screen.
 */
package com.welsanex.app.fun.shop;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class ShopCallActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	private static ShopCallActivity mInstance = null;

	private final String url = "file:///android_asset/shop_call_img.png";// 加载图片

	private void init() {
		// top bar
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShopDetails);
		topbarShop.setTopbarTitle(R.string.shop_call_manage_product);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		WebView webView = (WebView) findViewById(R.id.ShopDetails);

		// A single-column layout, a wide viewport and overview mode together make the WebView
		// start zoomed out, so the image fits the screen width instead of opening at full size.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_activity);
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

	public static ShopCallActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
