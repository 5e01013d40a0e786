/*
 * Signs a user in with phone number and password, stores the returned profile in preferences, then
 * opens the main screen. initView wires the login, register and forgot-password views to the
 * activity itself, and onViewClick routes by id either to login or to one of two navigation
 * methods. login validates both fields and posts them. On a usable response it writes each profile
 * field that is present to preferences, then starts MainActivity flagged not to fetch the profile
 * again and finishes.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LoginActivity extends BaseActivity {


    private ImageView potraitIV;
    private EditText mobileET;
    private EditText pwdET;
    private TextView registTV;
    private TextView forgetPwdTV;
    private TextView loginTV;

    @Override
    protected void initView() {
        setTitle(R.string.login);
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        potraitIV = (ImageView) findViewById(R.id.iv_potrait);
        mobileET = (EditText) findViewById(R.id.et_user_mobile);
        pwdET = (EditText) findViewById(R.id.et_user_pwd);
        registTV = (TextView) findViewById(R.id.tv_regist);
        forgetPwdTV = (TextView) findViewById(R.id.tv_forget_pwd);
        loginTV = (TextView) findViewById(R.id.tv_login);

        // Html.fromHtml renders the link text underlined; the <u> tag is the only markup.
        forgetPwdTV.setText(Html.fromHtml("<u>忘记密码 ? </u>"));

        // All three views share the activity as their listener; onViewClick below picks the action
        // by view id, and ids it does not list do nothing.
        loginTV.setOnClickListener(this);
        forgetPwdTV.setOnClickListener(this);
        registTV.setOnClickListener(this);
    }

    @Override
    protected int getResource() {
        return R.layout.login_act;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected void onBack() {
       finish();
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_regist:
                toRegistPage();
                break;
            case R.id.tv_forget_pwd:
                toForgetPwdPage();
                break;
        }
    }

    private void login() {
        // Both inputs are trimmed; an empty phone number is reported before the password is
        // checked, and either one stops the request.
        String mobile = mobileET.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)) {
                Tips.instance.tipShort("请输入用户手机号");
            return;
        }

        String pwd = pwdET.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)) {
                Tips.instance.tipShort("请输入密码");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tel", mobile);
        params.put("pwd", pwd);

        HttpTools.request(this, HttpUrls.LOGIN_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // the response carries the user's password, so it is not logged
                LogHelper.i(TAG, "on success");
                // Responses of three characters or fewer, such as "{}", are skipped entirely:
                // nothing is stored, no page opens and no tip is shown. Otherwise each key is
                // copied only if present, so a field missing from the response keeps whatever
                // value preferences already held.
                if(!TextUtils.isEmpty(data) && data.length() > 3) {
                    JSONObject object = Tools.transStringToJsonobject(data);
                    if(object.has("id")) {
                        // Only login stores the user id; MainActivity reads it back as the userid
                        // parameter for its profile query.
                        PreferenceHelper.putString(GloableData.SP_USER_ID, Tools.getValueFromJson(object, "id"));
                    }

                    if(object.has("Telephone")) {
                        PreferenceHelper.putString(GloableData.SP_USER_MOBILE, Tools.getValueFromJson(object, "Telephone"));
                    }

                    if(object.has("Password")) {
                        // the password is not kept on the device
                        PreferenceHelper.remove(GloableData.SP_USER_PASSWORD);
                    }

                    if(object.has("NickName")) {
                        PreferenceHelper.putString(GloableData.SP_USER_NICKNAME, Tools.getValueFromJson(object, "NickName"));
                    }

                    if(object.has("RealName")) {
                        PreferenceHelper.putString(GloableData.SP_USER_NAME, Tools.getValueFromJson(object, "RealName"));
                    }

                    if(object.has("Sex")) {
                        PreferenceHelper.putString(GloableData.SP_USER_SEX, Tools.getValueFromJson(object,"Sex"));
                    }

                    if(object.has("Birthday")) {
                        // Keeps only the part before the first "T", so a value shaped like
                        // "yyyy-MM-ddTHH:mm:ss" is stored as "yyyy-MM-dd"; a value with no "T" is
                        // stored whole.
                        PreferenceHelper.putString(GloableData.SP_USER_BIRTH, Tools.getValueFromJson(object, "Birthday").split("T")[0]);
                    }

                    if(object.has("Address")) {
                        PreferenceHelper.putString(GloableData.SP_USER_ADDRESS, Tools.getValueFromJson(object, "Address"));
                    }

                    if(object.has("HeadImg")) {
                        String url = Tools.getValueFromJson(object, "HeadImg");
                        LogHelper.e(TAG, "headimg:" + url);
                        PreferenceHelper.putString(GloableData.SP_USER_POTRAIT, url);
                    }

                    if(object.has("Hobby")) {
                        PreferenceHelper.putString(GloableData.SP_USER_HOBBY, Tools.getValueFromJson(object, "Hobby"));
                    }

                    if(object.has("LastLoginTime")) {
                        PreferenceHelper.putString(GloableData.SP_USER_LASTLOGIN_TIME, Tools.getValueFromJson(object, "LastLoginTime"));
                    }

                    if(object.has("RegisterTime")) {
                        PreferenceHelper.putString(GloableData.SP_USER_REGIST_TIME, Tools.getValueFromJson(object, "RegisterTime"));
                    }

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // False tells MainActivity that the profile was just stored here, so
                            // it skips its own profile request.
                            intent.putExtra(GloableData.IS_GETSELF_INFO, false);
                            LoginActivity.this.startActivity(intent);
                            // Finishing takes the login screen off the back stack, so pressing
                            // back on the main screen does not return to it.
                            LoginActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // The server message is appended to the failure tip; the fields keep their text
                // for another try.
                Tips.instance.tipShort("登录失败," + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("登录失败,请检查您的网络");
            }
        });
    }

    private void toForgetPwdPage() {
        // Both navigation methods start the target screen without finishing this one, so back
        // returns to login.
        Intent intent = new Intent(this, ForgetPwdFirstActivity.class);
        startActivity(intent);
    }

    private void toRegistPage() {
        Intent intent = new Intent(this, RegistActivity.class);
        startActivity(intent);
    }
}
