/*
 * Shows a web page whose URL and title come from the launching Intent, and acts as the bridge
 * between that page and the device. Links on the starting page's host get the stored user id added
 * as an "aid" query parameter, and tel: links open the dialer. Page scripts can close the screen
 * through a "webview" object. A file input on the page opens a camera-or-gallery dialog, and its
 * pending callback is kept in one of two fields until onActivityResult answers it with a
 * compressed image's file URI, or with null on cancel. The isNeedListenDialogCancle flag keeps the
 * dialog's cancel handler from answering a callback that a launched activity will answer.
 */
package com.renvevex.zhyl.acts;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.CheckPermissionCallback;
import com.renvevex.zhyl.interfaces.SelectTwoListener;
import com.renvevex.zhyl.utils.CameraUtil;
import com.renvevex.zhyl.utils.DialogUtil;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.SdcardUtils;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.io.File;

public class WebViewActivity extends BaseActivity {
    /**
     * Created in initView, so the back handlers and the chooser callbacks rely on initView having
     * run first.
     */
    private WebView mWebView;
    /**
     * Pending upload callback from the openFileChooser hooks, which expect a single URI; it is set
     * to null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending upload callback from onShowFileChooser, which expects an array of URIs; it is set to
     * null once answered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Request codes that onActivityResult uses to tell a camera capture (2) from a gallery pick
     * (3).
     */
    private int REQUEST_CODE_CAMERA = 2;
    private int REQUEST_CODE_CHOICE_PIC = 3;
    /**
     * Path the camera writes its photo to, built before the camera is launched and read back in
     * onActivityResult.
     */
    private String imagePaths;
    /**
     * Matched in onRequestPermissionsResult to open the camera once the camera permission has been
     * granted.
     */
    private final int PERMISSION_REQUEST_CHECK_CAMERA = 1;
    /**
     * Read once from preferences and added as "aid" to same-host links; it is an empty string when
     * nothing is stored.
     */
    private String userId;
    /**
     * Host of the starting URL; it is null when there is no URL extra or the URL has no host, and
     * then isPageHost is false for every link.
     */
    private String pageHost;

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.webview_activity;
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra(GloableData.PAGE_URL);
        String title = getIntent().getStringExtra(GloableData.PAGE_TITLE);

        userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
        // Only the host is kept, so links on other paths or with other queries of the same site
        // still count as the page's host.
        pageHost = url != null ? Uri.parse(url).getHost() : null;

