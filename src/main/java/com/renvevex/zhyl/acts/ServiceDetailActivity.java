/*
 * Loads one service item from the server, shows its details and pages in its comments, and offers
 * buy, collect, call and shop-detail actions. initView binds the views and starts the detail
 * request. A successful detail response builds goodBean and posts message 2 to the handler, which
 * fills the views through setValue and then asks for the first comment page. Each comment response
 * appends rows to the shared comments list and posts message 1, so the handler creates or
 * refreshes the adapter. The scroll listener and the request callbacks share isLoading and
 * currentCommentPage, and every action except back waits until goodBean exists.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.adapters.CommentAdapter;
import com.renvevex.zhyl.domain.CommentBean;
import com.renvevex.zhyl.domain.ServiceBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;
import com.renvevex.zhyl.views.StarBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务详情页
 */
public class ServiceDetailActivity extends BaseActivity {

    private ImageView backIV; // title left ImageView
    private ImageView potraitIV; // 商品展示图
    private TextView goodNameTV; // 商品名称
    private TextView priceTV; // 商品价格
    private TextView shopNameTV; // 商家名称
    private TextView goodFenTV; // 商品评分
    private TextView conCountTV; // 月消费人数
    private StarBar goodFenSB; // 商品评分
    private RelativeLayout toShopDetailRL; // 进入商家详情页
    private RelativeLayout discountRL; // 优惠活动区域
    private TextView discountContentTV; // 优惠活动详细信息
    private TextView goodDetailTV; // 商品详细信息
    private TextView addressTV; // 商家地址
    private TextView phoneTV; // 商家电话
    private RelativeLayout phoneRL; //商家电话区域
    private TextView commentFenTV; // 评论分数
    private StarBar commentFenSB; // 评论分数
    private RelativeLayout commentRL; // 评论区域
    private ListView commentsLV; // 评论区域
    private TextView buyTV; // 立即购买
    private ImageView collectIV; // 收藏

    private String goodId; // 商品ID
    private String userId; // 用户Id
    /**
     * Null until the first successful detail response is parsed; setValue, getComments and every
     * click action except back read it, so none of them may run before it is set.
     */
    private ServiceBean goodBean; // 商品详情
    /**
     * Comment pages start at 1 and increase as pages load; the list is never reset.
     */
    private int currentCommentPage = 1; // 当前评论页数
    // set while a comment page is being fetched, so that no other page is asked for meanwhile
    private boolean isLoading = false;
    /**
     * Passed to startActivityForResult in buy and matched again in onActivityResult, so a result
     * from the purchase page can be told apart from any other result.
     */
    private int REQUEST_CODE_BUY = 1;
    private CommentAdapter adapter;  // 评论适配器

    /**
     * One list shared by getComments, which only appends to it, and by the adapter, which displays
     * it; it is never cleared, so pages accumulate in load order.
     */
    private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    protected int getResource() {
        return R.layout.service_detail_act;
    }

    @Override
    protected void onBack() {
        // Back handling uses the same finish-then-afterFinish pair as the back icon and the
        // completed-purchase path, so the three exits behave alike.
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        // A missing stored user id becomes an empty string, and that value is what the detail and
        // collect requests send as "userid".
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "") ;
        goodId = getIntent().getStringExtra(GloableData.GOOD_ID);
        backIV = (ImageView) findViewById(R.id.iv_back);
        potraitIV = (ImageView) findViewById(R.id.iv_potrait);
        goodNameTV = (TextView) findViewById(R.id.tv_good_name);
        priceTV = (TextView) findViewById(R.id.tv_price);
        shopNameTV = (TextView) findViewById(R.id.tv_shop_name);
        goodFenTV = (TextView) findViewById(R.id.tv_comment_fen);
        conCountTV = (TextView) findViewById(R.id.tv_concount);

