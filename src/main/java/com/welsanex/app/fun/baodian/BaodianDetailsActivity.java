/*
 * Shows one article's details. The item arrives in the intent and is fetched again on each resume.
 * Network replies come back through RequestComplete and RequestError, which pack them into Handler
 * messages. In each message, what is MSG_SUCCESS or MSG_FAIL and arg1 names the action, so
 * mHandler's handleMessage applies every UI change. The praise and collect buttons send toggle
 * requests chosen by praiseflag and collectflag, which stay -1 until a detail reply supplies them.
 * Toggling needs a logged-in user, and the voice button reads the HTML-stripped title and body
 * aloud.
 */
package com.welsanex.app.fun.baodian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.HtmlRegexpUtils;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.PlaySoundUtil;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaodianDetailsActivity extends BaseFragmentActivity implements AsyncRequest,CustomTopBarNew.OnTopbarNewLeftLayoutListener,View.OnClickListener{

	/**
	 * bean is the item from the intent and supplies ArticleID for every request. detailBean is
	 * the parsed detail response.
	 */
	private BaoDianBean bean=null;
	private BaoDianBean detailBean=null;

	/**音频播放*/
	private PlaySoundUtil playSound;
	private Button voiceButton=null;

	private Button praiseButton=null;
	private Button collectButton=null;

	private WebView webView = null;

	private LinearLayout baodian_details_content=null;
	private LinearLayout baodian_details_bottom=null;

	private TextView baodian_details_title=null;
	private TextView baodian_details_time=null;
	private TextView baodian_details_num=null;


	/**
	 * These tags are passed to ApiClient as the request key and compared with equals in both
	 * callbacks to pick the matching branch.
	 */
	private static final String REQUEST_carousel_detail = "request_carousel_detail";
	private static final String REQUEST_carousel_list = "request_carousel_list";

	/**
	 * MSG_SUCCESS and MSG_FAIL go in Message.what, while MSG_LIST, MSG_DETAIL and the MSG_FAVOUR
	 * to MSG_CANCEL_COLLECT codes below go in arg1.
	 */
	private static final int MSG_SUCCESS = 10;
	private static final int MSG_LIST = 0;
	private static final int MSG_DETAIL = 1;

	private static final int MSG_FAIL = 11;

	/**
	 * Set in onCreate before init runs and cleared in onDestroy, so a null value tells mHandler
	 * that the activity is gone.
	 */
	private static BaodianDetailsActivity mInstance = null;

	private static final int UNKNOWN_CATEGORY = -1;

	/**
	 * Copied from bean.category in onResume. showDetail does nothing while this still equals
	 * UNKNOWN_CATEGORY.
	 */
	private int ACID=UNKNOWN_CATEGORY;


	private static final String REQUEST_favourArticle = "favourArticle";   //点赞请求请求代码
	private static final String REQUEST_cancleFavourArticle = "cancleFavourArticle";       //取消点赞请求代码
	private static final String REQUEST_collectionArticle = "collectionArticle";      //收藏文章请求代码
	private static final String REQUEST_cancleCollectionArticle = "cancleCollectionArticle ";   //取消收藏文章请求代码
	private static final int MSG_FAVOUR = 2;
	private static final int MSG_CANCEL_FAVOUR = 3;
	private static final int MSG_COLLECT = 4;
	private static final int MSG_CANCEL_COLLECT = 5;

	/**
	 * -1 means not yet known, 0 off and 1 on. onClick sends a request only for 0 or 1, and
	 * setStatus ignores updates while either flag is -1.
	 */
	public int collectflag=-1;
	public int praiseflag=-1;
	/**
	 * An empty value means no logged-in user, and onClick then opens LoginActivity instead of
	 * sending a request.
	 */
	private String UserID="";       //用户ID
	private String LoginToken="";   //登录Token


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baodian_details_activity);
		mInstance = this;
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		//用户登录Token&USERID
		refreshUidAndToken();
		// refreshUidAndToken runs first, so the detail request carries the latest credentials.
		// Coming back from LoginActivity therefore reloads the flags for the new user.
		if(null != bean){
			ACID=bean.category;
			// Only the MSG_DETAIL success and failure branches hide this dialog.
			showProgressDialog();
		    getNetDataDetail(bean, REQUEST_carousel_detail);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the flags to -1 stops setStatus from acting on any reply handled later.
		collectflag=-1;
		praiseflag=-1;
		playSound.stopSound();
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static BaodianDetailsActivity getInstance(){
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew)findViewById(R.id.topbarBaodianDetails);
		topBar.setTopbarTitle(R.string.baodian_details);
		topBar.setonTopbarNewLeftLayoutListener(this);

		refreshUidAndToken();

		// If the "newItem" extra is missing, bean stays null and onResume never requests the
		// detail.
		bean = (BaoDianBean)getIntent().getSerializableExtra("newItem");
		// getInstance() already returns this here because onCreate assigned mInstance before
		// calling init.
		playSound = new PlaySoundUtil(BaodianDetailsActivity.getInstance());
		webView = (WebView)findViewById(R.id.baodian_details_webview);
	    baodian_details_content = (LinearLayout)findViewById(R.id.baodian_details_content);

		baodian_details_title = (TextView)findViewById(R.id.baodian_details_title);
		baodian_details_time = (TextView)findViewById(R.id.baodian_details_time);
		baodian_details_num = (TextView)findViewById(R.id.baodian_details_num);
	    baodian_details_bottom = (LinearLayout)findViewById(R.id.baodian_details_bottom);

	    voiceButton = (Button)findViewById(R.id.detail_yuyin);
		praiseButton = (Button)findViewById(R.id.detail_zan);
		collectButton = (Button)findViewById(R.id.detail_shoucang);

		// Both panels stay hidden until showDetail's non-video branch makes them visible. After a
		// video load they remain hidden.
		baodian_details_content.setVisibility(View.GONE);
		baodian_details_bottom.setVisibility(View.GONE);

		voiceButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);


	}

	/**
	 * 刷新User_id
	 */
	public void refreshUidAndToken() {
		// 用户登录Token&USERID
		User currentUser = MyApplication.getInstance().getCurrentUser();
		// Only a user with both a non-empty id and a non-empty token overwrites the fields.
		// Otherwise the previous values, empty at start, are kept.
		if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserId())
				&& !TextUtils.isEmpty(currentUser.getToken())) {
			UserID = currentUser.getUserId();
			LoginToken = currentUser.getToken();
		}
	}

	/*************************************************************************
	 *网络请求
	 ************************************************************************/

	/*
	 * 网络请求列表数据
	 */
	public void getNetDataList(){
		// Asks for page 1 with size 1 in category 10. The reply's first ArticleID is chained into
		// a detail request through MSG_LIST.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject ht=new JSONObject();
		try {
			ht.put("DeviceID", 2);
			ht.put("ApplicationID", 11);
			ht.put("ArticleCategoryID", 10);
			ht.put("PageIndex",1);
			ht.put("PageSize",1);
	   	} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("ht", ht);
	    ApiClient.http_post("http://api.app.example/article/getArticleList", params, null, this, REQUEST_carousel_list);

	}
	/*
	 * 网络请求详情数据
	 */

	public void getNetDataDetail(BaoDianBean bean,String Request){

			// The five request kinds send the same body: device, application, credentials and
			// bean.newsid as ArticleID. Only the endpoint, chosen below by Request, differs.
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject ht=new JSONObject();
			try {
				ht.put("DeviceID", 2);
				ht.put("ApplicationID", 11);
				ht.put("UserID", UserID);
				ht.put("LoginToken",LoginToken);
				ht.put("ArticleID", bean.newsid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("ht", ht);

	 // A Request value matching none of the five tags builds the body but posts nothing.
	 if(REQUEST_carousel_detail.equals(Request)){
			 ApiClient.http_post("https://api.app.example/article/getArticleDetail", params, null, this, Request);
	 }else if(REQUEST_favourArticle.equals(Request)){
			 ApiClient.http_post("https://api.app.example/article/favourArticle", params, null, this, Request);
	 }else if(REQUEST_cancleFavourArticle.equals(Request)){
		     ApiClient.http_post("https://api.app.example/article/cancleFavourArticle", params, null, this, Request);
	 }else if(REQUEST_collectionArticle.equals(Request)){
			 ApiClient.http_post("https://api.app.example/article/collectionArticle", params, null, this, Request);
	 }else if(REQUEST_cancleCollectionArticle.equals(Request)){
		     ApiClient.http_post("https://api.app.example/article/cancleCollectionArticle", params, null, this, Request);
	 }
	}

    /**
     *展示WebView布局
     */

	private void showDetail(BaoDianBean bean) {

    	// Without a known category, nothing is shown, flags are not copied and the buttons keep
    	// their initial look.
    	if(ACID!=UNKNOWN_CATEGORY){                          //判断是否已获取文章分类
            // BaoDianBean.isvideo is read as a class-level value and compared with the category
            // taken from the intent item.
            if(BaoDianBean.isvideo==ACID){

            	collectflag = bean.collectflag;
            	praiseflag = bean.praiseflag;

            	webView.getSettings().setLayoutAlgorithm(
    					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    			webView.getSettings().setUseWideViewPort(true);
    			webView.getSettings().setLoadWithOverviewMode(true);
            	// The video branch loads the URL from the vUrl string resource, not any address
            	// from the reply. It also writes that URL into bean.videoId.
            	bean.videoId = BaodianDetailsActivity.getInstance().getResources().getString(R.string.vUrl);
	    		webView.loadUrl(bean.videoId);
	    		// Returning true after view.loadUrl keeps every link the page follows inside this
	    		// WebView.
	    		webView.setWebViewClient(new WebViewClient() {
		    			@Override
		    			public boolean shouldOverrideUrlLoading(WebView view,
		    					String url) {
		    				view.loadUrl(url);
		    				return true;
		    			}
		    		});

    		}else{
    			collectflag = bean.collectflag;
    			praiseflag = bean.praiseflag;
    			//放大缩小
    			webView.getSettings().setSupportZoom(true);
    			webView.getSettings().setBuiltInZoomControls(false);
    			webView.getSettings().setLoadWithOverviewMode(true);
    			// A null base URL means the reply's HTML is rendered with no base address for
    			// relative links.
    			webView.loadDataWithBaseURL(null, bean.contentdetails, "text/html", "utf-8", null);
    			baodian_details_title.setText(bean.title);
    			baodian_details_time.setText(bean.createtime);
    			baodian_details_num.setText("" + bean.praisecount);

    			baodian_details_content.setVisibility(View.VISIBLE);
    			baodian_details_bottom.setVisibility(View.VISIBLE);



             }

    		// Both branches copied the flags from the reply just above, so the buttons are painted
    		// from server state.
    		setStatusYN();
	    }
    }

	/**
	 * 设置 赞收藏 Button 的状态
	 */
	private void setStatus(int Status) {
		// Until a detail reply has set both flags, a toggle reply changes neither a flag nor a
		// drawable.
		if (collectflag == -1 || praiseflag == -1)
			return;
		// Each case sets the flag to match the confirmed action. For example, MSG_CANCEL_FAVOUR
		// sets praiseflag to 0, so the next tap sends favourArticle.
		switch (Status) {
		case MSG_FAVOUR:
			praiseflag = 1;
			praiseButton.setBackgroundResource(R.drawable.baodian_details_zan_yes);
			break;
		case MSG_CANCEL_FAVOUR:
			praiseflag = 0;
			praiseButton.setBackgroundResource(R.drawable.baodian_details_zan_no);
			break;
		case MSG_COLLECT:
			collectflag = 1;
			collectButton.setBackgroundResource(R.drawable.baodian_details_shoucang_yes);
			break;
		case MSG_CANCEL_COLLECT:
			collectflag = 0;
			collectButton.setBackgroundResource(R.drawable.baodian_details_shoucang_no);
			break;
		}
	}
	/**
	 * A flag value other than 0 or 1, such as -1, leaves that button's background unchanged.
	 */
	private void setStatusYN() {
		if (praiseflag == 1) {
				praiseButton.setBackgroundResource(R.drawable.baodian_details_zan_yes);
		} else if (praiseflag == 0) {
				praiseButton.setBackgroundResource(R.drawable.baodian_details_zan_no);
		}
		if (collectflag == 1) {
				collectButton.setBackgroundResource(R.drawable.baodian_details_shoucang_yes);
		} else if (collectflag == 0) {
				collectButton.setBackgroundResource(R.drawable.baodian_details_shoucang_no);
		}
	}


	/*************************************************************************
	 *请求成功的回调
	 ************************************************************************/

	@Override
	public void RequestComplete(Object csRequest, Object data) {
		// These callbacks only build messages. mHandler, created with the activity, does every
		// view update.
		if(csRequest.equals(REQUEST_carousel_list)){
			Message msg0 =null;
			BaoDianBean baodianBean=null;
			String strData = (String)data;


			// A null reply sends no message, so the chained detail request never starts.
			if(null!=strData){
				 baodianBean = new BaoDianBean();
				 try {
					JSONObject dataJson  = new JSONObject(strData);
					JSONObject Result  = dataJson.getJSONObject("Result");
					JSONArray ListInfo = Result.getJSONArray("ListInfo");
					// An empty ListInfo or a missing key throws JSONException, which is caught.
					// The bean is then still sent with a newsid not taken from the reply.
					JSONObject rows = ListInfo.getJSONObject(0);
					baodianBean.newsid = rows.getInt("ArticleID");
				 } catch (JSONException e) {
				    e.printStackTrace();
				 }
				 msg0 = mHandler.obtainMessage();
				 msg0.what = MSG_SUCCESS;
		         msg0.arg1 = MSG_LIST;
				 msg0.obj = baodianBean;
				 mHandler.sendMessage(msg0);
		   }


    }

	 else if(csRequest.equals(REQUEST_carousel_detail)){
			// parseDetail's result may be null, and the MSG_DETAIL handler then skips showDetail.
			BaoDianBean baoDianBean =BaoDianBean.parseDetail((String) data);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.arg1 = MSG_DETAIL;
			msg.obj = baoDianBean;
			mHandler.sendMessage(msg);
		}
		 else if(csRequest.equals(REQUEST_favourArticle)){
    		// The raw reply string is forwarded in obj, and the handler parses Status and
    		// FavourCount from it.
    		Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.arg1 = MSG_FAVOUR;
			msg.obj = data;
			mHandler.sendMessage(msg);

    	}
    	else if(csRequest.equals(REQUEST_cancleFavourArticle)){
    		Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.arg1 = MSG_CANCEL_FAVOUR;
			msg.obj = data;
			mHandler.sendMessage(msg);
    	}
    	else if(csRequest.equals(REQUEST_collectionArticle)){
    		Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.arg1 = MSG_COLLECT;
			msg.obj = data;
			mHandler.sendMessage(msg);
    	}
    	else if(csRequest.equals(REQUEST_cancleCollectionArticle)){
    		Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.arg1 = MSG_CANCEL_COLLECT;
			msg.obj = data;
			mHandler.sendMessage(msg);
    	}

	}

	/*************************************************************************
	 *请求失败的回调
	 ************************************************************************/
	@Override
	public void RequestError(Object csRequest, int errorId, String errorMessage) {

    // A failed list request has no branch here, so it sends no message and shows no toast.
    if (csRequest.equals(REQUEST_carousel_detail)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			msg.arg1 = MSG_DETAIL;
			mHandler.sendMessage(msg);
		}
		else if(csRequest.equals(REQUEST_favourArticle)){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			msg.arg1 = MSG_FAVOUR;
			mHandler.sendMessage(msg);
		}
		else if(csRequest.equals(REQUEST_cancleFavourArticle)){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			msg.arg1 = MSG_CANCEL_FAVOUR;
			mHandler.sendMessage(msg);
		}
		else if(csRequest.equals(REQUEST_collectionArticle)){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			msg.arg1 = MSG_COLLECT;
			mHandler.sendMessage(msg);
		}
		else if(csRequest.equals(REQUEST_cancleCollectionArticle)){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			msg.arg1 = MSG_CANCEL_COLLECT;
			mHandler.sendMessage(msg);
		}
	}


	/*************************************************************************
	 *处理
	 ************************************************************************/
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A reply that arrives after onDestroy is dropped.
			if (getInstance() == null) {
				return;
			}
			// Success results are dispatched on arg1 inside the MSG_SUCCESS case, and failures on
			// arg1 inside the MSG_FAIL case.
			switch (msg.what) {


		//请求成功的处理
			case MSG_SUCCESS:

				switch (msg.arg1) {

	        //获取新闻列表
			case MSG_LIST:
				     // The bean holds only the newsid from the list reply, and that is all
				     // getNetDataDetail reads from it.
				     BaoDianBean baoDian = (BaoDianBean) msg.obj;
				     if (null != baoDian) {
					 getNetDataDetail(baoDian,REQUEST_carousel_detail);
				     }

			break;
			//获取详情
			case MSG_DETAIL:
				hideProgressDialog();
				BaoDianBean baoDianBean = (BaoDianBean) msg.obj;
				// detailBean is replaced even with null. onClick then refuses toggles, since they
				// require a non-null detailBean.
				BaodianDetailsActivity.getInstance().detailBean = baoDianBean;
				if (null != baoDianBean) {
					showDetail(baoDianBean);
				}

				break;
				//点赞请求返回值
			case MSG_FAVOUR:
				// Only a Status of "200" changes state. For example, Status "200" with
				// Result.DetailInfo.FavourCount 5 sets praiseflag to 1 and the count label to "5".
				String strStateZan = BaoDianBean.parseResultValue((String) msg.obj,"Status");
				if ("200".equals(strStateZan)) {
					    setStatus(MSG_FAVOUR);
		                //获取点赞人数实时数据
					    JSONObject dataJson;
					    try {
						// The label keeps its old count if FavourCount cannot be read, although
						// the flag and button have already changed.
						dataJson = new JSONObject((String) msg.obj);

						JSONObject Result = dataJson.getJSONObject("Result");
						JSONObject DetailInfo = Result.getJSONObject("DetailInfo");
						int favourCount = DetailInfo.getInt("FavourCount");
						baodian_details_num.setText(favourCount+"");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

					break;
				//取消点赞请求返回值
			case MSG_CANCEL_FAVOUR:
				String strStateCancleZan = BaoDianBean.parseResultValue((String) msg.obj,"Status");
				if ("200".equals(strStateCancleZan)) {
					    setStatus(MSG_CANCEL_FAVOUR);
		                //获取点赞人数实时数据
					    JSONObject dataJson;
					    try {
						dataJson = new JSONObject((String) msg.obj);

						JSONObject Result = dataJson.getJSONObject("Result");
						JSONObject DetailInfo = Result.getJSONObject("DetailInfo");
						int favourCount = DetailInfo.getInt("FavourCount");
						baodian_details_num.setText(favourCount+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
					break;
				//收藏请求返回值
			case MSG_COLLECT:
				String strStateCollection = BaoDianBean.parseResultValue((String) msg.obj,"Status");
				if ("200".equals(strStateCollection)) {
					    // Result code 1 tells the calling activity that the collection state
					    // changed. A failed or non-200 reply leaves the result unchanged.
					    setStatus(MSG_COLLECT);
					    //设置父界面返回结果
					    setResult(1);
				}
					break;
				//取消收藏请求返回值
			case MSG_CANCEL_COLLECT:
				String strStateCancleCollection = BaoDianBean.parseResultValue((String) msg.obj,"Status");
				if ("200".equals(strStateCancleCollection)) {
					    setStatus(MSG_CANCEL_COLLECT);
					    //设置父界面返回结果
					    setResult(1);
				}
					break;
				}


			break;

		       //请求失败的处理
            case MSG_FAIL:
            	// Every failure shows the same check_network toast. Only a detail failure also
            	// hides the progress dialog shown in onResume.
            	switch (msg.arg1) {
				case MSG_DETAIL:
				hideProgressDialog();
				//获取详情的失败处理
				UIHelper.showToast(BaodianDetailsActivity.getInstance(),
						     R.string.check_network);
					break;
			    case MSG_FAVOUR:
				//点赞的失败处理
				UIHelper.showToast(BaodianDetailsActivity.getInstance(),
						     R.string.check_network);
					break;
			    case MSG_CANCEL_FAVOUR:
				//取消点赞的失败处理
				UIHelper.showToast(BaodianDetailsActivity.getInstance(),
						     R.string.check_network);

				break;
			    case MSG_COLLECT:
				//收藏的请求失败处理
				UIHelper.showToast(BaodianDetailsActivity.getInstance(),
						     R.string.check_network);

			      break;
			    case MSG_CANCEL_COLLECT:
				//取消收藏的请求失败处理
				UIHelper.showToast(BaodianDetailsActivity.getInstance(),
						     R.string.check_network);

				break;
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}


	/*************************************************************************
	 *音频,赞,收藏 实现
	 ************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_yuyin://收听
			// Title and body are joined before filterHtml strips the tags. PlaySoundUtil receives
			// the button along with the text.
			String commentTxt = HtmlRegexpUtils.filterHtml(detailBean.title+detailBean.contentdetails);//过滤HTML标签
			playSound(commentTxt,voiceButton);
			break;
		case R.id.detail_zan://点赞
			// Credentials are refreshed in onResume, so a user who logs in from here is picked up
			// when this activity resumes.
			if(TextUtils.isEmpty(UserID)||TextUtils.isEmpty(LoginToken)){
			 Intent intent = new Intent(BaodianDetailsActivity.getInstance(), LoginActivity.class);
			 startActivity(intent,true);
			 return;
			}else{
			       // The request is built from bean, the intent item, and needs a loaded
			       // detailBean. The current flag picks cancel for 1 and favour for 0, and the
			       // flag changes only when a "200" reply arrives.
			       if(praiseflag==1&&detailBean!=null){
				        getNetDataDetail(bean,REQUEST_cancleFavourArticle);//取消点赞
			       }else if(praiseflag==0&&detailBean!=null){
				        getNetDataDetail(bean,REQUEST_favourArticle);//点赞
			       }
			}
			break;
		case R.id.detail_shoucang://收藏
			if(TextUtils.isEmpty(UserID)||TextUtils.isEmpty(LoginToken)){
				 Intent intent = new Intent(BaodianDetailsActivity.getInstance(), LoginActivity.class);
				 startActivity(intent,true);
				 return;
				}else{
					 if(collectflag==1&&detailBean!=null){
					        getNetDataDetail(bean,REQUEST_cancleCollectionArticle);//取消收藏
				       }else if(collectflag==0&&detailBean!=null){
					        getNetDataDetail(bean,REQUEST_collectionArticle);//收藏
				       }
			    }
			break;
		default:
			break;
		}
	}

	/**
	 * 播放声音
	 *
	 * @param commentTxt
	 * @param button
	 */
	private void playSound(String commentTxt, Button button) {
		// Playback is delegated to the PlaySoundUtil built in init. onDestroy stops it through
		// stopSound.
		playSound.playSound(commentTxt, button);
	}

}
