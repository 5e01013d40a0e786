/*
 * Shows the signed-in user's coupons, fetched from the server page by page, optionally narrowed to
 * one shop passed in the intent. initView attaches the adapter over the shared quans list and asks
 * for page 1 with a progress dialog. It then asks for the next page each time the list comes to
 * rest on its last row. getQuans turns each JSON object of a reply into a YouhuiQuanBean, appends
 * it to quans and posts to the handler, which makes the adapter redraw. currentPage and isLoading
 * are shared by the scroll listener and the request callbacks, which keeps one page in flight and
 * steps the page number back on failure.
 */
package com.renvevex.zhyl.acts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.YouhuiQuanAdapter;
import com.renvevex.zhyl.domain.YouhuiQuanBean;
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

public class YouhuiQuanListActivity extends BaseActivity{

	private ListView quansLV;
	private YouhuiQuanAdapter adapter;

	private String userId;
	private String shopId;
	/**
	 * Backing list owned by this activity and handed to the adapter; rows appear once items are
	 * added here and the handler refreshes the adapter, and a reply for page 1 clears it first.
	 */
	private ArrayList<YouhuiQuanBean> quans = new ArrayList<YouhuiQuanBean>();
	/**
	 * Number of the last page asked for; it starts at 1 and the scroll listener raises it before
	 * each further request.
	 */
	private int currentPage = 1;
	// set while a page is being fetched, so that no other page is asked for meanwhile
	private boolean isLoading = false;

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.youhui_quan_list_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("优惠券");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		// Empty string when no user id is stored; it is still sent as uid.
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		// May be null when the activity is opened without a shop; getQuans then leaves out the sid
		// filter.
		shopId = getIntent().getStringExtra(GloableData.SHOP_ID);
		quansLV = (ListView)findViewById(R.id.lv_quans);
		adapter = new YouhuiQuanAdapter(this, quans);
		quansLV.setAdapter(adapter);
		
