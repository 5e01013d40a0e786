/*
 * Lists the user's collected circle items, each drawn with one of two layouts chosen by the bean's
 * bs field. A value of "w" shows the wish layout with avatar, nickname, time and title. Any other
 * value shows the story-tree layout with a picture and title. Delete mode, switched by
 * setIsDelMode, adds a check icon to each row that reflects the bean's isSelect flag.
 */
package com.renvevex.zhyl.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.R;
import com.renvevex.zhyl.domain.CollectCiecleBean;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.views.CircleImageView;

import java.util.List;

/**
 * 我的收藏圈子列表适配器
 *
 */
public class CollectCircleAdapter extends BaseAdapter {

    private Activity activity;
    private List<CollectCiecleBean> circles;
    //删除模式，多选
    private boolean isDelMode = false;
    private String TAG = "CollectCircleAdapter";

    public CollectCircleAdapter(Activity activity,List<CollectCiecleBean> circles){
        this.activity = activity;
        this.circles  = circles;
    }

    /**
     * Only stores the flag; rows change on their next getView, so the caller must call
     * notifyDataSetChanged after switching modes.
     */
    public void setIsDelMode(boolean isDelMode){
        this.isDelMode = isDelMode;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public CollectCiecleBean getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CollectCiecleBean bean = circles.get(position);
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder)convertView.getTag();
        }else{
            convertView = activity.getLayoutInflater().inflate(R.layout.item_collect_circle,null);
            holder = new ViewHolder();
            holder.checkIV = (ImageView)convertView.findViewById(R.id.iv_check);
            holder.guShiShuRL = (RelativeLayout)convertView.findViewById(R.id.rl_gushi_shu);
            holder.xinyuanLL = (LinearLayout)convertView.findViewById(R.id.ll_xinyuan);
            holder.potraitIV = (ImageView)convertView.findViewById(R.id.iv_potrait);
            holder.titleTV = (TextView)convertView.findViewById(R.id.tv_title);
            holder.potraitCI = (CircleImageView)convertView.findViewById(R.id.ci_potrait);
            holder.nameTV = (TextView)convertView.findViewById(R.id.tv_name);
            holder.timeTV = (TextView)convertView.findViewById(R.id.tv_time);
            holder.xinyuanTV = (TextView)convertView.findViewById(R.id.tv_xinyuan);
            convertView.setTag(holder);
        }
        // The icon is hidden on every bind, so a recycled row that was shown in delete mode loses
        // it once the mode is off.
        holder.checkIV.setVisibility(View.GONE);
        if(isDelMode) {
            holder.checkIV.setVisibility(View.VISIBLE);
            if (bean.isSelect()) {
                holder.checkIV.setBackgroundResource(R.drawable.check_true);
            } else {
                holder.checkIV.setBackgroundResource(R.drawable.checked_false);
            }
        }
        // Any bs other than "w", including null, falls to the story-tree layout; calling equals on
        // the literal avoids a null check.
        if("w".equals(bean.getBs())){
            //心愿
            holder.xinyuanLL.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of both containers, because a recycled row may have
            // held the other kind of item.
            holder.guShiShuRL.setVisibility(View.GONE);

            // The wish row loads the head image into the circular view, while the story-tree
            // branch loads the bean's url into the other image view.
            ImageLoaderUtil.getImageLoader().displayImage(bean.getHeadImg(),holder.potraitCI);
            holder.nameTV.setText(bean.getNickName());
            holder.timeTV.setText(bean.getCreatetime());
            holder.xinyuanTV.setText(bean.getTitle());
        }else{
            //故事树
            holder.xinyuanLL.setVisibility(View.GONE);
            holder.guShiShuRL.setVisibility(View.VISIBLE);

            ImageLoaderUtil.getImageLoader().displayImage(bean.getUrl(),holder.potraitIV);
            holder.titleTV.setText(bean.getTitle());
        }
        return convertView;
    }

    /**
     * Holds the views of both layouts, since one row view may show either kind of item over its
     * lifetime.
     */
    class ViewHolder{
        ImageView checkIV;
        RelativeLayout guShiShuRL;
        LinearLayout xinyuanLL;
        ImageView potraitIV;
        TextView titleTV;
        CircleImageView potraitCI;
        TextView nameTV;
        TextView timeTV;
        TextView xinyuanTV;
    }
}
