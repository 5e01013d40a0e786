/*
 * Collects a contact name, phone number and detailed address, checks them, and posts them with the
 * stored user id to the add-address endpoint. initView reads the user id from preferences and
 * binds the views. It wires the add button to addAddress, and the auto-location row copies
 * GloableData.currentAddress into the address field. On success the screen sets RESULT_OK and
 * closes, so a caller that started it for a result can reload its list.
 */
package com.renvevex.zhyl.acts;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

/**
 * 添加地址
 */

public class AddAddressActivity extends BaseActivity {

	private EditText nameET;
	private EditText telET;
	private EditText addressET;
	private TextView addTV;
	private LinearLayout autoLocationLL;

	private String userId;

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.add_address_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("添加新地址");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		// Read once when the view is built; if no user id is stored, an empty string is used and
		// sent as-is in the request.
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		nameET = (EditText) findViewById(R.id.et_name);
		telET = (EditText) findViewById(R.id.et_tel);
		addressET = (EditText) findViewById(R.id.et_address);
		addTV = (TextView) findViewById(R.id.tv_add);
		autoLocationLL = (LinearLayout) findViewById(R.id.ll_auto_location);
		addTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
		autoLocationLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies whatever address is held globally at click time; the field stays editable
				// so the user can adjust it afterwards.
				addressET.setText(GloableData.currentAddress);
			}
		});
	}

	/**
	 * 添加地址
	 */
	private void addAddress() {
		String name = nameET.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Tips.instance.tipShort("请填写联系人");
		} else {
			String tel = telET.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				Tips.instance.tipShort("请填写联系电话");
			} else if (tel.length() < 7 || tel.length() > 12) {
				Tips.instance.tipShort("请填写正确的联系电话");
			} else {
				String address = addressET.getText().toString().trim();
				if (TextUtils.isEmpty(address)) {
					Tips.instance.tipShort("请填写详细地址");
				} else {
					//urlencode
					name = Tools.urlEncode(name, "");
					tel = Tools.urlEncode(tel, "");
					address = Tools.urlEncode(address, "");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", userId);
					params.put("uname", name);
					params.put("addr", address);
					params.put("tel", tel);
					// remarks is always sent empty because this form has no field for it.
					params.put("remarks", "");
					HttpTools.request(AddAddressActivity.this,
							HttpUrls.ADD_ADDRESS_URL, params, true,
							new HttpRequestCallBack() {

								@Override
								public void onSuccess(String data, String msg) {
									// The activity is touched only on the UI thread. setResult
									// comes before finish so the caller sees RESULT_OK and
									// refetches.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Tips.instance.tipShort("添加地址成功");
											setResult(RESULT_OK);
											finish();
											afterFinish();
										}
									});
								}

								@Override
								public void onFailed(int respCode, String msg) {
									Tips.instance.tipShort("添加地址失败,"
											+ respCode + "-" + msg);
								}

								@Override
								public void onConnectFailed() {
									Tips.instance.tipShort("添加地址失败,请检查您的网络");
								}
							});
				}
			}
		}
	}

}
