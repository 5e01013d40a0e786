/*
 * Lists coupons and lets the user claim one by tapping its row's claim area. getView binds shop,
 * end time, totals and a claimed percentage, and picks the status label and style from isuse and
 * the two count fields. The click listener re-checks those fields and calls getQuan. getQuan sends
 * the shop id, coupon id and the user id read at construction. On success it changes the bean and
 * calls notifyDataSetChanged, so getView redraws the row as claimed. The beans are the caller's
 * own objects, so the caller's list sees those changes too.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.YouhuiQuanBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;

import java.util.HashMap;
import java.util.List;

public class YouhuiQuanAdapter extends BaseAdapter {

    private String TAG = "YouhuiQuanAdapter";

    private Activity activity;
    private List<YouhuiQuanBean> quans;
    /**
     * Read once in the constructor, with the empty string as the default. A user id stored after
     * construction is not seen by this adapter.
     */
    private String userId;

    public YouhuiQuanAdapter(Activity activity, List<YouhuiQuanBean> quans) {
        this.activity = activity;
        this.quans = quans;
        this.userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
    }

    @Override
    public int getCount() {
        return quans.size();
    }

    @Override
    public YouhuiQuanBean getItem(int position) {
        return quans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final YouhuiQuanBean bean = quans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_youhui_quan, null);
            holder = new ViewHolder();
            holder.potraitIV = (ImageView) convertView.findViewById(R.id.iv_potrait);
            holder.shopNameTV = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.endTimeTV = (TextView) convertView.findViewById(R.id.tv_end_date);
            holder.countTV = (TextView) convertView.findViewById(R.id.tv_count);
            holder.valueTV = (TextView) convertView.findViewById(R.id.tv_quan_value);
            holder.percentTV = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.statusTV = (TextView) convertView.findViewById(R.id.tv_status);
            holder.getLL = (LinearLayout) convertView.findViewById(R.id.ll_get);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoaderUtil.getImageLoader().displayImage(bean.getPotrait(), holder.potraitIV);
        holder.shopNameTV.setText(bean.getShopName());
        holder.endTimeTV.setText("截止时间 :  " + bean.getEndTime());
        holder.countTV.setText("共" + bean.getCount() + "张");
        holder.valueTV.setText("￥" + bean.getValue() + "    满" + bean.getSwitchValue() + "元可用");

        // Both counts are strings parsed here; a non-numeric value throws NumberFormatException.
        int allCount = Integer.valueOf(bean.getCount());
        int comsumeCount = Integer.valueOf(bean.getComsumeCount());
        //0 未领取
        if ("0".equals(bean.getIsuse())) {
            // All coupons have been handed out: the row shows 100% and ended in the grey style,
            // even when both counts are 0.
            if (allCount == comsumeCount) {
                holder.percentTV.setText("100%");
                holder.statusTV.setText("已结束");
                holder.statusTV.setTextColor(activity.getResources().getColor(R.color.main_text_2));
                holder.statusTV.setBackgroundResource(R.drawable.quan_get_bg_2);
            } else {
                // Integer division truncates: 1 taken of 3 gives 100 / 3 = 33%.
                int percent = comsumeCount * 100 / allCount;
                holder.percentTV.setText(percent + "%");
                holder.statusTV.setText("立即领取");
                holder.statusTV.setTextColor(activity.getResources().getColor(R.color.self_red));
                holder.statusTV.setBackgroundResource(R.drawable.quan_get_bg_1);
            }
        } else {  //已领取
            // Already claimed by this user: the percentage is still shown, and the status stays
            // grey however many remain.
            int percent = comsumeCount * 100 / allCount;
            holder.statusTV.setText("已领取");
            holder.percentTV.setText(percent + "%");
            holder.statusTV.setTextColor(activity.getResources().getColor(R.color.main_text_2));
            holder.statusTV.setBackgroundResource(R.drawable.quan_get_bg_2);
        }
        // A new listener is set on every bind, so a recycled row never acts for its previous item.
        // It reads the bean at click time rather than the values computed above, because getQuan
        // changes them after the row was drawn.
        holder.getLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int allCount = Integer.valueOf(bean.getCount());
                int comsumeCount = Integer.valueOf(bean.getComsumeCount());
                // Taps on claimed or exhausted coupons do nothing, matching the grey states above.
                if (!"0".equals(bean.getIsuse()) || allCount == comsumeCount) {
                    return;
                }
                getQuan(bean);
            }
        });
        return convertView;
    }

    /**
     * Sends one claim request; the bean is changed only on success.
     */
    private void getQuan(final YouhuiQuanBean quan) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", quan.getShopId());
        params.put("did", quan.getId());
        params.put("uid", userId);
        HttpTools.request(activity, HttpUrls.GET_YOUHUIQUAN_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // The bean changes and notifyDataSetChanged run on the UI thread, since adapter
                // data must only change there while the list reads it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        quan.setIsuse("1");
                        // Count goes from, say, "3" to "4", so a coupon of 10 redraws at 40% with
                        // the claimed label.
                        quan.setComsumeCount(Integer.valueOf(quan.getComsumeCount()) + 1 + "");
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // On failure a short tip shows the response code and message; the bean and row
                // stay unchanged.
                Tips.instance.tipShort("领取优惠券失败," + respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("领取优惠券失败,请检查您的网络");
            }
        });
    }

    /**
     * getLL is the tappable claim area; its listener is replaced on each bind.
     */
    class ViewHolder {
        ImageView potraitIV;
        TextView shopNameTV;
        TextView endTimeTV;
        TextView countTV;
        TextView valueTV;
        TextView percentTV;
        TextView statusTV;
        LinearLayout getLL;
    }
}
