/*
 * Edits or deletes one saved address passed in through the intent. initView fills three text
 * fields from the AddressBean under ADDRESS_OBJ. The save text calls modifyAddress, which checks
 * each field, URL-encodes it and posts it with the bean's id, while the delete text posts only
 * that id. On success both requests set RESULT_OK and close, which tells the caller a change was
 * made. Failures only show a toast and keep the screen open.
 */
package com.renvevex.zhyl.acts;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.AddressBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

public class ModifyAddressActivity extends BaseActivity {

	private TextView delTV;
	private EditText nameET, telET, addressET;
	private AddressBean addressBean;
	private String userId;

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.modify_address_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("修改地址");
		setTileLeft(0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		setTileRightText("保存", new OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyAddress();
			}
		});
		setTileRightTextColor(Color.RED);

		// Falls back to an empty string when no user id is stored, and that empty value is then
		// sent as userid.
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		nameET = (EditText) findViewById(R.id.et_name);
		telET = (EditText) findViewById(R.id.et_tel);
		addressET = (EditText) findViewById(R.id.et_address);
		delTV = (TextView) findViewById(R.id.tv_del);
		delTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delAddress();
			}
		});

		// The bean must be present in the intent, because the three setText calls below read from
		// it directly.
		addressBean = (AddressBean) getIntent().getSerializableExtra(
				GloableData.ADDRESS_OBJ);

		nameET.setText(addressBean.getName());
		telET.setText(addressBean.getTel());
		addressET.setText(addressBean.getAddress());
	}

	private void modifyAddress() {
		// Each field is trimmed before its check, so input of only spaces counts as empty and
		// stops the save with a prompt. Checks run in the order name, phone, address, and only the
		// first missing field is reported.
		String name = nameET.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Tips.instance.tipShort("请填写联系人");
			return;
		}
		String tel = telET.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			Tips.instance.tipShort("请填写联系电话");
			return;
		}
		String address = addressET.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			Tips.instance.tipShort("请填写详细地址");
			return;
		}
		// Encoding happens after validation and into local copies, so the fields on screen keep
		// the typed text.
		name = Tools.urlEncode(name, "");
		tel = Tools.urlEncode(tel, "");
		address = Tools.urlEncode(address, "");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("uname", name);
		params.put("addr", address);
		params.put("tel", tel);
		// remarks is always sent empty, and modifyid ties the update to the record that opened
		// this screen.
		params.put("remarks", "");
		params.put("modifyid", addressBean.getId());

		HttpTools.request(this, HttpUrls.MODIFY_ADDRESS_URL, params, true,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						// The toast, result and finish are posted to the UI thread rather than run
						// directly in the callback.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tips.instance.tipShort("修改地址成功");
								setResult(Activity.RESULT_OK);
								finish();
								afterFinish();
							}
						});
					}

					@Override
					public void onFailed(int respCode, String msg) {
						Tips.instance.tipShort("修改地址失败," + respCode
								+ "-" + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("修改地址失败,请检查您的网络");
					}
				});
	}

	private void delAddress() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid", addressBean.getId());

		HttpTools.request(this, HttpUrls.DEL_ADDRESS_URL, params, true,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tips.instance.tipShort("删除地址成功");
								setResult(Activity.RESULT_OK);
								finish();
								afterFinish();
							}
						});
					}

					@Override
					public void onFailed(int respCode, String msg) {
						Tips.instance.tipShort("删除地址失败," + respCode
								+ "-" + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("删除地址失败,请检查您的网络");
					}
				});
	}

}
