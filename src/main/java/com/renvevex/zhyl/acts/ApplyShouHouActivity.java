/*
 * Shows one order, passed in under the ORDER_OBJ intent extra, and sends an after-sales request
 * for it with a reason the user types. initView fills the receiver, address, shop, date, picture,
 * name, price, description, count and discount views from the OrderBean. It then wires the apply
 * button to apply. apply checks that the reason is not empty, URL-encodes it and posts it with the
 * order id. On success it returns RESULT_OK and closes; on failure it shows the response code and
 * message.
 */
package com.renvevex.zhyl.acts;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

/**
 * 申请售后
 */
public class ApplyShouHouActivity extends BaseActivity {

	private OrderBean orderBean;

	private TextView receiverTV;
	private TextView addressTV;
	private TextView shopNameTV;
	private TextView dateTV;
	private ImageView goodPotraitIV;
	private TextView goodNameTV;
	private TextView goodPriceTV;
	private TextView goodInfoTV;
	private TextView goodNumTV;
	private TextView youhuiTV;
	private EditText reasonET;
	private TextView applyTV;

	@Override
	protected int getResource() {
		return R.layout.apply_shouhou_act;
	}

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("申请售后");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		// The caller must supply an OrderBean under ORDER_OBJ, because every view filled below and
		// the request in apply read from it.
		orderBean = (OrderBean) getIntent().getSerializableExtra(
				GloableData.ORDER_OBJ);
		receiverTV = (TextView) findViewById(R.id.tv_receiver);
		addressTV = (TextView) findViewById(R.id.tv_address);
		shopNameTV = (TextView) findViewById(R.id.tv_shop_name);
		dateTV = (TextView) findViewById(R.id.tv_date);
		goodPotraitIV = (ImageView) findViewById(R.id.iv_good_potrait);
		goodNameTV = (TextView) findViewById(R.id.tv_good_name);
		goodPriceTV = (TextView) findViewById(R.id.tv_good_price);
		goodInfoTV = (TextView) findViewById(R.id.tv_good_info);
		goodNumTV = (TextView) findViewById(R.id.tv_num);
		youhuiTV = (TextView) findViewById(R.id.tv_youhui);
		reasonET = (EditText) findViewById(R.id.et_reason);
		applyTV = (TextView) findViewById(R.id.tv_apply);
		// 赋值
		receiverTV.setText("收货人:  " + orderBean.getConsignee() + "               "
				+ orderBean.getRecipientTel());
		addressTV.setText("收货地址: " + orderBean.getAddress());
		shopNameTV.setText(orderBean.getShopName() + " >");
		// Loads the order's image, from its Img value, into the goods picture through the shared
		// image loader.
		ImageLoaderUtil.getImageLoader().displayImage(orderBean.getImg(),
				goodPotraitIV);
		goodNameTV.setText(orderBean.getWaresName());
		// The price follows a fixed one-character prefix, and the count follows "x ", so a count
		// of 2 shows as "x 2".
		goodPriceTV.setText("\uffe5" + orderBean.getgPrice());
		goodInfoTV.setText(orderBean.getWaresInfo());
		goodNumTV.setText("x " + orderBean.getCount());
		youhuiTV.setText(orderBean.getDiscountInfo());
		dateTV.setText(orderBean.getOrderDate());
		applyTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	private void apply() {
		// Trimming first means a reason made only of spaces becomes empty and is rejected before
		// anything is sent.
		String reason = reasonET.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			Tips.instance.tipShort("请输入售后原因");
		} else {
			reason = Tools.urlEncode(reason, "");
			HashMap<String, String> params = new HashMap<String, String>();
			// Only the order id and the encoded reason are posted.
			params.put("oid", orderBean.getId());
			params.put("salesreason", reason);
			HttpTools.request(ApplyShouHouActivity.this,
					HttpUrls.APPLY_SHOUHOU_URL, params, true,
					new HttpRequestCallBack() {

						@Override
						public void onSuccess(String data, String msg) {
							// The result and finish run on the UI thread, and the caller receives
							// RESULT_OK with no extras.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Tips.instance.tipShort("申请售后成功");
									setResult(RESULT_OK);
									finish();
									afterFinish();
								}
							});
						}

						@Override
						public void onFailed(int respCode, String msg) {
							Tips.instance.tipShort("申请售后失败," + respCode + "-"
									+ msg);
						}

						@Override
						public void onConnectFailed() {
							Tips.instance.tipShort("申请售后失败,请检查您的网络");
						}
					});
		}
	}

}
