/*
 * Hosts the five-tab home screen, starts the shared location client, and can refresh the stored
 * user profile. initView creates the location client in GloableData if none exists, builds all
 * five tab fragments, adds them hidden to one container, and shows the first tab through
 * onTabChange. onDestroy tears the client down again. Tab clicks go through onViewClick to
 * onTabChange, which hides every fragment and resets every tab before highlighting the chosen one.
 * Unless the launching intent says otherwise, getSelfInfo queries the profile for the stored user
 * id and writes the fields it finds to preferences.
 */
package com.renvevex.zhyl.acts;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvevex.zhyl.App;
import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.fragments.CircleFragment;
import com.renvevex.zhyl.fragments.MainFragment;
import com.renvevex.zhyl.fragments.SelfFragment;
import com.renvevex.zhyl.fragments.ServiceFragment;
import com.renvevex.zhyl.fragments.ZyServiceFragment;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.lsteners.MyLocationListener;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.SdcardUtils;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity {

    /**
     * Each tab has a container, an icon and a label; the container receives clicks, and
     * onTabChange restyles the icon and label.
     */
    private LinearLayout mainLL;
    private ImageView mainIV;
    private TextView mainTV;

    private LinearLayout serviceLL;
    private ImageView serviceIV;
    private TextView serviceTV;

    private LinearLayout zyserviceLL;
    private ImageView zyserviceIV;
    private TextView zyserviceTV;

    private LinearLayout circleLL;
    private ImageView circleIV;
    private TextView circleTV;

    private LinearLayout selfLL;
    private ImageView selfIV;
    private TextView selfTV;

    private RelativeLayout contentRL;

    /**
     * Read from preferences in initView; it is an empty string when no id has been stored, and
     * getSelfInfo then sends that value.
     */
    private String userId;

    private MainFragment mainFragment;
    private ServiceFragment serviceFragment;
    private ZyServiceFragment zyServiceFragment;
    private CircleFragment circleFragment;
    private SelfFragment selfFragment;

    /**
     * Time of the last back press that showed the exit tip; 0 means none yet, so the first press
     * always shows the tip.
     */
    private long timeStamp = 0;

    /**
     * Defaults to true, so the profile is fetched unless the launching intent carries an
     * IS_GETSELF_INFO extra set to false.
     */
    private boolean isGetSelfInfo = true;

    /**
     * Configures the client already held in GloableData.locationClient, so it must run after that
     * client is created, as initView does. It asks for high-accuracy mode with GPS, bd09ll
     * coordinates, a scan interval of GloableData.MAP_LOCATION_SPAN, and address, location
     * description and nearby-POI details with results.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(GloableData.MAP_LOCATION_SPAN);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        GloableData.locationClient.setLocOption(option);
    }

    @Override
    protected void initView() {
        // The client lives in a static field shared across screens, so it is created only when
        // none exists; onDestroy nulls it, so the next MainActivity builds a fresh one.
        if(GloableData.locationClient == null) {
            LogHelper.e(TAG, "onReceive,1111");
            GloableData.locationClient = new LocationClient(App.getContext());
            // An existing listener is reused; only the client is guaranteed to be new here.
            if(GloableData.locationListener == null) {
                LogHelper.e(TAG, "onReceive,222");
                GloableData.locationListener = new MyLocationListener();
            }
            LogHelper.e(TAG, "onReceive,333");
            // The listener is registered and the options are set before start, so both are in
            // place for the first fix and for the requestLocation that follows.
            GloableData.locationClient.registerLocationListener(GloableData.locationListener);
            initLocation();
            LogHelper.e(TAG, "onReceive,444");
            GloableData.locationClient.start();
            GloableData.locationClient.requestLocation();
            LogHelper.e(TAG, "onReceive,555");
        }

        SdcardUtils.checksSDCardPermission(this, 100, null);
        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

        mainLL = (LinearLayout) findViewById(R.id.ll_main);
        mainIV = (ImageView) findViewById(R.id.iv_main);
        mainTV = (TextView) findViewById(R.id.tv_main);

        serviceLL = (LinearLayout) findViewById(R.id.ll_service);
        serviceIV = (ImageView) findViewById(R.id.iv_service);
        serviceTV = (TextView) findViewById(R.id.tv_service);

        zyserviceLL = (LinearLayout) findViewById(R.id.ll_zyservice);
        zyserviceIV = (ImageView) findViewById(R.id.iv_zyservice);
        zyserviceTV = (TextView) findViewById(R.id.tv_zyservice);

        circleLL = (LinearLayout) findViewById(R.id.ll_circle);
        circleIV = (ImageView) findViewById(R.id.iv_circle);
        circleTV = (TextView) findViewById(R.id.tv_circle);

        selfLL = (LinearLayout) findViewById(R.id.ll_self);
        selfIV = (ImageView) findViewById(R.id.iv_self);
        selfTV = (TextView) findViewById(R.id.tv_self);

        contentRL = (RelativeLayout) findViewById(R.id.rl_content);

        mainLL.setOnClickListener(this);
        serviceLL.setOnClickListener(this);
        zyserviceLL.setOnClickListener(this);
        circleLL.setOnClickListener(this);
        selfLL.setOnClickListener(this);

        // New fragment instances are made on each initView call; onTabChange uses these fields, so
        // it must not run before they are set.
        mainFragment = new MainFragment();
        serviceFragment = new ServiceFragment();
        zyServiceFragment = new ZyServiceFragment();
        circleFragment = new CircleFragment();
        selfFragment = new SelfFragment();

        // All five fragments go into the same container and are hidden in one transaction, so
        // later tab switches only toggle visibility instead of re-creating fragments.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rl_content, mainFragment);
        transaction.add(R.id.rl_content, serviceFragment);
        transaction.add(R.id.rl_content, zyServiceFragment);
        transaction.add(R.id.rl_content, circleFragment);
        transaction.add(R.id.rl_content, selfFragment);

        transaction.hide(mainFragment);
        transaction.hide(serviceFragment);
        transaction.hide(zyServiceFragment);
        transaction.hide(circleFragment);
        transaction.hide(selfFragment);
        transaction.commit();

        // Shows the first tab; until this runs, every fragment is hidden.
        onTabChange(R.id.ll_main);

        Intent intent = getIntent();
        // The extra is read only when present; LoginActivity passes false because it has just
        // stored the profile from its own response.
        if(intent.hasExtra(GloableData.IS_GETSELF_INFO)) {
            isGetSelfInfo = intent.getBooleanExtra(GloableData.IS_GETSELF_INFO, true);
        }

        if(isGetSelfInfo) {
            getSelfInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared client's listener is unregistered, the client is stopped, and both static
        // fields are nulled so a later MainActivity recreates them.
        super.onDestroy();

        LogHelper.e(TAG, "onDestroy()");

        if(GloableData.locationClient != null) {
            GloableData.locationClient.unRegisterLocationListener(GloableData.locationListener);
            GloableData.locationClient.stop();
            GloableData.locationClient = null;
            GloableData.locationListener = null;
        }
    }

    @Override
    protected int getResource() {
        return R.layout.main_act;
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    /**
     * Each tab container id goes straight to onTabChange; other ids are ignored.
     */
    @Override
    protected void onViewClick(int id) {

        switch (id) {
            case R.id.ll_main:
                onTabChange(R.id.ll_main);
                break;

            case R.id.ll_service:
                onTabChange(R.id.ll_service);
                break;

            case R.id.ll_zyservice:
                onTabChange(R.id.ll_zyservice);
                break;

            case R.id.ll_circle:
                onTabChange(R.id.ll_circle);
                break;

            case R.id.ll_self:
                onTabChange(R.id.ll_self);
                break;

            default:
                break;
        }

    }

    /**
     * Resets all five tabs to hidden, with the normal icon and main_text_1 colour, then highlights
     * only the tab matching id with its pressed icon, red_app text and a visible fragment. An id
     * outside the five leaves every tab hidden and unhighlighted. All changes go into one
     * transaction committed at the end.
     */
    public void onTabChange(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.hide(mainFragment);
        transaction.hide(serviceFragment);
        transaction.hide(zyServiceFragment);
        transaction.hide(circleFragment);
        transaction.hide(selfFragment);

        mainIV.setBackgroundResource(R.drawable.main_normal);
        serviceIV.setBackgroundResource(R.drawable.service_normal);
        zyserviceIV.setBackgroundResource(R.drawable.zyservice_normal);
        circleIV.setBackgroundResource(R.drawable.circle_normal);
        selfIV.setBackgroundResource(R.drawable.self_normal);

        mainTV.setTextColor(getResources().getColor(R.color.main_text_1));
        serviceTV.setTextColor(getResources().getColor(R.color.main_text_1));
        zyserviceTV.setTextColor(getResources().getColor(R.color.main_text_1));
        circleTV.setTextColor(getResources().getColor(R.color.main_text_1));
        selfTV.setTextColor(getResources().getColor(R.color.main_text_1));

        switch (id) {
            case R.id.ll_main:
                mainIV.setBackgroundResource(R.drawable.main_pressed);
                mainTV.setTextColor(getResources().getColor(R.color.red_app));
                transaction.show(mainFragment);
                break;

            case R.id.ll_service:
                serviceIV.setBackgroundResource(R.drawable.service_pressed);
                serviceTV.setTextColor(getResources().getColor(R.color.red_app));
                transaction.show(serviceFragment);
                break;

            case R.id.ll_zyservice:
                zyserviceIV.setBackgroundResource(R.drawable.zyservice_pressed);
                zyserviceTV.setTextColor(getResources().getColor(R.color.red_app));
                transaction.show(zyServiceFragment);
                break;

            case R.id.ll_circle:
                circleIV.setBackgroundResource(R.drawable.circle_pressed);
                circleTV.setTextColor(getResources().getColor(R.color.red_app));
                transaction.show(circleFragment);
                break;

            case R.id.ll_self:
                selfIV.setBackgroundResource(R.drawable.self_pressed);
                selfTV.setTextColor(getResources().getColor(R.color.red_app));
                transaction.show(selfFragment);
                break;

        }

        transaction.commit();
    }


    @Override
    protected void onBack() {
        // A second press within 2000 ms of the last tip closes the screen. For example, a tip at
        // 10,000 ms and a press at 11,500 give 1,500, which is under 2000, so the screen finishes;
        // a press at 12,500 gives 2,500, so the timestamp resets to 12,500 and the tip shows
        // again.
        if(System.currentTimeMillis() - timeStamp < 2000) {
            finish();
        } else {
            timeStamp = System.currentTimeMillis();
            Tips.instance.tipShort("再按一次退出应用");
        }
    }

    /**
     * Unlike login, this never stores the user id and passes false as the fourth request argument
     * where login passes true. Failures and connection errors do nothing, so stored values stay as
     * they were.
     */
    private void getSelfInfo() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        HttpTools.request(this, HttpUrls.QUERY_USER_INFO_URL, params, false, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Same filter as login: responses of three characters or fewer are ignored, and
                // absent keys leave their stored value unchanged.
                if(!TextUtils.isEmpty(data) && data.length() > 3) {
                    JSONObject object = Tools.transStringToJsonobject(data);
                    if(object.has("Telephone")) {
                        PreferenceHelper.putString(GloableData.SP_USER_MOBILE, Tools.getValueFromJson(object, "Telephone"));
                    }

                    if(object.has("Password")) {
                        // the password is not kept on the device
                        PreferenceHelper.remove(GloableData.SP_USER_PASSWORD);
                    }

                    if(object.has("NickName")) {
                        PreferenceHelper.putString(GloableData.SP_USER_NICKNAME, Tools.getValueFromJson(object, "NickName"));
                    }

                    if(object.has("RealName")) {
                        PreferenceHelper.putString(GloableData.SP_USER_NAME, Tools.getValueFromJson(object, "RealName"));
                    }

                    if(object.has("Sex")) {
                        PreferenceHelper.putString(GloableData.SP_USER_SEX, Tools.getValueFromJson(object,"Sex"));
                    }

                    if(object.has("Birthday")) {
                        // Stores only the date part before the first "T", as login does.
                        PreferenceHelper.putString(GloableData.SP_USER_BIRTH, Tools.getValueFromJson(object, "Birthday").split("T")[0]);
                    }

                    if(object.has("Address")) {
                        PreferenceHelper.putString(GloableData.SP_USER_ADDRESS, Tools.getValueFromJson(object, "Address"));
                    }

                    if(object.has("HeadImg")) {
                        String url = Tools.getValueFromJson(object, "HeadImg");
                        // The image URL is logged before it is stored as the portrait value.
                        LogHelper.e(TAG, "headimg:" + url);
                        PreferenceHelper.putString(GloableData.SP_USER_POTRAIT, url);
                    }

                    if(object.has("Hobby")) {
                        PreferenceHelper.putString(GloableData.SP_USER_HOBBY, Tools.getValueFromJson(object, "Hobby"));
                    }

                    if(object.has("LastLoginTime")) {
                        PreferenceHelper.putString(GloableData.SP_USER_LASTLOGIN_TIME, Tools.getValueFromJson(object, "LastLoginTime"));
                    }

                    if(object.has("RegisterTime")) {
                        PreferenceHelper.putString(GloableData.SP_USER_REGIST_TIME, Tools.getValueFromJson(object, "RegisterTime"));
                    }
                }
            }

            @Override
            public void onFailed(int respCode, String msg) {

            }

            @Override
            public void onConnectFailed() {

            }
        });
    }
}
