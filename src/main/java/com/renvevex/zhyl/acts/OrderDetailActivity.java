/*
 * Shows the details of one order, passed in as a Serializable OrderBean, and offers the actions
 * its status allows. initView binds the views, fills them from the bean and chooses which of the
 * four action buttons to show. The receive and delete actions post the order id to the server and,
 * on success, hand the order and an operation code back to the caller with RESULT_OK and close the
 * page. The comment and ApplyShouHouActivity pages are opened for a result, and a RESULT_OK from
 * either is passed on to the caller as a bare RESULT_OK before this page closes.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.view.View;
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

import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity {
	private TextView receiverTV,addressTV,shopNameTV,goodNameTV,goodInfoTV,goodNumTV,commnetTV;
	private TextView goodPriceTV,youhuiTV,dateTV,delTV,shouhouTV,receiveTV;
	private ImageView goodPotraitIV;
	private OrderBean orderBean;
	/**
	 * The two request codes tell the child pages apart in onActivityResult, where both lead to the
	 * same handling.
	 */
	private int  REQUEST_CODE_COMMENT = 1;
	private  int REQUEST_CODE_SHOUHOU = 2;
	
	@Override
	protected int getResource() {
		return R.layout.order_detail_act;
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
		setTitle("订单详情");
		setTileLeft(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				afterFinish();
			}
		});
		// The bean must be in the Intent under ORDER_OBJ, since every view below is filled from it
		// before the user can do anything.
		orderBean = (OrderBean)getIntent().getSerializableExtra(GloableData.ORDER_OBJ);

		receiverTV = (TextView)findViewById(R.id.tv_receiver);
		addressTV = (TextView)findViewById(R.id.tv_address);
		shopNameTV = (TextView)findViewById(R.id.tv_shop_name);
		dateTV = (TextView)findViewById(R.id.tv_date);

		goodPotraitIV = (ImageView)findViewById(R.id.iv_good_potrait);
		goodNameTV = (TextView)findViewById(R.id.tv_good_name);
		goodPriceTV = (TextView)findViewById(R.id.tv_good_price);
		goodInfoTV = (TextView)findViewById(R.id.tv_good_info);
		goodNumTV = (TextView)findViewById(R.id.tv_num);

		youhuiTV = (TextView)findViewById(R.id.tv_youhui);

		delTV = (TextView)findViewById(R.id.tv_del);
		commnetTV = (TextView)findViewById(R.id.tv_comment);
		receiveTV = (TextView)findViewById(R.id.tv_receive);
		shouhouTV = (TextView)findViewById(R.id.tv_shouhou);

		// Name and phone share one line, separated by a fixed run of spaces.
		receiverTV.setText("收货人:  "+orderBean.getConsignee()+"               "+orderBean.getRecipientTel());
		addressTV.setText("收货地址: "+orderBean.getAddress());

		shopNameTV.setText(orderBean.getShopName()+" >");
		// The image address from the bean is handed to the shared image loader, which fills
		// goodPotraitIV.
		ImageLoaderUtil.getImageLoader().displayImage(orderBean.getImg(),goodPotraitIV);
		goodNameTV.setText(orderBean.getWaresName());

		goodPriceTV.setText("￥"+orderBean.getgPrice());
		goodInfoTV.setText(orderBean.getWaresInfo());
		goodNumTV.setText("x "+orderBean.getCount());

		youhuiTV.setText(orderBean.getDiscountInfo());

		dateTV.setText(orderBean.getOrderDate());

		// 按订单状态显示可用的操作按钮
		if("0".equals(orderBean.getOrderStatus())){
			// Status 0 and 3 show only the receive button, 1 and 5 show every button but receive,
			// 2 shows only shouhouTV and delete, and 4 shows only delete; any other value, null
			// included, matches no branch and keeps the visibility set in the layout.
			receiveTV.setVisibility(View.VISIBLE);
			shouhouTV.setVisibility(View.GONE);
			commnetTV.setVisibility(View.GONE);
			delTV.setVisibility(View.GONE);
		}else if("1".equals(orderBean.getOrderStatus())){
			receiveTV.setVisibility(View.GONE);
			shouhouTV.setVisibility(View.VISIBLE);
			commnetTV.setVisibility(View.VISIBLE);
			delTV.setVisibility(View.VISIBLE);
		}else if("2".equals(orderBean.getOrderStatus())){
			receiveTV.setVisibility(View.GONE);
			shouhouTV.setVisibility(View.VISIBLE);
			commnetTV.setVisibility(View.GONE);
			delTV.setVisibility(View.VISIBLE);
		}else if("3".equals(orderBean.getOrderStatus())){
			receiveTV.setVisibility(View.VISIBLE);
			shouhouTV.setVisibility(View.GONE);
			commnetTV.setVisibility(View.GONE);
			delTV.setVisibility(View.GONE);
		}else if("4".equals(orderBean.getOrderStatus())){
			receiveTV.setVisibility(View.GONE);
			shouhouTV.setVisibility(View.GONE);
			commnetTV.setVisibility(View.GONE);
			delTV.setVisibility(View.VISIBLE);
		}
		else if("5".equals(orderBean.getOrderStatus())){
			receiveTV.setVisibility(View.GONE);
			shouhouTV.setVisibility(View.VISIBLE);
			commnetTV.setVisibility(View.VISIBLE);
			delTV.setVisibility(View.VISIBLE);
		}

		// Listeners are attached to all four buttons whatever the status; a button set to GONE
		// cannot be clicked.
		receiveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shouHuoOrder();
			}
		});

		commnetTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toCommentPage(orderBean);
			}
		});

		delTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delOrder();
			}
		});

		shouhouTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toApplyShouHouPage();
			}
		});
	}

	/**
	 * The same order object is passed on, and the outcome comes back to onActivityResult under
	 * REQUEST_CODE_SHOUHOU.
	 */
	private void toApplyShouHouPage(){
		Intent intent = new Intent(this,ApplyShouHouActivity.class);
		intent.putExtra(GloableData.ORDER_OBJ,orderBean);
		startActivityForResult(intent, REQUEST_CODE_SHOUHOU);
	}

	/**
	 * Sends only the order id as oid; on success the caller is told which order changed and that
	 * the operation was ORDER_OPERATOR_RECEIVED.
	 */
	private void shouHuoOrder() {

		HashMap<String, String> params = new HashMap<>();
		params.put("oid",orderBean.getId());
		HttpTools.request(OrderDetailActivity.this, HttpUrls.RECEIVED_ORDER_URL, params, true, new HttpRequestCallBack() {
			@Override
			public void onSuccess( String resDataJsonStr,String msg) {

				// Setting the result and finishing are posted to the UI thread before the activity
				// is touched.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tips.instance.tipShort("确认收货成功");

						Intent intent = new Intent();
						intent.putExtra(GloableData.ORDER_OBJ, orderBean);
						intent.putExtra(GloableData.ORDER_OPERATOR, GloableData.ORDER_OPERATOR_RECEIVED);
						setResult(RESULT_OK, intent);
						finish();
						afterFinish();

					}
				});

			}

			@Override
			public void onFailed( int respCode,String msg) {
				// On failure the page stays open with its buttons unchanged, so the user can try
				// again.
				Tips.instance.tipShort("确认收货失败," + respCode + "-" + msg);
			}

			@Override
			public void onConnectFailed() {

				Tips.instance.tipShort("确认收货失败,请检查您的网络");
			}
		});
	}

