/*
 * Builds the personal page: a header with the stored nickname and portrait, and a set of rows that
 * each open another screen, a web page or the dialer. Most rows go straight to a page, but the
 * location row first asks the server for the user's bound phones and picks between two location
 * pages from the reply. The user id read from preferences in initView is shared by the feedback
 * and protocol links and the phone request. The profile row is opened for a result, so that on
 * return the host activity is finished when a logout is reported, or the header is refreshed
 * otherwise.
 */
package com.renvevex.zhyl.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.AddrressManagerActivity;
import com.renvevex.zhyl.acts.CommnetsActivity;
import com.renvevex.zhyl.acts.MessageNotifyActivity;
import com.renvevex.zhyl.acts.MyCollectsActivity;
import com.renvevex.zhyl.acts.MyOrdersActivity;
import com.renvevex.zhyl.acts.NewMessageActivity;
import com.renvevex.zhyl.acts.SelfInfoActivity;
import com.renvevex.zhyl.acts.YuanLocationFirstActivity;
import com.renvevex.zhyl.acts.YuanLocationSecondActivity;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class SelfFragment extends Fragment implements View.OnClickListener{
    private String TAG = "SelfFragment";
    private LinearLayout settingLL, shoucangLL, commentLL;
    private RelativeLayout selfInfoRL, myorderRL, addressRL, newMsgRL, locationRL, yijianRL, kefuRL, userProtocalRL;
    private CircleImageView potraitIV;
    private TextView nameTV;

    private String userId;
    /**
     * Tags the profile page started from the header so onActivityResult can tell its reply apart.
     */
    private int REQUEST_CODE_SELFINFO = 51;
    /**
     * Set from the phone reply just before it is handed to the second location page.
     */
    private String bindPhone = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.self_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Binds the views, routes every clickable row to onClick, then fills the header from
     * preferences.
     */
    private void initView(View parent){
        settingLL = (LinearLayout) parent.findViewById(R.id.ll_title_right);
        selfInfoRL = (RelativeLayout) parent.findViewById(R.id.rl_self_info);
        potraitIV = (CircleImageView) parent.findViewById(R.id.iv_potrait);
        nameTV = (TextView) parent.findViewById(R.id.tv_name);
        shoucangLL = (LinearLayout) parent.findViewById(R.id.ll_shoucang);
        commentLL = (LinearLayout) parent.findViewById(R.id.ll_comment);
        myorderRL = (RelativeLayout) parent.findViewById(R.id.rl_myorder);
        addressRL = (RelativeLayout) parent.findViewById(R.id.rl_address);
        newMsgRL = (RelativeLayout) parent.findViewById(R.id.rl_new_msg);
        locationRL = (RelativeLayout) parent.findViewById(R.id.rl_yuan_location);
        yijianRL = (RelativeLayout) parent.findViewById(R.id.rl_yijian);
        userProtocalRL = (RelativeLayout) parent.findViewById(R.id.rl_user_protocal);
        kefuRL = (RelativeLayout) parent.findViewById(R.id.rl_lianxi_kefu);
        settingLL.setOnClickListener(this);
        selfInfoRL.setOnClickListener(this);
        shoucangLL.setOnClickListener(this);
        commentLL.setOnClickListener(this);
        myorderRL.setOnClickListener(this);
        addressRL.setOnClickListener(this);
        newMsgRL.setOnClickListener(this);
        locationRL.setOnClickListener(this);
        yijianRL.setOnClickListener(this);
        userProtocalRL.setOnClickListener(this);
        kefuRL.setOnClickListener(this);
        // Missing user id defaults to an empty string, which then appears as an empty aid
        // parameter and userid field.
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
        nameTV.setText(PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, ""));
        // The portrait URL is the image prefix followed by the stored path; with no stored path
        // only the prefix is requested.
        ImageLoaderUtil.getImageLoader().displayImage(GloableData.IMAGE_PRIFIX_URL + PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, ""), potraitIV);
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()){
            case R.id.ll_title_right:
                //消息通知
                toPage(MessageNotifyActivity.class);
                break;
            case R.id.rl_self_info:
                //个人信息
                toPageForResult(SelfInfoActivity.class, REQUEST_CODE_SELFINFO);
                break;
            case R.id.ll_shoucang:
                //我的收藏
                toPage(MyCollectsActivity.class);
                break;
            case R.id.ll_comment:
                //我的评论
                toPage(CommnetsActivity.class);
                break;
            case R.id.rl_myorder:
                //我的订单
                toPage(MyOrdersActivity.class);
                break;
            case R.id.rl_address:
                //地址管理
                toPage(AddrressManagerActivity.class);
                break;
            case R.id.rl_new_msg:
                //新消息
                toPage(NewMessageActivity.class);
                break;
            case R.id.rl_yuan_location:
                // Navigation here waits for the server reply, so a tap may open a page only after
                // a delay, or show a tip and open nothing.
                getBindPhones();
                break;
            case R.id.rl_yijian:
                // Appends the user id as the aid query parameter; the same pattern builds the
                // protocol link below.
                url = HttpUrls.YIJIAN_FANKUI_URL + "?aid=" + userId;
                Tools.toWebviewPage(getActivity(), "意见反馈", url);
                break;
            case R.id.rl_user_protocal:
                url = HttpUrls.USER_PROTOCOL_URL + "?aid=" + userId;
                Tools.toWebviewPage(getActivity(), "用户协议", url);
                break;
            case R.id.rl_lianxi_kefu:
                // Hands the fixed service number from GloableData to the call helper.
                Tools.toCallPage(getActivity(), GloableData.CALL_NUMBER);
                break;
            default:
                break;
        }
    }

    /** 获取绑定手机号码 */
    private void getBindPhones(){
        // Requests the first page of the user's bound phones; the reply decides which location
        // page opens.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("page", "1");
        HttpTools.request(getActivity(), HttpUrls.GET_BIND_PHONES_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // A reply that comes after the fragment has left its activity opens no page.
                if(getActivity() == null){
                    return;
                }
                // A reply of five characters or fewer counts as no binding, so for example "[{}]"
                // (four characters) opens the first location page.
                if(!TextUtils.isEmpty(data) && data.length() > 5){
                    JSONArray array = Tools.transStringToJsonArray(data);
                    // Only the first element of the array is looked at; further entries are
                    // ignored.
                    JSONObject jsonObject = Tools.getJsonObjFromJsonArray(array, 0);
                    if(jsonObject.has("tel")){
                        bindPhone = Tools.getValueFromJson(jsonObject, "tel");
                        // The page is started through runOnUiThread, so it is launched on the
                        // activity's main thread whatever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), YuanLocationSecondActivity.class);
                                intent.putExtra(GloableData.MOBILE, bindPhone);
                                startActivity(intent);
                            }
                        });
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), YuanLocationFirstActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), YuanLocationFirstActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // Failures only show a tip with the code and message, and no page opens.
                Tips.instance.tipShort("获取绑定手机失败,"+respCode+"-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("获取绑定手机失败,请检查您的网络");
            }
        });
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult.
     */
    private void toPageForResult(Class actClass, int requestCode){
        Intent intent = new Intent(getActivity(), actClass);
        startActivityForResult(intent, requestCode);
    }

    private void toPage(Class actClass){
        Intent intent = new Intent(getActivity(), actClass);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns change nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_SELFINFO == requestCode) {
                // A RESULT_OK reply from the profile page is expected to carry an intent, since
                // the flag is read from it directly.
                boolean isLogout = data.getBooleanExtra(GloableData.IS_LOGOUT, false);
                if (isLogout) {
                    // Logging out closes the whole host activity, not just this fragment.
                    getActivity().finish();
                } else {
                    // Re-reads the nickname and portrait from preferences, so edits stored there
                    // while on the profile page show in the header.
                    nameTV.setText(PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, ""));
                    ImageLoaderUtil.getImageLoader().displayImage(GloableData.IMAGE_PRIFIX_URL + PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, ""), potraitIV);
                }
            }

        }
    }
}
