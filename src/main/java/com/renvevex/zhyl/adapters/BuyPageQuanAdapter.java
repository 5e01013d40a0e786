/*
 * Shows coupons on the purchase page, one row per YouhuiQuanBean. Each row has a checked or
 * unchecked icon taken from the bean's isSelected flag and a line giving the discount and its
 * threshold. The adapter never changes selection itself, so whoever toggles a bean must call
 * notifyDataSetChanged to redraw the rows.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.YouhuiQuanBean;

import java.util.List;

/**
 * 购买页面优惠券适配器
 *
 */
public class BuyPageQuanAdapter extends BaseAdapter {

    private Activity activity;
    private List<YouhuiQuanBean> quans;

    private String TAG = "BuyPageQuanAdapter";

    public BuyPageQuanAdapter(Activity activity,List<YouhuiQuanBean> quans){
        this.activity = activity;
        this.quans = quans;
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
        YouhuiQuanBean bean = quans.get(position);
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            convertView = activity.getLayoutInflater().inflate(R.layout.item_buypage_quans,null);
            holder = new ViewHolder();
            holder.checkIV = (ImageView)convertView.findViewById(R.id.iv_check);
            holder.valueTV = (TextView)convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        }
        // The icon is set in both branches so a recycled row does not keep the previous coupon's
        // check state.
        if(bean.isSelected()){
            holder.checkIV.setBackgroundResource(R.drawable.check_true);
        }else{
            holder.checkIV.setBackgroundResource(R.drawable.checked_false);
        }
        // A bean with value 10 and switch value 100 reads "省10元 : 满100元立减".
        holder.valueTV.setText("省"+bean.getValue()+"元 : 满"+bean.getSwitchValue()+"元立减");
        return convertView;
    }

    class ViewHolder{
        ImageView checkIV;
        TextView valueTV;
    }
}
