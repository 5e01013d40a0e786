/*
 * Shows the current user's delivery addresses and, when opened with IS_SELECT_ADDRESS set to true,
 * returns the tapped address to the caller. initView starts getAddresses. Its callback rebuilds
 * addressBeans from the JSON array reply and posts message 1 to the handler, which creates the
 * adapter on first use and otherwise notifies it. A RESULT_OK return for request code 1 (the add
 * page) or 2 triggers a refetch. The adapter and the callback share one addressBeans list, which
 * is cleared and refilled in place rather than replaced.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.AddressAdapter;
import com.renvevex.zhyl.domain.AddressBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理
 */

public class AddrressManagerActivity extends BaseActivity {

	private ListView addressesLV;
	private TextView addAddressTV;

	private String userId;
	/**
	 * Handed by reference to the adapter, so replacing this object instead of clearing it would
	 * leave the adapter showing the old list.
	 */
	private ArrayList<AddressBean> addressBeans = new ArrayList<AddressBean>();
	private AddressAdapter adapter;
	/**
	 * Stays false unless the launching intent carries the extra; only then do item taps return a
	 * result.
	 */
	private boolean isSelectAddress = false;
	private int REQUEST_CODE_ADD = 1;
	/**
	 * Accepted by onActivityResult in the same way as REQUEST_CODE_ADD; within this class it is
	 * only read there.
	 */
	public int REQUEST_CODE_MODIFY = 2;

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.address_manager_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("地址管理");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		addressesLV = (ListView) findViewById(R.id.lv_addresses);
		addAddressTV = (TextView) findViewById(R.id.tv_add_address);
		addAddressTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toAddAddressPage();
			}
		});
		// Item taps can only happen once the list has items, and the first reply creates the
		// adapter before any items appear, so the listener below never reads a null adapter.
		getAddresses();
		Intent intent = getIntent();
		if (intent.hasExtra(GloableData.IS_SELECT_ADDRESS)) {
			isSelectAddress = intent.getBooleanExtra(
					GloableData.IS_SELECT_ADDRESS, false);
		}
		if (isSelectAddress) {
			addressesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen AddressBean goes into the result intent under ADDRESS_OBJ for the
					// caller to read.
					AddressBean bean = adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra(GloableData.ADDRESS_OBJ, bean);
					setResult(RESULT_OK, intent);
					finish();
					afterFinish();
				}
			});
		}
	}

	/**
	 * 进入添加地址页面
	 */
	private void toAddAddressPage() {
		Intent intent = new Intent(this, AddAddressActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions are needed: an add page closed with back returns a different result code
		// and leaves the list untouched.
		if (RESULT_OK == resultCode
				&& (REQUEST_CODE_ADD == requestCode || REQUEST_CODE_MODIFY == requestCode)) {
			getAddresses();
		}
	}

	/**
	 * Built while the activity is created on the main thread, so it handles messages there. The
	 * HTTP callback hands off here instead of touching the list view itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The first reply creates and attaches the adapter; later replies, after an add or
				// modify, only refresh it over the already updated list.
				if (adapter == null) {
					adapter = new AddressAdapter(AddrressManagerActivity.this,
							addressBeans);
					addressesLV.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 获取配送地址
	 */
	private void getAddresses() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		HttpTools.request(this, HttpUrls.ADDRESS_LIST_URL, params, true,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						// {"Addr":"MM","Name":"MM张三MMM","UserinfoID":"2013","Tel":"22222","Remarks":".33","ID":"3","Status":"0"}
						// The list is cleared on every reply and rebuilt when the response is
						// longer than 3 characters; "[]" (2 characters) empties it.
						addressBeans.clear();
						if (!TextUtils.isEmpty(data) && data.length() > 3) {
							JSONArray array = Tools.transStringToJsonArray(data);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = Tools
										.getJsonObjFromJsonArray(array, i);
								AddressBean bean = new AddressBean();
								// Each field is copied only when its key is present, so a missing
								// key leaves that bean property unset instead of stopping the
								// loop.
								if (object.has("ID")) {
									bean.setId(Tools.getValueFromJson(object,
											"ID"));
								}
								if (object.has("UserinfoID")) {
									bean.setUserId(Tools.getValueFromJson(
											object, "UserinfoID"));
								}
								if (object.has("Name")) {
									bean.setName(Tools.getValueFromJson(object,
											"Name"));
								}
								if (object.has("Addr")) {
									bean.setAddress(Tools.getValueFromJson(
											object, "Addr"));
								}
								if (object.has("Tel")) {
									bean.setTel(Tools.getValueFromJson(object,
											"Tel"));
								}
								if (object.has("Remarks")) {
									bean.setRemarks(Tools.getValueFromJson(
											object, "Remarks"));
								}
								if (object.has("Status")) {
									bean.setStatus(Tools.getValueFromJson(
											object, "Status"));
								}
								addressBeans.add(bean);
							}
						}
						// Sent even when the list is now empty, so a reply with no addresses still
						// refreshes the view.
						Message message = Message.obtain();
						message.what = 1;
						handler.sendMessage(message);
					}

					@Override
					public void onFailed(int respCode, String msg) {
						Tips.instance.tipShort("获取地址信息失败," + respCode + "-"
								+ msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("获取地址信息失败,请检查您的网络");
					}
				});
	}

}
