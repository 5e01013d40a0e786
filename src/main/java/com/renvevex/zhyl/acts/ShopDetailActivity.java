/*
 * Shows one shop's profile and lets the user bookmark it. The shop id comes from the launching
 * intent and the user id from stored preferences. getShopInfo posts both to the shop-detail
 * endpoint and packs the JSON fields into a nine-slot String array. It hands that array to
 * handler, which fills the views and may mark the shop as already collected. The title-right
 * button posts a collect request, and the coupon row opens YouhuiQuanListActivity for the same
 * shop id.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.CircleImageView;
import com.renvevex.zhyl.views.StarBar;

import java.util.HashMap;

import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity{
	private String userId,shopId;
	private CircleImageView potraitCI;
	private TextView shopNameTv,fenTV,salesTV,timeTV,addressTV,telTV,desTV;
	private StarBar fenSB;
	private LinearLayout backLL,collectLL;
	private ImageView collectIV;
	private RelativeLayout viewQuansRL;
	/**
	 * Set to true either by a successful collect request or by an IsCollection value of "1".
	 * Nothing here sets it back to false, so once it is true, taps on the collect button send
	 * nothing.
	 */
	private boolean isCollected=false;
	
	@Override
	protected boolean hasTitle() {
		return false;
	}

	@Override
	protected int getResource() {
		return R.layout.shop_detail_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		// Falls back to an empty string when no user id is stored, and that value is sent
		// unchanged in both requests.
		userId=PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		shopId=getIntent().getStringExtra(GloableData.SHOP_ID);
		potraitCI=(CircleImageView) findViewById(R.id.ci_potrait);
		shopNameTv=(TextView) findViewById(R.id.tv_shop_name);
		fenSB=(StarBar) findViewById(R.id.sb_fen);
		fenTV=(TextView) findViewById(R.id.tv_fen);
		salesTV=(TextView) findViewById(R.id.tv_sales);
		timeTV=(TextView) findViewById(R.id.tv_time);
		addressTV=(TextView) findViewById(R.id.tv_address);
		telTV=(TextView) findViewById(R.id.tv_tel);
		desTV=(TextView) findViewById(R.id.tv_des);
		backLL=(LinearLayout) findViewById(R.id.ll_title_left);
		collectLL=(LinearLayout) findViewById(R.id.ll_title_right);
		collectIV=(ImageView) findViewById(R.id.iv_right);
		viewQuansRL=(RelativeLayout) findViewById(R.id.rl_view_quans);
		
		collectLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCollected){
					collect();
				}
			}
		});
		backLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		viewQuansRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toYouhuiQuanListPage();
			}
		});
		// Runs last because the response handler writes into the view fields bound above.
		getShopInfo();
	}

	private void toYouhuiQuanListPage() {
		Intent intent=new Intent(this, YouhuiQuanListActivity.class);
		intent.putExtra(GloableData.SHOP_ID, shopId);
		startActivity(intent);
	}
	
	/**
	 * Posts a shop-type collect with an empty url and empty remarks. On success the flag and the
	 * star icon change, with the icon swapped through runOnUiThread. On failure only a tip appears
	 * and the flag stays false, so the next tap tries again.
	 */
	private void collect() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("userid", userId);
		params.put("ctype", GloableData.COLLECT_TYPE_SHOP);
		params.put("infoid", shopId);
		params.put("url", "");
		params.put("remarks", "");
		HttpTools.request(this, HttpUrls.COLLECT_URL, params, true, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
				isCollected=true;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						collectIV.setBackgroundResource(R.drawable.star_full);
					}
				});
			}
			
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort(respCode+"-"+msg);
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("收藏失败,请检查您的网络");
			}
		});
	}

	private void getShopInfo() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", shopId);
		params.put("userid", userId);
		HttpTools.request(this, HttpUrls.SHOP_DETAIL_URL, params, true, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
				// A response of three characters or fewer, such as "{}", is dropped without any
				// tip, so the views stay as laid out.
				if(!TextUtils.isEmpty(data)&&data.length()>3){
					JSONObject object=Tools.transStringToJsonobject(data);
					// picture, name, star, sales, hours, address, tel, services, collected flag
					String[] shopinfo=new String[9];
					// Preset so that a response without a Star key still gives handler a number
					// that Float.valueOf can parse.
					shopinfo[2]="5";
					if(object.has("DrumbeatingPic")){
						shopinfo[0]=Tools.getValueFromJson(object, "DrumbeatingPic");
					}
					if(object.has("Name")){
						shopinfo[1]=Tools.getValueFromJson(object, "Name");
					}
					if(object.has("Star")){
						String star=Tools.getValueFromJson(object, "Star");
						// A missing, empty or non-numeric Star value falls back to 5.
						if(!star.trim().matches("\\d+(\\.\\d+)?")){
							star="5";
						}
						shopinfo[2]=star;
					}
					if(object.has("ConCount")){
						shopinfo[3]=Tools.getValueFromJson(object, "ConCount");
					}
					if(object.has("BusinessHours")){
						shopinfo[4]=Tools.getValueFromJson(object, "BusinessHours");
					}
					if(object.has("Address")){
						shopinfo[5]=Tools.getValueFromJson(object, "Address");
					}
					if(object.has("CustomServiceTel")){
						shopinfo[6]=Tools.getValueFromJson(object, "CustomServiceTel");
					}
					if(object.has("xnyl_serviceitems")){
						shopinfo[7]=Tools.getValueFromJson(object, "xnyl_serviceitems");
					}
					if(object.has("IsCollection")){
						shopinfo[8]=Tools.getValueFromJson(object, "IsCollection");
					}
					// Message.obtain takes a message from the shared pool. A what of 1 is the only
					// code handleMessage acts on.
					Message message=Message.obtain();
					message.what=1;
					message.obj=shopinfo;
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort("获取商户详情失败,"+respCode+"-"+msg);
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("获取商户详情失败,请检查您的网络");
			}
		});
	}
	
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity.
	 * That is why handleMessage can set views directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				String[] shopInfo=(String[]) msg.obj;
				// The picture field holds a path that is appended to the IMAGE_PRIFIX_URL prefix.
				ImageLoaderUtil.getImageLoader().displayImage(GloableData.IMAGE_PRIFIX_URL+shopInfo[0], potraitCI);
				shopNameTv.setText(shopInfo[1]);
				fenSB.setStarMark(Float.valueOf(shopInfo[2]));
				fenTV.setText(shopInfo[2]+"分");
				salesTV.setText("月销量 : "+shopInfo[3]+"份");
				timeTV.setText(shopInfo[4]);
				addressTV.setText(shopInfo[5]);
				telTV.setText(shopInfo[6]);
				desTV.setText(shopInfo[7]);
				// Only the exact string "1" marks the shop as collected. Any other value or a
				// missing key leaves the flag and the icon unchanged.
				if("1".equals(shopInfo[8])){
					isCollected=true;
					collectIV.setBackgroundResource(R.drawable.star_full);
				}
			}
		};
	};
}
