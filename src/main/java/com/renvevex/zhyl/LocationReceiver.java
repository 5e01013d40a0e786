/*
 * Broadcast receiver that starts Baidu location tracking on demand. On the first broadcast it
 * creates a shared LocationClient, attaches a shared listener, applies options and starts periodic
 * requests. Both objects live in GloableData, so later broadcasts find the client already set and
 * only log the action.
 */
package com.renvevex.zhyl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvevex.zhyl.lsteners.MyLocationListener;
import com.renvevex.zhyl.utils.LogHelper;

public class LocationReceiver extends BroadcastReceiver {
	private String TAG = "LocationReceiver";

	@Override
	public void onReceive(Context context, final Intent intent) {
		LogHelper.e(TAG, "onReceive,action:" + intent.getAction());
		/* 创建定位 */
		if (null == GloableData.locationClient) {
			LogHelper.e(TAG, "onReceive,1111");
			// App.getContext throws IllegalStateException if App.onCreate has not yet run in this
			// process.
			GloableData.locationClient = new LocationClient(App.getContext());
			// An existing listener is reused rather than replaced.
			if (null == GloableData.locationListener) {
				LogHelper.e(TAG, "onReceive,222");
				GloableData.locationListener = new MyLocationListener();
			}
			LogHelper.e(TAG, "onReceive,333");
			GloableData.locationClient
					.registerLocationListener(GloableData.locationListener);
			// Must come after the client is assigned, because initLocation reads
			// GloableData.locationClient, and before start so that the options apply from the
			// first request.
			initLocation();
			LogHelper.e(TAG, "onReceive,444");
			GloableData.locationClient.start();
			GloableData.locationClient.requestLocation();
			LogHelper.e(TAG, "onReceive,555");
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，
		// With MAP_LOCATION_SPAN at 120000, this asks for a new fix every two minutes.
		option.setScanSpan(GloableData.MAP_LOCATION_SPAN);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
												// .getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		GloableData.locationClient.setLocOption(option);
	}

}
