/*
 * Shows search results for either goods or shops in one list, the kind being fixed by the
 * search-type argument read in onCreate. onCreateView binds the list to the adapter for that kind.
 * It creates the adapter on first use and reuses it when the view is rebuilt, so the same backing
 * list stays attached. The host pushes results through setGoodData or setShopData, which refill
 * that list in place and refresh the adapter. Tapping a row opens the goods or shop detail page
 * with the tapped item's id.
 */
package com.renvevex.zhyl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.acts.ServiceDetailActivity;
import com.renvevex.zhyl.acts.ShopDetailActivity;
import com.renvevex.zhyl.adapters.SearchGoodAdapter;
import com.renvevex.zhyl.adapters.SearchShopAdapter;
import com.renvevex.zhyl.domain.SearchGoodBean;
import com.renvevex.zhyl.domain.SearchShopBean;
import com.renvevex.zhyl.utils.LogHelper;

import java.util.ArrayList;

/**
 * 搜索fragment
 */
public class SearchFragment extends Fragment{

    private String TAG = "SearchFragment";
    private String searchType;
    private ListView resultsLV;
    private SearchGoodAdapter goodAdapter;
    private SearchShopAdapter shopAdapter;
    /**
     * Each adapter is built over one of these lists, and the lists are never reassigned, so
     * refilling them in place changes what the adapter shows.
     */
    private ArrayList<SearchGoodBean> goodBeans = new ArrayList<>();
    private ArrayList<SearchShopBean> shopBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before onCreate. A type matching neither the goods nor
        // the shop constant leaves the list with no adapter.
        searchType = getArguments().getString(GloableData.SEARCH_TYPE);
        LogHelper.e(TAG, "OrderFragment,onCreate(),type : " + searchType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, null);
        resultsLV = (ListView) view.findViewById(R.id.lv_searchs);
        if(GloableData.SEARCH_TYPE_GOOD.equals(searchType)){
            if(goodAdapter == null){
                goodAdapter = new SearchGoodAdapter(getActivity(), goodBeans);
                resultsLV.setAdapter(goodAdapter);
            }else{
                resultsLV.setAdapter(goodAdapter);
            }
        }else if(GloableData.SEARCH_TYPE_SHOP.equals(searchType)){
            if(shopAdapter == null){
                shopAdapter = new SearchShopAdapter(getActivity(), shopBeans);
                resultsLV.setAdapter(shopAdapter);
            }else{
                resultsLV.setAdapter(shopAdapter);
            }
        }
        // Any type other than goods falls into the shop branch, so a click there reads from
        // shopAdapter.
        resultsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(GloableData.SEARCH_TYPE_GOOD.equals(searchType)){
                    SearchGoodBean bean = goodAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    intent.putExtra(GloableData.GOOD_ID, bean.getId());
                    startActivity(intent);
                }else {
                    SearchShopBean bean = shopAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra(GloableData.SHOP_ID, bean.getId());
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void setShopData(ArrayList<SearchShopBean> beans){
        shopBeans.clear();
        shopBeans.addAll(beans);
        // Needs the shop adapter from onCreateView, so it applies only once the fragment was
        // created with the shop type and its view has been built.
        shopAdapter.notifyDataSetChanged();
    }
    public void setGoodData(ArrayList<SearchGoodBean> beans){
        goodBeans.clear();
        goodBeans.addAll(beans);
        // Same order as setShopData: clear, copy, then notify; needs the goods adapter from
        // onCreateView.
        goodAdapter.notifyDataSetChanged();
    }
}
