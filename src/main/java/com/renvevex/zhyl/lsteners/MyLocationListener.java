package com.renvevex.zhyl.lsteners;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

/**
 * 定位监听: 记录当前位置并上传
 */
public class MyLocationListener extends BDAbstractLocationListener {
    private String TAG = "MyLocationListener";

    @Override
    public void onReceiveLocation(BDLocation location) {
        GloableData.currentAddress = location.getAddrStr();
        GloableData.currentLatitude = location.getLatitude();
        GloableData.currentLontitude = location.getLongitude();
        LogHelper.i(TAG, "onReceiveLocation,address:" + GloableData.currentAddress);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tel", PreferenceHelper.getString(GloableData.SP_USER_MOBILE, ""));
        params.put("longitude", String.valueOf(GloableData.currentLontitude));
        params.put("latitude", String.valueOf(GloableData.currentLatitude));
        params.put("address", Tools.urlEncode(GloableData.currentAddress, "utf-8"));
        HttpTools.request(null, HttpUrls.UPLOAD_LOCATION_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                LogHelper.i(TAG, "upload location success");
            }

            @Override
            public void onFailed(int respCode, String msg) {
                LogHelper.e(TAG, "upload location failed," + respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                LogHelper.e(TAG, "upload location failed,connect failed");
            }
        });
    }
}