/**
 * Works like shouHuoOrder, but posts to DEL_ORDER_URL and reports ORDER_OPERATOR_DEL to the
 * caller.
 */
private void delOrder() {

	HashMap<String, String> params = new HashMap<>();
	params.put("oid",orderBean.getId());
	HttpTools.request(OrderDetailActivity.this, HttpUrls.DEL_ORDER_URL, params, true, new HttpRequestCallBack() {
		@Override
		public void onSuccess( String resDataJsonStr,String msg) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tips.instance.tipShort("删除订单成功");

					Intent intent = new Intent();
					intent.putExtra(GloableData.ORDER_OBJ, orderBean);
					intent.putExtra(GloableData.ORDER_OPERATOR, GloableData.ORDER_OPERATOR_DEL);
					setResult(RESULT_OK, intent);
					finish();
					afterFinish();

				}
			});

		}

		@Override
		public void onFailed( int respCode,String msg) {
			Tips.instance.tipShort("删除订单失败," + respCode + "-" + msg);
		}

		@Override
		public void onConnectFailed() {

			Tips.instance.tipShort("删除订单失败,请检查您的网络");
		}
	});
}
	/**
	 * The parameter has the same name as the field, but the listener passes that field, so both
	 * refer to the same order.
	 */
	private void toCommentPage(OrderBean orderBean) {

		Intent intent = new Intent(this,CommnetActivity.class);
		intent.putExtra(GloableData.ORDER_OBJ,orderBean);
		startActivityForResult(intent, REQUEST_CODE_COMMENT);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from one of the two child pages closes this page; a cancelled child
		// leaves it open. The caller gets no order or operation extras here, unlike the receive
		// and delete paths.
		if(RESULT_OK == resultCode && (REQUEST_CODE_COMMENT == requestCode || REQUEST_CODE_SHOUHOU == requestCode)){
			setResult(RESULT_OK);//返回刷新数据
			finish();
			afterFinish();
		}
	}
}
