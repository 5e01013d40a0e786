package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.MessageBean;

import java.util.ArrayList;

/**
 * Rows for the new-message list, each an item_news row showing the title, date, transactor and
 * brief. Rows are recycled through a ViewHolder kept as the row's tag.
 */
public class NewMessageAdapter extends BaseAdapter {

	private String TAG = "NewMessageAdapter";
	private Activity activity;
	private ArrayList<MessageBean> messages;

	/**
	 * The list is held by reference, not copied; after changing it the caller must call
	 * notifyDataSetChanged.
	 */
	public NewMessageAdapter(Activity activity, ArrayList<MessageBean> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean bean = messages.get(position);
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
		// A message without ATIME has no time, so the time is left empty for it.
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
