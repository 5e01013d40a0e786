/*
 * Runs a two-part keyword search and shows shop results on the first tab and service results on
 * the second. At start-up the key from the launching intent is URL-encoded and searched for shops
 * first. That request's success, failure or connection failure each leads on to the service
 * search, so the two start-up requests run one after another. Each successful callback rebuilds
 * its result list from the returned JSON array and posts a message to the handler, which passes
 * the list to the fragment at the matching index. The search button starts a new pair of requests
 * with the edited text.
 */
package com.renvevex.zhyl.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.SearchGoodBean;
import com.renvevex.zhyl.domain.SearchShopBean;
import com.renvevex.zhyl.fragments.SearchFragment;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity{

    private LinearLayout backLL,searchLL;
    private EditText keyET;
    private ViewPager pager;
    private CategoryTabStrip tabs;

    /**
     * Holds the shop fragment at index 0 and the service fragment at index 1. The handler's casts
     * and the pager adapter both rely on this order, and the adapter's title list must follow the
     * same order.
     */
    private ArrayList<Fragment> fragments=new ArrayList<>();

    private MyPagerAdapter adapter;

    /**
     * The handler and the shop failure callbacks read the field key when they start the service
     * search, so it must hold the encoded text before any request begins.
     */
    private String key, userId;

    /**
     * Each successful response clears and refills these lists, and the same list instances are
     * then passed to the fragments.
     */
    private ArrayList<SearchGoodBean> searchGoods=new ArrayList<>();
    private ArrayList<SearchShopBean> searchShops=new ArrayList<>();

    @Override
    protected int getResource() {
        return R.layout.search_act;
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    protected void onBack() {
        // Closes the screen the same way as the back button below, calling finish before
        // afterFinish.
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        // The stored user id is sent as the uid parameter on both searches, with an empty fallback
        // when none is stored.
        userId= PreferenceHelper.getString(GloableData.SP_USER_ID,"");
        key=getIntent().getStringExtra(GloableData.SEARCH_KEY);
        backLL= (LinearLayout) findViewById(R.id.ll_title_left);
        keyET= (EditText) findViewById(R.id.et_search);
        searchLL= (LinearLayout) findViewById(R.id.ll_search);
        tabs= (CategoryTabStrip) findViewById(R.id.category_strip);
        tabs.setVisibility(View.VISIBLE);
        pager= (ViewPager) findViewById(R.id.view_pager);

        // The box shows the raw intent text because encoding happens later, and the cursor is
        // placed after its last character.
        keyET.setText(key);
        keyET.setSelection(key.length());

        //构建两个Fragment
        SearchFragment shopFragment=new SearchFragment();
        // Each fragment learns from its arguments bundle whether it lists shops or services.
        Bundle shopBundle=new Bundle();
        shopBundle.putString(GloableData.SEARCH_TYPE,GloableData.SEARCH_TYPE_SHOP);
        shopFragment.setArguments(shopBundle);
        SearchFragment goodFragment=new SearchFragment();
        Bundle goodBundle=new Bundle();
        goodBundle.putString(GloableData.SEARCH_TYPE,GloableData.SEARCH_TYPE_GOOD);
        goodFragment.setArguments(goodBundle);

        fragments.add(shopFragment);
        fragments.add(goodFragment);

        adapter=new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });
        searchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local key shadows the field, which is why the field is assigned explicitly
                // below before the requests start.
                String key=keyET.getText().toString();
                if(TextUtils.isEmpty(key)){
                    Tips.instance.tipShort("请输入搜索内容");
                }else {
                    key= Tools.urlEncode(key,"");
                    SearchActivity.this.key=key;
                    // Unlike start-up, both requests are issued here directly, without one waiting
                    // for the other.
                    searchGood(key);
                    searchShop(key);
                }

            }
        });
        // Only the shop search is started here. The service search follows from that request's
        // callbacks or from the handler.
        key=Tools.urlEncode(key,"");
        searchShop(key);
    }

    private void searchShop(String keystr) {
        HashMap<String, String> params = new HashMap<>();
        // The page is fixed at 1, so only the first page of results is fetched. A keytype of 0
        // asks for shops, and 1 asks for services.
        params.put("Keyname", keystr);
        params.put("page", "1");
        params.put("keytype", "0");            //搜索商铺
        params.put("uid",userId);
        HttpTools.request(this, HttpUrls.SEARCH_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Each successful response replaces the previous results rather than appending
                // to them. A body of three characters or fewer counts as no results.
                searchShops.clear();
                if(!TextUtils.isEmpty(data) && data.length()>3){
                    JSONArray array= Tools.transStringToJsonArray(data);
                    for (int i=0;i<array.length();i++){
                        JSONObject object= Tools.getJsonObjFromJsonArray(array,i);
                        SearchShopBean shopBean=new SearchShopBean();
                        // A bean field is set only when its key is present in the object. A
                        // missing key leaves that field at whatever the bean's default is.
                        if(object.has("id")){
                            shopBean.setId(Tools.getValueFromJson(object,"id"));
                        }
                        if(object.has("Name")){
                            shopBean.setName(Tools.getValueFromJson(object,"Name"));
                        }
                        if(object.has("Address")){
                            shopBean.setAddress(Tools.getValueFromJson(object,"Address"));
                        }
                        if(object.has("DrumbeatingPic")){
                            // The returned picture path is appended to the image prefix to form a
                            // full address.
                            shopBean.setDrumbeatingPic(GloableData.IMAGE_PRIFIX_URL+Tools.getValueFromJson(object,"DrumbeatingPic"));
                        }
                        if(object.has("BusinessHours")){
                            shopBean.setBusinessHours(Tools.getValueFromJson(object,"BusinessHours"));
                        }
                        if(object.has("wordsSynopsis")){
                            shopBean.setWordsSynopsis(Tools.getValueFromJson(object,"wordsSynopsis"));
                        }
                        if(object.has("linkman")){
                            shopBean.setLinkman(Tools.getValueFromJson(object,"linkman"));
                        }
                        if(object.has("Tel")){
                            shopBean.setTel(Tools.getValueFromJson(object,"Tel"));
                        }
                        if(object.has("CustomServiceTel")){
                            shopBean.setCustomServiceTel(Tools.getValueFromJson(object,"CustomServiceTel"));
                        }
                        if(object.has("isCheck")){
                            shopBean.setIsCheck(Tools.getValueFromJson(object,"isCheck"));
                        }
                        if(object.has("PassCheckDate")){
                            shopBean.setPassCheckDate(Tools.getValueFromJson(object,"PassCheckDate"));
                        }
                        if(object.has("Remarks")){
                            shopBean.setRemarks(Tools.getValueFromJson(object,"Remarks"));
                        }
                        if(object.has("Star")){
                            // A blank rating falls back to five. For example, " " trims to empty
                            // and becomes "5", while " 4 " becomes "4". If the Star key is absent,
                            // no rating is set.
                            String star=Tools.getValueFromJson(object,"Star").trim();
                            if(TextUtils.isEmpty(star)){
                                star="5";
                            }
                            shopBean.setStar(star);
                        }
                        if(object.has("Showinfotype")){
                            shopBean.setShowinfotype(Tools.getValueFromJson(object,"Showinfotype"));
                        }
                        if(object.has("Price")){
                            shopBean.setPrice(Tools.getValueFromJson(object,"Price"));
                        }
                        if(object.has("ComCount")){
                            shopBean.setComCount(Tools.getValueFromJson(object,"ComCount"));
                        }
                        searchShops.add(shopBean);
                    }
                }
                // Message.obtain reuses a pooled message. A what value of 0 selects the shop
                // branch of the handler.
                Message message= Message.obtain();
                message.what=0;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int respCode, String msg) {
            // On failure no shop message is posted, so fragment 0 keeps its earlier results and
            // the chain goes straight to the service search, using the field key.
            searchGood(key);
            }

            @Override
            public void onConnectFailed() {
                searchGood(key);
            }
        });
    }

    /**
     * The handler is built with the no-argument constructor, so it is tied to the looper of the
     * thread that creates the activity, and fragment updates run on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A what value of 0 shows shops and then continues the chain into the service search.
            // A what value of 1 shows services and ends the chain.
            if(msg.what==0){
                ((SearchFragment)fragments.get(0)).setShopData(searchShops);
               // This call reads the field key, which holds the most recently encoded search text.
               searchGood(key);
            }
            else if(msg.what==1){
                ((SearchFragment)fragments.get(1)).setGoodData(searchGoods);
            }
        }
    };

    /**
     * The parameter key shadows the field of the same name. Callers pass either the encoded field
     * value or freshly encoded text.
     */
    private void searchGood(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Keyname", key);
        params.put("page", "1");
        params.put("keytype", "1");            //搜索服务
        params.put("uid",userId);
        HttpTools.request(this, HttpUrls.SEARCH_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                searchGoods.clear();
                // A body such as "[]" has a length of 2, so it is not parsed and an empty list is
                // still posted to fragment 1.
                if(!TextUtils.isEmpty(data) && data.length()>3){
                    JSONArray array= Tools.transStringToJsonArray(data);
                    for (int i=0;i<array.length();i++){
                        JSONObject object= Tools.getJsonObjFromJsonArray(array,i);
                        SearchGoodBean goodBean=new SearchGoodBean();
                        // Service records use an upper-case "ID" key, while shop records use "id".
                        if(object.has("ID")){
                            goodBean.setId(Tools.getValueFromJson(object,"ID"));
                        }
                        if(object.has("ComCount")){
                            goodBean.setComCount(Tools.getValueFromJson(object,"ComCount"));
                        }
                        if(object.has("BusinessesId")){
                           goodBean.setBusinessesId(Tools.getValueFromJson(object,"BusinessesId"));
                        }
                        if(object.has("GoodsTypeID")){
                            goodBean.setGoodsTypeID(Tools.getValueFromJson(object,"GoodsTypeID"));
                        }
                        if(object.has("GoodsName")){
                            goodBean.setGoodsName(Tools.getValueFromJson(object,"GoodsName"));
                        }
                        if(object.has("DetailName")){
                            goodBean.setDetailName(Tools.getValueFromJson(object,"DetailName"));
                        }
                        if(object.has("GoodsInfo")){
                            goodBean.setGoodsInfo(Tools.getValueFromJson(object,"GoodsInfo"));
                        }
                        if(object.has("Price")){
                            goodBean.setPrice(Tools.getValueFromJson(object,"Price"));
                        }
                        if(object.has("img")){
                            goodBean.setImg(GloableData.IMAGE_PRIFIX_URL+Tools.getValueFromJson(object,"img"));
                        }
                        if(object.has("Ischeck")){
                            goodBean.setIscheck(Tools.getValueFromJson(object, "Ischeck"));
                        }
                        if(object.has("CheckTime")){
                            goodBean.setCheckTime(Tools.getValueFromJson(object,"CheckTime"));
                        }
                        if(object.has("DiscountTime")){
                            goodBean.setDiscountTime(Tools.getValueFromJson(object, "DiscountTime"));
                        }
                        if(object.has("Remark")){
                            goodBean.setRemark(Tools.getValueFromJson(object,"Remark"));
                        }
                        if(object.has("DiscountType")){
                            goodBean.setDiscountType(Tools.getValueFromJson(object,"DiscountType"));
                        }
                        if(object.has("Star")){
                            String star=Tools.getValueFromJson(object,"Star").trim();
                            if(TextUtils.isEmpty(star)){
                                star="5";
                            }
                            goodBean.setStar(star);
                        }
                        if(object.has("longlat")){
                            // The longlat value is stored unchanged as the bean's distance.
                            goodBean.setDistance(Tools.getValueFromJson(object,"longlat"));
                        }
                        searchGoods.add(goodBean);
                    }
                }
                Message message= Message.obtain();
                message.what=1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // The toast joins the code and message with a dash, so code 500 with message
                // "error" shows "500-error". No handler message is sent, so fragment 1 keeps its
                // earlier results.
                Tips.instance.tipShort(respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("搜索失败,请检查您的网络");
            }
        });
    }

    /**
     * Serves the fragments that were built ahead of time, and gives each tab its title by
     * position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<String> catalogs = new ArrayList<String>();
        private final HashMap<String, Fragment> fragmentHashMap = new HashMap<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // The titles are added in the same order as the fragments list, shop first and then
            // service.
            catalogs.add("店铺");
            catalogs.add("服务");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so the fragments list must have at least as
            // many entries as there are titles.
            return catalogs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already stored in the list rather than creating a new one, so
            // the handler's index-based casts reach the same objects the pager shows.
            return fragments.get(position);
        }


    }
}
