/*
 * Renders goods search results, one row per SearchGoodBean, with picture, name, star score, review
 * count, price, detail name and distance. getView inflates item_search_good only when no recycled
 * view is supplied and keeps its children in a ViewHolder tag. It then rebinds every field from
 * the bean on each call, so recycled rows always show the current item.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.SearchGoodBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

public class SearchGoodAdapter extends BaseAdapter {

	private String TAG = "SearchGoodAdapter";
	private Activity activity;
	private List<SearchGoodBean> goods;
	private boolean isDelMode;

	public SearchGoodAdapter(Activity activity, List<SearchGoodBean> goods) {
		this.activity = activity;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public SearchGoodBean getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchGoodBean bean = goods.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_search_good, null);
			holder = new ViewHolder();
			holder.potraitIV = (ImageView) convertView.findViewById(R.id.iv_potrait);
			holder.shopNameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.fenSB = (StarBar) convertView.findViewById(R.id.sb_comment);
			holder.commentCountTV = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
			holder.typeTV = (TextView) convertView.findViewById(R.id.tv_type);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The goods name goes into the view named for a shop name.
		ImageLoaderUtil.getImageLoader().displayImage(bean.getImg(), holder.potraitIV);
		holder.shopNameTV.setText(bean.getGoodsName());
		// getStar() must parse as a float, e.g. "4" gives 4.0f; null or non-numeric text throws.
		holder.fenSB.setStarMark(Float.valueOf(bean.getStar()));
		// A count of 12 shows as "12人评价"; the distance is displayed as given, with no formatting
		// here.
		holder.commentCountTV.setText(bean.getComCount() + "人评价");
		holder.priceTV.setText("￥" + bean.getPrice());
		holder.typeTV.setText(bean.getDetailName());
		holder.distanceTV.setText(bean.getDistance());
		return convertView;
	}

	class ViewHolder {
		ImageView potraitIV;
		TextView shopNameTV;
		StarBar fenSB;
		TextView commentCountTV;
		TextView priceTV;
		TextView typeTV;
		TextView distanceTV;
	}

}
