/*
 * Edits one field of the signed-in user's profile, chosen by the OPERATOR extra, and saves the
 * whole profile back. initView loads every stored profile value from preferences and puts the one
 * named by the operator into a single text box. modify replaces only that value with the typed
 * text and posts the full set. On success the new text is written to preferences under the
 * matching key, and RESULT_OK is returned before closing.
 */
package com.renvevex.zhyl.acts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

public class ModifySelfInfoActivity extends BaseActivity {

	private String title;
	private String operator;
	private EditText contentET;

	private String userId;// 用户id
	private String realName;// 真实姓名
	private String nickName;// 昵称
	private String sex;// 性别
	private String age;// 年龄
	private String birthday;// 生日
	private String address;// 地址
	private String mobile;// 手机
	private String hobby;// 爱好
	private String potrait;// 头像

	@Override
	protected boolean hasTitle() {
		return true;
	}

	@Override
	protected int getResource() {
		return R.layout.modify_self_info_act;
	}

	@Override
	protected void onBack() {
		finish();
		afterFinish();
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// The title comes from the caller, and the operator string picks the field. The recognised
		// operators are realname, nickName, age, address and hobby, matched case-sensitively; any
		// other value leaves the box empty.
		title = intent.getStringExtra(GloableData.PAGE_TITLE);
		operator = intent.getStringExtra(GloableData.OPERATOR);

		setTitle(title);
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
				modify();
			}
		});
		setTileRightTextColor(Color.RED);

		// Every profile value is loaded, not just the edited one, because the request below sends
		// the whole profile and unedited fields must carry their current stored values.
		realName = PreferenceHelper.getString(GloableData.SP_USER_NAME, "");
		nickName = PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, "");
		potrait = PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "");
		address = PreferenceHelper.getString(GloableData.SP_USER_ADDRESS, "");
		hobby = PreferenceHelper.getString(GloableData.SP_USER_HOBBY, "");
		sex = PreferenceHelper.getString(GloableData.SP_USER_SEX, "");
		age = PreferenceHelper.getString(GloableData.SP_USER_AGE, "");
		birthday = PreferenceHelper.getString(GloableData.SP_USER_BIRTH, "");
		userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

		contentET = (EditText) findViewById(R.id.et_content);
		if ("realname".equals(operator)) {
			contentET.setText(realName);
		} else if ("nickName".equals(operator)) {
			contentET.setText(nickName);
		} else if ("age".equals(operator)) {
			contentET.setText(age);
		} else if ("address".equals(operator)) {
			contentET.setText(address);
		} else if ("hobby".equals(operator)) {
			contentET.setText(hobby);
		}
	}

	private void modify() {
		// Unlike the address screen, the text is not trimmed here, so spaces alone pass this check
		// and are saved as typed.
		String content = contentET.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Tips.instance.tipShort("填写内容不能为空");
			return;
		}
		if ("realname".equals(operator)) {
			realName = content;
		} else if ("nickName".equals(operator)) {
			nickName = content;
		} else if ("age".equals(operator)) {
			// Only age is checked with Tools.isNumber. A failing value returns before any field is
			// changed or any request is sent.
			if (!Tools.isNumber(content)) {
				Tips.instance.tipShort("请输入数字");
				return;
			}
			age = content;
		} else if ("address".equals(operator)) {
			address = content;
		} else if ("hobby".equals(operator)) {
			hobby = content;
		}
		// These fields are sent in their encoded form and kept as typed, so a second save after a
		// failed one encodes them only once. birthday, headimg and userid are sent as stored.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("nickname", Tools.urlEncode(nickName, ""));
		params.put("realname", Tools.urlEncode(realName, ""));
		params.put("sex", Tools.urlEncode(sex, ""));
		params.put("birthday", birthday);
		params.put("address", Tools.urlEncode(address, ""));
		params.put("headimg", potrait);
		params.put("hobby", Tools.urlEncode(hobby, ""));

		HttpTools.request(this, HttpUrls.MODIFY_SELFINFO_URL, params, true,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String data, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The text box is read again here instead of reusing the earlier
								// content, so whatever the box holds when the response arrives is
								// what gets stored.
								String content = contentET.getText().toString();
								if ("realname".equals(operator)) {
									PreferenceHelper.putString(
											GloableData.SP_USER_NAME, content);
								} else if ("nickName".equals(operator)) {
									PreferenceHelper.putString(
											GloableData.SP_USER_NICKNAME,
											content);
								} else if ("age".equals(operator)) {
									PreferenceHelper.putString(
											GloableData.SP_USER_AGE, content);
								} else if ("address".equals(operator)) {
									PreferenceHelper.putString(
											GloableData.SP_USER_ADDRESS,
											content);
								} else if ("hobby".equals(operator)) {
									PreferenceHelper.putString(
											GloableData.SP_USER_HOBBY, content);
								}
								// Only the key for the edited field is updated, and the other
								// stored profile values are left as they were.
								setResult(Activity.RESULT_OK);
								finish();
								afterFinish();
							}
						});
					}

					@Override
					public void onFailed(int respCode, String msg) {
						// Failures show the server code and message and leave the screen open, so
						// the user can save again.
						Tips.instance.tipShort(respCode + "-" + msg);
					}

					@Override
					public void onConnectFailed() {
						Tips.instance.tipShort("修改失败,请检查您的网络");
					}
				});
	}

}
