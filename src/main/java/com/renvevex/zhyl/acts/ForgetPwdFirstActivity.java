/*
 * First step of password recovery: checks the typed mobile number, asks the server for a
 * verification code and, on success, hands the number and the returned code to
 * ForgetPwdSecondActivity before closing itself. Nothing is sent unless the trimmed number is
 * non-empty and passes Tools.isMobileRight.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

public class ForgetPwdFirstActivity extends BaseActivity {

	private EditText mobileET;

	private TextView getCodeTV;

	@Override
	protected int getResource() {
		return R.layout.forget_pwd_first;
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
		setTitle(R.string.forget_pwd);
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});

		mobileET = (EditText) findViewById(R.id.et_mobile);
		getCodeTV = (TextView) findViewById(R.id.tv_get_code);
		getCodeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed before both checks and before the number is sent.
				String mobile = mobileET.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Tips.instance.tipShort("请输入手机号码");
				} else if (!Tools.isMobileRight(mobile)) {
					Tips.instance.tipShort("请输入正确的手机号码");
				} else {
					getCode(mobile);
				}
			}
		});
	}

	private void getCode(final String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tel", mobile);
		HttpTools.request(this, HttpUrls.GET_FORGET_PWD_CHECK_CODE_URL, params,
				true, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						// The reply body itself is taken as the code. A body of three characters
						// or fewer is ignored with no tip, leaving the user on this screen.
						if (!TextUtils.isEmpty(data) && data.length() > 3) {
							final String checkCode = data;
							// Posted with runOnUiThread so the screen switch happens on the UI
							// thread, whichever thread delivers onSuccess.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(
											ForgetPwdFirstActivity.this,
											ForgetPwdSecondActivity.class);
									intent.putExtra(GloableData.MOBILE, mobile);
									intent.putExtra(GloableData.CHECK_CODE,
											checkCode);
									startActivity(intent);
									finish();
								}
							});
						}
					}

					@Override
					public void onFailed(int respCode, String msg) {
						// Only the server message is shown here; the response code is left out of
						// this tip.
						Tips.instance.tipShort("获取验证码失败," + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("获取验证码失败,请检查您的网络");
					}
				});
	}

}
