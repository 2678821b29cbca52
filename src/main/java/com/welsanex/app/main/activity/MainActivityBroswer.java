/*
 * Loads the URL from the intent's "url" extra into a WebView after passing it through
 * ApiClient.serverUrl, and shows the "title" extra in the top bar. Back and the top bar's left
 * button both close it with finish(true).
 */
package com.welsanex.app.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/** 内置浏览器: 打开 extras 里的 "url", 标题为 "title" **/
public class MainActivityBroswer extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_broswer_activity);

		// An absent extra comes back as null, and these values are used without a check.
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.broswerTopBar);
		topBar.setTopbarTitle(title);
		topBar.setonTopbarNewLeftLayoutListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		// The SuppressLint annotation on onCreate covers the lint warning for this call.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
		// 地址同 ApiClient 的请求一样按 api.server 改写
		mWebView.loadUrl(ApiClient.serverUrl(url));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
