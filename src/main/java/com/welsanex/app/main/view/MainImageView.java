/*
 * Builds one carousel page for an article: it inflates the shared base layout, adds a full-size
 * image with a fallback background, and asks BitmapManager to load the article's icon into it.
 * Tapping the page opens either an in-app browser or the article details screen. The view's
 * context must be a BaseFragmentActivity, since the click handler casts it to start activities.
 */
package com.welsanex.app.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.BitmapManager;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.fun.baodian.BaoDianBean;
import com.welsanex.app.fun.baodian.BaodianDetailsActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.utils.SdLocal;
import com.welsanex.bloodGlucose.R;

public class MainImageView extends LinearLayout {
	private Context context;
	public MainImageView(Context context,final BaoDianBean article) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.main_fragment_base, this, true);
		init(article);
	}
	public void init(final BaoDianBean article){
		LinearLayout main_fragment_base = (LinearLayout) findViewById(R.id.main_fragment_base);
		
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setBackgroundResource(R.drawable.carousel_nodata_bg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		main_fragment_base.addView(imageView);
		
		// The MD5 of iconurl names the local file, so the same URL always maps to the same local
		// path.
		String fileName = EncodeMD5.getMd5(article.iconurl);
		BitmapManager.getInstance().loadBitmap(article.iconurl, SdLocal.getIconPath(context, fileName), imageView, null, true);
		main_fragment_base.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Link type 5 opens the browser with videourl and title as extras; every other
				// type passes the whole article as a Serializable under newItem.
				if(article.LinkTargetType ==5){
					Intent intent = new Intent(MainActivity.getInstance(), MainActivityBroswer.class);
					intent.putExtra("url", article.videourl);
					intent.putExtra("title", article.title);
					((BaseFragmentActivity) context).startActivity(intent, true);
				}
				else{
					Intent intent = new Intent(MainActivity.getInstance(), BaodianDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newItem", article);
					intent.putExtras(bundle);
					((BaseFragmentActivity) context).startActivity(intent, true);
				}
			}
		});
	}

}
