/*
 * Feeds a ListView with one row per CommentBean, showing the commenter's avatar, nickname, star
 * score, time and text. getView inflates item_comment only when no recycled view is passed in. It
 * caches the child views in a ViewHolder stored as the view's tag, then rebinds every field from
 * the bean at that position. The adapter reads the list it was given directly, so its owner must
 * call notifyDataSetChanged after changing that list.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.CommentBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.CircleImageView;
import com.renvevex.zhyl.views.StarBar;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private String TAG = "CommentAdapter";
	private Activity activity;
	private List<CommentBean> comments;

	public CommentAdapter(Activity activity, List<CommentBean> comments) {
		this.activity = activity;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public CommentBean getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentBean bean = comments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.potraitCI = (CircleImageView) convertView.findViewById(R.id.ci_potrait);
			holder.nickNameTV = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.commentContentTV = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.commentSB = (StarBar) convertView.findViewById(R.id.sb_comment);
			holder.commentTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each call, so a recycled row never keeps the previous comment's
		// avatar or text.
		ImageLoaderUtil.getImageLoader().displayImage(bean.getHeadImg(), holder.potraitCI);
		holder.nickNameTV.setText(bean.getNickName());
		// getStar() must be non-null and parse as a float after trimming: " 4.5 " gives the bar
		// 4.5f, while null or non-numeric text throws from trim or Float.valueOf.
		holder.commentSB.setStarMark(Float.valueOf(bean.getStar().trim()));
		holder.commentTime.setText(bean.getEvaluateTime());
		holder.commentContentTV.setText(bean.getEvaluate());

		return convertView;
	}

	class ViewHolder {
		CircleImageView potraitCI;
		TextView commentContentTV;
		TextView nickNameTV;
		StarBar commentSB;
		TextView commentTime;
	}

}
