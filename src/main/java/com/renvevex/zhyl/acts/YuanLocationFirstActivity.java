/*
 * Verifies a phone number with an SMS code, then binds it to the stored user and moves on to the
 * second remote-location screen. getCheckCode asks the server for a code, keeps the returned code
 * and the number in fields, fills the code box and starts a 60-second countdown on the button.
 * bindPhone checks the entered number and code against those fields, and if both match it posts
 * the binding. On success it opens YuanLocationSecondActivity with the number. The countdown
 * runnable reschedules itself on the handler every second and is removed when restarted or when
 * the activity is destroyed.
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
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

public class YuanLocationFirstActivity extends BaseActivity {

	private EditText phoneET;
	private EditText codeET;
	private TextView getCodeTV;
	private TextView checkTV;

	/**
	 * Code returned by the last successful request; it stays empty until then, so bindPhone's code
	 * check cannot pass before a code arrives.
	 */
	private String checkCode = "";
	/**
	 * Number in the box when the last code arrived; bindPhone requires the entered number to equal
	 * it.
	 */
	private String phone = "";
	private String userId = "";

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.yuan_local_first_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		setTitle("远程定位");
		setTileLeft(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				afterFinish();
			}
		});
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
		phoneET = (EditText)findViewById(R.id.et_phone);
		codeET = (EditText)findViewById(R.id.et_check_code);
		getCodeTV = (TextView)findViewById(R.id.tv_get_code);
		checkTV = (TextView)findViewById(R.id.tv_check);

		getCodeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCheckCode();
			}
		});
		checkTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
	}

	private void bindPhone() {
		String phone = phoneET.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Tips.instance.tipShort("请输入手机号码");
			return;
		}

		if (!Tools.isMobileRight(phone)) {
			Tips.instance.tipShort("请输入正确手机号码");
			return;
		}

		// Rejects a number changed after the code was sent; with no code yet requested this field
		// is "", so any entered number fails here.
		if (!phone.equals(this.phone)) {
			Tips.instance.tipShort("手机号码不一致");
			return;
		}

		// Unlike the phone number, the code is compared without trimming.
		String checkCode = codeET.getText().toString();
		if (TextUtils.isEmpty(checkCode)) {
			Tips.instance.tipShort("请输入验证码");
			return;
		}

		if (!checkCode.equals(this.checkCode)) {
			Tips.instance.tipShort("验证码不正确");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("userid", userId);
		params.put("bindingtel", phone);
		
		HttpTools.request(this, HttpUrls.BIND_PHONE_URL, params, true, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String data, String msg) {
                YuanLocationFirstActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(YuanLocationFirstActivity.this, YuanLocationSecondActivity.class);
		                // Passes the saved number, which the checks above made equal to the
		                // entered one.
		                intent.putExtra(GloableData.MOBILE, YuanLocationFirstActivity.this.phone);
		                startActivity(intent);
		                // Finishing removes this screen from the back stack, so Back from the next
		                // screen does not return here.
		                finish();
					}
				});
			}
			
			@Override
			public void onFailed(int respCode, String msg) {
				Tips.instance.tipShort("绑定失败," + respCode + "-" + msg);
			}
			
			@Override
			public void onConnectFailed() {
				Tips.instance.tipShort("绑定失败,请检查您的网络");
			}
		});
	}

	/**获取验证码*/
	private void getCheckCode(){
		String phone = phoneET.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Tips.instance.tipShort("请输入手机号码");
			return;
		}
		if (!Tools.isMobileRight(phone)) {
			Tips.instance.tipShort("请输入正确手机号码");
			return;
		}

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("tel", phone);
		HttpTools.request(this, HttpUrls.GET_FORGET_PWD_CHECK_CODE_URL, params, false, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String data, String msg) {
				if (!TextUtils.isEmpty(data)) {
					// Any non-empty reply is taken as the code.
					checkCode = data;
					YuanLocationFirstActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							startCountTime();
							// Read when the reply comes back, so the saved number is whatever the
							// box holds at that moment.
							YuanLocationFirstActivity.this.phone = phoneET.getText().toString().trim();
							codeET.setText(checkCode);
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

	private Handler handler = new Handler();
	/**
	 * Seconds left on the button; startCountTime resets it to 60.
	 */
	private int time = 60;//60秒
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// Each tick lowers time and shows it, starting with "59s" one second after the start;
			// the tick that finds 0 restores the label, so the text returns about 61 seconds after
			// the start.
			if (time > 0) {
				time --;
				getCodeTV.setText(time + "s");
				handler.postDelayed(run, 1000);
			}else {
				handler.removeCallbacks(run);
				getCodeTV.setText("获取验证码");
			}
		}
	};
	/**开始倒计时*/
	private void startCountTime(){
		// Drops any pending tick, so a second request restarts the countdown instead of running
		// two at once.
		handler.removeCallbacks(run);
		time = 60;
		handler.postDelayed(run, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks, so run does not update the button after the activity is destroyed.
		handler.removeCallbacks(run);
		super.onDestroy();
	}
}
