/*
 * Second step of password recovery: shows the masked mobile number, fills in the code passed from
 * the first step, and lets the user go on once the typed code matches it. A 60-second countdown,
 * started in initView and again after each new code, keeps the get-code button inactive until it
 * runs out. The Runnable re-posts itself through handler every second. getData writes to views
 * that initView finds, and onDestroy drops the handler so no countdown outlives the page.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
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

import org.json.JSONObject;

public class ForgetPwdSecondActivity extends BaseActivity {

	private TextView tipTV;

	private EditText checkcodeET;

	private TextView getCodeTV;

	private TextView nextTV;

	private String mobile;

	private String code;

	/**
	 * False until the countdown reaches zero, and set false again after each new code arrives.
	 */
	private boolean isCouldGetCode = false;

	/**
	 * Seconds left in the countdown; startCountTime resets it to 60.
	 */
	private int time = 60;

	private Handler handler = new Handler();

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, the ticks at 1 s through 60 s show 59s down to 0s. The tick at 61
			// s finds 0, restores the label and re-enables the button.
			if (time > 0) {
				time -= 1;
				getCodeTV.setText(time + "s");
				handler.postDelayed(run, 1000);
			} else {
				handler.removeCallbacks(run);
				getCodeTV.setText("获取验证码");
				isCouldGetCode = true;
			}
		}
	};

	@Override
	protected int getResource() {
		return R.layout.forget_pwd_second_act;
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
		tipTV = (TextView) findViewById(R.id.tv_tip);
		checkcodeET = (EditText) findViewById(R.id.et_check_code);
		getCodeTV = (TextView) findViewById(R.id.tv_get_code);
		nextTV = (TextView) findViewById(R.id.tv_next);

		getCodeTV.setOnClickListener(this);
		nextTV.setOnClickListener(this);

		startCountTime();
	}

	@Override
	protected void getData() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra(GloableData.MOBILE);
		code = intent.getStringExtra(GloableData.CHECK_CODE);
		// Keeps the first three characters and everything from index 7, so an 11-digit number
		// shows its first 3 and last 4 digits with the middle 4 replaced by ****.
		String mobileStr = mobile.substring(0, 3) + "****"
				+ mobile.substring(7, mobile.length());

		String tip = "已向绑定的手机" + mobileStr + "发送验证码, 请输入";
		tipTV.setText(tip);
		// The code from the first step is pre-filled, so next() can be pressed without typing.
		checkcodeET.setText(code);
	}

	private void startCountTime() {
		// the handler is gone once the page is destroyed, e.g. when a code arrives after the user left
		if (handler == null) {
			return;
		}
		// Removing any pending tick first keeps a single countdown chain. Without it, a restart
		// would add a second chain and the label would drop by two each second.
		handler.removeCallbacks(run);
		time = 60;
		handler.postDelayed(run, 1000);
	}

	@Override
	protected void onViewClick(int id) {
		switch (id) {
		case R.id.tv_get_code:
			if (isCouldGetCode) {
				getCode(mobile);
			}
			break;

		case R.id.tv_next:
			next();
			break;
		default:
			break;
		}
	}

	private void next() {
		String codeStr = checkcodeET.getText().toString().trim();
		if (TextUtils.isEmpty(codeStr)) {
			Tips.instance.tipShort("请输入验证码");
		} else if (!codeStr.equals(code)) {
			Tips.instance.tipShort("您输入的验证码不正确");
		} else {
			Intent intent = new Intent(this, ForgetPwdThirdActivity.class);
			intent.putExtra(GloableData.MOBILE, mobile);
			startActivity(intent);
			finish();
		}
	}

	private void getCode(final String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tel", mobile);
		HttpTools.request(this, HttpUrls.GET_FORGET_PWD_CHECK_CODE_URL, params,
				true, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						// Any non-empty body replaces code, unlike the first step, which also
						// requires more than three characters.
						if (!TextUtils.isEmpty(data)) {
							code = data;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Restarts the 60-second wait and blocks the button again,
									// both on the UI thread.
									startCountTime();
									isCouldGetCode = false;
								}
							});

						}
					}

					@Override
					public void onFailed(int respCode, String msg) {
						Tips.instance.tipShort("获取验证码失败," + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("获取验证码失败,请检查您的网络");
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (null != handler) {
			handler.removeCallbacks(run);
			// Setting the handler to null makes later startCountTime calls return at once.
			handler = null;
		}
		super.onDestroy();
	}

}
