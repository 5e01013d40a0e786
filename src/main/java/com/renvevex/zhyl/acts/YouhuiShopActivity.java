/*
 * Lists the shops signed up for one promotion, whose id arrives in the intent, loading pages as
 * the user scrolls and opening a shop's detail screen on tap. initView requests page 1 with a
 * dialog and adds a scroll listener that asks for the next page at the end of the list. It then
 * attaches the adapter over the shared shops list. getShops appends one ShopBean per JSON object
 * of each reply and posts to the handler so the adapter redraws. currentPage and isLoading keep
 * one page in flight and step the page number back on failure.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.YouhuiShopAdapter;
import com.renvevex.zhyl.domain.ShopBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouhuiShopActivity extends BaseActivity{

	private ListView shopsLV;
	private String huodongId;

	private int currentPage = 1;
	// set while a page is being fetched, so that no other page is asked for meanwhile
	private boolean isLoading = false;
	private ArrayList<ShopBean> shops = new ArrayList<ShopBean>();
	private YouhuiShopAdapter adapter;


	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		// Reuses the news list layout; its lv_news list view holds the shops.
		return R.layout.news_list_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("已报名商家");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		huodongId = getIntent().getStringExtra(GloableData.YOUHUI_HUODONG_ID);
		shopsLV = (ListView)findViewById(R.id.lv_news);
		// The first page shows a progress dialog and reports errors; later pages do neither.
		getShops(currentPage + "", true);
		shopsLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// E.g. with 15 rows, the list must be idle with position 14 visible and nothing
				// loading; then page 2 is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
					currentPage ++;
					getShops(currentPage + "", false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		shopsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's rows, which follow shops in order; the shop's id
				// is passed on to the detail screen.
				ShopBean shopBean = adapter.getItem(position);
				Intent intent = new Intent(YouhuiShopActivity.this, ShopDetailActivity.class);
				intent.putExtra(GloableData.SHOP_ID, shopBean.getId());
				startActivity(intent);
			}
		});

		adapter = new YouhuiShopAdapter(this, shops);
		shopsLV.setAdapter(adapter);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * 已报名商家列表
	 */
	private void getShops(String page, final boolean isShowDialog) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("did", huodongId);
		params.put("page", page);
		isLoading = true;
		HttpTools.request(this, HttpUrls.YOUHUI_HUODONG_SHOP_LIST_URL, params, isShowDialog, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String data, String msg) {
				isLoading = false;
				// Replies of three characters or fewer, such as "[]", add nothing and post no
				// refresh. Every other reply is appended, page 1 included, so the list only grows.
				if (!TextUtils.isEmpty(data) && (data.length() > 3)) {
					JSONArray shopsJA = Tools.transStringToJsonArray(data);
					for (int i = 0;i<shopsJA.length();i++) {
						JSONObject shopJO = Tools.getJsonObjFromJsonArray(shopsJA, i);
						ShopBean shopBean = new ShopBean();
						if (shopJO.has("shopid")) {
							shopBean.setId(Tools.getValueFromJson(shopJO, "shopid"));
						}
						if (shopJO.has("shopname")) {
							shopBean.setSvalue(Tools.getValueFromJson(shopJO, "shopname"));
						}
						if (shopJO.has("shopimg")) {
							// Relative image path joined onto the shared image prefix.
							shopBean.setDrumbeatingPic(GloableData.IMAGE_PRIFIX_URL + Tools.getValueFromJson(shopJO, "shopimg"));
						}
						shops.add(shopBean);
					}
					Message msg_ = Message.obtain();
					msg_.what = 1;
					handler.sendMessage(msg_);
				}
			}

			@Override
			public void onFailed(int respCode, String msg) {
				// The failed page is asked for again when the user next reaches the end.
				isLoading = false;
				// Steps back the page raised by the scroll listener, e.g. 2 back to 1; a failed
				// first page leaves 0, so the next bottom scroll asks for page 1.
				currentPage --;
				if (isShowDialog) {
					Tips.instance.tipShort("50," + respCode + "-" + msg);
				}
			}

			@Override
			public void onConnectFailed() {
				isLoading = false;
				currentPage --;
				if (isShowDialog) {
					Tips.instance.tipShort("50,获取数据失败,请检查您的网络");
				}
			}
		});
	}

}
