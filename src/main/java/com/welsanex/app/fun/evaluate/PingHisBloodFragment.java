/*
 * Shows the user's blood glucose assessment history as a paged list with pull-to-refresh and
 * load-more. request posts a page query tagged as a first load or a further page. RequestComplete
 * and RequestError turn that tag into a Handler message, and handleMessage updates mDataArrayList,
 * the adapter and the spinner. The first load runs when the fragment first becomes visible, and
 * mInitDataSuccess stops later visibility changes from loading again. mCurrentPage records the
 * last page shown and decides which page the next load-more asks for.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.core.lib.application.BaseFragment;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.SwipeRefreshLayout;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingHisBloodFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener,AsyncRequest{
	
	/**
	 * Each request carries one of these tags and gets it back in the callback, which is how a
	 * reply reaches the right message.
	 */
	private static final String REQUEST_DATA = "request_data";
	private static final String REQUEST_DATA_MORE = "request_data_more";
	
	private static final int MSG_DATA_SUCCESS = 10;
	private static final int MSG_DATA_FAIL = 11;
	
	private static final int MSG_DATA_MORE_SUCCESS = 12;
	private static final int MSG_DATA_MORE_FAIL = 13;
	
	private SwipeRefreshLayout mGoogleRefreshLayout = null;
	private ListView mDataListView = null;
	private PingHisBloodAdapter historyAdapter = null;
	/**
	 * The adapter reads this same list, so rows are cleared and added in place instead of the list
	 * being replaced.
	 */
	private ArrayList<PingHisBloodBean> mDataArrayList = new ArrayList<PingHisBloodBean>();
	private int mCurrentPage = 1;
	private boolean mInitDataSuccess = false;
	private View mMainView = null;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_SUCCESS:
				ArrayList<PingHisBloodBean> dataList = (ArrayList<PingHisBloodBean>) msg.obj;
				if(dataList != null){
					// An empty or failed parse leaves the old rows on screen but still marks the
					// first load as done.
					if(dataList.size() > 0){
						mDataArrayList.clear();
						for(int i = 0;i < dataList.size();i ++){
							PingHisBloodBean item = dataList.get(i);
							mDataArrayList.add(item);
						}
						// An adapter is attached only while PingHistoryActivity's instance exists;
						// otherwise the list is filled but not shown.
						if(PingHistoryActivity.getInstance() != null){
							historyAdapter = new PingHisBloodAdapter(getActivity(), mDataArrayList);
							mDataListView.setAdapter(historyAdapter);
						}
					}
				}
				mInitDataSuccess = true;
				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_FAIL:
				// mInitDataSuccess stays false here, so the next time the fragment becomes visible
				// it tries the first load again.
				UIHelper.showToast(getActivity(), R.string.check_network);
				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_MORE_SUCCESS:
				ArrayList<PingHisBloodBean> dataMoreList = (ArrayList<PingHisBloodBean>) msg.obj;
				if(dataMoreList != null){
					// Without a first page yet, the adapter is made as the first page makes it.
					// mCurrentPage advances only when rows came back, so an empty page is asked for
					// again on the next load.
					if(dataMoreList.size() > 0){
						for(int i = 0;i < dataMoreList.size();i ++){
							PingHisBloodBean item = dataMoreList.get(i);
							mDataArrayList.add(item);
						}
						if(historyAdapter == null){
							historyAdapter = new PingHisBloodAdapter(getActivity(), mDataArrayList);
							mDataListView.setAdapter(historyAdapter);
						}
						historyAdapter.notifyDataSetChanged();
						mCurrentPage ++;
					}
				}
				mGoogleRefreshLayout.setLoading(false);
				break;
			case MSG_DATA_MORE_FAIL:
				UIHelper.showToast(getActivity(), R.string.check_network);
				mGoogleRefreshLayout.setLoading(false);
				break;
			}
			
		}
	};

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once and returned by every onCreateView, so the views found in
		// init stay valid for the fragment's whole life.
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.ping_history_blood_fragment, null,false);
		init();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// If the saved view still has a parent from an earlier onCreateView, that parent's
		// children are removed first, because a view can have only one parent.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mMainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInitDataSuccess = false;
		// Pending messages are dropped so that a late reply cannot touch the views after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A load starts only when the fragment becomes visible and no first load has succeeded
		// yet.
		if(isVisibleToUser){
			if(mInitDataSuccess == false){
				mGoogleRefreshLayout.setRefreshing(true);
				request(false);
			}
		}
	}

	private void init(){
		mDataListView = (ListView) mMainView.findViewById(R.id.dataListViewPingHisBlood);
		mGoogleRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeLayoutPingHisBlood);
		mGoogleRefreshLayout.setOnRefreshListener(this);
		mGoogleRefreshLayout.setOnLoadListener(this);
		mGoogleRefreshLayout.setColor(R.color.color_listview_refresh_1, R.color.color_listview_refresh_2,
				R.color.color_listview_refresh_3, R.color.color_listview_refresh_4);
	}
	
	/**
	 * A first load always asks for page 1 and resets mCurrentPage to 1. A further page asks for
	 * mCurrentPage + 1: after pages 1 and 2 are shown, mCurrentPage is 2 and the request is for
	 * page 3. Nothing is sent if there is no current user or the user id or token is empty.
	 */
	public void request(boolean isMore){
		User user = MyApplication.getInstance().getCurrentUser();
		if(user != null){
			if(!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getToken())){
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject params = new JSONObject();
					String mRequestTag = REQUEST_DATA;
					int pageNumber = 1;
					if(isMore == true){
						mRequestTag = REQUEST_DATA_MORE;
						pageNumber = mCurrentPage + 1;
					}else{
						mCurrentPage = pageNumber;
					}
					params.put("DeviceID", 2);
					params.put("ApplicationID", 11);
					params.put("UserID", user.getUserId());
					params.put("LoginToken", user.getToken());
					params.put("PageIndex", pageNumber);
					// Pages are 10 rows long.
					params.put("PageSize", 10);
					// ApiClient receives the JSON parameters in the map under the key "ht".
					map.put("ht", params);
					ApiClient.http_post("https://api.glucose-service.example/bloodGlucose/BloodGlucoseAssessList", map, null, this,mRequestTag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// A reply whose tag matches neither constant is ignored. Parsing happens here and only the
		// finished list is passed to the Handler.
		if(object.equals(REQUEST_DATA)){
			//数据解析
			ArrayList<PingHisBloodBean> dataArraylist = PingHisBloodBean.parseJson((String)data);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_SUCCESS;
			msg.obj = dataArraylist;
			mHandler.sendMessage(msg);
		}else if(object.equals(REQUEST_DATA_MORE)){
			ArrayList<PingHisBloodBean> dataMoreArraylist = PingHisBloodBean.parseJson((String)data);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_MORE_SUCCESS;
			msg.obj = dataMoreArraylist;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String strMessage) {
		if(object.equals(REQUEST_DATA)){
			// A failure only sends the fail message and leaves mCurrentPage as it is.
			mHandler.sendEmptyMessage(MSG_DATA_FAIL);
		}else if(object.equals(REQUEST_DATA_MORE)){
			mHandler.sendEmptyMessage(MSG_DATA_MORE_FAIL);
		}
	}

	@Override
	public void onLoad() {
		// The load-more gesture and the pull-down refresh differ only in the isMore flag passed to
		// request.
		request(true);
	}

	@Override
	public void onRefresh() {
		request(false);
	}
}
