/*
 * Application subclass that stores itself as a static singleton on creation and then reads the
 * picture-loading preference once. It also starts image loading, crash reporting and the Baidu map
 * SDK.
 */
package com.renvevex.zhyl;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.renvevex.zhyl.utils.CrashReporter;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;

public class App extends Application {
	private static App instance;
	private static String TAG = "App";
	private static boolean isCanLoadPic;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the calls below so that App.getContext() works inside them; before this,
		// getInstance throws IllegalStateException.
		instance = this;
		// Read only here, with true passed as the default, so isCanLoadPic() returns the startup
		// value.
		isCanLoadPic = PreferenceHelper.getBoolean(GloableData.SP_ENABLELOAD_PIC, true);
		ImageLoaderUtil.getImageLoader();
		CrashReporter.attachCurrentThreadUncatchExceptionHandler();
		SDKInitializer.initialize(this);
	}

	public static App getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	public static Context getContext() {
		return getInstance().getApplicationContext();
	}
	
	public static boolean isCanLoadPic(){
		return isCanLoadPic;
	}

}
