/*
 * Lists messages for the stored mobile number and loads one page at a time, fetching the next page
 * when the user stops scrolling at the last row. getNewMessages sends tel and page, appends the
 * parsed MessageBean objects to one list that grows across pages, and sends a message so the
 * handler creates the adapter after the first page or refreshes it after later ones. The scroll
 * listener and the request callbacks share isLoading and currentPage, so only one page request
 * runs at a time and a failed page is not skipped. Tapping a row opens that message's detail URL
 * in a web view.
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
import com.renvevex.zhyl.adapters.NewMessageAdapter;
import com.renvevex.zhyl.domain.MessageBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMessageActivity extends BaseActivity{
    private ListView messagesLV;
    private NewMessageAdapter adapter;
    private String tel;
    /**
     * Appended to on every page and never cleared; the same list is handed to the adapter, so
     * notifyDataSetChanged shows newly added items.
     */
    private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
    private int currentPage = 1;
    // set while a page is being fetched, so that no other page is asked for meanwhile
    private boolean isLoading = false;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The adapter is only created once data first arrives, so until then the ListView
                // has no rows and the item click listener cannot run.
                if (adapter == null) {
                    adapter = new NewMessageAdapter(NewMessageActivity.this, messages);
                    messagesLV.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onBack() {
        finish();
        afterFinish();
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.new_message_act;
    }

    @Override
    protected void initView() {
        setTitle("最新消息");
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });

        tel = PreferenceHelper.getString(GloableData.SP_USER_MOBILE,"");
        messagesLV = (ListView) findViewById(R.id.lv_msgs);

        getNewMessages(""+currentPage,true);

        messagesLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState){
                    //SCROLL_STATE_IDLE 表示 当前滚动停止状态
                    // getLastVisiblePosition()  返回最后可见的item的索引
                    // int getCount() 一共有多少个item
                    if(view.getLastVisiblePosition() == view.getCount()-1 && !isLoading){
                        // The page advances before the request starts; both failure callbacks step
                        // it back.
                        currentPage ++ ;
                        getNewMessages(""+currentPage,false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem  第一个ItemView的索引
                // visibleItemCount 当前界面可见的item的个数
                // totalItemCount  一共有多少个item
            }
        });

        messagesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title of the web view page is always the same fixed text, and only the
                // message id changes the URL.
                MessageBean bean = adapter.getItem(position);
                String url = HttpUrls.MSG_DETAIL_URL + bean.getId();
                Tools.toWebviewPage(NewMessageActivity.this,"通知公告",url);
            }
        });
    }

    private void getNewMessages(String page, final boolean isShowDialog){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("page", page);
        // Set before the request is sent and cleared at the start of each of the three callbacks.
        isLoading = true;
        HttpTools.request(this, HttpUrls.NEW_MSG_LIST_URL, params, isShowDialog, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                isLoading = false;
                // A response of three characters or fewer adds nothing and sends no refresh
                // message, but currentPage stays advanced, so the next scroll to the end asks for
                // the page after it.
                if (!TextUtils.isEmpty(data) && data.length() > 3){
                    JSONArray array = Tools.transStringToJsonArray(data);
                    for (int i=0 ; i<array.length() ; i++){
                        JSONObject object = Tools.getJsonObjFromJsonArray(array,i);
                        MessageBean bean = new MessageBean();
                        if (object.has("ID")){
                            bean.setId(Tools.getValueFromJson(object, "ID"));
                        }
                        if (object.has("wid")){
                            bean.setWid(Tools.getValueFromJson(object, "wid"));
                        }
                        if (object.has("TITLE")){
                            bean.setTitle(Tools.getValueFromJson(object, "TITLE"));
                        }
                        if (object.has("contents")){
                            bean.setContents(Tools.getValueFromJson(object, "contents"));
                        }
                        if (object.has("ATRANSACTOR")){
                            bean.setAtransactor(Tools.getValueFromJson(object, "ATRANSACTOR"));
                        }
                        if (object.has("IFCHANGE")){
                            bean.setIfChange(Tools.getValueFromJson(object, "IFCHANGE"));
                        }
                        if (object.has("InfoType")){
                            bean.setInfoType(Tools.getValueFromJson(object, "InfoType"));
                        }
                        if (object.has("Brief")){
                            bean.setBrief(Tools.getValueFromJson(object, "Brief"));
                        }
                        if (object.has("ATIME")){
                            // Keeps only the text before the first "T", so a value of the form
                            // dateTtime shows just its date part.
                            bean.setAtime(Tools.getValueFromJson(object, "ATIME").split("T")[0]);
                        }
                        messages.add(bean);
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
                currentPage--;
                if (isShowDialog) {
                    Tips.instance.tipShort("获取消息失败," + respCode + "-" + msg);
                }
            }

            @Override
            public void onConnectFailed() {
                // A lost connection rolls the page back in the same way as a failed response.
                isLoading = false;
                currentPage--;
                if (isShowDialog) {
                    Tips.instance.tipShort("获取消息失败,请检查您的网络");
                }
            }
        });
    }
}
