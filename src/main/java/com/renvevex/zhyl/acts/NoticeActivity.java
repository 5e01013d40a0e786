/*
 * Shows a paged list of notices fetched from NEWS_LIST_URL for the notice type and title passed in
 * the launching Intent and the stored user id. initView reads those extras, asks for page 1 and
 * installs a scroll listener that asks for the next page when scrolling stops on the last row and
 * no request is pending. getNews parses each page into NewsBean items, appends them to newsList
 * and posts message 1 to the handler, which builds the adapter on the first page and afterwards
 * only notifies it. currentPage and isLoading are shared by the scroll listener and the request
 * callbacks: the page number is advanced before a request and stepped back when it fails. Tapping
 * a row opens a web page built from that item's id.
 */
package com.renvevex.zhyl.acts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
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
 * 消息、新闻list页
 */
public class NoticeActivity extends BaseActivity {
    /**
     * Items from every loaded page, in arrival order; rows are only appended, never removed, so
     * onItemClick can index it directly with the clicked position.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<>();

    /**
     * Stays null until the first page with data arrives; the handler uses that null to choose
     * between creating the adapter and notifying it.
     */
    private MainNewsAdapter adapter;

    /**
     * One-based number of the page last asked for; the scroll listener raises it before calling
     * getNews and the failure callbacks lower it again.
     */
    private int currentPage = 1;
    // set while a page is being fetched, so that no other page is asked for meanwhile
    private boolean isLoading = false;

    private ListView newsLV;
    private String userId;
    private String title;
    private String type;

    /**
     * Message 1 is sent once a page has been parsed, so that the list view is set up or refreshed
     * from this handler rather than from inside the request callback; any other what value is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter == null) {
                    adapter = new MainNewsAdapter(NoticeActivity.this, newsList);
                    newsLV.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.news_list_act;
    }

    @Override
    protected void onBack() {
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        // Falls back to an empty string when no user id is stored, and that value is still sent as
        // uid.
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

        title = getIntent().getStringExtra(GloableData.PAGE_TITLE);
        // title is used both for this page and for the detail web page; type is sent to the server
        // as Noticetype.
        type = getIntent().getStringExtra(GloableData.TYPE_ID);

        setTitle(title);
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });

        newsLV = (ListView)findViewById(R.id.lv_news);

        // The first page is requested before the scroll listener exists, so page 1 never comes
        // from scrolling.
        getNews(currentPage+"");

        newsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 正在滚动时回调，回调2-3次，手指没抛则回调2次，scrollState = 2的这次不回调
                // 回调顺序如下
                // 第1次：scrollState = SCROLL_STATE_TOUCH_SCROLL(1) 正在滚动
                // 第2次：scrollState = SCROLL_STATE_FLING(2) 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
                // 第3次：scrollState = SCROLL_STATE_IDLE(0) 停止滚动
                // 当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
                // 由于用户的操作，屏幕产生惯性滑动时为2
                //滚动到底部
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
                    // Reached only when scrolling has stopped, the last row is visible and no
                    // fetch is running; for example with 20 rows, a last visible position of 19
                    // equals getCount() - 1 and triggers the next page.
                    LogHelper.e(TAG, "newslv scroll to bottom");

                    // With page 1 loaded this asks for page 2; a page that comes back empty is not
                    // stepped back, so each later trip to the bottom asks for the next higher
                    // number.
                    currentPage ++;
                    LogHelper.e(TAG, "is the last page , not to load more,newspage,currentineindex:" + currentPage);
                    getNews(currentPage+"");
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //firstVisibleItem：代表当前显示的ListView中的第一个Item的下标,visibleItemCount ： 代表当前屏幕一共可以显示几个item数目 如19
                //totalItemCount：当前ListView中一个有多少个Item，包括当前屏幕没有显示的,如20
            }
        });

        newsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 需要传入id
                NewsBean newsBean = newsList.get(position);

                // The detail address is the base URL with the item's id appended, opened under the
                // same title as this list.
                String url = HttpUrls.MSG_DETAIL_URL +newsBean.getId();

                Tools.toWebviewPage(NoticeActivity.this,title,url);

            }
        });
    }

    private void getNews(String pageNum){
        LogHelper.e(TAG,"getNews");

        HashMap<String,String>params = new HashMap<>();
        params.put("page",pageNum);
        params.put("Noticetype",type);
        params.put("uid", userId);

        // Set before the request so that reaching the bottom again while a page is in flight does
        // not raise currentPage twice; every callback clears it first.
        isLoading = true;
        HttpTools.request(this, HttpUrls.NEWS_LIST_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String resDataJsonStr,String msg) {
                isLoading = false;
                // A body of three characters or fewer, such as an empty JSON array, counts as no
                // data: nothing is parsed and no message is sent, so the adapter is not created or
                // refreshed.
                if(!TextUtils.isEmpty(resDataJsonStr) && resDataJsonStr.length()>3) {

                    JSONArray newsJsonArray = Tools.transStringToJsonArray(resDataJsonStr);

                    // Each field is copied only when its key is present; a missing key leaves that
                    // NewsBean property at its default.
                    for(int i=0;i<newsJsonArray.length();i++){
                        JSONObject newsObj = Tools.getJsonObjFromJsonArray(newsJsonArray, i);
                        NewsBean newsBean = new NewsBean();
                        if (newsObj.has("ID")){
                            newsBean.setId(Tools.getValueFromJson(newsObj,"ID"));
                        }
                        if (newsObj.has("TITLE")){
                            newsBean.setTitle(Tools.getValueFromJson(newsObj,"TITLE"));
                        }
                        if (newsObj.has("ATRANSACTOR")){
                            newsBean.setAtransactor(Tools.getValueFromJson(newsObj,"ATRANSACTOR"));
                        }
                        if (newsObj.has("ATIME")){
                            String timeStr = Tools.getValueFromJson(newsObj, "ATIME");
                            // Turns a value shaped like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd
                            // HH:mm:ss by joining the parts on either side of the first T with a
                            // space; anything after a second T is dropped.
                            String[]timeArr = timeStr.split("T");
                            timeStr = timeArr[0] + " " + timeArr[1];
                            newsBean.setAtime(timeStr);
                        }
                        if (newsObj.has("IFCHANGE")){
                            newsBean.setIfChange(Tools.getValueFromJson(newsObj,"IFCHANGE"));
                        }
                        if (newsObj.has("InfoType")){
                            newsBean.setInfoType(Tools.getValueFromJson(newsObj,"InfoType"));
                        }
                        if (newsObj.has("Brief")){
                            newsBean.setBrief(Tools.getValueFromJson(newsObj,"Brief"));
                        }

                        newsList.add(newsBean);

                    }

                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int respCode,String msg) {
                // The failed page is asked for again when the user next reaches the end.
                isLoading = false;
                currentPage --;
                Tips.instance.tipShort("07,"+respCode+"-"+msg);
            }

            @Override
            public void onConnectFailed() {
                // A connection failure is handled like a server failure: the loading flag is
                // cleared and the page number stepped back.
                isLoading = false;
                currentPage --;
                Tips.instance.tipShort("07,获取数据失败,请检查您的网络");
            }
        });


    }

}
