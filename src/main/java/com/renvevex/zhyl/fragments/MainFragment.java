/*
 * Home screen fragment: it builds a grid of service tiles above a short notice list, and sends
 * each tap on to another screen. onCreateView inflates the layout and calls initView. initView
 * reads the stored user id, finds the tiles, makes this fragment the click listener of all of them
 * and starts getNews. getNews sends one HTTP request. On success it refills newsList from the JSON
 * array and posts message 1, and the handler then attaches the adapter. onClick switches on the
 * tapped view's id and opens a native activity, a web page built from a server URL plus the user
 * id, or the call page.
 */
package com.renvevex.zhyl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.DainCanActivity;
import com.renvevex.zhyl.acts.NoticeActivity;
import com.renvevex.zhyl.acts.SearchActivity;
import com.renvevex.zhyl.acts.YouhuiHuodongListActivity;
import com.renvevex.zhyl.acts.YouhuiQuanListActivity;
import com.renvevex.zhyl.adapters.MainNewsAdapter;
import com.renvevex.zhyl.domain.NewsBean;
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

/**
 * A single onClick serves every tile and the "more" link. It tells them apart by view id, so a
 * clickable view added to the layout needs its id handled in that switch.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private String TAG = "MainFragment";

    private EditText searchET;
    private LinearLayout searchLL;

    private LinearLayout diancanLL;
    private LinearLayout yaolaoLL;
    private LinearLayout jiatingLL;
    private LinearLayout zhongjieLL;
    private LinearLayout jiadianLL;
    private LinearLayout huliLL;
    private LinearLayout bohaoLL;
    private LinearLayout qitaLL;

    private LinearLayout mianfeiLL;
    private LinearLayout yhHuodongLL;
    private LinearLayout yhShangpingLL;

    private TextView moreNewsTV;
    private ListView newsLV;
    private MainNewsAdapter adapter;

    /**
     * Written by getNews, read by the adapter and by the item click listener. Because these three
     * share one list object, a list position is also an index into newsList.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();
    /**
     * Read again each time the view is built. PreferenceHelper returns "" when no id is stored. It
     * is sent as uid and appended to the web page URLs in onClick.
     */
    private String userId;
    private WebView mWebView;

    /**
     * Built with no Looper, so it runs on the thread that creates the fragment. getNews posts
     * here, so the adapter is set up on that thread whichever thread the callback uses. The
     * adapter is made only once and holds newsList itself; it is set on the list of the current
     * view, which is new each time the view is created again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only message code sent here, posted by getNews after a successful parse.
            if(msg.what == 1){
                if(adapter == null){
                    adapter = new MainNewsAdapter(getActivity(),newsList);
                }
                newsLV.setAdapter(adapter);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the view is not attached here; the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.main_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View parent) {
        // Read before getNews runs, because the request sends it as uid.
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
        searchET = (EditText) parent.findViewById(R.id.et_search);
        searchLL = (LinearLayout) parent.findViewById(R.id.ll_search);

        diancanLL = (LinearLayout) parent.findViewById(R.id.ll_diancan);
        yaolaoLL = (LinearLayout) parent.findViewById(R.id.ll_yanglao);
        jiatingLL = (LinearLayout) parent.findViewById(R.id.ll_jiating);
        zhongjieLL = (LinearLayout) parent.findViewById(R.id.ll_zhongjie);
        jiadianLL = (LinearLayout) parent.findViewById(R.id.ll_jiadian);
        huliLL = (LinearLayout) parent.findViewById(R.id.ll_huli);
        bohaoLL = (LinearLayout) parent.findViewById(R.id.ll_bohao);
        qitaLL = (LinearLayout) parent.findViewById(R.id.ll_qita);

        mianfeiLL = (LinearLayout) parent.findViewById(R.id.ll_mianhei);
        yhHuodongLL = (LinearLayout) parent.findViewById(R.id.ll_yh_huodong);
        yhShangpingLL = (LinearLayout) parent.findViewById(R.id.ll_yh_shangping);

        moreNewsTV = (TextView) parent.findViewById(R.id.tv_more_news);

        newsLV = (ListView) parent.findViewById(R.id.lv_news);

        // Each listener is this fragment, so clicks on all of these views end up in onClick.
        searchLL.setOnClickListener(this);
        diancanLL.setOnClickListener(this);
        yaolaoLL.setOnClickListener(this);
        jiatingLL.setOnClickListener(this);
        zhongjieLL.setOnClickListener(this);
        jiadianLL.setOnClickListener(this);

        bohaoLL.setOnClickListener(this);
        huliLL.setOnClickListener(this);
        qitaLL.setOnClickListener(this);
        mianfeiLL.setOnClickListener(this);
        yhHuodongLL.setOnClickListener(this);
        yhShangpingLL.setOnClickListener(this);
        moreNewsTV.setOnClickListener(this);

        // Called after newsLV is found, because the handler sets the adapter on newsLV when the
        // reply arrives. A fresh request goes out every time the view is created.
        getNews();

        newsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so position maps straight onto newsList.
                NewsBean bean = newsList.get(position);
                // The detail page is MSG_DETAIL_URL with the notice id appended directly. It opens
                // in the app's web view page under the title 通知公告.
                String url = HttpUrls.MSG_DETAIL_URL+bean.getId();
                Tools.toWebviewPage(getActivity(),"通知公告",url);
            }
        });
    }

    /**
     * Loads page 1 of notices with Noticetype "0", the same type the tv_more_news link passes to
     * NoticeActivity. Parsed items replace those in newsList, so loading again on a new view
     * does not repeat them.
     */
    private void getNews() {
        LogHelper.e(TAG, "getNews");
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("page","1");
        params.put("Noticetype","0");
        // Sends the id read in initView, which may be "" when no user is stored.
        params.put("uid",userId);
        HttpTools.request(getActivity(), HttpUrls.NEWS_LIST_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Replies of three characters or fewer carry no items. For example, "[]" has
                // length 2, so it is skipped: newsList is not cleared and no message is posted,
                // and the list keeps what it showed before.
                if(!TextUtils.isEmpty(data)&&data.length()>3){
                    // Cleared only once a usable reply has arrived, so failures and empty replies
                    // keep the old items on screen.
                    newsList.clear();
                    JSONArray array = Tools.transStringToJsonArray(data);
                    JSONObject object;
                    for(int i=0;i<array.length();i++){
                        object = Tools.getJsonObjFromJsonArray(array,i);
                        NewsBean bean = new NewsBean();
                        // Each field is set only when its key is present. A missing key leaves
                        // that field at the NewsBean default.
                        if(object.has("ID")){
                            bean.setId(Tools.getValueFromJson(object, "ID"));
                        }
                        if(object.has("TITLE")){
                            bean.setTitle(Tools.getValueFromJson(object, "TITLE"));
                        }
                        if(object.has("ATRANSACTOR")){
                            bean.setAtransactor(Tools.getValueFromJson(object, "ATRANSACTOR"));
                        }
                        if(object.has("ATIME")){
                            String time = Tools.getValueFromJson(object,"ATIME");
                            // Splits a value of the form dateTtime at 'T' and joins the first two
                            // pieces with a space, giving "date time". Anything after a second 'T'
                            // is dropped.
                            String[] timeArr = time.split("T");
                            String timeStr = timeArr[0] + " " + timeArr[1];
                            bean.setAtime(timeStr);
                        }
                        if(object.has("IFCHANGE")){
                            bean.setIfChange(Tools.getValueFromJson(object, "IFCHANGE"));
                        }
                        if(object.has("InfoType")){
                            bean.setInfoType(Tools.getValueFromJson(object,"InfoType"));
                        }
                        if(object.has("Brief")){
                            bean.setBrief(Tools.getValueFromJson(object,"Brief"));
                        }

                        newsList.add(bean);
                    }
                    // Message.obtain takes a message from the shared pool rather than allocating
                    // one.
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            // A failure reported by the server changes nothing and shows no tip, so the previous
            // notices stay.
            @Override
            public void onFailed(int respCode, String msg) {

            }

            @Override
            public void onConnectFailed() {
                // On a connection failure only a short tip is shown, and newsList is left as it
                // was.
                Tips.instance.tipShort("获取通知公告失败,请检查您的网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through, and the click does nothing.
        switch (v.getId()) {
            case R.id.ll_search:
                toSearchPage();
                break;
            case R.id.ll_diancan:
                toDianCanPage();
                break;
            case R.id.ll_yanglao:
                // Unlike the service tiles below, the user id is appended right after
                // OLD_CENTER_URL with no parameter name.
                Tools.toWebviewPage(getActivity(), "养老中心", HttpUrls.OLD_CENTER_URL + userId);
                break;
            case R.id.ll_jiating:
                // Each service tile builds its URL the same way: SERVICE_URL, then the category
                // name that is also used as the page title, then "&aid=" and the user id. Only the
                // name differs between tiles.
                String jiatingUrl = HttpUrls.SERVICE_URL + "家庭事务" + "&aid=" + userId;
                Tools.toWebviewPage(getActivity(), "家庭事务", jiatingUrl);
                break;
            case R.id.ll_zhongjie:
                String zhongjieUrl = HttpUrls.SERVICE_URL + "中介咨询" + "&aid=" + userId;
                Tools.toWebviewPage(getActivity(), "中介咨询", zhongjieUrl);
                break;
            case R.id.ll_jiadian:
                String jiadianUrl = HttpUrls.SERVICE_URL + "家电维修" + "&aid=" + userId;
                Tools.toWebviewPage(getActivity(), "家电维修", jiadianUrl);
                break;
            case R.id.ll_huli:
                String huliUrl = HttpUrls.SERVICE_URL + "维修护理" + "&aid=" + userId;
                Tools.toWebviewPage(getActivity(), "维修护理", huliUrl);
                break;
            case R.id.ll_bohao:
                // Opens the call page with the fixed number GloableData.CALL_NUMBER. It does not
                // depend on the user id.
                Tools.toCallPage(getActivity(), GloableData.CALL_NUMBER);
                break;
            case R.id.ll_qita:
                String qitaUrl = HttpUrls.SERVICE_URL + "其它" + "&aid=" + userId;
                Tools.toWebviewPage(getActivity(), "其它", qitaUrl);
                break;
            case R.id.ll_mianhei:
                // The ll_mianhei tile opens NoticeActivity on type "2" under the title 保健知识.
                toNoticePage("保健知识", "2");
                break;
            case R.id.ll_yh_huodong:
                toYouhuiHuodongListPage();
                break;
            case R.id.ll_yh_shangping:
                toGetQuanPage();
                break;
            case R.id.tv_more_news:
                // Uses type "0", the same notice type that getNews loads, so "more" continues the
                // list shown here.
                toNoticePage("通知公告", "0");
                break;
        }
    }

    private void toSearchPage() {
        // Empty input shows a tip and stays on this screen. TextUtils.isEmpty does not trim, so
        // input made only of spaces is still sent to SearchActivity.
        String key = searchET.getText().toString();
        if (TextUtils.isEmpty(key)) {
            Tips.instance.tipShort("请输入搜索内容");
        } else {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra(GloableData.SEARCH_KEY, key);
            startActivity(intent);
            // Cleared after the activity is started, so the box is empty when the user comes back.
            searchET.setText("");
        }
    }

    /**
     * NoticeActivity receives the page title under PAGE_TITLE and the notice type under TYPE_ID.
     */
    private void toNoticePage(String title, String type) {
        Intent intent = new Intent(getActivity(), NoticeActivity.class);
        intent.putExtra(GloableData.PAGE_TITLE, title);
        intent.putExtra(GloableData.TYPE_ID, type);
        startActivity(intent);
    }

    private void toDianCanPage() {
        Intent intent = new Intent(getActivity(), DainCanActivity.class);
        startActivity(intent);
    }

    private void toGetQuanPage() {
        Intent intent = new Intent(getActivity(), YouhuiQuanListActivity.class);
        startActivity(intent);
    }

    private void toYouhuiHuodongListPage() {
        Intent intent = new Intent(getActivity(), YouhuiHuodongListActivity.class);
        startActivity(intent);
    }
}
