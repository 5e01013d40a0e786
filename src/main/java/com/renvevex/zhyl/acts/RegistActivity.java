/*
 * Registration page: the user enters a phone number, asks for an SMS code, then enters a password
 * and that code and submits. getCheckCode checks the number and asks the server for a code; when
 * one comes back it is kept in checkCode, written into the code field and a 60-second countdown
 * starts on checkCodeTV, driven by handler and run. regist checks the phone number, a 6 to 16
 * character password and that the typed code equals checkCode, then posts tel and pwd and closes
 * the page on success. onDestroy stops the countdown and clears the handler, and startCountTime
 * checks for that.
 */
package com.renvevex.zhyl.acts;

import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

/**
 * 注册页
 */
public class RegistActivity extends BaseActivity {
	private EditText mobileET;
	private EditText pwdET;
	private LinearLayout pwdVisibleLL;
	private ImageView pwdVisibleIV;
	private EditText checkCodeET;
	private TextView checkCodeTV;
	private TextView registTV;

	/**
	 * Toggled by the show-password area and applied to the field and its icon by
	 * setPwdVisibleState.
	 */
	private boolean isPwdVisible = false;

	/**
	 * The code exactly as the server returned it. It stays empty until a request succeeds, and an
	 * empty input is rejected before the comparison, so regist cannot pass before a code arrives.
	 */
	private String checkCode = "";
	private int time = 60;//验证码计时

	private Handler handler = new Handler();

	/**
	 * Each tick takes one second off and re-posts itself one second later. After startCountTime
	 * sets 60, the label shows 59s after one second and 0s after sixty; the next tick sees 0 and
	 * puts the original label back, about 61 seconds after the start.
	 */
	private Runnable run = new Runnable() {
		public void run() {
			if (time > 0) {
				time--;
				checkCodeTV.setText(time+"s");
				handler.postDelayed(run, 1000);
			} else {
				handler.removeCallbacks(run);
				checkCodeTV.setText("获取验证码");
			}
		}
	};

	@Override
	protected int getResource() {
		return R.layout.regist_act;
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
		setTitle(R.string.regist);
		setTileLeft(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				afterFinish();
			}
		});

		mobileET = (EditText)findViewById(R.id.et_user_mobile);
		pwdET = (EditText)findViewById(R.id.et_user_pwd);
		pwdVisibleLL = (LinearLayout)findViewById(R.id.ll_pwd_visible);
		pwdVisibleIV = (ImageView)findViewById(R.id.iv_pwd_visible);
		checkCodeET = (EditText)findViewById(R.id.et_check_code);
		checkCodeTV = (TextView)findViewById(R.id.tv_get_code);
		registTV = (TextView)findViewById(R.id.tv_regist);

		// Applies the starting hidden state, so the password is masked until the user taps the
		// toggle.
		setPwdVisibleState();

		// These three views are the ids that onViewClick switches on.
		pwdVisibleLL.setOnClickListener(this);
		checkCodeTV.setOnClickListener(this);
		registTV.setOnClickListener(this);
	}

	private void setPwdVisibleState(){
		if(isPwdVisible){
			pwdVisibleIV.setBackgroundResource(R.drawable.pwd_visible);
			// HideReturnsTransformationMethod shows the password as plain text, and
			// PasswordTransformationMethod masks it.
			pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			pwdVisibleIV.setBackgroundResource(R.drawable.pwd_invisible);
			pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	protected void onViewClick(int id) {
		switch (id){
			case R.id.tv_get_code:
				getCheckCode();
				break;
			case R.id.tv_regist:
				regist();
				break;
			case R.id.ll_pwd_visible:
				isPwdVisible = !isPwdVisible;
				setPwdVisibleState();
				break;
		}
	}

	private void getCheckCode(){
		String tel = mobileET.getText().toString().trim();
		if(TextUtils.isEmpty(tel)){
			Tips.instance.tipShort("请输入手机号码");
		}else if(!Tools.isMobileRight(tel)){
			Tips.instance.tipShort("请输入正确手机号码");
		}else {
			HashMap<String, String> params = new HashMap<>();
			params.put("tel", tel);

			HttpTools.request(RegistActivity.this, HttpUrls.GET_REGIST_CHECK_CODE_URL, params, false, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String resDataJsonStr,String msg) {
					// An empty body leaves checkCode unchanged and starts no countdown.
					if (!TextUtils.isEmpty(resDataJsonStr)){
						checkCode = resDataJsonStr;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startCountTime();
								// The received code is filled in for the user, so the code check
								// in regist passes unless the field is edited.
								checkCodeET.setText(checkCode);
							}
						});
					}
				}

				@Override
				public void onFailed(int respCode,String msg) {
					Tips.instance.tipShort("获取验证码失败," + msg);
				}

				@Override
				public void onConnectFailed() {

					Tips.instance.tipShort("获取验证码失败,请检查您的网络");
				}
			});
		}

	}

	private void startCountTime(){
		// the handler is gone once the page is destroyed, e.g. when a code arrives after the user left
		if(handler == null){
			return;
		}
		// Clearing a pending tick first means a second code request restarts the countdown at 60
		// instead of running two countdowns at once.
		handler.removeCallbacks(run);
		time = 60;
		handler.postDelayed(run, 1000);

	}

	private void regist(){
		String tel = mobileET.getText().toString().trim();
		if(TextUtils.isEmpty(tel)){
			Tips.instance.tipShort("请输入手机号码");
		}else{
			String pwd = pwdET.getText().toString().trim();
			if(TextUtils.isEmpty(pwd)){
				Tips.instance.tipShort("请输入密码");
			}else if(pwd.length() <6 || pwd.length()>16){
				Tips.instance.tipShort("密码的长度为6-16位");
			}else{
				String code = checkCodeET.getText().toString().trim();
				if(TextUtils.isEmpty(code)){
					Tips.instance.tipShort("请输入短信验证码");
				}else if(!checkCode.equals(code)){
					Tips.instance.tipShort("您输入的短信验证码不正确");
				}else{

					HashMap<String,String>params = new HashMap<>();
					params.put("tel",tel);
					// The password is sent as the trimmed text, the same string whose length was
					// checked.
					params.put("pwd", pwd);

					HttpTools.request(RegistActivity.this, HttpUrls.REGIST_URL, params, true, new HttpRequestCallBack() {
						@Override
						public void onSuccess( String resDataJsonStr,String msg) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Tips.instance.tipShort("注册成功");

									finish();
									afterFinish();

								}
							});

						}

						@Override
						public void onFailed( int respCode,String msg) {
							Tips.instance.tipShort("注册失败," + msg);
						}

						@Override
						public void onConnectFailed() {

							Tips.instance.tipShort("注册失败,请检查您的网络");
						}
					});


				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(handler!=null){
			// Removing the pending tick stops the countdown from updating checkCodeTV after the
			// page is gone.
			handler.removeCallbacks(run);
			handler = null;
		}

		super.onDestroy();
	}
}
