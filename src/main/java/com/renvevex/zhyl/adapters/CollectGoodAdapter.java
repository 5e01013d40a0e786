/*
 * Lists collected services or goods in the item_collect_shop row layout. Each row shows a picture,
 * a name from getSvalue, a star rating, a comment count, a price prefixed with "￥" and a type
 * label. In delete mode, set through setIsDelMode, each row also shows a check icon from the
 * bean's isSelect flag. A mode change only reaches rows bound after it, so callers refresh with
 * notifyDataSetChanged.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.ShopBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

/**
 * 我的收藏服务或者商品列表适配器
 *
 */
public class CollectGoodAdapter extends BaseAdapter {

    private Activity activity;
    private List<ShopBean> shops;
    private String TAG = "CollectGoodAdapter";
    private boolean isDelMode;

    public CollectGoodAdapter(Activity activity,List<ShopBean> shops){
        this.activity = activity;
        this.shops = shops;
    }

    /**
     * Stores the flag without redrawing; call notifyDataSetChanged afterwards.
     */
    public void setIsDelMode(boolean mode){
        isDelMode = mode;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public ShopBean getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopBean bean = shops.get(position);
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            convertView = activity.getLayoutInflater().inflate(R.layout.item_collect_shop,null);
            holder = new ViewHolder();
            holder.checkIV = (ImageView)convertView.findViewById(R.id.iv_check);
            holder.potraitIV = (ImageView)convertView.findViewById(R.id.iv_potrait);
            holder.shopNameTV = (TextView)convertView.findViewById(R.id.tv_shop_name);
            holder.fenSB = (StarBar)convertView.findViewById(R.id.sb_comment);
            holder.commentCountTV = (TextView)convertView.findViewById(R.id.tv_comment_count);
            holder.priceTV = (TextView)convertView.findViewById(R.id.tv_price);
            holder.typeTV = (TextView)convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }
        // The icon is reset to hidden before the mode check so recycled rows drop it when delete
        // mode is off.
        holder.checkIV.setVisibility(View.GONE);
        if(isDelMode){
            holder.checkIV.setVisibility(View.VISIBLE);
            if(bean.isSelect()){
                holder.checkIV.setBackgroundResource(R.drawable.check_true);
            }else{
                holder.checkIV.setBackgroundResource(R.drawable.checked_false);
            }
        }
        ImageLoaderUtil.getImageLoader().displayImage(bean.getDrumbeatingPic(),holder.potraitIV);
        holder.shopNameTV.setText(bean.getSvalue());
        // The star value goes through Float.valueOf before it reaches the StarBar.
        holder.fenSB.setStarMark(Float.valueOf(bean.getStar()));
        // A count of 12 shows as "12人评价".
        holder.commentCountTV.setText(bean.getComCount() + "人评价");
        // A price of 58 shows as "￥58".
        holder.priceTV.setText("￥"+bean.getPrice());
        holder.typeTV.setText(bean.getShowType());
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView checkIV;
        ImageView potraitIV;
        TextView shopNameTV;
        StarBar fenSB;
        TextView commentCountTV;
        TextView priceTV;
        TextView typeTV;
    }
}
