/*
 * Binds a list of BaoDianBean to baodian_fragment_item rows like the house adapter, with a
 * category fixed at construction. When that category equals BaoDianBean.isvideo, each row hides
 * the praise icon and count. A recycled row gets the default small icon before its new image is
 * loaded, and views are reused through a ViewHolder in the tag.
 */
package com.welsanex.app.fun.baodian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.core.BitmapManager;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class BaodianNewsAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;

    private Context mContext = null;

    private ArrayList<BaoDianBean> mArrayList = null;
    
    /**
     * -1 until the constructor stores the caller's category; it never changes afterwards.
     */
    private int category = -1;

    /**
     * Keeps the caller's list by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    public BaodianNewsAdapter(Context context, ArrayList<BaoDianBean> list,int category) {
        mContext = context;
        mArrayList = list;

        this.category = category;
        
        // The inflater is made only when a context is given; getView needs it to inflate new rows.
        if (context != null) {
            mLayoutInflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return (mArrayList != null && mArrayList.size() > 0) ? mArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean; callers read the bean from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder picViewHolder = null;
        BaoDianBean bean = null;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as its
        // tag; recycled rows read that holder back.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.baodian_fragment_item, null);
            picViewHolder = new ViewHolder();
            
            LinearLayout itemLl = (LinearLayout) convertView.findViewById(R.id.baodian_item_ll);// 爆点布局
            ImageView itemImg = (ImageView) convertView.findViewById(R.id.baodian_item_img);// 爆点图片
            TextView itemTitle = (TextView) convertView.findViewById(R.id.baodian_item_title);// 爆点标题
            TextView itemContent = (TextView) convertView.findViewById(R.id.baodian_item_content);// 爆点内容
            RelativeLayout itemBtn = (RelativeLayout) convertView.findViewById(R.id.baodian_item_btn);// 爆点按钮区域
            TextView itemTime = (TextView) convertView.findViewById(R.id.baodian_item_time);// 爆点时间
            ImageView itemZan = (ImageView) convertView.findViewById(R.id.baodian_item_zan);// 赞图标
            TextView itemNum = (TextView) convertView.findViewById(R.id.baodian_item_num);// 赞的数量
            
            picViewHolder.itemLl = itemLl;
            picViewHolder.itemImg = itemImg;
            picViewHolder.itemTitle = itemTitle;
            picViewHolder.itemContent = itemContent;
            picViewHolder.itemBtn = itemBtn;
            picViewHolder.itemTime = itemTime;
            picViewHolder.itemZan = itemZan;
            picViewHolder.itemNum = itemNum;

            convertView.setTag(picViewHolder);
        } else {
            picViewHolder = (ViewHolder) convertView.getTag();
            // Resets the image so a recycled row does not show the previous bean's picture while
            // the new one loads.
            picViewHolder.itemImg.setImageResource(R.drawable.icon_baodian_default_small);
        }

        // The category is the same for every row of this adapter, so each row gets the same choice
        // and hidden views are never set visible again here.
        if (BaoDianBean.isvideo == category) {// 隐藏赞图标和赞的数量
        	picViewHolder.itemZan.setVisibility(View.GONE);
        	picViewHolder.itemNum.setVisibility(View.GONE);
        }
        
        // Text fields are set from the bean each time, so no text from an earlier position stays
        // on a recycled row.
        bean = mArrayList.get(position);
        
        picViewHolder.itemTitle.setText(bean.title);
        picViewHolder.itemContent.setText(bean.content);
        picViewHolder.itemTime.setText(bean.createtime);
        picViewHolder.itemNum.setText(bean.praisecount + "");
        
        //加载图片
        BitmapManager.getInstance().loadBitmap(bean.iconurl, null, picViewHolder.itemImg, null, true);
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout itemLl;
        ImageView itemImg;
        TextView itemTitle;
        TextView itemContent;
        RelativeLayout itemBtn;
        TextView itemTime;
        ImageView itemZan;
        TextView itemNum;
    }
}
