/*
 * Shows the stored user's orders in four swipeable tabs, one OrderFragment per tab, all fed from a
 * single order-list request. initView builds the fragments, binds them to a ViewPager and a
 * CategoryTabStrip, requests page 1 with isShowDialog set to true, and registers a receiver for
 * ACTION_ORDER_OPERATOR. getOrders parses the returned JSON array into OrderBean objects and sorts
 * each one into four lists kept as fields, then sends a message so the handler hands those lists
 * to the fragments. A RESULT_OK from one of three request codes, or the broadcast, reloads page 1
 * with isShowDialog set to false.
 */
package com.renvevex.zhyl.acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.fragments.OrderFragment;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.interfaces.ListViewScrollToBottomListener;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersActivity extends BaseActivity {
    private CategoryTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    /**
     * Fixed order: index 0 is all orders, 1 to-receive, 2 to-comment and 3 after-sale; the
     * handler's setData calls and the adapter's tab titles both rely on this order.
     */
    private ArrayList<OrderFragment> fragments = new ArrayList<OrderFragment>();
    private String userId;
    /**
     * Page number sent with each request; this class only ever sets it to 1, on the first load and
     * again on every reload.
     */
    private int currentPage = 1;

    /**
     * Filled in onSuccess, and these same list objects are passed to the fragments' setData; each
     * order goes into allOrders and into at most one of the other three lists.
     */
    private ArrayList<OrderBean> allOrders = new ArrayList<OrderBean>();
    private ArrayList<OrderBean> toReceiveOrders = new ArrayList<OrderBean>();
    private ArrayList<OrderBean> toCommentOrders = new ArrayList<OrderBean>();
    private ArrayList<OrderBean> otherOrders = new ArrayList<OrderBean>();
    private MyReceiver receiver;

    /**
     * Request codes checked in onActivityResult; a RESULT_OK returned for any of the three
     * triggers reLoadData.
     */
    private int REQUEAT_CODE_ORDER_DETAIL = 1;
    private int REQUEAT_CODE_ORDER_COMMNET = 2;
    private int REQUEAT_CODE_ORDER_SHOUHOU = 3;

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.my_orders_act;
    }

    @Override
    protected void onBack() {
        // The system back action and the title's left button both finish and then call
        // afterFinish, in that order.
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        setTitle("我的订单");
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });
        // Falls back to an empty string when no user id is stored, and that value is still sent as
        // the userid parameter.
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

        tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
        tabs.setVisibility(View.VISIBLE);
        pager = (ViewPager) findViewById(R.id.view_pager);

        // The ORDER_TYPE argument tells each fragment which tab it serves; setArguments has to be
        // called before the fragment is attached, which is why it happens here, before the adapter
        // exists.
        OrderFragment allFragment = new OrderFragment();
        Bundle b1 = new Bundle();
        b1.putString(GloableData.ORDER_TYPE, "allType");
        allFragment.setArguments(b1);

        OrderFragment toReveiveFragment = new OrderFragment();
        Bundle b2 = new Bundle();
        b2.putString(GloableData.ORDER_TYPE, "toReceive");
        toReveiveFragment.setArguments(b2);

        OrderFragment toCommentFragment = new OrderFragment();
        Bundle b3 = new Bundle();
        b3.putString(GloableData.ORDER_TYPE, "toComment");
        toCommentFragment.setArguments(b3);

        OrderFragment afterSaleFragment = new OrderFragment();
        Bundle b4 = new Bundle();
        b4.putString(GloableData.ORDER_TYPE, "afterSale");
        afterSaleFragment.setArguments(b4);

        // All four fragments share one listener, and it only logs the event, so reaching the
        // bottom of a tab loads no further page.
        allFragment.setScrollBottomListener(listener);
        toReveiveFragment.setScrollBottomListener(listener);
        toCommentFragment.setScrollBottomListener(listener);
        afterSaleFragment.setScrollBottomListener(listener);

        fragments.add(allFragment);
        fragments.add(toReveiveFragment);
        fragments.add(toCommentFragment);
        fragments.add(afterSaleFragment);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);
        // The first load passes true, so a failed request or lost connection shows a toast through
        // Tips.
        getOrders("" + currentPage, true);

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(GloableData.ACTION_ORDER_OPERATOR);
        // Registered here and unregistered in onDestroy, so any order-operation broadcast received
        // while the activity exists reloads the list.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unregisterReceiver from running twice, since unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the lists as they are.
        if (RESULT_OK == resultCode && (REQUEAT_CODE_ORDER_DETAIL == requestCode
                || REQUEAT_CODE_ORDER_COMMNET == requestCode || REQUEAT_CODE_ORDER_SHOUHOU == requestCode)) {
            reLoadData();
        }
    }

    /**
     * onSuccess clears the lists before it fills them, so a reload, or two reloads at once, do not
     * duplicate the orders. Passing false means no dialog is shown and failures stay silent.
     */
    private void reLoadData() {
        currentPage = 1;
        getOrders("" + currentPage, false);
    }

    /**
     * Titles come from catalogs and getItem returns the prebuilt fragments by position, so
     * catalogs and fragments must keep the same length and order; getCount takes its size from
     * catalogs.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<String> catalogs = new ArrayList<String>();
        private final HashMap<String, Fragment> fragmentHashMap = new HashMap<String, Fragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            catalogs.add("全部");
            catalogs.add("待收货");
            catalogs.add("待评价");
            catalogs.add("售后");
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private ListViewScrollToBottomListener listener = new ListViewScrollToBottomListener() {
        @Override
        public void onScrollToBottom(String msg) {
            LogHelper.e(TAG, msg + "scroll to bottom");
        }
    };

    /**
     * The only message used is what 1, sent at the end of every successful request; it pushes each
     * list into the fragment at the matching index.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                fragments.get(0).setData(allOrders);
                fragments.get(1).setData(toReceiveOrders);
                fragments.get(2).setData(toCommentOrders);
                fragments.get(3).setData(otherOrders);
            }
        }
    };

    private void getOrders(String page, final boolean isShowDialog) {
        // Request parameters are the page number under "Page" and the stored user id under
        // "userid".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Page", page);
        params.put("userid", userId);
        HttpTools.request(this, HttpUrls.GET_ORDER_LIST_URL, params, isShowDialog, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // A response of three characters or fewer, such as an empty array "[]" with 2
                // characters, adds no orders, so the tabs are emptied.
                allOrders.clear();
                toReceiveOrders.clear();
                toCommentOrders.clear();
                otherOrders.clear();
                if (!TextUtils.isEmpty(data) && data.length() > 3){
                    JSONArray array = Tools.transStringToJsonArray(data);
                    for (int i=0 ; i<array.length() ; i++){
                        JSONObject object = Tools.getJsonObjFromJsonArray(array,i);
                        // Each key is copied only when the object has it, so a missing key leaves
                        // that bean field unset instead of failing the whole parse.
                        OrderBean bean = new OrderBean();
                        if (object.has("shopname")){
                            bean.setShopName(Tools.getValueFromJson(object,"shopname"));
                        }
                        if (object.has("img")){
                            // The image value is the only field prefixed before storing, with
                            // IMAGE_PRIFIX_URL; every other value is stored as returned.
                            bean.setImg(GloableData.IMAGE_PRIFIX_URL + Tools.getValueFromJson(object,"img"));
                        }
                        if (object.has("Isdiscount")){
                            bean.setIsDiscount(Tools.getValueFromJson(object,"Isdiscount"));
                        }
                        if (object.has("DiscountInfo")){
                            bean.setDiscountInfo(Tools.getValueFromJson(object,"DiscountInfo"));
                        }
                        if (object.has("gprice")){
                            bean.setgPrice(Tools.getValueFromJson(object,"gprice"));
                        }
                        if (object.has("ID")){
                            bean.setId(Tools.getValueFromJson(object,"ID"));
                        }
                        if (object.has("WaresInfoID")){
                            bean.setWaresInfoId(Tools.getValueFromJson(object,"WaresInfoID"));
                        }
                        if (object.has("UserInfoID")){
                            bean.setUserInfoId(Tools.getValueFromJson(object,"UserInfoID"));
                        }
                        if (object.has("WaresName")){
                            bean.setWaresName(Tools.getValueFromJson(object,"WaresName"));
                        }
                        if (object.has("WaresInfo")){
                            bean.setWaresInfo(Tools.getValueFromJson(object,"WaresInfo"));
                        }
                        if (object.has("Price")){
                            bean.setPrice(Tools.getValueFromJson(object,"Price"));
                        }
                        if (object.has("Count")){
                            bean.setCount(Tools.getValueFromJson(object,"Count"));
                        }
                        if (object.has("freight")){
                            bean.setFreight(Tools.getValueFromJson(object,"freight"));
                        }
                        if (object.has("OrderDate")){
                            // Only the text before the first "T" is kept, so a value in the form
                            // dateTtime keeps just its date part, and a value with no "T" is kept
                            // whole; PaymentDate below is stored untrimmed.
                            bean.setOrderDate(Tools.getValueFromJson(object,"OrderDate").split("T")[0]);
                        }
                        if (object.has("OrderStatus")){
                            bean.setOrderStatus(Tools.getValueFromJson(object,"OrderStatus"));
                        }
                        if (object.has("PaymentDate")){
                            bean.setPaymentDate(Tools.getValueFromJson(object,"PaymentDate"));
                        }
                        if (object.has("Remarks")){
                            bean.setRemarks(Tools.getValueFromJson(object,"Remarks"));
                        }
                        if (object.has("ShopInfoID")){
                            bean.setShopInfoId(Tools.getValueFromJson(object,"ShopInfoID"));
                        }
                        if (object.has("SaleStatus")){
                            bean.setSaleStatus(Tools.getValueFromJson(object,"SaleStatus"));
                        }
                        if (object.has("SalesReason")){
                            bean.setSalesReason(Tools.getValueFromJson(object,"SalesReason"));
                        }
                        if (object.has("SalesService")){
                            bean.setSalesService(Tools.getValueFromJson(object,"SalesService"));
                        }
                        if (object.has("SalesDate")){
                            bean.setSalesDate(Tools.getValueFromJson(object,"SalesDate").split("T")[0]);
                        }
                        if (object.has("ServicesDate")){
                            bean.setServicesDate(Tools.getValueFromJson(object,"ServicesDate").split("T")[0]);
                        }
                        if (object.has("Address")){
                            bean.setAddress(Tools.getValueFromJson(object,"Address"));
                        }
                        if (object.has("Consignee")){
                            bean.setConsignee(Tools.getValueFromJson(object,"Consignee"));
                        }
                        if (object.has("RecipientTel")){
                            bean.setRecipientTel(Tools.getValueFromJson(object,"RecipientTel"));
                        }
                        if (object.has("DiscountID")){
                            bean.setYouhuiQuanId(Tools.getValueFromJson(object,"DiscountID"));
                        }
                        // Every parsed order goes into allOrders; the status chain then adds it to
                        // at most one tab list: "0" and "3" go to toReceiveOrders, "1" and "5" to
                        // toCommentOrders, "6" to otherOrders, and "4" or any other value to none.
                        // For example, a status of "5" is shown under all orders and under
                        // to-comment.
                        allOrders.add(bean);
                        if("0".equals(bean.getOrderStatus())){
                            toReceiveOrders.add(bean);
                        }else if("1".equals(bean.getOrderStatus())){
                            toCommentOrders.add(bean);
                        }else if("3".equals(bean.getOrderStatus())){
                            toReceiveOrders.add(bean);
                        }else if("4".equals(bean.getOrderStatus())){
                            // status 4 is only listed under all orders
                        }else if("5".equals(bean.getOrderStatus())){
                            toCommentOrders.add(bean);
                        }else if("6".equals(bean.getOrderStatus())){
                            otherOrders.add(bean);
                        }
                    }
                }
                // Sent after every success, whether or not anything was parsed, so the fragments
                // always receive the freshly rebuilt lists; setData runs in the handler rather
                // than inside this callback.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // A failure leaves the four lists as they were, because they are only cleared in
                // onSuccess; with isShowDialog false the error is dropped without any message.
                if (isShowDialog){
                    Tips.instance.tipShort("获取订单失败," + respCode + "-" + msg);
                }
            }

            @Override
            public void onConnectFailed() {
                if (isShowDialog){
                    Tips.instance.tipShort("获取订单失败,请检查您的网络");
                }
            }
        });
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action the filter was registered with, so only that broadcast causes a
            // reload.
            if (GloableData.ACTION_ORDER_OPERATOR.equals(intent.getAction())) {
                reLoadData();
            }

        }
    }
}
