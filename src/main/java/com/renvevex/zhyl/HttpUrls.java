/*
 * Builds the web page and API addresses the app uses as static strings, most formed by appending a
 * path to GloableData.SERVER_ADDRESS. Page addresses that end in a query key such as id= or aid=
 * expect the caller to append the value. API addresses share one handler path and differ only in
 * the type code after type=. UPLOAD_POTRAIT_URL uses that handler path with no type query.
 */
package com.renvevex.zhyl;

/**
 * Every value is computed once, when the class is first initialized, from whatever
 * GloableData.SERVER_ADDRESS holds at that moment. Reassigning SERVER_ADDRESS later leaves these
 * strings unchanged, so any change to the server address must happen before HttpUrls is first
 * touched. The fields are not final, so a single address can still be replaced at run time.
 * Example: with SERVER_ADDRESS set to S, LOGIN_URL becomes S followed by
 * /Page/APPDataInterface/userHandler.ashx?type=S0001.
 */
public class HttpUrls {
	/**
	 * Handler path ending in type=; appending a code such as S0038 selects the operation, which
	 * gives POST_ORDER_URL. It is private, so callers only ever see finished addresses. It must
	 * stay declared above the fields that use it. Static fields are initialized in textual order,
	 * and Java rejects a simple-name forward reference in a static field initializer. The codes
	 * are not contiguous: S0006 and S0009, for instance, do not appear here.
	 */
	private static String URL = "/Page/APPDataInterface/userHandler.ashx?type=";
	/**
	 * APK下载地址
	 */
	public static String APK_LOAD_URL = "";
	/**
	 * 主页地址
	 */
	public static String MAIN_URL = GloableData.SERVER_ADDRESS
			+ "/page/Index.aspx?id=";
	/**
	 * 志愿服务
	 */
	public static String ZY_SERVICE_URL = GloableData.SERVER_ADDRESS
			+ "/page/VolunteerService/VolunteerInfo.aspx?aid=";
	/**
	 * 圈子
	 */
	public static String CIRCLE_URL = GloableData.SERVER_ADDRESS
			+ "/page/Community/Qzone.aspx?aid=";
	/**
	 * 消息详情
	 */
	public static String MSG_DETAIL_URL = GloableData.SERVER_ADDRESS
			+ "/page/Notice/NoticeInfo.aspx?id=";
	/**
	 * 请示服务地址
	 */
	public static String SERVICE_URL = GloableData.SERVER_ADDRESS
			+ "/page/ServerProject.aspx?typeName=";
	/**
	 * 养老中心地址
	 */
	public static String OLD_CENTER_URL = GloableData.SERVER_ADDRESS
			+ "/page/OldCore.aspx?aid=";

	/**
	 * 用户协议
	 */
	public static String USER_PROTOCOL_URL = GloableData.SERVER_ADDRESS
			+ "/page/yhxy.html";
	/**
	 * 意见反馈
	 */
	public static String YIJIAN_FANKUI_URL = GloableData.SERVER_ADDRESS
			+ "/page/SuggestionFeedback.aspx";
	/*----------------------以下为接口地址--------------------------------*/
	/**
	 * 优惠活动详情
	 */
	public static String YOUHUI_HUODONG_DETAIL_URL = GloableData.SERVER_ADDRESS
			+ "/Page/Notice/PreferentialInfo.aspx?id=";
	/**
	 * 登录
	 */
	public static String LOGIN_URL = GloableData.SERVER_ADDRESS + URL + "S0001";
	/**
	 * 注册获取验证码
	 */
	public static String GET_REGIST_CHECK_CODE_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0002";
	/**
	 * 注册
	 */
	public static String REGIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0003";
	/**
	 * 忘记密码获取验证码
	 */
	public static String GET_FORGET_PWD_CHECK_CODE_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0004";
	/**
	 * 重置密码
	 */
	public static String RESET_PWD_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0005";
	/**
	 * 新闻公告消息列表
	 */
	public static String NEWS_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0007";
	/**
	 * 新消息
	 */
	public static String NEW_MSG_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0008";
	/**
	 * 添加地址
	 */
	public static String ADD_ADDRESS_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0010";
	/**
	 * 删除地址
	 */
	public static String DEL_ADDRESS_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0011";
	/**
	 * 修改地址
	 */
	public static String MODIFY_ADDRESS_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0012";
	/**
	 * 地址列表
	 */
	public static String ADDRESS_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0013";
	/**
	 * 获取默认地址
	 */
	public static String GET_DEFAULT_ADDRESS_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0014";
	/**
	 * 设置默认地址
	 */
	public static String SET_DEFAULT_ADDRESS_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0015";
	/**
	 * 加入收藏
	 */
	public static String COLLECT_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0016";
	/**
	 * 收藏列表
	 */
	public static String COLLECTS_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0017";
	/**
	 * 删除收藏
	 */
	public static String DEL_COLLECTION_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0018";
	/**
	 * 获取订单列表
	 */
	public static String GET_ORDER_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0019";
	/**
	 * 评论订单
	 */
	public static String COMMENT_ORDER_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0021";
	/**
	 * 我的评论
	 */
	public static String MY_COMMENTS_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0022";
	/**
	 * 查询用户信息
	 */
	public static String QUERY_USER_INFO_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0023";
	/**
	 * 修改个人信息
	 */
	public static String MODIFY_SELFINFO_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0024";
	/**
	 * 绑定手机
	 */
	public static String BIND_PHONE_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0026";
	/**
	 * 查询已关联的手机
	 */
	public static String GET_BIND_PHONES_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0027";
	/**
	 * 首页服务列表
	 */
	public static String SERVICE_TYPE_LIST_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0028";
	/**
	 * 服务点详情
	 */
	public static String SERVICE_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0029";
	/**
	 * 商品详情
	 */
	public static String GOOD_DETAIL_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0030";
	/**
	 * 商铺信息详情
	 */
	public static String SHOP_DETAIL_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0031";
	/**
	 * 更新当前位置
	 */
	public static String UPLOAD_LOCATION_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0033";
	/**
	 * 获取商家到自己的路线
	 */
	public static String GET_LOCATION_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0034";
	/**
	 * 申请售后
	 */
	public static String APPLY_SHOUHOU_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0035";
	/**
	 * 提交订单
	 */
	public static String POST_ORDER_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0038";
	/**
	 * 上传头像
	 */
	public static String UPLOAD_POTRAIT_URL = GloableData.SERVER_ADDRESS
			+ "/Page/APPDataInterface/userHandler.ashx";

	/**
	 * 搜索
	 */
	public static String SEARCH_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0040";
	/**
	 * 商品评论列表
	 */
	public static String GOOD_COMMENT_LIST_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0041";
	/**
	 * 接单
	 */
	public static String RECEIVED_ORDER_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0042";
	/**
	 * 删除订单
	 */
	public static String DEL_ORDER_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0043";
	/**
	 * 获取优惠券列表
	 */
	public static String GET_YOUHUIQUAN_LIST_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0045";
	/**
	 * 获取优惠券
	 */
	public static String GET_YOUHUIQUAN_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0046";

	/**
	 * 商家优惠券
	 */
	public static String GET_SELF_SHOP_QUAN_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0048";

	/**
	 * 优惠活动列表
	 */
	public static String HUODONG_LIST_URL = GloableData.SERVER_ADDRESS + URL
			+ "S0049";
	/**
	 * 优惠活动商家列表
	 */
	public static String YOUHUI_HUODONG_SHOP_LIST_URL = GloableData.SERVER_ADDRESS
			+ URL + "S0050";
}
