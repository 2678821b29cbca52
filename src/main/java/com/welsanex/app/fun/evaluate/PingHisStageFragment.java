/*
 * Shows a paged list of stage evaluation records loaded from the server. The first page is
 * requested when the fragment first becomes visible, a pull-to-refresh reloads page 1, and a
 * load-more requests the next page. Responses come back through RequestComplete or RequestError,
 * keyed by a request label. They are parsed there and posted to mHandler, which updates the shared
 * list, the adapter, the page counter and the EvaluateIndex cursor. Each request sends both the
 * page number and the EvaluateIndex of the last item received.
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

public class PingHisStageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AsyncRequest
{
	/** 数据成功 **/
	private static final int MSG_DATA_SUCCESS = 10;
	/** 数据失败 **/
	private static final int MSG_DATA_FAIL = 11;
	/** 更多数据成功 **/
	private static final int MSG_DATA_MORE_SUCCESS = 12;
	/** 更多数据失败 **/
	private static final int MSG_DATA_MORE_FAIL = 13;
	/** 请求label **/
	private static final String REQUEST_DATA = "request_data";
	/**
	 * Each label is passed to http_post as the tag and comes back as the first callback argument,
	 * which is how a first-page response is told apart from a load-more response.
	 */
	private static final String REQUEST_DATA_MORE = "request_data_more";
	
	private SwipeRefreshLayout mGoogleRefreshLayout = null;
	private ListView mDataListView = null;
	
	private PingHisStageAdapter historyAdapter = null;
	
	/**
	 * The adapter is given this same list instance, so items appended on load-more show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private ArrayList<PingHisStageBean> mDataArrayList = new ArrayList<PingHisStageBean>();
	/**
	 * Last page loaded so far: reset to 1 by a refresh, and raised only after a load-more that
	 * returned items.
	 */
	private int mCurrentPage = 1;
	/**
	 * EvaluateIndex of the last item received, or -1 before any; it is sent as a cursor with every
	 * request.
	 */
	private int EvaluateIndex = -1;
	
	/**
	 * Set once a first-page success message is handled, so becoming visible again does not reload;
	 * a failed first load leaves it false, so the next time the page is shown it tries again.
	 */
	private boolean mInitDataSuccess = false;
	
	private View mMainView = null;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// 数据成功
				case MSG_DATA_SUCCESS:
					ArrayList<PingHisStageBean> dataList = (ArrayList<PingHisStageBean>)msg.obj;
					// A null or empty result keeps the rows already shown, but it still counts as
					// a finished first load.
					if(dataList != null && dataList.size() > 0)
					{
						mDataArrayList.clear();
						for(int i = 0; i < dataList.size(); i ++)
						{
                            PingHisStageBean item = dataList.get(i);
							mDataArrayList.add(item);
							if(i == dataList.size()-1)
							{
								// Only the final item's EvaluateIndex is kept, e.g. items with 7,
								// 5 and 3 leave the cursor at 3.
								EvaluateIndex = item.EvaluateIndex;
							}
						}
						// The adapter is only built while the hosting PingHistoryActivity is
						// alive; otherwise the list is filled but no adapter is set.
						if(PingHistoryActivity.getInstance() != null)
						{
							historyAdapter = new PingHisStageAdapter(getActivity(), mDataArrayList);
							mDataListView.setAdapter(historyAdapter);
						}
					}
					mInitDataSuccess = true;
					mGoogleRefreshLayout.setRefreshing(false);
					break;
				case MSG_DATA_FAIL:
					UIHelper.showToast(getActivity(), R.string.check_network);
					mGoogleRefreshLayout.setRefreshing(false);
					break;
					
				// 更多数据成功
				case MSG_DATA_MORE_SUCCESS:
					ArrayList<PingHisStageBean> dataMoreList = (ArrayList<PingHisStageBean>)msg.obj;
					if(dataMoreList != null && dataMoreList.size() > 0)
					{
						for(int i = 0; i < dataMoreList.size(); i ++)
						{
							PingHisStageBean item = dataMoreList.get(i);
							mDataArrayList.add(item);
							if(i == dataMoreList.size()-1)
							{
								EvaluateIndex = item.EvaluateIndex;
							}
						}
						// Without a first page yet, the adapter is made as the first page makes it.
						if(historyAdapter == null)
						{
							historyAdapter = new PingHisStageAdapter(getActivity(), mDataArrayList);
							mDataListView.setAdapter(historyAdapter);
						}
						historyAdapter.notifyDataSetChanged();
						// An empty page leaves mCurrentPage as it is, so the next load-more asks
						// for the same page number again.
						mCurrentPage++;
					}
					// The load-more indicator is cleared whether or not items arrived.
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view is inflated here rather than in onCreateView, so it is built once and reused;
		// init needs mMainView, and setUserVisibleHint needs the refresh layout that init finds.
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.ping_history_stage_fragment, null, false);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// A reused view that still has a parent cannot be added again, so the old parent is
		// emptied first; note this removes all of that parent's children, not only this view.
		ViewGroup p = (ViewGroup) mMainView.getParent();  
        if (p != null) 
        {  
        	p.removeAllViewsInLayout();
        }  
		return mMainView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mInitDataSuccess = false;
		// Pending messages are dropped so the handler does not touch the views after the fragment
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && !mInitDataSuccess)
		{
			mGoogleRefreshLayout.setRefreshing(true);
			request(false);
		}
	}
	
	private void init()
	{
		mDataListView = (ListView)mMainView.findViewById(R.id.dataListViewPingHisStage);
		
		mGoogleRefreshLayout = (SwipeRefreshLayout)mMainView.findViewById(R.id.swipeLayoutPingHisStage);
		mGoogleRefreshLayout.setOnRefreshListener(this);
		mGoogleRefreshLayout.setOnLoadListener(this);
		mGoogleRefreshLayout.setColor(R.color.color_listview_refresh_1, R.color.color_listview_refresh_2, R.color.color_listview_refresh_3, R.color.color_listview_refresh_4);
	}
	
	public void request(boolean isMore)
	{
		User user = MyApplication.getInstance().getCurrentUser();
		// Without a user id and token, no request is sent and no callback follows.
		if(user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getToken()))
		{
			try
			{
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject params = new JSONObject();
				String request = "";
				int page = 1;
				// Load-more asks for the page after the last one loaded (after page 1, page 2 is
				// requested). A refresh goes back to page 1 and resets the cursor to -1 before it
				// is put into the params.
				if(isMore)
				{
					request = REQUEST_DATA_MORE;
					page = mCurrentPage+1;
				}
				else
				{
					request = REQUEST_DATA;
					mCurrentPage = page;
					EvaluateIndex = -1;
				}
				params.put("DeviceID", 2);
				params.put("ApplicationID", 11);
				params.put("UserID", user.getUserId());
				params.put("LoginToken", user.getToken());
				params.put("PageIndex", page);
				params.put("PageSize", 10);
				params.put("EvaluateIndex", EvaluateIndex);
				// The server receives the parameters nested under the single key "ht".
				map.put("ht", params);
				
				// This fragment receives the callbacks, and the label passed here comes back as
				// their first argument.
				ApiClient.http_post("https://api.bg.app.example/evaluate/comprehensiveEvaluateList", map, null, this, request);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) 
	{
		// Parsing happens on the callback's thread, and the result is handed to mHandler so that
		// views are only touched in handleMessage.
		if(object.equals(REQUEST_DATA))
		{
			ArrayList<PingHisStageBean> dataArraylist = PingHisStageBean.parseJson((String)data);
			// 更新界面
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_SUCCESS;
			msg.obj = dataArraylist;
			mHandler.sendMessage(msg);
		}
		else if(object.equals(REQUEST_DATA_MORE))
		{
			ArrayList<PingHisStageBean> dataMoreArraylist = PingHisStageBean.parseJson((String)data);
			// 更新界面
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_MORE_SUCCESS;
			msg.obj = dataMoreArraylist;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) 
	{
		// Failures map to the matching fail message, which shows a toast and stops the matching
		// indicator.
		if(object.equals(REQUEST_DATA))
		{
			mHandler.sendEmptyMessage(MSG_DATA_FAIL);
		}
		else if(object.equals(REQUEST_DATA_MORE))
		{
			mHandler.sendEmptyMessage(MSG_DATA_MORE_FAIL);
		}
	}

	@Override
	public void onLoad()
	{
		request(true);
	}

	@Override
	public void onRefresh()
	{
		request(false);
	}
}
