/*
 * Holds one article or video entry and turns server JSON replies into such beans. Every parser
 * starts from the top-level "Result" object: parseList and parseCollectionList walk its "ListInfo"
 * array, parseDetail reads its "DetailInfo" object, and parseResultValue pulls a single string
 * from it. A JSONException is printed and swallowed, so callers get whatever was built before the
 * failure rather than an exception. getCategory maps a tab index to a category code, and setData
 * and setDataOne build sample beans.
 */
package com.welsanex.app.fun.baodian;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoDianBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int newsid;
	public int category;
	public String createtime;
	public String title;
	public int sortOrder;
	public String content;
	public String contentdetails;
	public int praisecount; 
	public String iconurl;
	public String videoId;
	public String videourl;
	public int collectflag;//收藏0未收藏1收藏
	public int praiseflag;//点赞0未点赞1已经点赞

	public int videotype;
	/**
	 * Filled only by parseList; compare it against LinkTargetType_5.
	 */
	public int LinkTargetType;
	public static final int LinkTargetType_5= 5;
		
	
	/**
	 * Values used by collectflag and praiseflag.
	 */
	public static final int isFalse=0;
	public static final int isTrue=1;
	
	public static final int isnews=2;//新闻热点
	public static final int isdiabetes=3;//控糖减压
	public static final int isvideo=4;//视频科普
	public static final int isknowledge=5;//知识科普
	public static final int isCarousel=10;//轮播

	/**
	 * Maps tab indexes 0 to 3 onto the codes 2 to 5. For example, 2 gives isvideo (4), and any
	 * other index, such as -1 or 4, falls back to isnews (2).
	 */
	public static int getCategory(int type){
		int category=isnews;
		switch (type) {
		case 0:
			category=isnews;
			break;
		case 1:
			category=isdiabetes;
			break;
		case 2:
			category=isvideo;
			break;
		case 3:
			category=isknowledge;
			break;
		default:
			category=isnews;
			break;
		}
		
		return category;
	}
	
	/**
	 * Yields an empty list when the string does not parse or "Result" or "ListInfo" is missing. If
	 * the third item lacks a key, the list keeps the first two beans and stops.
	 */
	public static ArrayList<BaoDianBean> parseList(String dataString) {
		ArrayList<BaoDianBean> beans = new ArrayList<BaoDianBean>();
		JSONObject data;
		try {
			data = new JSONObject(dataString);
			JSONArray ListInfo = data.getJSONObject("Result").getJSONArray("ListInfo");
			for(int i=0;i<ListInfo.length();i++){
				JSONObject info = ListInfo.getJSONObject(i);
				// The bean is added only after every field is read, so an item with a missing key
				// is never added half-filled.
				BaoDianBean dianBean= new BaoDianBean();
				dianBean.newsid=info.getInt("ArticleID");
				dianBean.category=info.getInt("ACID");
				dianBean.sortOrder=info.getInt("SortOrder");
				dianBean.title=info.getString("ArticleTitle");
 				dianBean.createtime=info.getString("PublishDate");
 				dianBean.content =info.getString("ArticleDescription");
 				dianBean.praisecount=info.getInt("FavourCount");
 				// "Cover" holds a name relative to a fixed image host, which is prefixed here.
 				dianBean.iconurl="http://img.app.example/"+info.getString("Cover");
 				dianBean.videoId =info.getString("LinkTargetID");
 				dianBean.videourl =info.getString("LinkURL");
 				dianBean.LinkTargetType =info.getInt("LinkTargetType");
 				
				beans.add(dianBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return beans;
	}
	
	
	/**
	 * Never returns null. On a parse error, the bean keeps the fields read so far. category,
	 * sortOrder, content and LinkTargetType are not read here and stay at 0 or null.
	 */
	public static BaoDianBean parseDetail(String dataString) {

		BaoDianBean dianBean= new BaoDianBean();
		JSONObject data;
		try {
			data = new JSONObject(dataString);
			JSONObject detail = data.getJSONObject("Result").getJSONObject("DetailInfo");
			
			dianBean.newsid=detail.getInt("ArticleID");
			
			dianBean.title=detail.getString("ArticleTitle");//文章标题 
			dianBean.contentdetails=detail.getString("ArticleContent");//文章内容  
			dianBean.videoId =detail.getString("LinkTargetID");
			dianBean.createtime=detail.getString("PublishDate");//文章发布时间
			dianBean.praisecount=detail.getInt("FavourCount");//喜欢的数量
			dianBean.collectflag=detail.getInt("HasCollection");//是否已经收藏
			dianBean.praiseflag=detail.getInt("HasFavour");//是否已经喜欢
 			dianBean.iconurl="http://img.app.example/"+detail.getString("Cover");//文章封面 
 			
 			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dianBean;
		
	} 
	

	/**
	 * Returns the empty string when the reply does not parse or "Result" lacks the key txt.
	 */
	public static String parseResultValue(String dataString,String txt) { 
		String value = "";
		JSONObject data; 
		try {
			data = new JSONObject(dataString); 
  			value=data.getJSONObject("Result").getString(txt);
  			
  			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
		
	}
	
	

	/**
	 * Reads a subset of parseList's fields, so category, sortOrder and the link fields stay at
	 * their defaults.
	 */
	public static ArrayList<BaoDianBean> parseCollectionList(String dataString) {
		ArrayList<BaoDianBean> beans = new ArrayList<BaoDianBean>();
		JSONObject data;
		try {
			data = new JSONObject(dataString);
			JSONArray ListInfo = data.getJSONObject("Result").getJSONArray("ListInfo");
			for(int i=0;i<ListInfo.length();i++){
				JSONObject info = ListInfo.getJSONObject(i);
				BaoDianBean dianBean= new BaoDianBean();
				dianBean.newsid=info.getInt("ArticleID");
				dianBean.title=info.getString("ArticleTitle");
 				dianBean.createtime=info.getString("PublishDate");
 				dianBean.content =info.getString("ArticleDescription");
 				dianBean.praisecount=info.getInt("FavourCount");
 				dianBean.iconurl="http://img.app.example/"+info.getString("Cover");
				beans.add(dianBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	
	
	
	/**
	 * Builds ten sample beans that all use id as both newsid and category, with titles ending 0 to
	 * 9 and praise counts from 10 to 19.
	 */
	public ArrayList<BaoDianBean> setData(int id) {
		ArrayList<BaoDianBean> testArraylist = new ArrayList<BaoDianBean>();
		for(int i=0;i<10;i++){
			BaoDianBean dianBean= new BaoDianBean();
			dianBean.newsid=id;
			dianBean.category=id;
			dianBean.title="新闻热点"+i;
			dianBean.createtime="2015-04-15";
			dianBean.content ="关于血糖仪的选购问题，确实需要慎重";
			dianBean.contentdetails= "http://m.baidu.com/";
			dianBean.praisecount=10+i; 
			dianBean.collectflag=1;
			dianBean.praiseflag=1;
			
			
			testArraylist.add(dianBean);
		}
		return testArraylist;
	}
	
	/**
	 * Sample bean with newsid fixed at 11.
	 */
	public  BaoDianBean setDataOne(int category) {
		
			BaoDianBean dianBean= new BaoDianBean();
			dianBean.newsid=11;
			dianBean.category=category; 
			return dianBean;
	}
	
}
