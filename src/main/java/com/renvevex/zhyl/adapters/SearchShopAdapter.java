/*
 * Renders shop search results, one row per SearchShopBean, with picture, name, star score, review
 * count, average price and address. getView inflates item_search_shop only when no recycled view
 * is supplied and caches its children in a ViewHolder tag. It then rebinds every field from the
 * bean at that position on each call, so a recycled row never shows the previous shop.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.SearchShopBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

public class SearchShopAdapter extends BaseAdapter {

	private String TAG = "CollectShopAdapter";
	private Activity activity;
	private List<SearchShopBean> shops;
	private boolean isDelMode;

	public SearchShopAdapter(Activity activity, List<SearchShopBean> shops) {
		this.activity = activity;
		this.shops = shops;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public SearchShopBean getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids shift when shops are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchShopBean bean = shops.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_search_shop, null);
			holder = new ViewHolder();
			holder.potraitIV = (ImageView) convertView.findViewById(R.id.iv_potrait);
			holder.shopNameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.fenSB = (StarBar) convertView.findViewById(R.id.sb_comment);
			holder.commentCountTV = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
			holder.typeTV = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row picture comes from getDrumbeatingPic rather than a separate portrait field.
		ImageLoaderUtil.getImageLoader().displayImage(bean.getDrumbeatingPic(), holder.potraitIV);
		holder.shopNameTV.setText(bean.getName());
		// getStar() must parse as a float without trimming, e.g. "3.5" gives 3.5f; null or
		// non-numeric text throws.
		holder.fenSB.setStarMark(Float.valueOf(bean.getStar()));
		holder.commentCountTV.setText(bean.getComCount() + "人评价");
		// The price is shown as a per-person average: "45" becomes "人均￥45".
		holder.priceTV.setText("人均￥" + bean.getPrice());
		// In this layout the view named for a type holds the shop's address.
		holder.typeTV.setText(bean.getAddress());
		return convertView;
	}

	class ViewHolder {
		ImageView potraitIV;
		TextView shopNameTV;
		StarBar fenSB;
		TextView commentCountTV;
		TextView priceTV;
		TextView typeTV;
	}

}
