/*
 * Shows orders of one type that the owner pushes in through setData, and reports back when the
 * list has been scrolled to its end. onCreate reads the order type from the arguments. The type is
 * passed to the listener set by setScrollBottomListener, so one owner can serve several of these
 * fragments and load more for the right one. A tap opens an after-sale screen for orders in status
 * "6" and the order detail screen for any other status.
 */
package com.renvevex.zhyl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.OrderDetailActivity;
import com.renvevex.zhyl.acts.ShouHouFirstActivity;
import com.renvevex.zhyl.acts.ShouHouJinduSecondActivity;
import com.renvevex.zhyl.adapters.OrderAdapter;
import com.renvevex.zhyl.domain.OrderBean;
import com.renvevex.zhyl.interfaces.ListViewScrollToBottomListener;
import com.renvevex.zhyl.utils.LogHelper;

import java.util.ArrayList;

public class OrderFragment extends Fragment {
    private String TAG = "OrderFragment";
    private String orderType;
    private ListView ordersLV;
    /**
     * Optional. While it is null, reaching the end of the list does nothing.
     */
    private ListViewScrollToBottomListener listener;
    /**
     * The adapter wraps this list, and setData refills it in place rather than swapping in a new
     * list.
     */
    private ArrayList<OrderBean> orders = new ArrayList<>();
    private OrderAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments holding ORDER_TYPE are required, because a null getArguments() would throw
        // here.
        orderType = getArguments().getString(GloableData.ORDER_TYPE);
        LogHelper.e(TAG, "OrderFragment,onCreate(),type : " + orderType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_type_fragment, null);
        ordersLV = (ListView) view.findViewById(R.id.lv_services);
        ordersLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // There is no loading flag here, so every idle stop at the end calls the listener
                // again. The owner has to cope with repeated calls for the same type.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (listener != null) {
                            listener.onScrollToBottom(orderType);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        ordersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderBean orderBean = adapter.getItem(position);
                // Status "6" goes to an after-sale screen: the progress screen when the sale
                // status is "2", otherwise the first after-sale screen.
                if("6".equals(orderBean.getOrderStatus())){
                    Intent intent;
                    if("2".equals(orderBean.getSaleStatus())){
                        intent = new Intent(getActivity(), ShouHouJinduSecondActivity.class);
                    }else {
                        intent = new Intent(getActivity(), ShouHouFirstActivity.class);
                    }
                    intent.putExtra(GloableData.ORDER_OBJ, orderBean);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra(GloableData.ORDER_OBJ, orderBean);
                    // Started from the host activity, so the result with request code 1 is
                    // delivered to the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });

        // A new adapter is made for each view over the same orders list, so data handed to setData
        // before the view existed is shown here.
        adapter = new OrderAdapter(getActivity(),orders);
        ordersLV.setAdapter(adapter);
        return view;
    }

    public void setScrollBottomListener(ListViewScrollToBottomListener listener){
        this.listener = listener;
    }

    /**
     * data must not be null. Before the view exists, only orders is filled; once the view exists,
     * the adapter already built in onCreateView is notified.
     */
    public void setData(ArrayList<OrderBean> data){
        orders.clear();
        orders.addAll(data);
        if(ordersLV != null){
            if(adapter == null){
                adapter = new OrderAdapter(getActivity(),orders);
                ordersLV.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