        setTitle(title);
        // The title-bar back button walks the WebView history first and only closes the screen
        // when there is no page left to go back to.
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                    afterFinish();
                }
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);

        LogHelper.e(TAG, "url:" + url);

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebView.getSettings().setUseWideViewPort(true);  //将图片调整到适合webview的大小
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true); // 启用localStorage
        mWebView.getSettings().setDatabaseEnabled(true); // 启用数据库
        mWebView.getSettings().setGeolocationEnabled(true); // 启用地理定位
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        // The page sees this fixed string as its user agent instead of the WebView default.
        mWebView.getSettings().setUserAgentString("jd"); // 设置用户代理UA
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ACTION_DIAL only opens the dialer with the number filled in; the call itself is
                // left to the user.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (!isPageHost(url)) {
                    // Links to other hosts load without changes.
                    view.loadUrl(url);
                } else {
                    // The separator depends on whether a query is already there: "p?x=1" becomes
                    // "p?x=1&aid=42" and "p" becomes "p?aid=42" when userId is "42".
                    if (url.contains("?"))
                        view.loadUrl(url + "&aid=" + userId);
                    else {
                        view.loadUrl(url + "?aid=" + userId);
                    }
                }
                // Returning true stops the WebView's own navigation, because every branch has
                // already dialled or called loadUrl itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only logs whether the cookie store holds cookies for the finished URL; nothing
                // is changed.
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                LogHelper.e(TAG, "Cookies present = " + (CookieStr != null) + "...url : " + url);
                super.onPageFinished(view, url);
            }
        });
        // Page scripts reach JsInterFace under the name "webview", for example as
        // webview.goback().
        mWebView.addJavascriptInterface(new JsInterFace(), "webview");
        // The first load goes straight to the Intent URL, so "aid" is only added to links followed
        // later.
        mWebView.loadUrl(url);
    }

    private boolean isPageHost(String url) {
        String host = Uri.parse(url).getHost();
        // The comparison ignores case, and a URL with no host, or a missing start host, never
        // counts as a match.
        return host != null && pageHost != null && host.equalsIgnoreCase(pageHost);
    }

    /**
     * Methods here run when page JavaScript calls them, on the WebView's bridge thread and not on
     * the main thread.
     */
    public class JsInterFace {
        @JavascriptInterface
        public void goback() {
            LogHelper.i(TAG, "goback()");
            // The result is set before finish so that the launching activity receives RESULT_OK.
            setResult(RESULT_OK);
            WebViewActivity.this.finish();
        }
    }

    /**
     * The system back key follows the same rule as the title-bar button.
     */
    @Override
    protected void onBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
            afterFinish();
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        // For Android > 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // All the openFileChooser variants lead here: the single-URI callback is stored and
            // the chooser dialog is shown, and acceptType is not used.
            LogHelper.e(TAG, "openFileChooser,3.0+s");
            mUploadMessage = uploadMsg;
            selectImage();
        }

        // For Android  < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            LogHelper.e(TAG, "openFileChooser,3.0<");
            openFileChooser(uploadMsg, "");
        }

        /**
         * The capture argument is dropped and the call is passed to the two-argument variant.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogHelper.e(TAG, "openFileChooser,>4.4.1");
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogHelper.e(TAG, "openFileChooser,5.0");
            mUploadCallbackAboveL = filePathCallback;
            selectImage();
            // Returning true tells the WebView that filePathCallback will be answered later, from
            // onActivityResult or from the dialog's cancel handler.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogHelper.e(TAG, "onReceivedTitle(),title:" + title);
        }
    }

    /**
     * It is true while only the dialog is open, so a cancel answers the pending callback with
     * null. It is cleared just before the camera or gallery is launched, and onActivityResult sets
     * it back.
     */
    private boolean isNeedListenDialogCancle = true;

    private void selectImage() {
        // The first choice takes a photo and the second picks from the gallery; both first check
        // storage access and stop with a message if it is missing.
        Dialog dialog = DialogUtil.selectTwoDialog(WebViewActivity.this, "选择照片", "拍 照", "从相册选择", new SelectTwoListener() {
            @Override
            public void onSelectFirst() {
                if (!SdcardUtils.hasSdCardPermission(WebViewActivity.this)) {
                    Tips.instance.tipLong("您没有允许当前应用访问您设备上的照片等内容,不可以使用此功能.请到'设置'-'应用管理'下设置当前应用的权限");
                    return;
                }
                // The camera opens at once when no check is needed or it has passed; otherwise
                // opening is left to onRequestPermissionsResult.
                CameraUtil.checksCameraPermission(WebViewActivity.this, PERMISSION_REQUEST_CHECK_CAMERA, new CheckPermissionCallback() {
                    @Override
                    public void toCheck() {

                    }

                    @Override
                    public void onNotNeedToCheck() {
                        openCamera();
                    }

                    @Override
                    public void onHasChecked() {
                        openCamera();
                    }
                });
            }

            @Override
            public void onSelectSecond() {
                if (!SdcardUtils.hasSdCardPermission(WebViewActivity.this)) {
                    Tips.instance.tipLong("您没有允许当前应用访问您设备上的照片等内容,不可以使用此功能.请到'设置'-'应用管理'下设置当前应用的权限");
                    return;
                }
                // The flag is cleared before the gallery starts so the dialog's cancel handling
                // leaves the pending callback for onActivityResult.
                isNeedListenDialogCancle = false;
                CameraUtil.chosePic(WebViewActivity.this, REQUEST_CODE_CHOICE_PIC);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogHelper.e(TAG, "on dialog cancle");
                // Both callbacks are answered with null and cleared, so the page learns that no
                // file was chosen.
                if (isNeedListenDialogCancle) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }
            }
        });
    }

    private void openCamera() {
        isNeedListenDialogCancle = false;
        // The name comes from the current time in milliseconds, for example 1700000000000 gives
        // "1700000000000.jpg" in the app's image folder.
        imagePaths = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + ".jpg";
        CameraUtil.openCarcme(WebViewActivity.this, imagePaths, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CHECK_CAMERA:
                // Only the first result is checked, and only a grant opens the camera; a denial
                // only logs, and the pending callback stays as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogHelper.i(TAG, "onRequestPermissionsResult,has permission");
                    // A fresh photo path is built here as in openCamera, but
                    // isNeedListenDialogCancle is left unchanged.
                    imagePaths = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + ".jpg";
                    CameraUtil.openCarcme(WebViewActivity.this, imagePaths, REQUEST_CODE_CAMERA);
                } else {
                    LogHelper.i(TAG, "onRequestPermissionsResult,user do not allow the permission");
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, from the camera or the gallery, answers both callbacks
        // with null and sets the flag back.
        if (resultCode != RESULT_OK) {
            LogHelper.e(TAG, "on result cancle");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            isNeedListenDialogCancle = true;
            return;
        } else {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The "_compress.jpg" suffix keeps the compressed copy apart from the original
                // photo at imagePaths.
                String compressPath = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + "_compress.jpg";
                // The photo at imagePaths and the target path go to CameraUtil, and the File it
                // returns is what the page gets.
                File newFile = CameraUtil.afterOpenCamera(WebViewActivity.this, imagePaths, compressPath);
                Uri uri = Uri.fromFile(newFile);
                // If both callbacks were stored, only the single-URI one is answered; the array
                // one gets a one-element array.
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                } else if (null != mUploadCallbackAboveL) {
                    Uri[] results = new Uri[]{uri};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                }
                isNeedListenDialogCancle = true;
            } else if (requestCode == REQUEST_CODE_CHOICE_PIC) {
                // The gallery path builds a compress target the same way and hands the picker's
                // result Intent to CameraUtil.
                String compressPath = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + "_compress.jpg";
                File compressFile = new File(compressPath);
                Tools.checkFile(compressFile);
                File newFile = CameraUtil.afterChosePic(WebViewActivity.this, intent, compressPath);
                Uri uri = Uri.fromFile(newFile);
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                } else if (null != mUploadCallbackAboveL) {
                    Uri[] results = new Uri[]{uri};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                }
                // The flag is set back for the next chooser. A RESULT_OK with any other request
                // code answers nothing and leaves the flag as it is.
                isNeedListenDialogCancle = true;
            }
        }
    }
}
