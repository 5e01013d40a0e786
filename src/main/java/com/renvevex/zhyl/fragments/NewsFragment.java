/*
 * Shows one type's services as a list that grows a page at a time as the user scrolls down.
 * onCreate reads the type id and name from the arguments, and also the stored user id.
 * onCreateView sets up the list and asks for page 1 only while no adapter exists yet. getServices
 * posts the type, page and user id, appends a ServiceBean for each JSON item to serviceBeans, and
 * posts message 1 so the handler attaches or refreshes the adapter. currentPageIndex, isLoading,
 * serviceBeans and the adapter belong to the fragment, not the view, so a rebuilt view keeps the
 * pages already loaded.
 */
package com.renvevex.zhyl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.ServiceDetailActivity;
import com.renvevex.zhyl.adapters.ServiceAdapter;
import com.renvevex.zhyl.domain.ServiceBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    private String TAG = "NewsFragment";
    private String typeId;
    private String typeName;
    /**
     * The page most recently asked for, counting from 1. The scroll trigger raises it before the
     * request, and a failed request lowers it again.
     */
    private int currentPageIndex = 1;
    // set while a page is being fetched, so that no other page is asked for meanwhile
    private boolean isLoading = false;
    private String userId;
    private ListView productsLV;
    private ServiceAdapter adapter;
    /**
     * Only ever appended to, so it holds every loaded page in request order. The adapter wraps
     * this same list, so positions index into it.
     */
    private ArrayList<ServiceBean> serviceBeans = new ArrayList<>();

    /**
     * Created without a Looper, so messages run on the thread that created the fragment, whichever
     * thread the HTTP callback used.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // The first successful page creates the adapter and attaches it. Later pages only
                // notify, because the adapter already holds serviceBeans and sees the appended
                // items.
                if(adapter == null) {
                    adapter = new ServiceAdapter(getActivity(),serviceBeans);
                    productsLV.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding TYPE_ID; getArguments() returns null
        // otherwise, and this line would throw.
        typeId = getArguments().getString(GloableData.TYPE_ID);
        typeName = getArguments().getString(GloableData.TYPE_NAME);
        // Read once per fragment instance rather than once per view, so every page request sends
        // the same uid.
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
        LogHelper.e(TAG, "NewsFragment,onCreate(),typeid : " + typeId + ",typename:" + typeName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_type_fragment, null);
        productsLV = (ListView) view.findViewById(R.id.lv_services);
        productsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible. It also fires when all
                // rows fit on screen, and on an empty list, where getLastVisiblePosition() and
                // getCount() - 1 are both -1. Each trigger advances the page: 2, 3, 4, and so on,
                // unless a page is still loading.
                if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Raised before the request. For example, with page 1 shown, reaching the
                        // end asks for page 2, then page 3 on the next trigger, and so on.
                        currentPageIndex += 1;
                        LogHelper.e(TAG, "productsLV scroll to bottom,typename:" + typeName + ",currentPage:" + currentPageIndex);
                        getServices(currentPageIndex + "");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        productsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so position is a direct index into
                // serviceBeans.
                ServiceBean bean = serviceBeans.get(position);
                Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                intent.putExtra(GloableData.GOOD_ID, bean.getId());
                // The whole bean travels as an extra alongside its id, so ServiceDetailActivity
                // can show it without loading it again.
                intent.putExtra(GloableData.GOOD_OBJ, bean);
                startActivity(intent);
            }
        });
        // On a rebuilt view the existing adapter is reattached and nothing is fetched;
        // currentPageIndex keeps its value. Only a view built before any page has loaded asks for
        // page currentPageIndex.
        if(adapter != null){
            productsLV.setAdapter(adapter);
        }else {
            getServices(currentPageIndex + "");
        }
        return view;
    }


    private void getServices(String pageIndex) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("typeid",typeId);
        params.put("page",pageIndex);
        params.put("uid",userId);
        // Set before the request starts. Each of the three callbacks clears it, whichever way the
        // request ends.
        isLoading = true;
        HttpTools.request(getActivity(), HttpUrls.SERVICE_LIST_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Cleared before the length check, so an empty reply also allows the next page
                // request.
                isLoading = false;
                // Replies of three characters or fewer add nothing and post no message. The page
                // index stays raised, so if page 3 returns "[]" the index stays 3 and the next
                // trigger asks for page 4.
                if(!TextUtils.isEmpty(data)&&data.length()>3){
                    JSONArray array = Tools.transStringToJsonArray(data);
                    JSONObject object;
                    for(int i=0;i<array.length();i++){
                        object = Tools.getJsonObjFromJsonArray(array,i);
                        ServiceBean bean = new ServiceBean();
                        if(object.has("ShopName")){
                            bean.setShopName(Tools.getValueFromJson(object, "ShopName"));
                        }
                        if(object.has("Tel")){
                            bean.setTel(Tools.getValueFromJson(object, "Tel"));
                        }
                        if(object.has("ComCount")){
                            bean.setComCount(Tools.getValueFromJson(object, "ComCount"));
                        }
                        if(object.has("ConCount")){
                            bean.setConCount(Tools.getValueFromJson(object, "ConCount"));
                        }
                        if(object.has("IsCollection")){
                            bean.setIsCollection(Tools.getValueFromJson(object, "IsCollection"));
                        }
                        if(object.has("Saddresee")){
                            bean.setSaddresee(Tools.getValueFromJson(object, "Saddresee"));
                        }
                        if(object.has("ID")){
                            bean.setId(Tools.getValueFromJson(object, "ID"));
                        }
                        if(object.has("BusinessesId")){
                            bean.setBusinessesId(Tools.getValueFromJson(object, "BusinessesId"));
                        }
                        if(object.has("GoodsTypeID")){
                            bean.setGoodsTypeID(Tools.getValueFromJson(object, "GoodsTypeID"));
                        }
                        if(object.has("GoodsName")){
                            bean.setGoodsName(Tools.getValueFromJson(object, "GoodsName"));
                        }
                        if(object.has("DetailName")){
                            bean.setDetailName(Tools.getValueFromJson(object, "DetailName"));
                        }
                        if(object.has("GoodsInfo")){
                            bean.setGoodsInfo(Tools.getValueFromJson(object, "GoodsInfo"));
                        }
                        if(object.has("Price")){
                            bean.setPrice(Tools.getValueFromJson(object, "Price"));
                        }
                        if(object.has("img")){
                            String url = Tools.getValueFromJson(object,"img");
                            // The server's img value is prefixed with IMAGE_PRIFIX_URL; for
                            // example "a.jpg" becomes IMAGE_PRIFIX_URL + "a.jpg".
                            url = GloableData.IMAGE_PRIFIX_URL + url;
                            bean.setImg(url);
                        }
                        if(object.has("Ischeck")){
                            bean.setIscheck(Tools.getValueFromJson(object, "Ischeck"));
                        }
                        if(object.has("CheckTime")){
                            String time = Tools.getValueFromJson(object,"CheckTime");
                            bean.setCheckTime(time);
                        }
                        if(object.has("IsDiscount")){
                            bean.setIsDiscount(Tools.getValueFromJson(object, "IsDiscount"));
                        }
                        if(object.has("DiscountInfo")){
                            bean.setDiscountInfo(Tools.getValueFromJson(object, "DiscountInfo"));
                        }
                        if(object.has("DiscountTime")){
                            String time = Tools.getValueFromJson(object,"DiscountTime");
                            // An empty DiscountTime is not split and leaves the bean's discount
                            // time unset. A value of the form dateTtime becomes "date time".
                            if(!TextUtils.isEmpty(time)) {
                                String[] timeArr = time.split("T");
                                String timeStr = timeArr[0] + " " + timeArr[1];
                                bean.setDiscountTime(timeStr);
                            }
                        }
                        if(object.has("Remark")){
                            bean.setRemark(Tools.getValueFromJson(object, "Remark"));
                        }
                        if(object.has("DiscountType")){
                            bean.setDiscountType(Tools.getValueFromJson(object, "DiscountType"));
                        }
                        if(object.has("Star")){
                            String star = Tools.getValueFromJson(object,"Star");
                            // A present but empty Star becomes "5". When the key is missing, the
                            // bean's own default stays.
                            if(TextUtils.isEmpty(star)){
                                star = "5";
                            }
                            bean.setStar(star);
                        }


                        if(object.has("longlat")){
                            // The longlat value is stored as the bean's distance, unchanged.
                            bean.setDistance(Tools.getValueFromJson(object, "longlat"));
                        }

                        // Appended rather than replacing, so each page adds to the ones before it.
                        serviceBeans.add(bean);
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // The failed page is asked for again when the user next reaches the end.
                isLoading = false;
                currentPageIndex -= 1;
            }

            @Override
            public void onConnectFailed() {
                isLoading = false;
                // Same rollback as onFailed, so the page is asked for again. A short network tip
                // is shown as well.
                currentPageIndex -= 1;
                Tips.instance.tipShort("获取获取服务数据失败,请检查您的网络");
            }
        });
    }
}
