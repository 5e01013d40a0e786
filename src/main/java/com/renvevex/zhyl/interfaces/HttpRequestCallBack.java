package com.renvevex.zhyl.interfaces;

/**
 * 网络请求回调,都在主线程中调用
 */
public interface HttpRequestCallBack {
    void onSuccess(String data, String msg);

    void onFailed(int respCode, String msg);

    void onConnectFailed();
}
