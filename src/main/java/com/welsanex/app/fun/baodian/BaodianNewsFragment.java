/*
 * Loads one category of articles page by page from a web API and shows them in a pull-to-refresh
 * list, with one article picked out as a picture header. Swipe-down calls onRefresh and scrolling
 * to the end calls onLoad, and both go through request. The API answers in RequestComplete or
 * RequestError, which pass the parsed result to mHandler so the list and the refresh indicator are
 * updated there. The first page fills mDataArrayList and headerBean, and later pages are appended
 * through the adapter. A tap opens either a browser page for a video or a detail screen for an
 * article.
 */
package com.welsanex.app.fun.baodian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.lib.application.BaseFragment;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.core.BitmapManager;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.SwipeRefreshLayout;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaodianNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AsyncRequest,AdapterView.OnItemClickListener{

	/**
	 * The first-page and more-page results use separate codes so the handler stops the matching
	 * indicator: setRefreshing for a first page, setLoading for a further page.
	 */
	private static final int MSG_DATA_SUCCESS = 10;
	private static final int MSG_DATA_FAIL = 11;
	private static final int MSG_DATA_MORE_SUCCESS = 12;
	private static final int MSG_DATA_MORE_FAIL = 13;
	/**
	 * These tags go to ApiClient as the request key and come back as the first argument of
	 * RequestComplete and RequestError, where they choose the message to send.
	 */
	private static final String REQUEST_DATA = "request_data";
	private static final String REQUEST_DATA_MORE = "request_data_more";
	
	private SwipeRefreshLayout  		mGoogleRefreshLayout	= null;
	private ListView					mDataListView			= null;
	private BaodianNewsAdapter			baodianAdapter			= null;
	private ArrayList<BaoDianBean>		mDataArrayList			= new ArrayList<BaoDianBean>();
	
	/**
	 * Takes the item whose sortOrder is 1. If a refresh brings no such item, the value from an
	 * earlier load stays.
	 */
	private BaoDianBean headerBean = null;
	
	
	/**
	 * The last page that was loaded and shown. A refresh resets it to 1, and it rises only after a
	 * further page brings at least one item.
	 */
	private int							mCurrentPage			= 1;
	/**
	 * Stays false until a first page brings items, so each time the fragment becomes visible it
	 * tries again. It also stops the header view from being added twice.
	 */
	private boolean						mInitDataSuccess		= false;
	
	
	private int 						mTab					= 0;
	private int category = 2;
	
	private View mMainView = null;
	
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once here with no parent, so every onCreateView returns this same
		// view instead of building a new one.
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.baodian_main_fragment, null, false);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so it is taken out of its old container before it is
		// returned again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if(p != null) {
			p.removeAllViewsInLayout();
		}
		return mMainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInitDataSuccess = false;
		// Drops pending results so the handler does not touch views after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			if(!mInitDataSuccess) {
				mGoogleRefreshLayout.setRefreshing(true);
				request(false);
			}
		}
	}
	
	private void init() {
		// The fragment needs a "tab" argument, and BaoDianBean.getCategory turns it into the
		// category that is sent to the API and to the adapter.
		mTab = getArguments().getInt("tab");
		category = BaoDianBean.getCategory(mTab);
		
 		mDataListView					= (ListView) 				mMainView.findViewById(R.id.dataListViewBaodian);
		mGoogleRefreshLayout 			= (SwipeRefreshLayout) 	mMainView.findViewById(R.id.swipeLayoutBaodian);
		mGoogleRefreshLayout.setOnRefreshListener(this);
		mGoogleRefreshLayout.setOnLoadListener(this);
		mGoogleRefreshLayout.setColor(R.color.color_listview_refresh_1, R.color.color_listview_refresh_2,
				R.color.color_listview_refresh_3, R.color.color_listview_refresh_4);
		
		mDataListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		BaoDianBean bean = null;
		// The header view is row 0 of the list, so article rows are shifted by one: row 3 reads
		// mDataArrayList index 2.
		if(position == 0) {
			bean = headerBean;
		} else {
			bean = mDataArrayList.get(position - 1);
		}
		// The header has no article when no sortOrder 1 article came.
		if(bean == null) {
			return;
		}
		// The whole tab is either video or articles. For video only the item's URL goes to the
		// browser screen, while an article is passed to the detail screen as a whole serializable
		// bean.
		if(BaoDianBean.isvideo == category) {	//视频
			Intent intent = new Intent(getActivity(),MainActivityBroswer.class);
			intent.putExtra("url", bean.videourl);
			intent.putExtra("title", "血糖管理精彩视频");
			BaodianActivity.getInstance().startActivity(intent,true);
		}else {
			final Intent detailIntent = new Intent(BaodianActivity.getInstance(), BaodianDetailsActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putSerializable("newItem", bean);
			detailIntent.putExtras(bundle);
			BaodianActivity.getInstance().startActivity(detailIntent, true);
			
		}
	}
	
	public void request(boolean more) {
		final Map<String, Object> params = new HashMap<String, Object>();
		final JSONObject ht = new JSONObject();
		
		String requestPage = null;
		int requestPageIndex = 1;
		if(more) {
			requestPage = REQUEST_DATA_MORE;
			// A further page asks for mCurrentPage + 1 but leaves mCurrentPage alone until that
			// page arrives with items. If it fails or comes back empty, the next onLoad asks for
			// the same page again.
			requestPageIndex = mCurrentPage + 1;
		} else {
			requestPage = REQUEST_DATA;			
			// A refresh always starts again at page 1.
			mCurrentPage = requestPageIndex;
		}
		try {
			ht.put("DeviceID", 2);
			ht.put("ApplicationID", 11);
			ht.put("ArticleCategoryID", category);
			ht.put("PageIndex", requestPageIndex);
			// Ten items per page, newest first by the API's sort.
			ht.put("PageSize", 10);
			ht.put("SortDirection", "DESC");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("ht", ht);
		ApiClient.http_post(
				"https://api.bg.example/article/getArticleList",
				params, null, this, requestPage);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// The JSON is parsed here, in the callback, and the list is handed to mHandler so the
		// views are only changed in handleMessage.
		if(object.equals(REQUEST_DATA)) {
			ArrayList<BaoDianBean> dataArraylist = BaoDianBean.parseList((String)data);
			Message msg = mHandler.obtainMessage();
			msg.what 	= MSG_DATA_SUCCESS;
			msg.obj 	= dataArraylist;
			mHandler.sendMessage(msg);
		} else if(object.equals(REQUEST_DATA_MORE)) {
			ArrayList<BaoDianBean> dataMoreArraylist = BaoDianBean.parseList((String)data);
			Message msg = mHandler.obtainMessage();
			msg.what 	= MSG_DATA_MORE_SUCCESS;
			msg.obj 	= dataMoreArraylist;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(REQUEST_DATA)) {
			mHandler.sendEmptyMessage(MSG_DATA_FAIL);
		} else if(object.equals(REQUEST_DATA_MORE)) {
			mHandler.sendEmptyMessage(MSG_DATA_MORE_FAIL);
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
	
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	public Handler	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_SUCCESS:
				@SuppressWarnings("unchecked")
				final ArrayList<BaoDianBean> dataList = (ArrayList<BaoDianBean>) msg.obj;
				// An empty or null first page keeps the list as it was and only stops the spinner,
				// so mInitDataSuccess stays unchanged.
				if(dataList != null && dataList.size() > 0) {
					mDataArrayList.clear();
					BaoDianBean item = null;
					for(int i = 0; i < dataList.size(); i ++) {
						item = dataList.get(i);
						// Only one item becomes the header: if several have sortOrder 1, the last
						// one wins, and none of them is added to the list rows.
						if(item.sortOrder == 1) {
							headerBean = item;
						} else {
							mDataArrayList.add(item);
						}
					}
					if(!mInitDataSuccess) {
						if(BaodianActivity.getInstance() != null) {
							AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
							layoutParams.width = windowManager.getDefaultDisplay().getWidth();
							// The header is as wide as the screen and two thirds as tall: on a
							// 1080 pixel display it is 1080 by 720.
							layoutParams.height = layoutParams.width * 2 / 3;
							ImageView mAdView = new ImageView(BaodianActivity.getInstance());
							mAdView.setBackgroundResource(R.drawable.carousel_nodata_bg);
							mAdView.setLayoutParams(layoutParams);
							// Without a sortOrder 1 article the header keeps its no-data picture.
							if(headerBean != null) {
								BitmapManager.getInstance().loadBitmap(headerBean.iconurl, null, mAdView, null, false);
							}
							mAdView.setLayoutParams(layoutParams);
							mDataListView.addHeaderView(mAdView);
						}
					}
					if(BaodianActivity.getInstance() != null) {
						// A new adapter is set on each successful first page. This replaces the
						// rows but keeps the header view from the first load.
						baodianAdapter = new BaodianNewsAdapter(getActivity(), mDataArrayList, category);
						mDataListView.setAdapter(baodianAdapter);
					}
					mInitDataSuccess = true;
				}
				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_FAIL:
				UIHelper.showToast(getActivity(), R.string.check_network);
				mGoogleRefreshLayout.setRefreshing(false);
				break;
			case MSG_DATA_MORE_SUCCESS:
				@SuppressWarnings("unchecked")
				final ArrayList<BaoDianBean> dataMoreList = (ArrayList<BaoDianBean>) msg.obj;
				if(dataMoreList != null && dataMoreList.size() > 0) {
					BaoDianBean item = null;
					for(int i = 0; i < dataMoreList.size(); i ++) {
						item = dataMoreList.get(i);
						mDataArrayList.add(item);
					}
					// Further pages must come after a first page has set baodianAdapter, because
					// that adapter holds mDataArrayList and is told about the new items here.
					baodianAdapter.notifyDataSetChanged();
					mCurrentPage ++;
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
}