		// Only the first page shows a progress dialog and reports errors; later pages load
		// quietly.
		getQuans(currentPage + "", true);
		quansLV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped with the final row in view and no
				// request is running; e.g. with 20 rows the last visible position must be 19, and
				// then page 2 is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
					LogHelper.e(TAG, "newslv scroll to bottom");
					currentPage ++;
					LogHelper.e(TAG, "is the last page , not to load more,newspage,currentineindex:" + currentPage);
					getQuans(currentPage + "", false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Built on the main thread along with the activity, so refreshes posted here reach the adapter
	 * on the UI thread, whatever thread the HTTP callback runs on.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * 优惠券列表
	 */
	private void getQuans(String page, final boolean isShowDialog) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("page", page);
		if (!TextUtils.isEmpty(shopId)) {
			params.put("sid", shopId);
		}
		// Cleared again by each of the three callbacks, which lets the scroll listener ask for
		// another page.
		isLoading = true;
		HttpTools.request(this, HttpUrls.GET_YOUHUIQUAN_LIST_URL, params, isShowDialog, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String data, String msg) {
				isLoading = false;
				// Replies of three characters or fewer, such as an empty array "[]", count as no
				// data: nothing is added, no refresh is posted, and currentPage keeps its raised
				// value.
				if (!TextUtils.isEmpty(data) && (data.length() > 3)) {
					JSONArray quansJA = Tools.transStringToJsonArray(data);
					// A reply to page "1" replaces the list instead of extending it.
					if ("1".equals(page)) {
						quans.clear();
					}
					for (int i = 0;i<quansJA.length();i++) {
						JSONObject quanJO = Tools.getJsonObjFromJsonArray(quansJA, i);
						YouhuiQuanBean quanBean = new YouhuiQuanBean();
						// Each field is copied only when its key is present, so a missing key
						// leaves the bean's default value.
						if (quanJO.has("Shopname")) {
							quanBean.setShopName(Tools.getValueFromJson(quanJO, "Shopname"));
						}
						if (quanJO.has("uinfoid")) {
							quanBean.setUinfoid(Tools.getValueFromJson(quanJO, "uinfoid"));
						}
						if (quanJO.has("Shopimg")) {
							// The image path from the server is joined onto the shared image
							// prefix.
							quanBean.setPotrait(GloableData.IMAGE_PRIFIX_URL + Tools.getValueFromJson(quanJO, "Shopimg"));
						}
						if (quanJO.has("Isuse")) {
							quanBean.setIsuse(Tools.getValueFromJson(quanJO, "Isuse"));
						}
						if (quanJO.has("Ucid")) {
							quanBean.setUcid(Tools.getValueFromJson(quanJO, "Ucid"));
						}
						if (quanJO.has("Expired")) {
							quanBean.setExpired(Tools.getValueFromJson(quanJO, "Expired"));
						}
						if (quanJO.has("ID")) {
							quanBean.setId(Tools.getValueFromJson(quanJO, "ID"));
						}
						if (quanJO.has("Shopinfoid")) {
							quanBean.setShopId(Tools.getValueFromJson(quanJO, "Shopinfoid"));
						}
						if (quanJO.has("DiscountNote")) {
							quanBean.setDiscountNote(Tools.getValueFromJson(quanJO, "DiscountNote"));
						}
						if (quanJO.has("DiscountCount")) {
							quanBean.setCount(Tools.getValueFromJson(quanJO, "DiscountCount"));
						}
						if (quanJO.has("DiscountPrice")) {
							quanBean.setValue(Tools.getValueFromJson(quanJO, "DiscountPrice"));
						}
						if (quanJO.has("ReachPrice")) {
							quanBean.setSwitchValue(Tools.getValueFromJson(quanJO, "ReachPrice"));
						}
						if (quanJO.has("DiscountType")) {
							quanBean.setDiscountType(Tools.getValueFromJson(quanJO, "DiscountType"));
						}
						if (quanJO.has("StartTime")) {
							quanBean.setStartTime(Tools.getValueFromJson(quanJO, "StartTime"));
						}
						if (quanJO.has("EndTime")) {
							// Keeps only the text before the first "T"; a value "aTb" is stored as
							// "a", and a value without "T" is stored whole.
							quanBean.setEndTime(Tools.getValueFromJson(quanJO, "EndTime").split("T")[0]);
						}
						if (quanJO.has("Remarks")) {
							quanBean.setRemarks(Tools.getValueFromJson(quanJO, "Remarks"));
						}
						if (quanJO.has("ModifyTime")) {
							quanBean.setModifyTime(Tools.getValueFromJson(quanJO, "ModifyTime"));
						}
						if (quanJO.has("DiscountStatus")) {
							quanBean.setDiscountStatus(Tools.getValueFromJson(quanJO, "DiscountStatus"));
						}
						if (quanJO.has("ReceiveCount")) {
							quanBean.setComsumeCount(Tools.getValueFromJson(quanJO, "ReceiveCount"));
						}
						quans.add(quanBean);
					}
					// The refresh goes through the handler rather than a direct call on the
					// adapter.
					Message msg_ = Message.obtain();
					msg_.what = 1;
					handler.sendMessage(msg_);
				}
			}

			@Override
			public void onFailed(int respCode, String msg) {
				// The failed page is asked for again when the user next reaches the end.
				isLoading = false;
				// Undoes the scroll listener's increment, e.g. 3 back to 2; a failed first page
				// leaves 0, so the next bottom scroll asks for page 1.
				currentPage --;
				// Failures of later, dialog-less pages stay silent.
				if (isShowDialog) {
					Tips.instance.tipShort("获取优惠券信息失败," + respCode + "-" + msg);
				}
			}

			@Override
			public void onConnectFailed() {
				isLoading = false;
				currentPage --;
				if (isShowDialog) {
					Tips.instance.tipShort("获取优惠券信息失败,请检查您的网络");
				}
			}
		});
	}

}
