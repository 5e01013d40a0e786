/*
 * Binds a list of addresses to rows and handles three row actions. Edit opens
 * ModifyAddressActivity for a result. Delete calls the delete endpoint and then removes the row.
 * Set-default calls the default endpoint and then rewrites every item's status. The adapter keeps
 * the caller's list by reference, so removals and status changes made here show in the caller's
 * list, and each change is followed by notifyDataSetChanged on the main thread. A status of "1"
 * marks the default address.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.ModifyAddressActivity;
import com.renvevex.zhyl.domain.AddressBean;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.Tips;

import java.util.HashMap;
import java.util.List;

/**
 * 地址列表适配器展示
 */
public class AddressAdapter extends BaseAdapter{

    private Activity activity;
    private List<AddressBean> addreses;
    private String TAG = "AddressAdapter";

    /**
     * Read once when the adapter is built, with "" when no user id is stored; setDefault sends it
     * as "userid".
     */
    private String userId;

    public AddressAdapter(Activity activity,List<AddressBean> addreses){
        this.activity = activity;
        this.addreses = addreses;
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID,"");
    }

    @Override
    public int getCount() {
        return addreses.size();
    }

    @Override
    public AddressBean getItem(int position) {
        return addreses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when an address is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AddressBean bean = addreses.get(position);
        ViewHolder holder = null;
        // A recycled row carries the ViewHolder that was stored in its tag when it was first
        // inflated, so findViewById runs once per row view.
        if(convertView != null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            convertView = activity.getLayoutInflater().inflate(R.layout.item_address_list, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView)convertView.findViewById(R.id.tv_name);
            holder.telTV = (TextView)convertView.findViewById(R.id.tv_tel);
            holder.addressTV = (TextView)convertView.findViewById(R.id.tv_address);
            holder.editLL = (LinearLayout)convertView.findViewById(R.id.ll_edit);
            holder.delLL = (LinearLayout)convertView.findViewById(R.id.ll_del);
            holder.defaultLL = (LinearLayout)convertView.findViewById(R.id.ll_to_default);
            holder.defaultTV = (TextView)convertView.findViewById(R.id.tv_default);
            holder.defaultIV = (ImageView)convertView.findViewById(R.id.iv_default);
            convertView.setTag(holder);
        }
        holder.nameTV.setText(bean.getName());
        holder.telTV.setText(bean.getTel());
        holder.addressTV.setText(bean.getAddress());

        // Listeners are set on every bind, not only on inflation, so a recycled row acts on the
        // bean and position it now shows rather than the ones it showed before.
        holder.editLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ModifyAddressActivity.class);
                intent.putExtra(GloableData.ADDRESS_OBJ,bean);
                // Request code 2; the result comes back to the hosting activity's
                // onActivityResult.
                activity.startActivityForResult(intent,2);
            }
        });
        // Both branches set icon, text and color, so a recycled row never keeps the look of its
        // previous address.
        if("1".equals(bean.getStatus())) {
            holder.defaultIV.setBackgroundResource(R.drawable.check_true);
            holder.defaultTV.setText("默认地址");
            holder.defaultTV.setTextColor(activity.getResources().getColor(R.color.self_red));
        }else{
            holder.defaultIV.setBackgroundResource(R.drawable.checked_false);
            holder.defaultTV.setText("设为默认");
            holder.defaultTV.setTextColor(activity.getResources().getColor(R.color.self_text_1));
        }
        holder.delLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAddress(bean,position);
            }
        });
        holder.defaultLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the marker on the row that is already the default does nothing and sends
                // no request.
                if(!"1".equals(bean.getStatus())){
                    //设为默认地址
                    setDefault(bean);
                }
            }
        });
        return convertView;
    }

    /**
     * 设为默认地址
     * @param bean
     */
    private void setDefault(final AddressBean bean) {
        HashMap<String,String> params = new HashMap<>();
        params.put("aid",bean.getId());
        params.put("userid", userId);
        HttpTools.request(activity, HttpUrls.SET_DEFAULT_ADDRESS_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the server accepts, every item with the chosen id becomes "1" and
                        // all others become "0". For example, with ids A, B and C and B as
                        // default, choosing C leaves A "0", B "0" and C "1".
                        for(int i= 0;i<addreses.size();i++){
                            AddressBean address = addreses.get(i);
                            if(bean.getId().equals(address.getId())){
                                address.setStatus("1");
                            }else {
                                address.setStatus("0");
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // A failure only shows a toast, and local statuses stay unchanged.
                Tips.instance.tipShort("设为默认地址失败,"+respCode+"-"+msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("设为默认地址失败,请检查您的网络");
            }
        });
    }

    /**
     * 根据地址ID删除地址
     * @param addressBean
     * @param position
     */
    private void delAddress(AddressBean addressBean,final int position) {
        HashMap<String,String> params = new HashMap<>();
        params.put("aid", addressBean.getId());
        HttpTools.request(activity, HttpUrls.DEL_ADDRESS_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tips.instance.tipShort("删除地址成功");
                        // Removes by the position captured when the row was bound. With rows [A,
                        // B, C], deleting B removes index 1, and C moves up to index 1.
                        addreses.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // On failure the row stays in the list.
                Tips.instance.tipShort("删除地址失败,"+respCode+"-"+msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("删除地址失败,请检查您的网络");
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView nameTV;
        TextView telTV;
        TextView addressTV;
        LinearLayout editLL;
        LinearLayout delLL;
        LinearLayout defaultLL;
        TextView defaultTV;
        ImageView defaultIV;
    }
}
