package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.NewsBean;

import java.util.ArrayList;

/**
 * Rows for the news, notice and promotion lists, each an item_news row showing the title, time,
 * transactor and brief. Rows are recycled through a ViewHolder kept as the row's tag.
 */
public class MainNewsAdapter extends BaseAdapter {

	private String TAG = "MainNewsAdapter";
	private Activity activity;
	private ArrayList<? extends NewsBean> newsList;

	/**
	 * The list is held by reference, not copied; after changing it the caller must call
	 * notifyDataSetChanged.
	 */
	public MainNewsAdapter(Activity activity, ArrayList<? extends NewsBean> newsList) {
		this.activity = activity;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsBean getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsBean bean = newsList.get(position);
		ViewHolder holder;
		// Inflate and cache the views only when no recycled row is given.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
			holder.transactorTV = (TextView) convertView.findViewById(R.id.tv_transactor);
			holder.briefTV = (TextView) convertView.findViewById(R.id.tv_brief);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTV.setText(bean.getTitle());
		// Promotion rows carry no time, so the time is left empty for them.
		holder.timeTV.setText(bean.getAtime() == null ? "" : bean.getAtime());
		holder.transactorTV.setText(bean.getAtransactor());
		holder.briefTV.setText(bean.getBrief());
		return convertView;
	}

	class ViewHolder {
		TextView titleTV;
		TextView timeTV;
		TextView transactorTV;
		TextView briefTV;
	}

}