        goodFenSB = (StarBar) findViewById(R.id.sb_comment);
        toShopDetailRL = (RelativeLayout) findViewById(R.id.rl_to_shopdetail);
        discountRL = (RelativeLayout) findViewById(R.id.rl_discount);
        discountContentTV = (TextView) findViewById(R.id.tv_discount_content);
        goodDetailTV = (TextView) findViewById(R.id.tv_service_detail);
        addressTV = (TextView) findViewById(R.id.tv_address);
        phoneTV = (TextView) findViewById(R.id.tv_phone);
        phoneRL = (RelativeLayout) findViewById(R.id.rl_phone);
        commentFenTV = (TextView) findViewById(R.id.tv_comment_fen_2);
        commentFenSB = (StarBar) findViewById(R.id.sb_comment_fen);
        commentRL = (RelativeLayout) findViewById(R.id.rl_comment);
        commentsLV = (ListView) findViewById(R.id.lv_commnets);
        buyTV = (TextView) findViewById(R.id.tv_buy);
        collectIV = (ImageView) findViewById(R.id.iv_collect);

        // The activity itself listens to these five views, and their ids are the cases handled in
        // onViewClick.
        backIV.setOnClickListener(this);
        toShopDetailRL.setOnClickListener(this);
        phoneRL.setOnClickListener(this);
        buyTV.setOnClickListener(this);
        collectIV.setOnClickListener(this);

        // Only the detail is requested here; the first comment page is asked for later, from the
        // handler, because getComments needs goodBean's id.
        getServiceDetail();

        commentsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling comes to rest, so a fling across the list
                // bottom asks for at most one page; onScroll is left empty.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if(view.getLastVisiblePosition() == view.getCount()-1 && !isLoading)
                    {
                        // Each time scrolling stops with the last row visible and no page is
                        // loading, the page number goes up by one and the next page is requested.
                        // The new rows are appended to the same list.
                        currentCommentPage++ ;

                        LogHelper.e(TAG, "commentsLV scroll to bottom,page:goodsdetail,currentPage:" + currentCommentPage);

                        getComments(currentCommentPage + "");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setValue()
    {
        // Runs only from the handler after goodBean has been filled, so every getter here reads
        // values parsed from the detail response.
        ImageLoaderUtil.getImageLoader().displayImage(goodBean.getImg(), potraitIV);
        goodNameTV.setText(goodBean.getGoodsName());
        shopNameTV.setText(goodBean.getShopName());
        priceTV.setText("￥" + goodBean.getPrice());
        // Star must be numeric text: for example " 4.5 " is trimmed to "4.5", shown as "4.5分", and
        // parsed to 4.5f for both star bars.
        goodFenTV.setText(goodBean.getStar().trim() + "分");
        goodFenSB.setStarMark(Float.valueOf(goodBean.getStar().trim()));
        // A ConCount of "120" is shown as "月消费人数:120+".
        conCountTV.setText("月消费人数:" + goodBean.getConCount() + "+");
        // The discount block is shown only when IsDiscount equals DISCOUNT_TRUE; any other or
        // missing value hides it with GONE so it takes no space.
        if (GloableData.DISCOUNT_TRUE.equals(goodBean.getIsDiscount()))
        {
            discountRL.setVisibility(View.VISIBLE);
            discountContentTV.setText(goodBean.getDiscountInfo());
        }
        else
        {
            discountRL.setVisibility(View.GONE);
        }
        goodDetailTV.setText(goodBean.getGoodsInfo());
        addressTV.setText(goodBean.getSaddresee());
        phoneTV.setText(goodBean.getTel());
        commentFenSB.setStarMark(Float.valueOf(goodBean.getStar().trim()));
        // The comment area starts hidden and is made visible by the handler only when a comment
        // row arrives, so an item with no comments never shows it.
        commentRL.setVisibility(View.GONE);
        // Only the exact string "1" counts as already collected; the same check in collect decides
        // whether a request is sent at all.
        if ("1".equals(goodBean.getIsCollection()))
        {
            collectIV.setBackgroundResource(R.drawable.star_full);
        }
        else
        {
            collectIV.setBackgroundResource(R.drawable.star_empty);
        }

    }

    private void getComments(String page)
    {
        // Requires goodBean to be set, since its id is the item key the comment list is fetched
        // by.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", goodBean.getId());
        params.put("page", page);

        // Raised before the request and cleared in all three callbacks, so the scroll listener
        // cannot start a second page while this one is outstanding.
        isLoading = true;
        HttpTools.request(this, HttpUrls.GOOD_COMMENT_LIST_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                isLoading = false;
                // Bodies of three characters or fewer are treated as empty and ignored; for
                // example "[]" has length 2 and adds nothing, while currentCommentPage keeps its
                // incremented value, so the next scroll asks for the following number.
                if (!TextUtils.isEmpty(data) && data.length() > 3) {
                    JSONArray array = Tools.transStringToJsonArray(data);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = Tools.getJsonObjFromJsonArray(array, i);
                        CommentBean bean = new CommentBean();

                        if (object.has("nickname")) {
                            bean.setNickName(Tools.getValueFromJson(object, "nickname"));
                        }
                        if (object.has("headimg")) {
                            // The server returns a relative head image path, so the shared image
                            // prefix is put in front to make a loadable address.
                            bean.setHeadImg(GloableData.IMAGE_PRIFIX_URL + Tools.getValueFromJson(object, "headimg"));
                        }
                        if (object.has("ID")) {
                            bean.setId(Tools.getValueFromJson(object, "ID"));
                        }
                        if (object.has("UserInfoID")) {
                            bean.setUserInfoId(Tools.getValueFromJson(object, "UserInfoID"));
                        }
                        if (object.has("orderID")) {
                            bean.setOrderId(Tools.getValueFromJson(object, "orderID"));
                        }
                        if (object.has("Evaluate")) {
                            bean.setEvaluate(Tools.getValueFromJson(object, "Evaluate"));
                        }
                        if (object.has("Star")) {
                            bean.setStar(Tools.getValueFromJson(object, "Star").trim());
                        }
                        if (object.has("EvaluateTime")) {
                            // Only the date part before "T" is kept, so a value like
                            // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd; a value with no "T" is kept
                            // whole.
                            bean.setEvaluateTime(Tools.getValueFromJson(object, "EvaluateTime").split("T")[0]);
                        }
                        if (object.has("Remarks")) {
                            bean.setRemarks(Tools.getValueFromJson(object, "Remarks"));
                        }
                        if (object.has("GoodsInfoID")) {
                            bean.setGoodsInfoId(Tools.getValueFromJson(object, "GoodsInfoID"));
                        }
                        if (object.has("ShopInfoId")) {
                            bean.setShopInfoId(Tools.getValueFromJson(object, "ShopInfoId"));
                        }
                        // One message is posted per appended row, so a page of 10 rows posts 10
                        // messages; the first one creates the adapter and the rest only refresh
                        // it.
                        comments.add(bean);
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                }
            }

            // The failed page is asked for again when the user next reaches the end.
            @Override
            public void onFailed(int respCode, String msg) {
                isLoading = false;
                currentCommentPage--;
            }

            @Override
            public void onConnectFailed() {
                isLoading = false;
                currentCommentPage--;
            }
        });
    }

    private void getServiceDetail() {
        HashMap<String ,String> params = new HashMap<>();
        // The item key comes from the intent extra read in initView, and the stored user id is
        // sent alongside it.
        params.put("id", goodId);
        params.put("userid", userId);
        HttpTools.request(this, HttpUrls.GOOD_DETAIL_URL, params, false, new HttpRequestCallBack()
        {
            @Override
            public void onSuccess(String data, String msg)
            {
                // Same short-body rule as for comments: a body such as "{}" leaves goodBean null,
                // so the page stays empty and the actions stay disabled.
                if (!TextUtils.isEmpty(data) && data.length() > 3)
                {
                    JSONObject object = Tools.transStringToJsonobject(data);
                    goodBean = new ServiceBean();

                    if (object.has("IsCollection"))
                    {
                        goodBean.setIsCollection(Tools.getValueFromJson(object, "IsCollection"));
                    }
                    if (object.has("ShopName"))
                    {
                        goodBean.setShopName(Tools.getValueFromJson(object, "ShopName"));
                    }
                    if (object.has("Tel"))
                    {
                        goodBean.setTel(Tools.getValueFromJson(object, "Tel"));
                    }
                    if (object.has("ComCount"))
                    {
                        goodBean.setComCount(Tools.getValueFromJson(object, "ComCount"));
                    }
                    if (object.has("ConCount"))
                    {
                        goodBean.setConCount(Tools.getValueFromJson(object, "ConCount"));
                    }
                    if (object.has("Saddresee"))
                    {
                        goodBean.setSaddresee(Tools.getValueFromJson(object, "Saddresee"));
                    }
                    if (object.has("ID"))
                    {
                        goodBean.setId(Tools.getValueFromJson(object, "ID"));
                    }
                    if (object.has("BusinessesId"))
                    {
                        goodBean.setBusinessesId(Tools.getValueFromJson(object, "BusinessesId"));
                    }
                    if (object.has("GoodsTypeID"))
                    {
                        goodBean.setGoodsTypeID(Tools.getValueFromJson(object, "GoodsTypeID"));
                    }
                    if (object.has("GoodsName"))
                    {
                        goodBean.setGoodsName(Tools.getValueFromJson(object, "GoodsName"));
                    }
                    if (object.has("DetailName"))
                    {
                        goodBean.setDetailName(Tools.getValueFromJson(object, "DetailName"));
                    }
                    if (object.has("GoodsInfo"))
                    {
                        goodBean.setGoodsInfo(Tools.getValueFromJson(object, "GoodsInfo"));
                    }
                    if (object.has("Price"))
                    {
                        goodBean.setPrice(Tools.getValueFromJson(object, "Price"));
                    }
                    if (object.has("img"))
                    {
                        // The image field is relative too, so the shared prefix is added before
                        // setValue hands it to the image loader.
                        goodBean.setImg(GloableData.IMAGE_PRIFIX_URL + Tools.getValueFromJson(object, "img"));
                    }
                    if (object.has("Ischeck"))
                    {
                        goodBean.setIscheck(Tools.getValueFromJson(object, "Ischeck"));
                    }
                    if (object.has("CheckTime"))
                    {
                        // Like the dates in comments, only the part before "T" is stored.
                        goodBean.setCheckTime(Tools.getValueFromJson(object, "CheckTime").split("T")[0]);
                    }
                    if (object.has("IsDiscount"))
                    {
                        goodBean.setIsDiscount(Tools.getValueFromJson(object, "IsDiscount"));
                    }
                    if (object.has("DiscountInfo"))
                    {
                        goodBean.setDiscountInfo(Tools.getValueFromJson(object, "DiscountInfo"));
                    }
                    if (object.has("DiscountTime"))
                    {
                        goodBean.setDiscountTime(Tools.getValueFromJson(object, "DiscountTime").split("T")[0]);
                    }
                    if (object.has("Remark"))
                    {
                        goodBean.setRemark(Tools.getValueFromJson(object, "Remark"));
                    }
                    if (object.has("DiscountType"))
                    {
                        goodBean.setDiscountType(Tools.getValueFromJson(object, "DiscountType"));
                    }
                    if (object.has("Star"))
                    {
                        goodBean.setStar(Tools.getValueFromJson(object, "Star"));
                    }

                    // The views are not touched here; message 2 lets the handler fill them and
                    // start the comment paging in the right order.
                    Message message = Message.obtain();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            // On a failed or unreachable request a tip is shown, the page stays unfilled and
            // comments are never requested.
            @Override
            public void onFailed(int respCode, String msg)
            {
                Tips.instance.tipShort("获取商品详情失败," + respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("获取商品详情失败,请检查您的网络");
            }
        });

    }

    /**
     * Created while the activity is being constructed, so it runs its messages on that thread's
     * looper; what 1 means comment rows were appended, and what 2 means goodBean was just filled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
            {
                commentRL.setVisibility(View.VISIBLE);
                commentsLV.setVisibility(View.VISIBLE);
                // The adapter is built once, over the same comments list, so rows appended later
                // only need notifyDataSetChanged to appear.
                if (adapter == null)
                {
                    adapter = new CommentAdapter(ServiceDetailActivity.this, comments);
                    commentsLV.setAdapter(adapter);
                }
                else
                {
                    adapter.notifyDataSetChanged();
                }

            } else if (msg.what == 2) {
                setValue();
                // Uses currentCommentPage, which is still 1 unless the scroll listener has already
                // moved it, and must follow setValue because both depend on the newly parsed
                // goodBean.
                getComments(currentCommentPage + "");
            }
        }
    };

    /**
     * Every action except back reads goodBean, which stays null until the detail response has been
     * parsed; until then those taps do nothing.
     */
    @Override
    protected void onViewClick(int id) {
        if (goodBean == null && id != R.id.iv_back) {
            return;
        }
        switch (id) {
            case R.id.tv_buy:
                // 跳转全价商品购买页
                buy();
                break;
            case R.id.iv_back:
                finish();
                afterFinish();
                break;
            case R.id.iv_collect:  // 商品收藏
                collect();
                break;
            case R.id.rl_to_shopdetail:  // 进入商家详情页
                toShopDetailPage();
                break;
            case R.id.rl_phone: // 拨打电话
                Tools.toCallPage(this, goodBean.getTel());
                break;
            default:
                break;
        }
    }

    private void collect()
    {
        // Only adding to the collection exists: when IsCollection is already "1", a tap sends
        // nothing and changes nothing.
        if (!"1".equals(goodBean.getIsCollection()))
        {
            HashMap<String , String> params = new HashMap<>();
            params.put("userid", userId);
            params.put("ctype", GloableData.COLLECT_TYPE_GOOD);
            params.put("infoid", goodBean.getId());
            // The url and remarks fields are sent, but empty.
            params.put("url", "");
            params.put("remarks", "");

            HttpTools.request(this, HttpUrls.COLLECT_URL, params, true, new HttpRequestCallBack() {
                @Override
                public void onSuccess(String data, String msg) {
                    // The icon and the flag are updated together on the UI thread; once the flag
                    // is "1", later taps fall into the no-op branch of the check above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collectIV.setBackgroundResource(R.drawable.star_full);
                            goodBean.setIsCollection("1");
                        }
                    });

                }

                @Override
                public void onFailed(int respCode, String msg) {
                    // The failure tip shows the response code and the server message joined by a
                    // dash, for example "500-error".
                    Tips.instance.tipShort(respCode + "-" + msg);
                }

                @Override
                public void onConnectFailed() {
                    Tips.instance.tipShort("收藏失败,请检查您的网络");
                }
            });
        }
    }

    private void buy()
    {
        Intent intent = new Intent(this, BuyGoodActivity.class);
        // Putting the whole bean in the intent means ServiceBean must be Serializable or
        // Parcelable for this putExtra overload to compile.
        intent.putExtra(GloableData.GOOD_OBJ, goodBean);
        // Started for a result so that a RESULT_OK from the purchase page can close this page as
        // well.
        startActivityForResult(intent, REQUEST_CODE_BUY);
    }

    private void toShopDetailPage()
    {
        Intent intent = new Intent(this, ShopDetailActivity.class) ;
        // The shop page is keyed by the item's BusinessesId from the detail response, not by
        // ShopName.
        intent.putExtra(GloableData.SHOP_ID, goodBean.getBusinessesId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed purchase closes this page too, instead of
        // returning to it.
        if ((RESULT_OK == resultCode) && (REQUEST_CODE_BUY == requestCode) )
        {
            finish();
            afterFinish();
        }
    }
}
