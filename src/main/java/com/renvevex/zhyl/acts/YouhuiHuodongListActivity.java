/*
 * Shows a paged list of promotional events from the HUODONG_LIST_URL endpoint, and opens
 * YouhuiShopActivity with an entry's ID when it is tapped. Page 1 loads in initView. Each time the
 * list stops scrolling with its last row in view and no fetch is running, currentPage goes up by
 * one and that page is requested. A successful reply adds its JSON objects to newsList, then a
 * what=1 message to the main-thread handler builds the adapter or refreshes it. newsList is shared
 * by the adapter and the click listener, so list positions map straight onto its entries.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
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
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouhuiHuodongListActivity extends BaseActivity {
    private ListView newsLV;
    private MainNewsAdapter adapter;
    /**
     * Only grows: each page is appended and nothing is removed, so it holds every page loaded so
     * far.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<>();
    /**
     * Page number of the newest request; it goes up before a request and back down when that
     * request fails.
     */
    private int currentPage = 1;
    // set while a page is being fetched, so that no other page is asked for meanwhile
    private boolean isLoading = false;

    @Override
    protected int getResource() {
        return R.layout.news_list_act;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected void onBack() {
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        setTitle("优惠活动");
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });
        newsLV = (ListView) findViewById(R.id.lv_news);

        // Only the first page reports failures to the user.
        getNews(currentPage + "", true);

        newsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // For example, with 20 rows the next page is asked for when row 19 is the last one
                // visible and the list has come to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !isLoading) {
                    LogHelper.e(TAG, "newslv scroll to bottom");
                    currentPage++;
                    LogHelper.e(TAG, "is the last page , not to load more,newspage,currentineindex:" + currentPage);
                    getNews(currentPage + "", false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        newsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsBean bean = newsList.get(position);
                Intent intent = new Intent(YouhuiHuodongListActivity.this, YouhuiShopActivity.class);
                intent.putExtra(GloableData.YOUHUI_HUODONG_ID, bean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取优惠活动列表
     *
     * @param page         页码
     * @param isShowDialog 失败时是否提示
     */
    private void getNews(String page, final boolean isShowDialog) {
        LogHelper.e(TAG, "getHUODONGS()");
        // The page number is the only parameter sent with the request.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        isLoading = true;
        HttpTools.request(YouhuiHuodongListActivity.this, HttpUrls.HUODONG_LIST_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String content, String msg) {
                isLoading = false;
                // An empty body, or one of 3 characters or fewer such as "[]", adds nothing and
                // sends no refresh, but currentPage stays advanced, so the next scroll asks for
                // the page after it.
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() > 3) {
                        JSONArray array = Tools.transStringToJsonArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = Tools.getJsonObjFromJsonArray(array, i);
                            NewsBean bean = new NewsBean();
                            // Each of the four fields is copied only if its key is present, so
                            // missing keys leave that field of the NewsBean unset.
                            if (object.has("ID"))
                                bean.setId(Tools.getValueFromJson(object, "ID"));
                            if (object.has("TITLE"))
                                bean.setTitle(Tools.getValueFromJson(object, "TITLE"));
                            if (object.has("ATRANSACTOR"))
                                bean.setAtransactor(Tools.getValueFromJson(object, "ATRANSACTOR"));
                            if (object.has("Brief"))
                                bean.setBrief(Tools.getValueFromJson(object, "Brief"));
                            newsList.add(bean);
                        }

                        // The refresh goes through the handler so that the adapter is changed on
                        // the main thread.
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailed(int statusCode, String error_msg) {
                // The failed page is asked for again when the user next reaches the end.
                isLoading = false;
                currentPage--;
                // Failures on later pages are silent and only roll back the page number.
                if (isShowDialog)
                    Tips.instance.tipShort("49," + statusCode + "-" + error_msg);
            }

            @Override
            public void onConnectFailed() {
                isLoading = false;
                currentPage--;
                if (isShowDialog)
                    Tips.instance.tipShort("49,获取数据失败,请检查您的网络");
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so its messages
     * are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The adapter is made on the first successful page and wraps newsList itself, so
                // later pages only need a notify.
                if (adapter == null) {
                    adapter = new MainNewsAdapter(YouhuiHuodongListActivity.this, newsList);
                    newsLV.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
