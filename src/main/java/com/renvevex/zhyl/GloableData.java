/*
 * Holds process-wide shared state as mutable public statics: base addresses, timing, preference
 * keys, intent-extra keys, status codes, and the live location client, listener and last known
 * position. Nothing here is final, so any class may reassign a value, and readers such as HttpUrls
 * see whatever the value is when they read it. LocationReceiver fills the client and listener
 * fields when it finds them null.
 */
package com.renvevex.zhyl;

import com.baidu.location.LocationClient;
import com.renvevex.zhyl.lsteners.MyLocationListener;

public class GloableData {
	public static boolean IS_DEBUG = true;
	public static String CALL_NUMBER = "010-55501234";
	/**
	 * Passed to setScanSpan in LocationReceiver, so it is in milliseconds: 120000 ms asks for a
	 * fix every two minutes.
	 */
	public static int MAP_LOCATION_SPAN = 120000;
	/**
	 * Null until LocationReceiver creates it; after that, its null check makes later broadcasts
	 * leave the client as it is.
	 */
	public static LocationClient locationClient;
	public static MyLocationListener locationListener;
	/**
	 * Overridable with a JVM system property of the shown name; the second argument applies when
	 * the property is absent.
	 */
	public static String _SERVER_ADDRESS = System.getProperty("zhyl.server.address", "http://www.eldercare.example:83/ZHYLT");
	/**
	 * Copied once at class initialization, so assigning _SERVER_ADDRESS afterwards does not change
	 * SERVER_ADDRESS.
	 */
	public static String SERVER_ADDRESS = _SERVER_ADDRESS;
	public static String IMAGE_PRIFIX_URL = System.getProperty("zhyl.image.prefix", "http://www.eldercare.example:83/");

	public static String SP_USER_ID = "sp_user_id";
	public static String SP_USER_NAME = "sp_user_name";
	public static String SP_USER_MOBILE = "sp_user_mobile";
	public static String SP_USER_NICKNAME = "sp_user_nickName";
	public static String SP_USER_SEX = "sp_user_sex";
	public static String SP_USER_BIRTH = "sp_user_birth";
	public static String SP_USER_ADDRESS = "sp_user_address";
	public static String SP_USER_POTRAIT = "sp_user_potrait";
	public static String SP_USER_HOBBY = "sp_user_hobby";
	public static String SP_USER_LASTLOGIN_TIME = "sp_user_lastlogin_time";
	public static String SP_USER_REGIST_TIME = "sp_user_regist_time";
	public static String SP_USER_AGE = "sp_user_age";
	public static String SP_USER_PASSWORD = "sp_user_password";
	/**
	 * Order states use "0" to "3" and order operations use "5" to "8", so the two code sets below
	 * do not overlap.
	 */
	public static String REQUEST_RESULT_SUCCESS = "1";
	public static String REQUEST_RESULT_FAILED = "0";
	/**
	 * 订单状态
	 */
	public static String ORDER_INIT = "0",
			// 已接单
			ORDER_RECEIVED = "1",
			// 已评价
			ORDER_COMMENTED = "2",
			// 质保中
			ORDER_SHOUHOU = "3";
	/**
	 * 查询订单操作
	 */
	public static String ORDER_OPERATOR_DEL = "5",
	// 接单
	ORDER_OPERATOR_RECEIVED = "6",
	// 评论
	ORDER_OPERATOR_COMMNET = "7",
	// 售后
	ORDER_OPERATOR_SHOUHOU = "8",
	ORDER_OPERATOR = "order_operator";
	public static String ACTION_ORDER_OPERATOR = "action_order_operator";
	public static String SP_ENABLELOAD_PIC = "sp_enableload_pic";
	/**
	 * 请求参数
	 */
	public static String MOBILE = "mobile", CHECK_CODE = "check_code",
			PAGE_URL = "page_url", PAGE_TITLE = "page_title",
			TYPE_ID = "type_id", TYPE_NAME = "type_name",
			GOOD_ID = "good_id", GOOD_OBJ = "good_obj",
			ORDER_OBJ = "order_obj", ADDRESS_OBJ = "address_obj";
	/**
	 * 是否优惠券抵用
	 */
	public static String DISCOUNT_TRUE = "1";
	public static String SHOP_ID = "shop_id";
	/**
	 * 优惠活动Id
	 */
	public static String YOUHUI_HUODONG_ID = "youhui_huodong_id";
	public static String IS_SELECT_ADDRESS = "is_select_address";
	public static String IS_GETSELF_INFO = "is_getself_info";
	public static String ORDER_TYPE = "order_type";
	public static String COLLECT_TYPE = "collect_type";
	public static String COLLECT_TYPE_SHOP = "1";
	public static String COLLECT_TYPE_GOOD = "2";
	public static String COLLECT_TYPE_CIRCLE = "3";
	public static String OPERATOR = "operator";
	// 是否是注销事件
	public static String IS_LOGOUT = "is_logout";
	public static String SWITCH_RECEIVE = "switch_receive";
	public static String SWITCH_SHOW_DETAIL = "switch_show_detail";
	public static String SWITCH_VOICE = "switch_voice";
	public static String SWITCH_SHAKE = "switch_shake";
	public static String SEARCH_TYPE = "search_type";
	public static String SEARCH_TYPE_SHOP = "search_type_shop";
	public static String SEARCH_TYPE_GOOD = "search_type_good";
	public static String SEARCH_KEY = "search_key";
	/**
	 * These start empty or zero until other code stores a fix, so a zero coordinate cannot be told
	 * apart from no fix yet.
	 */
	public static String currentAddress = "";
	public static double currentLatitude = 0d;
	public static double currentLontitude = 0d;
}
