/*
 * Shows one order's after-sales progress from an OrderBean in the launching intent. It repeats the
 * product summary of ShouHouFirstActivity and adds the complaint date and reason, plus the service
 * result and its date. The title-left button and onBack both call finish and then afterFinish.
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

public class ShouHouJinduSecondActivity extends BaseActivity{
	private ImageView goodPotraitIV;
	private TextView goodNameTV,goodPriceTV,goodInfoTV,goodNumTV,youhuiTV,shopNameTV,
	questionDateTV,questionTV,resultTV,resultDateTV;
	private OrderBean orderBean;
	
	@Override
	protected int getResource() {
		return R.layout.shouhou_second_act;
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
		// The launching screen must supply an OrderBean under ORDER_OBJ, because every view below
		// reads from it.
		orderBean=(OrderBean) getIntent().getSerializableExtra(GloableData.ORDER_OBJ);
		goodPotraitIV=(ImageView) findViewById(R.id.iv_good_potrait);
		goodNameTV=(TextView) findViewById(R.id.tv_good_name);
		goodPriceTV=(TextView) findViewById(R.id.tv_good_price);
		goodInfoTV=(TextView) findViewById(R.id.tv_good_info);
		goodNumTV=(TextView) findViewById(R.id.tv_num);
		youhuiTV=(TextView) findViewById(R.id.tv_youhui);
		shopNameTV=(TextView) findViewById(R.id.tv_shop_name);
		questionDateTV=(TextView) findViewById(R.id.tv_question_date);
		questionTV=(TextView) findViewById(R.id.tv_question);
		resultTV=(TextView) findViewById(R.id.tv_result);
		resultDateTV=(TextView) findViewById(R.id.tv_result_date);
		shopNameTV.setText(orderBean.getShopName()+" >");
		ImageLoaderUtil.getImageLoader().displayImage(orderBean.getImg(), goodPotraitIV);
		goodNameTV.setText(orderBean.getWaresName());
		goodPriceTV.setText("￥"+orderBean.getgPrice());
		goodInfoTV.setText(orderBean.getWaresInfo());
		goodNumTV.setText("x "+orderBean.getCount());
		youhuiTV.setText(orderBean.getDiscountInfo());
		// The sales fields fill the question half: the date goes to questionDateTV and the reason
		// to questionTV. The services date and the service text fill the result half.
		questionDateTV.setText(orderBean.getSalesDate());
		questionTV.setText(orderBean.getSalesReason());
		resultDateTV.setText(orderBean.getServicesDate());
		resultTV.setText(orderBean.getSalesService());
	}

}
