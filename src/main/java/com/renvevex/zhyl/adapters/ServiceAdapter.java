/*
 * Feeds a list widget with one row per ServiceBean from the list passed to the constructor. The
 * list is stored as given, not copied, and is read on every call. getCount and getItem index
 * straight into that list, and getItemId is just the position. getView inflates item_service only
 * when no recycled view is offered and caches its child views in a ViewHolder kept as the view's
 * tag. It then fills the image, names, review count, price, star rating, discount icon and
 * distance from the bean.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.ServiceBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    private String TAG = "ServiceAdapter";

    private Activity activity;
    private List<ServiceBean> serviceBeans;

    public ServiceAdapter(Activity activity, List<ServiceBean> serviceBeans) {
        this.activity = activity;
        this.serviceBeans = serviceBeans;
    }

    @Override
    public int getCount() {
        return serviceBeans.size();
    }

    @Override
    public ServiceBean getItem(int position) {
        return serviceBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep whatever the previous item set, so every field below is written on each
     * call. That includes both branches of the icon visibility and of the distance text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceBean bean = serviceBeans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_service, null);
            holder = new ViewHolder();
            holder.potraitIV = (ImageView) convertView.findViewById(R.id.iv_potrait);
            holder.goodNameTV = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.shopNameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.commentCountTV = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
            holder.goodInfoTV = (TextView) convertView.findViewById(R.id.tv_good_info);
            holder.commentSB = (StarBar) convertView.findViewById(R.id.sb_comment);
            holder.youhuiIV = (ImageView) convertView.findViewById(R.id.iv_youhui_zheng);
            holder.distanceTV = (TextView) convertView.findViewById(R.id.tv_distance);
            // Storing the holder as the tag is what lets the else branch recover it for a recycled
            // view; without it getTag would return null.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoaderUtil.getImageLoader().displayImage(bean.getImg(), holder.potraitIV);
        holder.goodNameTV.setText(bean.getGoodsName());
        holder.shopNameTV.setText(bean.getShopName());
        holder.commentCountTV.setText(bean.getComCount() + "人评价");
        holder.priceTV.setText("人均￥" + bean.getPrice());
        holder.goodInfoTV.setText(bean.getGoodsInfo());
        holder.commentSB.setIntegerMark(true);
        // Float.valueOf throws if star is null or not a number: "4.5" gives 4.5f, but "" fails.
        holder.commentSB.setStarMark(Float.valueOf(bean.getStar()));
        // Only the exact string "0" hides the discount icon; any other value, null included, shows
        // it.
        if ("0".equals(bean.getDiscountType())) {
            holder.youhuiIV.setVisibility(View.GONE);
        } else {
            holder.youhuiIV.setVisibility(View.VISIBLE);
        }
        // Null and empty distances both clear the text, so a recycled row never shows the previous
        // item's distance.
        if (!TextUtils.isEmpty(bean.getDistance())) {
            holder.distanceTV.setText(bean.getDistance());
        } else {
            holder.distanceTV.setText("");
        }
        return convertView;
    }

    /**
     * Holds the child views found once at inflation, so later binds of a recycled row skip
     * findViewById.
     */
    class ViewHolder {
        ImageView potraitIV;
        TextView goodNameTV;
        TextView shopNameTV;
        TextView commentCountTV;
        TextView priceTV;
        TextView goodInfoTV;
        StarBar commentSB;
        ImageView youhuiIV;
        TextView distanceTV;
    }
}
