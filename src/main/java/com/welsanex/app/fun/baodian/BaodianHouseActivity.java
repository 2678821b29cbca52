/*
 * Shows the current user's article list in a swipe layout, where pull-to-refresh reloads page 1
 * and load-more appends the next page. request builds a paged JSON query and posts it with a tag.
 * RequestComplete and RequestError turn the reply into messages for mHandler, and its
 * handleMessage changes mDataArrayList, the adapter and the spinners. mCurrentPage and
 * mDataArrayList are shared by request, the handler and onItemClick. Tapping a row opens the
 * detail screen for a result, and a RESULT_COLLECTION_CHANGED result starts a page-1 reload whose
 * empty reply may clear the list.
 */
package com.welsanex.app.fun.baodian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.SwipeRefreshLayout;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaodianHouseActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener,AsyncRequest, AdapterView.OnItemClickListener,CustomTopBarNew.OnTopbarNewLeftLayoutListener {
	
	/**
	 * Tags given to ApiClient with each request and handed back to RequestComplete and
	 * RequestError, so a first-page reply can be told from a load-more reply.
	 */
	private static final String REQUEST_DATA = "request_data";
	private static final String REQUEST_DATA_MORE = "request_data_more";
	/**
	 * Message codes for mHandler, one success and one failure code for each of the two request
	 * tags.
	 */
	private static final int MSG_DATA_SUCCESS = 10;
	private static final int MSG_DATA_FAIL = 11;
	private static final int MSG_DATA_MORE_SUCCESS = 12;
    private static final int MSG_DATA_MORE_FAIL = 13;
    private static final int REQUEST_DETAILS = 0;
    private static final int RESULT_COLLECTION_CHANGED = 1;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the activity is
	 * gone; the handler checks this before building an adapter on a first-page reply.
	 */
	private static BaodianHouseActivity mInstance = null;

	private SwipeRefreshLayout mGoogleRefreshLayout = null;
	private ListView mDataListView = null;
	
	private BaodianHouseAdapter baodianAdapter  = null;
	private ArrayList<BaoDianBean> mDataArrayList = null;
    
    /**
     * Page most recently merged into the list: reset to 1 by a reload and raised by one only when
     * a load-more page brings rows.
     */
    private int mCurrentPage = 1;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_SUCCESS:
                    ArrayList<BaoDianBean> dataList = (ArrayList<BaoDianBean>) msg.obj;
                    // A non-empty first page replaces the list and adapter outright. An empty one
                    // leaves the old rows on screen unless clearOnEmptyReload is set, which happens on return
                    // from details with result RESULT_COLLECTION_CHANGED. Then an empty adapter is shown and the flag is
                    // cleared.
                    if (dataList != null && dataList.size() > 0) {
                    	mDataArrayList = dataList;
        				
        				if (getInstance() != null) {
        					baodianAdapter = new BaodianHouseAdapter(getInstance(), mDataArrayList);
        					mDataListView.setAdapter(baodianAdapter);
        				}
	                    
                    } else {
                    	// 如果是更新有空列表的话,显示空列表
                    	if (clearOnEmptyReload) {
                    		mDataArrayList = new ArrayList<BaoDianBean>();
                    		baodianAdapter = new BaodianHouseAdapter(getInstance(), mDataArrayList);
        					mDataListView.setAdapter(baodianAdapter);
        					clearOnEmptyReload = false;
                    	}
                    }
                    // Stops the refresh spinner in both branches, even when nothing on screen
                    // changes.
                    mGoogleRefreshLayout.setRefreshing(false);
                    break;
                case MSG_DATA_FAIL:
                	UIHelper.showToast(getInstance(), R.string.check_network);
                	mGoogleRefreshLayout.setRefreshing(false);
                    break;
                case MSG_DATA_MORE_SUCCESS:
                    ArrayList<BaoDianBean> dataMoreList = (ArrayList<BaoDianBean>) msg.obj;
                    if (dataMoreList != null && dataMoreList.size() > 0) {
                    	// Without a first page yet, the list and adapter are made as it makes them.
                    	if (mDataArrayList == null) {
                    		mDataArrayList = new ArrayList<BaoDianBean>();
                    		baodianAdapter = new BaodianHouseAdapter(BaodianHouseActivity.this, mDataArrayList);
                    		mDataListView.setAdapter(baodianAdapter);
                    	}
                    	for (int i = 0; i < dataMoreList.size(); i++) {
                    		BaoDianBean item = dataMoreList.get(i);
                    		
                    		// Appends into the list the adapter already holds, so
                    		// notifyDataSetChanged shows the rows without a new adapter.
                    		mDataArrayList.add(item);
						}
                    	
                    	baodianAdapter.notifyDataSetChanged();
                    	
                    	// Only a non-empty page moves the counter, so an empty or failed load-more
                    	// asks for the same page again. Example: after page 1, load-more requests
                    	// page 2; if rows come back mCurrentPage becomes 2 and the next load-more
                    	// asks for page 3.
                    	mCurrentPage++;
                    }
                    // Ends the load-more spinner whether or not rows arrived.
                    mGoogleRefreshLayout.setLoading(false);
                    break;
                // Shows the network toast and ends the load-more spinner, then runs on into
                // default, which only breaks.
                case MSG_DATA_MORE_FAIL:
                	UIHelper.showToast(getInstance(), R.string.check_network);
                	mGoogleRefreshLayout.setLoading(false);
                default:
                    break;
            }
        }
    };
    
    /**
     * Set only by onActivityResult and cleared only by an empty first-page reply; a non-empty
     * reload leaves it set for a later empty one.
     */
    private boolean clearOnEmptyReload = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.baodian_house_activity);
		
		mInstance  = this;
		
		// init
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
	
	/**
	 * 返回实例
	 */
	public static BaodianHouseActivity getInstance() {
		return mInstance;
	}
	
	private void init() {
        CustomTopBarNew topBar = (CustomTopBarNew)findViewById(R.id.topbarBaodianHouse);
        topBar.setTopbarTitle(R.string.baodian_house);
        topBar.setonTopbarNewLeftLayoutListener(this);
        
		mDataListView = (ListView) findViewById(R.id.baodian_house);
		mGoogleRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayoutBaodianHouse);
		
		// Setup swipe layout
		mGoogleRefreshLayout.setOnRefreshListener(BaodianHouseActivity.this);
		mGoogleRefreshLayout.setOnLoadListener(BaodianHouseActivity.this);
        mGoogleRefreshLayout.setColor(R.color.color_listview_refresh_1,
				R.color.color_listview_refresh_2, R.color.color_listview_refresh_3,
				R.color.color_listview_refresh_4);
        
        mDataListView.setOnItemClickListener(BaodianHouseActivity.this);
        
        // Turns the spinner on by hand because the first request is not started by a pull gesture.
        mGoogleRefreshLayout.setRefreshing(true);
		request(false);
	}

	
	//request
	public void request(boolean isMore) {
		// With no user, user id or token no request goes out, so no message reaches the handler
		// for this call.
		User user = MyApplication.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.getUserId()) 
				|| TextUtils.isEmpty(user.getToken())) {
			return;
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
        JSONObject params = new JSONObject();
        int page = 1;
        String request = REQUEST_DATA;
        
        // A reload asks for page 1 and resets the counter; load-more asks for mCurrentPage + 1 and
        // leaves the counter to the handler. Example: with mCurrentPage 3, load-more requests page
        // 4.
        if(isMore) {
            request = REQUEST_DATA_MORE;
            page = mCurrentPage + 1;
        }else {
        	mCurrentPage = page;
        }
        
        try {
            // The device and application ids are fixed for every request, and PageSize 10 sets the
            // rows per page.
            params.put("DeviceID", 2);//int，设备ID
            params.put("ApplicationID", 11);//int 应用程序ID
            params.put("UserID", user.getUserId());//用户编号
            params.put("LoginToken", user.getToken());//string，用户登录令牌
            params.put("PageIndex", page);//int，分页的时候使用
			params.put("PageSize", 10);//int，分页的时候使用
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The JSON body goes under the key "ht", and the request tag comes back to the callbacks
        // to choose the handler message.
        map.put("ht", params);
        ApiClient.http_post("https://api.example/article/getMyArticleList", map, null, this,request);	
	}
	
	@Override
	public void RequestComplete(Object object, Object datas) {
		// Parses the reply string into beans and posts the result, null or empty included, to
		// mHandler; any other tag is ignored.
		if(object.equals(REQUEST_DATA)) {
            ArrayList<BaoDianBean> dataArraylist = BaoDianBean.parseCollectionList((String)datas);
            
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DATA_SUCCESS;
            msg.obj = dataArraylist;
            mHandler.sendMessage(msg);
		}else if(object.equals(REQUEST_DATA_MORE)) {
			ArrayList<BaoDianBean> dataMoreArraylist = BaoDianBean.parseCollectionList((String)datas);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DATA_MORE_SUCCESS;
			msg.obj = dataMoreArraylist;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int statu, String message) {
		// Failures send empty messages, so the handler shows a toast and stops the matching
		// spinner without changing the list.
		if(object.equals(REQUEST_DATA)) {
			mHandler.sendEmptyMessage(MSG_DATA_FAIL);
		}else if(object.equals(REQUEST_DATA_MORE)){
			mHandler.sendEmptyMessage(MSG_DATA_MORE_FAIL);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = MyApplication.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.getUserId())
				|| TextUtils.isEmpty(user.getToken())) {
			return ;
		}

		// The position indexes mDataArrayList, which is the very list the adapter shows, so the
		// tapped row and the bean match.
		BaoDianBean bean = mDataArrayList.get(position);
		
		Intent detailIntent = new Intent(getInstance(), BaodianDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("newItem", bean);
		
		// Integer.valueOf throws NumberFormatException when the user id is not a decimal int.
		bundle.putInt("UserID", Integer.valueOf(user.getUserId()));
		bundle.putString("LoginToken", user.getToken());
		
		detailIntent.putExtras(bundle);
		
		// Request code REQUEST_DETAILS is matched in onActivityResult, together with result RESULT_COLLECTION_CHANGED, to reload page
		// 1.
		startActivityForResult(detailIntent, REQUEST_DETAILS, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_COLLECTION_CHANGED return from the details screen reloads; the flag lets
		// an empty page 1 clear the rows that were shown.
		if (requestCode == REQUEST_DETAILS && resultCode == RESULT_COLLECTION_CHANGED) {
			clearOnEmptyReload = true;
			mGoogleRefreshLayout.setRefreshing(true);
			request(false);
		}
		
	}
	
	@Override
	public void onLoad() {
		request(true);
	}
	
	@Override
	public void onRefresh() {
		request(false);
	}


	@Override
	public void onTopbarLeftLayoutSelected() {
		 finish(true);
	}
}
