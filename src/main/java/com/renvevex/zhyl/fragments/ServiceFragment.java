/*
 * Shows service categories as swipeable tabs, one news-list page per category. Each time the view
 * is built it fetches the category list from the server and fills the shared types list in the
 * callback. It then posts a message to the handler, which reveals the tab strip and attaches a
 * fresh pager adapter. The adapter copies the category names once and creates each page on demand,
 * passing the category's id and name as arguments.
 */
package com.renvevex.zhyl.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.ServiceTypeBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFragment extends Fragment{
    private String TAG = "ServiceFragment";
    private WebView mWebView;

    private CategoryTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    private ArrayList<ServiceTypeBean> types = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View parent){
        tabs = (CategoryTabStrip) parent.findViewById(R.id.category_strip);
        // Stays hidden until a category reply has been parsed, so an empty or failed reply leaves
        // no tabs.
        tabs.setVisibility(View.GONE);
        pager = (ViewPager) parent.findViewById(R.id.view_pager);
        // Types are fetched each time the view is created. Each reply replaces the types list.
        getServiceTypes();
    }

    private void getServiceTypes(){
        HttpTools.request(getActivity(), HttpUrls.SERVICE_TYPE_LIST_URL, null, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Replies of three characters or fewer are ignored, so for example "[]" (two
                // characters) keeps the old types and shows nothing new.
                if(!TextUtils.isEmpty(data) && data.length() > 3){
                    JSONArray jsonArray = Tools.transStringToJsonArray(data);
                    // Cleared only after a usable reply, so each reply replaces the previous
                    // categories instead of adding to them.
                    types.clear();
                    for (int i = 0; i < jsonArray.length(); i++){
                        ServiceTypeBean typeBean = new ServiceTypeBean();
                        JSONObject jsonObject = Tools.getJsonObjFromJsonArray(jsonArray, i);
                        // Fields missing from an entry stay unset on the bean, but the entry is
                        // still added, so it still gets a tab.
                        if(jsonObject.has("ID")) {
                            typeBean.setId(Tools.getValueFromJson(jsonObject, "ID"));
                        }
                        if(jsonObject.has("GoodsTypeName")) {
                            typeBean.setTypeName(Tools.getValueFromJson(jsonObject, "GoodsTypeName"));
                        }
                        if(jsonObject.has("Remarks")) {
                            typeBean.setRemarks(Tools.getValueFromJson(jsonObject, "Remarks"));
                        }
                        types.add(typeBean);
                    }
                    // The view work goes through the handler and not the callback, so tabs and
                    // pager are touched on the handler's thread.
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {
                Tips.instance.tipShort("获取服务类型失败,"+respCode+"-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("获取服务类型失败,请检查您的网络");
            }
        });
    }

    /**
     * A Handler built with no Looper argument runs its messages on the Looper of the thread that
     * created it, here the thread that constructed the fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity is dropped.
            if(msg.what == 1 && getActivity() != null){
                tabs.setVisibility(View.VISIBLE);
                // A new adapter is made for every reply, built on the activity's fragment manager
                // and not the child one, and it reads the types list as filled at that moment.
                adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
                pager.setAdapter(adapter);
                tabs.setViewPager(pager);
            }
        }
    };
    /**
     * Pages are keyed by category name. For types [A, B] there are two tabs, and position 1 gets a
     * NewsFragment carrying B's id and name.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<String> catalogs = new ArrayList<String>();
        private final HashMap<String, Fragment> fragmentHashMap = new HashMap<String, Fragment>();

        /**
         * Copies the names once, so later changes to types do not change this adapter's count or
         * titles.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            for(int i = 0;i < types.size(); i++){
                catalogs.add(types.get(i).getTypeName());
            }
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
            Fragment frag = null;
            // Two categories with the same name share one cached fragment, which carries the id of
            // whichever was created first.
            if (fragmentHashMap.containsKey(catalogs.get(position))) {
                frag = fragmentHashMap.get(catalogs.get(position));
            } else {
                frag = new NewsFragment();
                Bundle b = new Bundle();
                // The id and name are read from types at the same position as the title, so types
                // must still match the names copied in the constructor.
                b.putString(GloableData.TYPE_ID, types.get(position).getId());
                b.putString(GloableData.TYPE_NAME, types.get(position).getTypeName());
                frag.setArguments(b);
                fragmentHashMap.put(catalogs.get(position), frag);
            }
            return frag;
        }
    }
}
