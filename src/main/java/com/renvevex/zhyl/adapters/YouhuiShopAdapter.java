/*
 * Binds a caller-supplied list of ShopBean to rows of item_youhuihuodong_shop. Each row shows a
 * circular image loaded from getDrumbeatingPic and a name taken from getSvalue. Rows are recycled
 * through a ViewHolder kept in the view's tag, and item ids are positions. The list is stored as
 * passed, so size and items always reflect its current contents.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.ShopBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.CircleImageView;

import java.util.List;

public class YouhuiShopAdapter extends BaseAdapter {

    private String TAG = "YouhuiShopAdapter";

    private Activity activity;
    private List<ShopBean> shops;

    public YouhuiShopAdapter(Activity activity, List<ShopBean> shopBeans) {
        this.activity = activity;
        this.shops = shopBeans;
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

    /**
     * Both views are rewritten on every call, so a recycled row never keeps the prior shop's image
     * or name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopBean bean = shops.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_youhuihuodong_shop, null);
            holder = new ViewHolder();
            holder.potraitCI = (CircleImageView) convertView.findViewById(R.id.ci_potrait);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoaderUtil.getImageLoader().displayImage(bean.getDrumbeatingPic(), holder.potraitCI);
        holder.nameTV.setText(bean.getSvalue());
        return convertView;
    }

    /**
     * Caches the two child views that are looked up once, when the row is inflated.
     */
    class ViewHolder {
        CircleImageView potraitCI;
        TextView nameTV;

    }
}
