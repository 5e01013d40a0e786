/*
 * Shows a paged list of services of type 1 (点 餐) and opens ServiceDetailActivity for a tapped
 * entry. initView asks for page 1 with a progress dialog. When the list comes to rest with its
 * last row visible and no fetch is running, the scroll listener moves to the next page and asks
 * for it without a dialog. getServices sets isLoading, turns each JSON object of the reply into a
 * ServiceBean appended to serviceBeans, and messages the handler, which attaches ServiceAdapter
 * the first time and refreshes it afterwards. A failed fetch clears isLoading and steps
 * currentPageIndex back.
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
import com.renvevex.zhyl.adapters.ServiceAdapter;
import com.renvevex.zhyl.domain.ServiceBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DainCanActivity extends BaseActivity {

	private ListView productsLV;

	private ListView ordersLV;

	private String userId;

	/**
	 * Grows across pages: each successful fetch appends its rows, and this one list backs both the
	 * adapter and the index lookup in the click handler.
	 */
	private ArrayList<ServiceBean> serviceBeans = new ArrayList<ServiceBean>();

	private ServiceAdapter adapter;

	/**
	 * Number of the last page asked for; it starts at 1 for the first load in initView.
	 */
	private int currentPageIndex = 1;
	// set while a page is being fetched, so that no other page is asked for meanwhile
	private boolean isLoading = false;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so adapter changes
	 * made here run on the looper of that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					// The first batch creates the adapter over serviceBeans; later pages only tell
					// it the list has grown.
					if (null == adapter) {
						adapter = new ServiceAdapter(
								DainCanActivity.this, serviceBeans);
						productsLV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				break;
			}
		};
	};

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.diancan_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("点 餐");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});

		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

		productsLV = (ListView) findViewById(R.id.lv_services);
		productsLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling has stopped, and isLoading keeps a second request from
				// starting while one is pending.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
					// True when the last row is on screen: with 10 rows, a last visible position
					// of 9 equals getCount() - 1, so page currentPageIndex + 1 is fetched.
					if (productsLV.getLastVisiblePosition() == (productsLV
							.getCount() - 1)) {
						// 加载更多功能的代码
						currentPageIndex++;
						LogHelper.e(TAG,
								"productsLV scroll to bottom,"
										+ "typename: " + "diancan"
										+ ",currentPage:" + currentPageIndex);
						// Later pages load without the progress dialog, unlike the first one.
						getServices(currentPageIndex + "", false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		productsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes serviceBeans directly, the same list that was given
				// to ServiceAdapter.
				ServiceBean bean = serviceBeans.get(position);
				Intent intent = new Intent(DainCanActivity.this,
						ServiceDetailActivity.class);
				intent.putExtra(GloableData.GOOD_ID, bean.getId());
				intent.putExtra(GloableData.GOOD_OBJ, bean);
				startActivity(intent);
			}
		});
		// The first page is requested with the dialog shown.
		getServices(currentPageIndex + "", true);
	}

	private void getServices(String pageIndex, boolean isShowDia) {
		HashMap<String, String> params = new HashMap<String, String>();
		// typeid is fixed to 1 for this screen; page follows scrolling and uid is the stored user.
		params.put("typeid", "1");
		params.put("page", pageIndex);
		params.put("uid", userId);
		// Set before the request starts so that a scroll ending during the request cannot start
		// another one; each callback below clears it.
		isLoading = true;
		HttpTools.request(this, HttpUrls.SERVICE_LIST_URL, params, isShowDia,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						isLoading = false;
						// A reply of three characters or fewer counts as an empty page. isLoading
						// is already cleared but currentPageIndex is not stepped back, so the next
						// scroll to the end asks for the page after it.
						if (!TextUtils.isEmpty(data) && data.length() > 3) {
							JSONArray array = Tools
									.transStringToJsonArray(data);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = Tools
										.getJsonObjFromJsonArray(array, i);
								ServiceBean bean = new ServiceBean();
								if (object.has("ShopName"))
									bean.setShopName(Tools.getValueFromJson(object, "ShopName"));
								if (object.has("Tel"))
									bean.setTel(Tools.getValueFromJson(object, "Tel"));
								
								if (object.has("ComCount"))
									bean.setComCount(Tools.getValueFromJson(object, "ComCount"));
								
								if (object.has("ConCount"))
									bean.setConCount(Tools.getValueFromJson(object, "ConCount"));
								
								if (object.has("IsCollection"))
									bean.setIsCollection(Tools.getValueFromJson(object, "IsCollection"));
								
								if (object.has("Saddresee"))
									bean.setSaddresee(Tools.getValueFromJson(object, "Saddresee"));
								
								if (object.has("ID"))
									bean.setId(Tools.getValueFromJson(object, "ID"));
								
								if (object.has("BusinessesId"))
									bean.setBusinessesId(Tools.getValueFromJson(object, "BusinessesId"));
								
								if (object.has("GoodsTypeID"))
									bean.setGoodsTypeID(Tools.getValueFromJson(object, "GoodsTypeID"));
								
								if (object.has("GoodsName"))
									bean.setGoodsName(Tools.getValueFromJson(object, "GoodsName"));
								
								if (object.has("DetailName"))
									bean.setDetailName(Tools.getValueFromJson(object, "DetailName"));
								
								if (object.has("GoodsInfo"))
									bean.setGoodsInfo(Tools.getValueFromJson(object, "GoodsInfo"));
								
								if (object.has("Price"))
									bean.setPrice(Tools.getValueFromJson(object, "Price"));
								
								// The img value gets GloableData.IMAGE_PRIFIX_URL put in front of
								// it.
								if (object.has("img")) {
									String url = Tools.getValueFromJson(object, "img");										
										url = GloableData.IMAGE_PRIFIX_URL + url;									
									bean.setImg(url);
								}
								
								if (object.has("Ischeck"))
									bean.setIscheck(Tools.getValueFromJson(object, "Ischeck"));
								
								if (object.has("CheckTime")) {
									String time = Tools.getValueFromJson(object, "CheckTime");										
									bean.setCheckTime(time);
								}
								if (object.has("IsDiscount"))									
									bean.setIsDiscount(Tools.getValueFromJson(object, "IsDiscount"));
								
								if (object.has("DiscountInfo"))
									bean.setDiscountInfo(Tools.getValueFromJson(object, "DiscountInfo"));
								
								// An empty DiscountTime is stored as an empty string. Otherwise
								// the first two pieces of the value split on "T" are joined with a
								// space, so "xTy" is stored as "x y"; anything after a second T is
								// dropped.
								if (object.has("DiscountTime")) {
									String time = Tools.getValueFromJson(object, "DiscountTime");		
									
									if (TextUtils.isEmpty(time)) {
										bean.setDiscountTime("");
									} else {
										String[] timeArr = time.split("T");
										String timeStr = timeArr[0] + " " + timeArr[1];
										bean.setDiscountTime(timeStr);
									}
								}
								
								if (object.has("Remark"))
									bean.setRemark(Tools.getValueFromJson(object, "Remark"));
								
								if (object.has("DiscountType"))
									bean.setDiscountType(Tools.getValueFromJson(object, "DiscountType"));
								
								if (object.has("Star"))
									bean.setStar(Tools.getValueFromJson(object, "Star"));
								
								// The longlat value is stored unchanged as the bean's distance.
								if (object.has("longlat"))
									bean.setDistance(Tools.getValueFromJson(object, "longlat"));
								
								// Appended rather than replaced, so rows from earlier pages stay
								// in the list.
								serviceBeans.add(bean);
							}
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailed(int respCode, String msg) {
						// The failed page is asked for again when the user next reaches the end.
						isLoading = false;
						currentPageIndex--;
						Tips.instance.tipShort("获取服务数据失败," + respCode + "-" + msg);
					}

					@Override
					public void onConnectFailed() {
						isLoading = false;
						// Same rollback as onFailed, for the case where the connection itself
						// fails.
						currentPageIndex--;
						Tips.instance.tipShort("获取获取服务数据失败,请检查您的网络");
					}
				});

	}
}
