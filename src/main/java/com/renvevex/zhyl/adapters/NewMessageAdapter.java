package com.renvevex.zhyl.adapters;

import android.app.Activity;

import com.renvevex.zhyl.domain.MessageBean;

import java.util.ArrayList;

/**
 * Rows for the new-message list, shown as the notice rows are.
 */
public class NewMessageAdapter extends MainNewsAdapter {

	public NewMessageAdapter(Activity activity, ArrayList<MessageBean> messages) {
		super(activity, messages);
	}

	@Override
	public MessageBean getItem(int position) {
		return (MessageBean) super.getItem(position);
	}
}
