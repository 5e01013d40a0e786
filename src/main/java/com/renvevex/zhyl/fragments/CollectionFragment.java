/*
 * Shows the signed-in user's saved items of one kind, shop, good or anything else treated as
 * circle, chosen by the COLLECT_TYPE argument. getCollects posts ctype and userid to the list URL,
 * rebuilds the matching bean list from the JSON reply and sends message 1 to the handler, which
 * creates or refreshes the adapter. A long press turns on isDelMode and shows the bottom bar, taps
 * then toggle each item's selection, and the delete view calls delCollection, which sends the
 * selected ids and on success leaves delete mode and reloads. The host can call onBackKey to leave
 * delete mode first.
 */
package com.renvevex.zhyl.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.CollectCircleAdapter;
import com.renvevex.zhyl.adapters.CollectGoodAdapter;
import com.renvevex.zhyl.adapters.CollectShopAdapter;
import com.renvevex.zhyl.domain.CollectCiecleBean;
import com.renvevex.zhyl.domain.ShopBean;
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

public class CollectionFragment extends Fragment {

	private String TAG = "CollectionFragment";
	private ListView collectsLV;
	private LinearLayout bottomLL;
	private TextView delTV;
	private String userId;
	private CollectShopAdapter shopAdapter;
	private CollectGoodAdapter goodAdapter;
	private CollectCircleAdapter circleAdapter;
	/**
	 * The adapters are built over these same list objects, so clearing and refilling them in place
	 * and then notifying is enough to redraw.
	 */
	private ArrayList<ShopBean> shopBeans = new ArrayList<ShopBean>();
	private ArrayList<ShopBean> goodBeans = new ArrayList<ShopBean>();
	private ArrayList<CollectCiecleBean> circleBeans = new ArrayList<CollectCiecleBean>();
	private String collectType;
	private boolean isDelMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry COLLECT_TYPE; any value other than the shop or good constant
		// falls to the circle branch everywhere below.
		this.collectType = getArguments().getString(GloableData.COLLECT_TYPE);
		LogHelper.e(TAG, "OrderFragment,onCreate(),type : " + collectType);
		// Read once per fragment instance; an empty string is sent as userid when no id is stored.
		this.userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is rebuilt each time, but the adapters live on as fields, so a second
		// onCreateView reattaches the existing adapter instead of fetching again, and only the
		// first load shows the progress dialog.
		View view = inflater.inflate(R.layout.collecttion_fragment, null);
		collectsLV = (ListView) view.findViewById(R.id.lv_services);
		bottomLL = (LinearLayout) view.findViewById(R.id.ll_bottom);
		delTV = (TextView) view.findViewById(R.id.tv_del);
		if (GloableData.COLLECT_TYPE_SHOP.equals(this.collectType)) {
			if (shopAdapter == null) {
				this.getCollects(this.collectType, true);
			} else {
				this.collectsLV.setAdapter(shopAdapter);
			}
		} else if (GloableData.COLLECT_TYPE_GOOD.equals(this.collectType)) {
			if (goodAdapter == null) {
				this.getCollects(this.collectType, true);
			} else {
				this.collectsLV.setAdapter(goodAdapter);
			}
		} else {
			if (circleAdapter == null) {
				this.getCollects(this.collectType, true);
			} else {
				this.collectsLV.setAdapter(circleAdapter);
			}
		}
		this.collectsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first long press changes anything; while already in delete mode it is
				// ignored, and returning false reports the press as not consumed.
				if (!isDelMode) {
					isDelMode = true;
					if (GloableData.COLLECT_TYPE_SHOP.equals(collectType)) {
						shopAdapter.setIsDelMode(isDelMode);
						shopAdapter.notifyDataSetChanged();
					} else if (GloableData.COLLECT_TYPE_GOOD.equals(collectType)) {
						goodAdapter.setIsDelMode(isDelMode);
						goodAdapter.notifyDataSetChanged();
					} else {
						circleAdapter.setIsDelMode(isDelMode);
						circleAdapter.notifyDataSetChanged();
					}
					bottomLL.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		this.collectsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside delete mode taps do nothing; inside it each tap flips the item's
				// selected flag and redraws so the adapter can show the new state.
				if (isDelMode) {
					if (GloableData.COLLECT_TYPE_SHOP.equals(collectType)) {
						ShopBean obj = shopAdapter.getItem(position);
						obj.setIsSelect(!obj.isSelect());
						shopAdapter.notifyDataSetChanged();
					} else if (GloableData.COLLECT_TYPE_GOOD.equals(collectType)) {
						ShopBean obj = goodAdapter.getItem(position);
						obj.setIsSelect(!obj.isSelect());
						goodAdapter.notifyDataSetChanged();
					} else {
						LogHelper.e(TAG, "click circle item");
						CollectCiecleBean obj = circleAdapter.getItem(position);
						obj.setIsSelect(!obj.isSelect());
						circleAdapter.notifyDataSetChanged();
					}
				}
			}

		});

		this.delTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delCollection();
			}
		});
		// Restores the bottom bar when the view is rebuilt while delete mode is still on.
		if (isDelMode) {
			this.bottomLL.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void delCollection() {
		// Builds a comma-joined id list from the backing lists, e.g. selected ids 3 and 7 give
		// "3,7," and then "3,7" after the trailing comma is cut below.
		String ids = "";
		if (GloableData.COLLECT_TYPE_SHOP.equals(collectType)) {
			for (int i = 0; i < this.shopBeans.size(); i++) {
				ShopBean obj = shopBeans.get(i);
				if (obj.isSelect()) {
					ids += obj.getId() + ",";
				}
			}
		} else if (GloableData.COLLECT_TYPE_GOOD.equals(collectType)) {
			for (int i = 0; i < this.goodBeans.size(); i++) {
				ShopBean obj = goodBeans.get(i);
				if (obj.isSelect()) {
					ids += obj.getId() + ",";
				}
			}
		} else {
			for (int i = 0; i < this.circleBeans.size(); i++) {
				CollectCiecleBean obj = circleBeans.get(i);
				if (obj.isSelect()) {
					ids += obj.getId() + ",";
				}
			}
		}
		// An empty string means nothing was selected, so no request is made and the user is asked
		// to pick items.
		if (TextUtils.isEmpty(ids)) {
			Tips.instance.tipShort("请选择要删除的收藏");
		} else {
			ids = ids.substring(0, ids.length() - 1);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cid", ids);
			HttpTools.request(getActivity(), HttpUrls.DEL_COLLECTION_URL,
					params, true, new HttpRequestCallBack() {

						@Override
						public void onSuccess(String data, String msg) {
							// The UI update is posted to the main thread with runOnUiThread; the
							// reload replaces every bean, so the old selection flags are dropped
							// with them.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									isDelMode = false;
									if (GloableData.COLLECT_TYPE_SHOP
											.equals(collectType)) {
										shopAdapter.setIsDelMode(isDelMode);
										shopAdapter.notifyDataSetChanged();
									} else if (GloableData.COLLECT_TYPE_GOOD
											.equals(collectType)) {
										goodAdapter.setIsDelMode(isDelMode);
										goodAdapter.notifyDataSetChanged();
									} else {
										circleAdapter.setIsDelMode(isDelMode);
										circleAdapter.notifyDataSetChanged();
									}
									// Reloads without a dialog, so a failed refresh stays silent.
									getCollects(collectType, false);
									bottomLL.setVisibility(View.GONE);
								}
							});
						}

						@Override
						public void onFailed(int respCode, String msg) {
							// On failure delete mode and the selections stay as they were, so the
							// user can retry.
							Tips.instance.tipShort(respCode + "-" + msg);
						}

						@Override
						public void onConnectFailed() {
							Tips.instance.tipShort("删除收藏失败,请检查您的网络");
						}
					});
		}
	}

	/**
	 * Returns true when it consumed the back press by leaving delete mode, and false when not in
	 * delete mode so the host handles back itself.
	 */
	public boolean onBackKey() {
		boolean flag = false;
		LogHelper.e(TAG, "onBackKey(),type:" + collectType);
		if (isDelMode) {
			isDelMode = false;
			if (GloableData.COLLECT_TYPE_SHOP.equals(collectType) && shopAdapter != null) {
				shopAdapter.setIsDelMode(isDelMode);
				shopAdapter.notifyDataSetChanged();
			} else if (GloableData.COLLECT_TYPE_GOOD.equals(collectType)) {
				goodAdapter.setIsDelMode(isDelMode);
				goodAdapter.notifyDataSetChanged();
			} else {
				circleAdapter.setIsDelMode(isDelMode);
				circleAdapter.notifyDataSetChanged();
			}
			this.bottomLL.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	/**
	 * The no-argument Handler uses the looper of the thread that builds the fragment, and adapter
	 * work in handleMessage runs there, not on the request callback's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (GloableData.COLLECT_TYPE_SHOP.equals(collectType)) {
					// The first load creates the adapter over the shared list and attaches it;
					// later loads only notify, since the list object is unchanged.
					if (shopAdapter == null) {
						shopAdapter = new CollectShopAdapter(getActivity(),
								shopBeans);
						collectsLV.setAdapter(shopAdapter);
					} else {
						shopAdapter.notifyDataSetChanged();
					}
				} else if (GloableData.COLLECT_TYPE_GOOD.equals(collectType)) {
					if (goodAdapter == null) {
						goodAdapter = new CollectGoodAdapter(getActivity(),
								goodBeans);
						collectsLV.setAdapter(goodAdapter);
					} else {
						goodAdapter.notifyDataSetChanged();
					}
				} else {
					if (circleAdapter == null) {
						circleAdapter = new CollectCircleAdapter(getActivity(),
								circleBeans);
						collectsLV.setAdapter(circleAdapter);
					} else {
						circleAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	};

	/**
	 * isShowDia controls both the progress dialog passed to HttpTools and whether failures are
	 * shown as tips.
	 */
	private void getCollects(String type, final boolean isShowDia) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ctype", type);
		params.put("userid", this.userId);
		HttpTools.request(getActivity(), HttpUrls.COLLECTS_LIST_URL, params,
				isShowDia, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String data, String msg) {
						// The list is cleared on every reply; responses of three characters or
						// fewer, such as "[]", leave it empty.
						if (GloableData.COLLECT_TYPE_SHOP
								.equals(collectType)) {
							shopBeans.clear();
						} else if (GloableData.COLLECT_TYPE_GOOD
								.equals(collectType)) {
							goodBeans.clear();
						} else {
							circleBeans.clear();
						}
						if (!TextUtils.isEmpty(data) && data.length() > 3) {
							JSONArray array = Tools
									.transStringToJsonArray(data);
							// The type check is repeated per element but gives the same branch for
							// the whole reply.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = Tools
										.getJsonObjFromJsonArray(array, i);
								// Shop and good entries read the same keys into ShopBean and
								// differ only in the list they join; keys missing from an element
								// leave that field unset.
								if (GloableData.COLLECT_TYPE_SHOP
										.equals(collectType)) {
									ShopBean shopBean = new ShopBean();
									if (object.has("id")) {
										shopBean.setId(Tools
												.getValueFromJson(object, "id"));
									}

									if (object.has("ComCount")) {
										shopBean.setComCount(Tools
												.getValueFromJson(object,
														"ComCount"));
									}

									if (object.has("userid")) {
										shopBean.setUserId(Tools
												.getValueFromJson(object,
														"userid"));
									}
									if (object.has("curl")) {
										shopBean.setCurl(Tools.getValueFromJson(
												object, "curl"));
									}
									if (object.has("svalue")) {
										shopBean.setSvalue(Tools
												.getValueFromJson(object,
														"svalue"));
									}
									// The server sends a relative image path, so the image prefix
									// is added here; url and HeadImg below are handled the same
									// way.
									if (object.has("drumbeatingPic")) {
										String drumbeatingPic = Tools.getValueFromJson(
												object, "drumbeatingPic");
										shopBean.setDrumbeatingPic(GloableData.IMAGE_PRIFIX_URL
												+ drumbeatingPic);
									}
									if (object.has("star")) {
										shopBean.setStar(Tools
												.getValueFromJson(object, "star"));
									}
									if (object.has("price")) {
										shopBean.setPrice(Tools
												.getValueFromJson(object,
														"price"));
									}
									if (object.has("showtype")) {
										shopBean.setShowType(Tools
												.getValueFromJson(object,
														"showtype"));
									}
									shopBeans.add(shopBean);
								} else if (GloableData.COLLECT_TYPE_GOOD
										.equals(collectType)) {
									ShopBean shopBean = new ShopBean();
									if (object.has("id")) {
										shopBean.setId(Tools
												.getValueFromJson(object, "id"));
									}

									if (object.has("ComCount")) {
										shopBean.setComCount(Tools
												.getValueFromJson(object,
														"ComCount"));
									}

									if (object.has("userid")) {
										shopBean.setUserId(Tools
												.getValueFromJson(object,
														"userid"));
									}
									if (object.has("curl")) {
										shopBean.setCurl(Tools.getValueFromJson(
												object, "curl"));
									}
									if (object.has("svalue")) {
										shopBean.setSvalue(Tools
												.getValueFromJson(object,
														"svalue"));
									}
									if (object.has("drumbeatingPic")) {
										String drumbeatingPic = Tools.getValueFromJson(
												object, "drumbeatingPic");
										shopBean.setDrumbeatingPic(GloableData.IMAGE_PRIFIX_URL
												+ drumbeatingPic);
									}
									if (object.has("star")) {
										shopBean.setStar(Tools
												.getValueFromJson(object, "star"));
									}
									if (object.has("price")) {
										shopBean.setPrice(Tools
												.getValueFromJson(object,
														"price"));
									}
									if (object.has("showtype")) {
										shopBean.setShowType(Tools
												.getValueFromJson(object,
														"showtype"));
									}
									goodBeans.add(shopBean);
								} else {
									CollectCiecleBean ciecleBean = new CollectCiecleBean();
									if (object.has("id")) {
										ciecleBean.setId(Tools.getValueFromJson(
												object, "id"));
									}
									if (object.has("url")) {
										ciecleBean
												.setUrl(GloableData.IMAGE_PRIFIX_URL
														+ Tools.getValueFromJson(
																object, "url"));
									}
									if (object.has("title")) {
										ciecleBean
												.setTitle(Tools.getValueFromJson(
														object, "title"));
									}
									if (object.has("bs")) {
										ciecleBean
												.setBs(Tools.getValueFromJson(
														object, "bs"));
									}
									// The value is expected to hold a date and a time joined by a
									// T, since arr[1] is read without a check; the two parts are
									// joined with a space, parsed as yyyy-MM-dd HH:mm:ss and
									// rewritten as month, day, hour and minute.
									if (object.has("createtime")) {
										String[] arr = Tools.getValueFromJson(
												object, "createtime").split("T");
										String time = Tools.transTimeStr2Str(
												arr[0] + " " + arr[1],
												"yyyy-MM-dd HH:mm:ss",
												"MM月dd日 HH:mm");
										ciecleBean.setCreatetime(time);
									}
									if (object.has("UserInfo")) {
										JSONObject userInfoObj = Tools
												.getJsonObjFromJsonObj(object,
														"UserInfo");
										// The nested UserInfo object is checked for null before
										// its id, NickName and HeadImg are read.
										if (userInfoObj != null) {
											if (userInfoObj.has("id")) {
												ciecleBean
														.setUserId(Tools
																.getValueFromJson(
																		userInfoObj,
																		"id"));
											}
											if (userInfoObj.has("NickName")) {
												ciecleBean
														.setNickName(Tools
																.getValueFromJson(
																		userInfoObj,
																		"NickName"));
											}
											if (userInfoObj.has("HeadImg")) {
												ciecleBean
														.setHeadImg(GloableData.IMAGE_PRIFIX_URL
																+ Tools.getValueFromJson(
																		userInfoObj,
																		"HeadImg"));
											}
										}
									}
									circleBeans.add(ciecleBean);
								}
							}
						}
						// Sent after parsing, even for an empty reply, so the handler still
						// creates or refreshes the adapter and an emptied list is shown.
						Message message = Message.obtain();
						message.what = 1;
						handler.sendMessage(message);
					}

					@Override
					public void onFailed(int respCode, String msg) {
						// Fetch errors are shown only on loads that showed a dialog.
						if (isShowDia) {
							Tips.instance.tipShort("获取收藏失败," + respCode + "-"
									+ msg);
						}
					}

					@Override
					public void onConnectFailed() {
						if (isShowDia) {
							Tips.instance.tipShort("获取收藏失败,请检查您的网络");
						}
					}
				});
	}
}
