/*
 * Shows a read-only after-sales summary of one order passed in the launching intent. It lists the
 * shop name, product image, name, price, details, count and discount text. The title-left button
 * and onBack both call finish and then afterFinish.
 */
package com.renvevex.zhyl.acts;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;

public class ShouHouFirstActivity extends BaseActivity {
	private ImageView goodPotraitIV;
	private TextView goodNameTV,goodPriceTV,goodInfoTV,goodNumTV,youhuiTV,shopNameTV;
	private OrderBean orderBean;
	
	@Override
	protected int getResource() {
		return R.layout.shouhou_first_act;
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
		setTitle("售 后");
		setTileLeft(0, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		// The launching screen must put an OrderBean under ORDER_OBJ, because every view below is
		// filled from it.
		orderBean=(OrderBean) getIntent().getSerializableExtra(GloableData.ORDER_OBJ);
		goodPotraitIV=(ImageView) findViewById(R.id.iv_good_potrait);
		goodNameTV=(TextView) findViewById(R.id.tv_good_name);
		goodPriceTV=(TextView) findViewById(R.id.tv_good_price);
		goodInfoTV=(TextView) findViewById(R.id.tv_good_info);
		goodNumTV=(TextView) findViewById(R.id.tv_num);
		youhuiTV=(TextView) findViewById(R.id.tv_youhui);
		shopNameTV=(TextView) findViewById(R.id.tv_shop_name);
		shopNameTV.setText(orderBean.getShopName()+" >");
		// The image value is used as given, with no prefix added, unlike the shop picture in
		// ShopDetailActivity.
		ImageLoaderUtil.getImageLoader().displayImage(orderBean.getImg(), goodPotraitIV);
		goodNameTV.setText(orderBean.getWaresName());
		// For example, a price of 12.5 and a count of 2 show as "￥12.5" and "x 2".
		goodPriceTV.setText("￥"+orderBean.getgPrice());
		goodInfoTV.setText(orderBean.getWaresInfo());
		goodNumTV.setText("x "+orderBean.getCount());
		youhuiTV.setText(orderBean.getDiscountInfo());
	}

}
