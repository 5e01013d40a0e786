/*
 * Shows a bound device's position on a map. initView reads the phone number from the intent, and
 * getLocation sends it as "tel". The success callback parses longitude and latitude from the JSON
 * reply into two fields, then posts a main-thread runnable that reads them, drops a marker there
 * and centers the map on it. The map view's resume, pause and destroy are forwarded from the
 * matching activity callbacks.
 */
package com.renvevex.zhyl.acts;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 远程定位二级页面
 */
public class YuanLocationSecondActivity extends BaseActivity{

    private MapView mapView;
    private BaiduMap baiduMap;
    //绑定设备的手机号
    private String bindPhone;
    //和绑定设备的经纬度
    private double longitude;
    /**
     * Both coordinates start at 0.0 and keep their previous value when the reply lacks the
     * matching key.
     */
    private double latitude;

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.yuan_location_second_act;
    }

    @Override
    protected void onBack() {
        // Back and the title's left button both finish first and then call afterFinish.
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        setTitle("远程定位");
        setTileLeft(0,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                afterFinish();
            }
        });
        mapView = (MapView)findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        // The number must be read before getLocation runs, because the request sends it as "tel";
        // a missing extra leaves it null.
        bindPhone = getIntent().getStringExtra(GloableData.MOBILE);
        getLocation();
    }

    private void getLocation(){
        HashMap<String,String> params = new HashMap<>();
        params.put("tel", bindPhone);
        HttpTools.request(this, HttpUrls.GET_LOCATION_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Empty replies and replies of five characters or fewer are ignored with no marker
                // and no message; for example "{}", of length 2, is dropped.
                if(!TextUtils.isEmpty(data) && data.length() > 5) {
                    JSONObject object = Tools.transStringToJsonobject(data);
                    if(object.has("longitude")){
                        longitude = Double.valueOf(Tools.getValueFromJson(object,"longitude"));
                    }
                    // Latitude is read under "Latitude" with a capital L, while longitude uses
                    // lowercase "longitude"; each is parsed only when its key is present.
                    if(object.has("Latitude")){
                        latitude = Double.valueOf(Tools.getValueFromJson(object,"Latitude"));
                    }
                    LogHelper.e(TAG,"longitude :"+longitude+",Latitude:"+latitude);
                    // Marker and camera updates go through runOnUiThread so they run on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.e(TAG,"longitude :"+longitude+",Latitude:"+latitude);
                            // LatLng takes latitude first, then longitude.
                            LatLng point = new LatLng(latitude, longitude);
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_gcoding);
                            OverlayOptions option = new MarkerOptions()
                                    .position(point)
                                    .icon(bitmap).zIndex(5)
                                    .draggable(false);
                            baiduMap.addOverlay(option);
                            // Only the map center moves; the zoom level stays as it was.
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                            baiduMap.setMapStatus(u);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {
                Tips.instance.tipShort("获取对方的位置信息失败,"+respCode+"-"+msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("获取对方的位置信息失败,请检查您的网络");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed, paused and destroyed together with the activity by these three
        // forwarding calls.
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
