/*
 * Shows the order screen for one item passed in the launching Intent, lets the user choose a
 * quantity, a receiver address and at most one shop coupon, and posts the order. Loading is
 * chained: initView fills the views from the item and requests the default address, and every
 * outcome of that request then leads to getQuans. Both results reach the views through the
 * handler, with what 1 for the address and what 2 for the coupon list. The fields count, allPrice
 * and selectQuan hold the quantity, the shown total after any coupon and the applied coupon; the
 * coupon click listener and addOrReduce keep them in step, and buy reads them. Choosing another
 * address goes through AddrressManagerActivity and comes back in onActivityResult.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.BuyPageQuanAdapter;
import com.renvevex.zhyl.domain.AddressBean;
import com.renvevex.zhyl.domain.ServiceBean;
import com.renvevex.zhyl.domain.YouhuiQuanBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyGoodActivity extends BaseActivity{
	
	private TextView receiverTV;
	private TextView addressTV;
	private RelativeLayout receiverRL;
	private TextView shopNameTV;
	private TextView dateTV;
	private ImageView potraitIV;
	private TextView goodNameTV;
	private TextView priceTV;
	private TextView goodInfoTV;
	private ImageView reduceIV;
	private ImageView addIV;
	private TextView countTV;
	private TextView numTV;
	private TextView buyTV;
	private EditText beizhuET;
	private LinearLayout quanLL;
	private ListView quansLV;
	/**
	 * Renders quans; a coupon's selection lives in its bean's selected flag, so the list is
	 * refreshed after every flag change.
	 */
	private BuyPageQuanAdapter adapter;
	
	/**
	 * Item being bought, read from the Intent in initView; its price, ids and texts feed both the
	 * display and the order request.
	 */
	private ServiceBean goodBean;
	private String userId;
	/**
	 * Coupon list handed to the adapter and filled by getQuans.
	 */
	private ArrayList<YouhuiQuanBean> quans = new ArrayList<YouhuiQuanBean>();
	/**
	 * Quantity; it starts at 1 to match the first total, and addOrReduce never lets it drop below
	 * 1.
	 */
	private int count = 1;
	/**
	 * Total shown to the user and sent as price: unit price times count, less the value of
	 * selectQuan if one is applied, kept as a string for the Tools math helpers.
	 */
	private String allPrice;
	/**
	 * Request code matched in onActivityResult to recognise the address page's answer.
	 */
	private int REQUEST_CODE_ADDRESS = 1;
	/**
	 * Receiver details come from the default address or from the address page; buy refuses to
	 * order while any of the three is empty.
	 */
	private String receiverName;
	private String receiverTel;
	private String address;
	
	//被选中的优惠券
	private YouhuiQuanBean selectQuan;

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.buy_good_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("购买");
		setTileLeft(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		
		// The launching Intent must carry a ServiceBean under GOOD_OBJ, since everything below
		// dereferences goodBean.
		goodBean = (ServiceBean) getIntent().getSerializableExtra(GloableData.GOOD_OBJ);
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		receiverTV = (TextView) findViewById(R.id.tv_receiver);
		addressTV = (TextView) findViewById(R.id.tv_address);
		receiverRL = (RelativeLayout) findViewById(R.id.rl_receiver);
		shopNameTV = (TextView) findViewById(R.id.tv_shop_name);
		dateTV = (TextView) findViewById(R.id.tv_date);
		potraitIV = (ImageView) findViewById(R.id.iv_potrait);
		goodNameTV = (TextView) findViewById(R.id.tv_good_name);
		priceTV = (TextView) findViewById(R.id.tv_price);
		goodInfoTV = (TextView) findViewById(R.id.tv_good_info);
		reduceIV = (ImageView) findViewById(R.id.iv_reduce);
		addIV = (ImageView) findViewById(R.id.iv_add);
		countTV = (TextView) findViewById(R.id.tv_count);
		numTV = (TextView) findViewById(R.id.tv_num);
		buyTV = (TextView) findViewById(R.id.tv_buy);
		beizhuET = (EditText) findViewById(R.id.et_beizhu);
		
		quanLL = (LinearLayout) findViewById(R.id.ll_quan);
		quansLV = (ListView) findViewById(R.id.lv_quans);
		adapter = new BuyPageQuanAdapter(this, quans);
		quansLV.setAdapter(adapter);
		
		// The coupon section stays hidden until getQuans returns at least one coupon.
		quanLL.setVisibility(View.GONE);
		
		//设置数据
		ImageLoaderUtil.getImageLoader().displayImage(goodBean.getImg(), potraitIV);
		shopNameTV.setText(goodBean.getShopName() + " >");
		// Keeps only the part of the current time string before its first space.
		dateTV.setText(Tools.getCurrentTimeStr().split(" ")[0]);
		goodNameTV.setText(goodBean.getGoodsName());
		goodInfoTV.setText(goodBean.getGoodsInfo());
		// The starting total is one unit price, matching count 1 with no coupon.
		allPrice = goodBean.getPrice();
		countTV.setText("数量 : 1    合计 : ￥" + goodBean.getPrice());
		priceTV.setText("￥" + goodBean.getPrice());
		
		receiverRL.setOnClickListener(this);
		addIV.setOnClickListener(this);
		reduceIV.setOnClickListener(this);
		buyTV.setOnClickListener(this);
		
		quansLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				YouhuiQuanBean bean = adapter.getItem(position);
				// Tapping the applied coupon again unselects it and adds its value back to the
				// total.
				if(bean.isSelected()){
					bean.setIsSelected(false);
					adapter.notifyDataSetChanged();
					selectQuan  = null;
					//取消选择
					allPrice = Tools.mathAdd(allPrice, bean.getValue());
					countTV.setText("数量 : " + count + "    合计 : ￥" + allPrice);
				}else{
					// A coupon applies only when the total without a coupon is strictly above its
					// ReachPrice, e.g. total 100 with threshold 80 and value 10 gives 90. It
					// replaces the coupon already picked, whose value is added back first.
					// Otherwise the click does nothing.
					String total = selectQuan == null ? allPrice : Tools.mathAdd(allPrice, selectQuan.getValue());
					if(Double.valueOf(total) > Double.valueOf(bean.getSwitchValue())){
						if(selectQuan != null){
							selectQuan.setIsSelected(false);
						}
						bean.setIsSelected(true);
						selectQuan = bean;
						adapter.notifyDataSetChanged();
						allPrice = Tools.mathSubtract(total, bean.getValue());
						countTV.setText("数量 : " + count + "    合计 : ￥" + allPrice);
					}
				}
			}
		});
			
		// Starts the load chain; coupons are requested only after this request has finished.
		getDeaultAddress();
	}

	
	/**
	 * 获取常用地址
	 */
	private void getDeaultAddress() {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("userid", userId);
		HttpTools.request(this, HttpUrls.GET_DEFAULT_ADDRESS_URL, params, true, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
				// A payload of three characters or fewer counts as no address. A missing key
				// leaves a null entry, which the handler shows as the text null and which makes
				// buy refuse the order.
				if(!TextUtils.isEmpty(data) && data.length() > 3){
					JSONObject object = Tools.transStringToJsonobject(data);
					String[] addrInfo = new String[3];
					if(object.has("Name")){
						addrInfo[0] = Tools.getValueFromJson(object, "Name");
					}
					
					if(object.has("Tel")){
						addrInfo[1] = Tools.getValueFromJson(object, "Tel");
					}
					
					if(object.has("Addr")){
						addrInfo[2] = Tools.getValueFromJson(object, "Addr");
					}
					
					// The handler updates the views on the thread that created it, then goes on to
					// getQuans.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = addrInfo;
					handler.sendMessage(message);
				}else{
					// Coupons still load when the user has no address yet.
					getQuans();
				}
			}
			
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort("获取常用地址失败," + respCode + "-" + msg);
				getQuans();
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("获取常用地址失败,请检查您的网络");
				getQuans();
			}
		});
	}	
	
	/**
	 * 获取优惠券
	 */
	private void getQuans(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("shopid", goodBean.getBusinessesId());
		// Only the first page of this shop's coupons is requested.
		params.put("page", "1");
		HttpTools.request(this, HttpUrls.GET_SELF_SHOP_QUAN_URL, params, false, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
				// A short or empty payload sends no message, so the coupon section stays hidden.
				if(!TextUtils.isEmpty(data) && data.length() > 3){
					JSONArray array = Tools.transStringToJsonArray(data);
					for(int i=0; i<array.length(); i++){
						JSONObject object = Tools.getJsonObjFromJsonArray(array, i);
						YouhuiQuanBean quanBean = new YouhuiQuanBean();
						
						if(object.has("ID")){
							quanBean.setId(Tools.getValueFromJson(object, "ID"));
						}
						
						if(object.has("Shopinfoid")){
							quanBean.setShopId(Tools.getValueFromJson(object, "Shopinfoid"));
						}
						
						if(object.has("DiscountNote")){
							quanBean.setDiscountNote(Tools.getValueFromJson(object, "DiscountNote"));
						}
						
						if(object.has("DiscountCount")){
							quanBean.setCount(Tools.getValueFromJson(object, "DiscountCount"));
						}
						
						if(object.has("DiscountPrice")){
							quanBean.setValue(Tools.getValueFromJson(object, "DiscountPrice"));
						}
						
						if(object.has("ReachPrice")){
							quanBean.setSwitchValue(Tools.getValueFromJson(object, "ReachPrice"));
						}
						
						if(object.has("DiscountType")){
							quanBean.setDiscountType(Tools.getValueFromJson(object, "DiscountType"));
						}
						
						if(object.has("StartTime")){
							quanBean.setStartTime(Tools.getValueFromJson(object, "StartTime"));
						}
						
						if(object.has("EndTime")){
							quanBean.setEndTime(Tools.getValueFromJson(object, "EndTime"));
						}
						
						if(object.has("Remarks")){
							quanBean.setRemarks(Tools.getValueFromJson(object, "Remarks"));
						}
						
						if(object.has("ModifyTime")){
							quanBean.setModifyTime(Tools.getValueFromJson(object, "ModifyTime"));
						}
						
						if(object.has("DiscountStatus")){
							quanBean.setDiscountStatus(Tools.getValueFromJson(object, "DiscountStatus"));
						}
						
						if(object.has("ReceiveCount")){
							quanBean.setComsumeCount(Tools.getValueFromJson(object, "ReceiveCount"));
						}
						
						// Entries are appended to the existing list rather than replacing it.
						quans.add(quanBean);
					}
					
					Message message = Message.obtain();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
			// Failures here are silent; the coupon section simply stays hidden.
			@Override
			public void onFailed(int respCode, String msg) {
			}
			
			@Override
			public void onConnectFailed() {
				
			}
		});
	}
	
	
	/**
	 * Receives the results of the two requests: what 1 carries name, tel and address and then
	 * triggers getQuans, while what 2 shows or hides the coupon section by whether quans is empty.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				String[] info = (String[]) msg.obj;
				receiverName = info[0];
				receiverTel = info[1];
				address = info[2];
				receiverTV.setText("收货人:  " + receiverName + "               " + receiverTel);
				addressTV.setText("收货地址: " + address);
				
				getQuans();
			}else if(msg.what == 2){
				if(quans.size() > 0){
					quanLL.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}else{
					quanLL.setVisibility(View.GONE);
				}
			}
		};
	};


	@Override
	protected void onViewClick(int id) {
		switch (id) {
		case R.id.rl_receiver:
			toAddressPage();
			break;
		case R.id.iv_reduce:
			addOrReduce(false);
			break;
		case R.id.iv_add:
			addOrReduce(true);
			break;
		case R.id.tv_buy:
			buy();
			break;
		default:
			break;
		}
	}

	
	/**
	 * @param isAdd   true则为加一    false为减一
	 */
	private void addOrReduce(boolean isAdd) {
		// The quantity is read back from numTV, so that view must hold an integer or
		// Integer.valueOf throws.
		count = Integer.valueOf(numTV.getText().toString());
		if(isAdd){
			count++;
		}else{
			count--;
			if(count < 1){
				count = 1;
			}
		}
		// The total is rebuilt from scratch, then the coupon is reapplied only if the new total is
		// not below its ReachPrice (a total equal to it keeps the coupon). For example, unit 30
		// and count 3 with a coupon of ReachPrice 80 and value 10 gives 80; reducing to 2 gives
		// 60, which drops the coupon and shows 60.
		allPrice = Tools.mathMultiple(count + "", goodBean.getPrice());
		if(selectQuan != null){
			if(Double.valueOf(allPrice) < Double.valueOf(selectQuan.getSwitchValue())){
				selectQuan.setIsSelected(false);
				adapter.notifyDataSetChanged();
				selectQuan  = null;
			}else{
				allPrice = Tools.mathSubtract(allPrice, selectQuan.getValue());
			}
		}
		numTV.setText(count + "");
		countTV.setText("数量 : " + count + "    合计 : ￥" + allPrice);
	}
	
	
	/**
	 * 添加订单
	 */
	private void buy() {
		// An order needs all three receiver fields, whether they came from the default address or
		// from the address page.
		if(TextUtils.isEmpty(receiverName) || TextUtils.isEmpty(receiverTel) || TextUtils.isEmpty(address)){
			Tips.instance.tipShort("请填写您的收货地址");
			return;
		}
		
		String remark = beizhuET.getText().toString();
		// A non-empty remark is URL-encoded; an empty one is sent as an empty string.
		if(!TextUtils.isEmpty(remark)){
			remark = Tools.urlEncode(remark, "");
		}else{
			remark = "";
		}
		
		// sumprice is the total before any coupon, while price carries allPrice after it; with
		// unit 30, count 3 and a 10 coupon they are 90 and 80.
		String sumprice = Tools.mathMultiple(count + "", goodBean.getPrice());
		
		// discount is the applied coupon's id, or an empty string when none is applied.
		String discount = "";
		if(selectQuan != null){
			discount =  selectQuan.getId();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("waresinfoid", goodBean.getId());
		params.put("shopinfoid", goodBean.getBusinessesId());
		params.put("userid", userId);
		// Free-text fields are URL-encoded; ids, prices, count and tel are sent as they are.
		params.put("waresname", Tools.urlEncode(goodBean.getGoodsName(), ""));
		params.put("waresinfo", Tools.urlEncode(goodBean.getGoodsInfo(), ""));
		params.put("price", allPrice);
		params.put("count", count + "");
		params.put("address", Tools.urlEncode(address, ""));
		params.put("linkman", Tools.urlEncode(receiverName, ""));
		params.put("tel", receiverTel);
		params.put("orderremark", remark);
		params.put("sumprice", sumprice);
		params.put("discount", discount);
		
		HttpTools.request(this, HttpUrls.POST_ORDER_URL, params, true, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
				// The tip, RESULT_OK and finish run on the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tips.instance.tipShort("提交订单成功");
						setResult(RESULT_OK);
						finish();
						afterFinish();
					}
				});
			}
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort("提交订单失败" + respCode + "-" + msg);
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("提交订单失败,请检查您的网络");
			}
		});
	}

	
	/**
	 * 进入收货地址页面
	 */
	private void toAddressPage() {
		// Opens the address list in select mode; the chosen address comes back to onActivityResult
		// under REQUEST_CODE_ADDRESS.
		Intent intent = new Intent(this, AddrressManagerActivity.class);
		intent.putExtra(GloableData.IS_SELECT_ADDRESS, true);
		startActivityForResult(intent, REQUEST_CODE_ADDRESS);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On RESULT_OK, data must carry ADDRESS_OBJ.
		if(RESULT_OK == resultCode && REQUEST_CODE_ADDRESS == requestCode){
			// The chosen address replaces whatever the default address set, for both the display
			// and the order.
			AddressBean bean = (AddressBean) data.getSerializableExtra(GloableData.ADDRESS_OBJ);
			receiverName = bean.getName();
			receiverTel = bean.getTel();
			address = bean.getAddress();
			receiverTV.setText("收货人:  " + receiverName + "               " + receiverTel);
			addressTV.setText("收货地址: " + address);
		}
	}
}
