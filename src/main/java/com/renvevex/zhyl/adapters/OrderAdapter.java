/*
 * Shows orders as list rows and lets each row act on its order. getView binds the shop, item and
 * total fields. It then maps the order status code to a label and decides which of the receive,
 * review, delete and after-sales buttons are visible. Receive and delete post the order id through
 * HttpTools and, on success, show a tip and broadcast ACTION_ORDER_OPERATOR from the UI thread.
 * Review and after-sales open another activity with the whole OrderBean as an extra, using request
 * codes 2 and 3, so the hosting activity's onActivityResult receives their results.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.ApplyShouHouActivity;
import com.renvevex.zhyl.acts.CommnetActivity;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.Tips;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private String TAG = "OrderAdapter";
	private Activity activity;
	private List<OrderBean> orders;

	public OrderAdapter(Activity activity, List<OrderBean> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public OrderBean getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners created further down can capture it.
		final OrderBean bean = orders.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.shopNameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.statusTV = (TextView) convertView.findViewById(R.id.tv_status);
			holder.goodPotraitIV = (ImageView) convertView.findViewById(R.id.iv_good_potrait);
			holder.goodNameTV = (TextView) convertView.findViewById(R.id.tv_good_name);
			holder.goodPriceTV = (TextView) convertView.findViewById(R.id.tv_good_price);
			holder.goodInfoTV = (TextView) convertView.findViewById(R.id.tv_good_info);
			holder.goodNumTV = (TextView) convertView.findViewById(R.id.tv_num);
			holder.countTV = (TextView) convertView.findViewById(R.id.tv_count);
			holder.delTV = (TextView) convertView.findViewById(R.id.tv_del);
			holder.commnetTV = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.receiveTV = (TextView) convertView.findViewById(R.id.tv_receive);
			holder.shouhouTV = (TextView) convertView.findViewById(R.id.tv_shouhou);
			holder.youhuiTV = (TextView) convertView.findViewById(R.id.tv_youhui);
			holder.functionRL = (RelativeLayout) convertView.findViewById(R.id.rl_function);
			holder.huiIV = (ImageView) convertView.findViewById(R.id.iv_hui);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All fields are bound on every call so a recycled row never keeps the previous order's
		// text or image.
		holder.shopNameTV.setText(bean.getShopName() + " >");
		ImageLoaderUtil.getImageLoader().displayImage(bean.getImg(), holder.goodPotraitIV);
		holder.goodNameTV.setText(bean.getWaresName());
		// The item line uses getgPrice, while the summary line below uses getPrice.
		holder.goodPriceTV.setText("￥" + bean.getgPrice());
		holder.goodInfoTV.setText(bean.getWaresInfo());
		holder.goodNumTV.setText("x " + bean.getCount());
		holder.youhuiTV.setText(bean.getDiscountInfo());// 优惠券
		// For count "2" and price "30" this reads "数量 : 2    合计 : ￥30".
		holder.countTV.setText("数量 : " + bean.getCount() + "    合计 : ￥" + bean.getPrice());

		// The label stays empty for codes outside 0–6, and for code 6 with a sale status other
		// than 0–2; codes outside 0–6 also set no visibility, so the row keeps whatever a recycled
		// view last showed.
		String status = "";
		// Codes 0 and 3 show the awaiting-receipt label with only the receive button. Codes 1 and
		// 5 show completed with after-sales, review and delete. Code 2 is completed without
		// review, and 4 is rejected with delete only. Each of these branches sets all four
		// buttons, since a recycled row may carry another status's visibility.
		if ("0".equals(bean.getOrderStatus())) {
			status = "等待收货";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.VISIBLE);
			holder.shouhouTV.setVisibility(View.GONE);
			holder.commnetTV.setVisibility(View.GONE);
			holder.delTV.setVisibility(View.GONE);
		} else if ("1".equals(bean.getOrderStatus())) {
			status = "已完成";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.GONE);
			holder.shouhouTV.setVisibility(View.VISIBLE);
			holder.commnetTV.setVisibility(View.VISIBLE);
			holder.delTV.setVisibility(View.VISIBLE);
		} else if ("2".equals(bean.getOrderStatus())) {
			status = "已完成";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.GONE);
			holder.shouhouTV.setVisibility(View.VISIBLE);
			holder.commnetTV.setVisibility(View.GONE);
			holder.delTV.setVisibility(View.VISIBLE);
		} else if ("3".equals(bean.getOrderStatus())) {
			status = "等待收货";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.VISIBLE);
			holder.shouhouTV.setVisibility(View.GONE);
			holder.commnetTV.setVisibility(View.GONE);
			holder.delTV.setVisibility(View.GONE);
		} else if ("4".equals(bean.getOrderStatus())) {
			status = "已拒单";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.GONE);
			holder.shouhouTV.setVisibility(View.GONE);
			holder.commnetTV.setVisibility(View.GONE);
			holder.delTV.setVisibility(View.VISIBLE);
		} else if ("5".equals(bean.getOrderStatus())) {
			status = "已完成";
			holder.functionRL.setVisibility(View.VISIBLE);
			holder.receiveTV.setVisibility(View.GONE);
			holder.shouhouTV.setVisibility(View.VISIBLE);
			holder.commnetTV.setVisibility(View.VISIBLE);
			holder.delTV.setVisibility(View.VISIBLE);
		} else if ("6".equals(bean.getOrderStatus())) {// 售后
			holder.functionRL.setVisibility(View.GONE);
			if ("0".equals(bean.getSaleStatus())) {
				status = "售后受理中";
			} else if ("1".equals(bean.getSaleStatus())) {
				status = "售后受理中";
			} else if ("2".equals(bean.getSaleStatus())) {
				status = "售后受理完成";
			}
		}

		LogHelper.e(TAG, "youhuiId : " + bean.getYouhuiQuanId());
		// The discount icon shows only when the coupon id is not null, not empty and not "0".
		if (TextUtils.isEmpty(bean.getYouhuiQuanId()) || "0".equals(bean.getYouhuiQuanId())) {
			holder.huiIV.setVisibility(View.GONE);
		} else {
			holder.huiIV.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on every bind so a recycled row's buttons act on the current
		// bean, not the one it showed before.
		holder.receiveTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shouHuoOrder(bean);
			}
		});
		holder.commnetTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toCommentPage(bean);
			}
		});
		holder.delTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delOrder(bean);
			}
		});
		holder.shouhouTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toApplyShouHouPage(bean);
			}
		});
		holder.statusTV.setText(status);

		return convertView;
	}

	/** 收货 */
	private void shouHuoOrder(OrderBean bean) {
		// Posts the order id as "oid" to RECEIVED_ORDER_URL. On success the tip and the
		// ACTION_ORDER_OPERATOR broadcast run via runOnUiThread, so any receiver of that action
		// learns the order changed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oid", bean.getId());
		HttpTools.request(activity, HttpUrls.RECEIVED_ORDER_URL, params, true, new HttpRequestCallBack() {

			@Override
			public void onSuccess(final String data, final String msg) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Tips.instance.tipShort("确认收货成功");
						Intent intent = new Intent(GloableData.ACTION_ORDER_OPERATOR);
						activity.sendBroadcast(intent);
					}
				});
			}

			@Override
			public void onFailed(final int respCode, final String msg) {
				// The tip carries the response code and message, e.g. code 500 with message "err"
				// shows "确认收货失败,500-err".
				Tips.instance.tipShort("确认收货失败," + respCode + "-" + msg);
			}

			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("确认收货失败,请检查您的网络");
			}
		});
	}

	/** 删除订单 */
	private void delOrder(OrderBean bean) {
		// Same flow as shouHuoOrder but against DEL_ORDER_URL; the bean is not removed from orders
		// here, only the broadcast is sent on success.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oid", bean.getId());
		HttpTools.request(activity, HttpUrls.DEL_ORDER_URL, params, true, new HttpRequestCallBack() {

			@Override
			public void onSuccess(final String data, final String msg) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Tips.instance.tipShort("删除订单成功");
						Intent intent = new Intent(GloableData.ACTION_ORDER_OPERATOR);
						activity.sendBroadcast(intent);
					}
				});
			}

			@Override
			public void onFailed(final int respCode, final String msg) {
				Tips.instance.tipShort("删除订单失败," + respCode + "-" + msg);
			}

			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("删除订单失败,请检查您的网络");
			}
		});
	}

	/** 去评价 */
	private void toCommentPage(OrderBean bean) {
		LogHelper.e(TAG, "toPingJiaPage()");
		// The bean travels as an intent extra under ORDER_OBJ, so OrderBean must be Serializable
		// or Parcelable; the result returns to the host activity with request code 2.
		Intent intent = new Intent(activity, CommnetActivity.class);
		intent.putExtra(GloableData.ORDER_OBJ, bean);
		activity.startActivityForResult(intent, 2);
	}

	/** 去售后 */
	private void toApplyShouHouPage(OrderBean bean) {
		// Same as toCommentPage, but it opens ApplyShouHouActivity with request code 3, letting
		// the host tell the two results apart.
		Intent intent = new Intent(activity, ApplyShouHouActivity.class);
		intent.putExtra(GloableData.ORDER_OBJ, bean);
		activity.startActivityForResult(intent, 3);
	}

	class ViewHolder {
		TextView shopNameTV;
		TextView statusTV;
		ImageView goodPotraitIV;
		TextView goodNameTV;
		TextView goodPriceTV;
		TextView goodInfoTV;
		TextView goodNumTV;
		ImageView huiIV;
		TextView youhuiTV;
		TextView countTV;
		RelativeLayout functionRL;
		TextView receiveTV;
		TextView delTV;
		TextView commnetTV;
		TextView shouhouTV;
	}

}
