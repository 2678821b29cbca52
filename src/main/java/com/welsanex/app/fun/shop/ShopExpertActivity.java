/*
 * Shows a paged, pull-to-refresh list of doctors fetched from a remote endpoint and opens a
 * details screen for a tapped row. request posts a page query through ApiClient with the tag
 * REQUEST_DATA or REQUEST_DATA_MORE. RequestComplete and RequestError branch on that tag, parse
 * the JSON with ShopExpertBean and post a message to mHandler, which updates the list and clears
 * the refresh or loading indicator. The adapter is built on mDataArrayList itself, so load-more
 * rows are appended to that list before the handler calls notifyDataSetChanged.
 */
package com.welsanex.app.fun.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.SwipeRefreshLayout;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopExpertActivity extends BaseFragmentActivity implements AsyncRequest, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, CustomTopBarNew.OnTopbarNewLeftLayoutListener, AdapterView.OnItemClickListener {

	private static ShopExpertActivity mInstance = null;
	/**
	 * False until the first refresh result reaches the handler; it ensures the list header is
	 * added only once.
	 */
	private boolean mInitDataSuccess = false;
	/**
	 * These are the what codes for mHandler: 10 and 11 answer a page-1 request, and 12 and 13
	 * answer a load-more request.
	 */
	private static final int MSG_DATA_SUCCESS = 10;
	private static final int MSG_DATA_FAIL = 11;
	private static final int MSG_DATA_MORE_SUCCESS = 12;
	private static final int MSG_DATA_MORE_FAIL = 13;
	private final static String REQUEST_DATA = "request_data";
	private final static String REQUEST_DATA_MORE = "request_data_more";
	private SwipeRefreshLayout mGoogleRefreshLayout = null;
	private ListView mDataListView = null;
	private ShopExpertAdapter shopExpertAdapter = null;
	private ArrayList<ShopExpertBean> mDataArrayList = null;
	/**
	 * The highest page whose rows are in the list; it starts at 1 because init fetches page 1.
	 */
	private int mCurrentPage = 1;
	private final static int pageSize = 20;

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_SUCCESS:
				ArrayList<ShopExpertBean> dataList = (ArrayList<ShopExpertBean>) msg.obj;
				if (null != dataList && (dataList.size() > 0 || null == mDataArrayList)) {
					// A refresh replaces the whole list and adapter. An empty result keeps the old
					// list on screen; an empty first one still sets up the header and an empty list.
					mDataArrayList = dataList;
					if (!mInitDataSuccess) {
						if (null != ShopExpertActivity.getInstance()) {
							// The header layout is wrapped in a LinearLayout with list-item layout
							// params, which gives it the full list width and its own content
							// height.
							View view = LayoutInflater.from(ShopExpertActivity.getInstance()).inflate(R.layout.shop_expert_activity_top, null);

							AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							LinearLayout childView = new LinearLayout(ShopExpertActivity.getInstance());

							childView.addView(view);
							childView.setLayoutParams(params);
							// This header shifts every data row down one position, and onItemClick
							// subtracts that offset.
							mDataListView.addHeaderView(childView);
						}
					}
					shopExpertAdapter = new ShopExpertAdapter(mInstance, mDataArrayList);
					mDataListView.setAdapter(shopExpertAdapter);
				}
				// Set after any refresh result, so later refreshes skip the header branch.
				mInitDataSuccess = true;

				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_FAIL:
				UIHelper.showToast(mInstance, R.string.check_network);

				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_MORE_SUCCESS:
				ArrayList<ShopExpertBean> dataMoreList = (ArrayList<ShopExpertBean>) msg.obj;
				// RequestComplete has already appended the new rows, so this step only redraws
				// them and advances the page. An empty page leaves mCurrentPage unchanged, so the
				// next load asks for the same page again.
				if (null != dataMoreList && dataMoreList.size() > 0) {
					shopExpertAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}

				mGoogleRefreshLayout.setLoading(false);
				break;
			case MSG_DATA_MORE_FAIL:
				UIHelper.showToast(mInstance, R.string.check_network);

				mGoogleRefreshLayout.setLoading(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_expert_activity);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInitDataSuccess = false;
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static ShopExpertActivity getInstance() {
		return mInstance;
	}

	private void init() {
		// top bar
		CustomTopBarNew topbarShop = (CustomTopBarNew) findViewById(R.id.topbarShopExpert);
		topbarShop.setTopbarTitle(R.string.shop_expert_consultation);
		topbarShop.setonTopbarNewLeftLayoutListener(this);

		mDataListView = (ListView) findViewById(R.id.dataListViewShopExpert);

		mGoogleRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayoutShopExpert);
		mGoogleRefreshLayout.setOnRefreshListener(this);
		mGoogleRefreshLayout.setOnLoadListener(this);

		mGoogleRefreshLayout.setColor(R.color.color_listview_refresh_1, R.color.color_listview_refresh_2, R.color.color_listview_refresh_3, R.color.color_listview_refresh_4);
		// Shows the spinner for the first request; MSG_DATA_SUCCESS or MSG_DATA_FAIL turns it off.
		mGoogleRefreshLayout.setRefreshing(true);

		// 网络请求
		request(false);

		// 条目点击事件
		mDataListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Position 0 is the header; for example, a tap on position 3 opens the bean at index 2.
		if (position > 0) {
			// 第0项为header，数据下标需减1
			ShopExpertBean bean = mDataArrayList.get(position - 1);
			Intent detailIntent = new Intent(ShopExpertActivity.getInstance(), ShopExpertDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The bean goes into the intent as a Serializable under the "newItem" key.
			bundle.putSerializable("newItem", bean);
			detailIntent.putExtras(bundle);
			ShopExpertActivity.getInstance().startActivity(detailIntent, true);

			return;
		}
	}

	/**
	 * more true fetches the next page under REQUEST_DATA_MORE. false resets to page 1. E.g. after
	 * two pages have loaded, mCurrentPage is 2 and a load sends PageIndex 3.
	 */
	public void request(boolean more) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject params = new JSONObject();
		int page = 1;
		String tag = REQUEST_DATA;
		if (more) {
			tag = REQUEST_DATA_MORE;
			page = mCurrentPage + 1;
		} else {
			mCurrentPage = page;
		}
		try {
			// A JSONException here is only printed, and the request is still sent with whatever
			// fields were put.
			params.put("DeviceID", Const.DEVICEID);
			params.put("PageIndex", page);
			params.put("PageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON query is sent as the value of map key "ht".
		map.put("ht", params);
		ApiClient.http_post("http://api.shop.example/doctor/getDoctorList", map, null, this, tag);
	}

	@Override
	public void RequestComplete(Object object, Object data) {

		// object is the tag passed to http_post, which tells a page-1 result from a load-more one;
		// any other tag is ignored.
		if (object.equals(REQUEST_DATA)) {

			ArrayList<ShopExpertBean> dataArraylist = ShopExpertBean
					.parseJson((String) data);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_SUCCESS;
			msg.obj = dataArraylist;
			mHandler.sendMessage(msg);
		} else if (object.equals(REQUEST_DATA_MORE)) {

			ArrayList<ShopExpertBean> dataMoreArraylist = ShopExpertBean
					.parseJson((String) data);
			
			if (null != dataMoreArraylist && dataMoreArraylist.size() > 0) {
				
				// Rows are appended straight into mDataArrayList, which the adapter holds, so the
				// handler only needs notifyDataSetChanged.
				for (int i = 0; i < dataMoreArraylist.size(); i++) {
					ShopExpertBean item = dataMoreArraylist.get(i);
					mDataArrayList.add(item);
				}
			}

			try {
				// Blocks the calling thread for two seconds before posting, so the loading
				// indicator stays visible at least that long after the response arrives.
				Thread.sleep(2000);// 等待2秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_MORE_SUCCESS;
			msg.obj = dataMoreArraylist;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {

		// Each failure clears only its own indicator: a page-1 failure stops refreshing, a
		// load-more failure stops loading, and both show the network toast.
		if (object.equals(REQUEST_DATA)) {

			mHandler.sendEmptyMessage(MSG_DATA_FAIL);
		} else if (object.equals(REQUEST_DATA_MORE)) {

			mHandler.sendEmptyMessage(MSG_DATA_MORE_FAIL);
		}
	}

	@Override
	public void onLoad() {
		request(true);
	}

	@Override
	public void onRefresh() {
		// Pulling down restarts at page 1, and a non-empty result replaces both the list and the
		// adapter.
		request(false);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
