/*
 * Collects a new password twice, checks that both entries are non-empty and equal after trimming,
 * then posts it to the reset endpoint with the phone number from the launching intent. getData
 * stores the number, the complete button's listener validates the input, and setPwd sends the
 * request. Success shows a tip and closes the screen through the same finish-then-afterFinish pair
 * the back paths use.
 */
package com.renvevex.zhyl.acts;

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

import java.util.HashMap;

public class ForgetPwdThirdActivity extends BaseActivity {

    private EditText pwdET;
    private EditText checkPwdET;
    private TextView setPwdTV;

    /**
     * Phone number read from the intent in getData; it stays null if the extra is absent and is
     * then put in as the "tel" value.
     */
    private String mobile;

    @Override
    protected int getResource() {
        return R.layout.forget_pwd_third_act;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected void onBack() {
        // afterFinish follows finish here, on the title-bar back button and after a successful
        // reset, so all three exits end the same way.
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

        pwdET = (EditText) findViewById(R.id.et_pwd);
        checkPwdET = (EditText) findViewById(R.id.et_check_pwd);
        setPwdTV = (TextView) findViewById(R.id.tv_complete);

        setPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before checking, so whitespace-only input counts as
                // empty and " abc" matches "abc"; the trimmed text is what gets sent.
                String pwd = pwdET.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)) {
                    Tips.instance.tipShort("请输入新密码");
                    return;
                }

                String checkPwd = checkPwdET.getText().toString().trim();
                if(TextUtils.isEmpty(checkPwd)) {
                    Tips.instance.tipShort("请再次确认密码");
                    return;
                }

                // Checks stop at the first failure, each with its own tip: empty new password,
                // then empty confirmation, then mismatch.
                if(!pwd.equals(checkPwd)) {
                    Tips.instance.tipShort("您再次输入的密码不一致");
                    return;
                }

                setPwd(pwd, mobile);
            }
        });
    }

    private void setPwd(String pwd, String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pwd", pwd);
        params.put("tel", mobile);
        HttpTools.request(this, HttpUrls.RESET_PWD_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // runOnUiThread runs the tip and the closing of the screen on the main thread,
                // where activity and UI work belongs.
                ForgetPwdThirdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tips.instance.tipShort("重置密码成功");
                        finish();
                        afterFinish();
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // The failure tip appends the server message, and the screen stays open so the
                // user can try again.
                Tips.instance.tipShort("重置密码失败," + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("重置密码失败,请检查您的网络");
            }
        });
    }

    @Override
    protected void getData() {
        mobile = getIntent().getStringExtra(GloableData.MOBILE);
    }
}
