/*
 * Lists the user's own reviews, each paired with the reviewed item's picture, name, info, price
 * and quantity. The reviewer's nickname and avatar come from preferences once, in the constructor,
 * and are reused on every row. The other fields come from the MyCommnetBean at each position. Rows
 * follow the holder pattern: item_my_comments is inflated only when no recycled view is given, and
 * all fields are rebound on each call.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.MyCommnetBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.views.CircleImageView;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

public class MyCommentsAdapter extends BaseAdapter {

	private String TAG = "MyCommentsAdapter";
	private Activity activity;
	private List<MyCommnetBean> myComments;
	private String userName;
	private String potraitUrl;

	public MyCommentsAdapter(Activity activity, List<MyCommnetBean> myComments) {
		this.activity = activity;
		this.myComments = myComments;
		// Read once here, so a nickname changed in preferences later only appears after a new
		// adapter is built; a missing value gives an empty name.
		userName = PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, "");
		// The stored avatar path is appended to IMAGE_PRIFIX_URL; with no stored path the URL is
		// the bare prefix.
		potraitUrl = GloableData.IMAGE_PRIFIX_URL + PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "");
	}

	@Override
	public int getCount() {
		return myComments.size();
	}

	@Override
	public MyCommnetBean getItem(int position) {
		return myComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCommnetBean bean = myComments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_my_comments, null);
			holder = new ViewHolder();
			holder.potraitCI = (CircleImageView) convertView.findViewById(R.id.ci_potrait);
			holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
			holder.dateTV = (TextView) convertView.findViewById(R.id.tv_date);
			holder.fenSB = (StarBar) convertView.findViewById(R.id.sb_comment);
			holder.contentTV = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.goodPotraitIV = (ImageView) convertView.findViewById(R.id.iv_good_potrait);
			holder.goodNameTV = (TextView) convertView.findViewById(R.id.tv_good_name);
			holder.goodInfoTV = (TextView) convertView.findViewById(R.id.tv_good_info);
			holder.priceTV = (TextView) convertView.findViewById(R.id.tv_price);
			holder.numTV = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row shows the same avatar and name, since both come from the shared fields rather
		// than from the bean.
		ImageLoaderUtil.getImageLoader().displayImage(potraitUrl, holder.potraitCI);
		holder.nameTV.setText(userName);
		holder.dateTV.setText(bean.getDate());
		// The star text is parsed without trimming, so it must be a bare float string like "3.5";
		// null or other text throws.
		holder.fenSB.setStarMark(Float.valueOf(bean.getStar()));
		holder.contentTV.setText(bean.getEvaluate());
		ImageLoaderUtil.getImageLoader().displayImage(bean.getImg(), holder.goodPotraitIV);
		holder.goodNameTV.setText(bean.getGoodName());
		holder.goodInfoTV.setText(bean.getGoodInfo());
		// Price and count are shown as received, e.g. price "12.5" and count "2" give "￥12.5" and
		// "x 2".
		holder.priceTV.setText("￥" + bean.getPrice());
		holder.numTV.setText("x " + bean.getCount());

		return convertView;
	}

	class ViewHolder {
		CircleImageView potraitCI;
		TextView nameTV;
		TextView dateTV;
		StarBar fenSB;
		TextView contentTV;
		ImageView goodPotraitIV;
		TextView goodNameTV;
		TextView goodInfoTV;
		TextView priceTV;
		TextView numTV;
	}

}
