/*
 * Shows the signed-in user's profile, read entirely from stored preferences, and lets the user
 * edit each field or log out. Text fields are edited on ModifySelfInfoActivity and come back
 * through onActivityResult, which re-reads preferences. Sex and birth date are edited here in
 * dialogs and sent through modify, which posts the whole profile with one field swapped in and
 * stores that field only after the server reports success. A new portrait goes from a two-choice
 * dialog through the camera or the gallery, then a compressed copy, then uploadImage, whose
 * returned path is saved before the screen is redrawn. Every redraw goes through setViewValue,
 * which also decides whether the incomplete-profile tip shows.
 */
package com.renvevex.zhyl.acts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.HttpUrls;
import com.renvevex.zhyl.R;
import com.renvevex.zhyl.interfaces.CheckPermissionCallback;
import com.renvevex.zhyl.interfaces.HttpRequestCallBack;
import com.renvevex.zhyl.interfaces.SelectTwoListener;
import com.renvevex.zhyl.utils.CameraUtil;
import com.renvevex.zhyl.utils.DialogUtil;
import com.renvevex.zhyl.utils.HttpTools;
import com.renvevex.zhyl.utils.ImageLoaderUtil;
import com.renvevex.zhyl.utils.LogHelper;
import com.renvevex.zhyl.utils.PreferenceHelper;
import com.renvevex.zhyl.utils.SdcardUtils;
import com.renvevex.zhyl.utils.Tips;
import com.renvevex.zhyl.utils.Tools;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 我的资料
 */
public class SelfInfoActivity extends BaseActivity {
    /**
     * Each RelativeLayout row is a click target and the TextView or ImageView beside it shows the
     * stored value; all are bound in initView before setViewValue runs.
     */
    private RelativeLayout userRL;
    private TextView userTV;
    private RelativeLayout potraitRL;
    private ImageView potraitIV;
    private RelativeLayout nickNameRL;
    private TextView nickNameTV;
    private RelativeLayout realNameRL;
    private TextView realNameTV;
    private RelativeLayout mobileRL;
    private TextView mobileTV;
    private RelativeLayout sexRL;
    private TextView sexTV;
    private RelativeLayout ageRL;
    private TextView ageTV;
    private RelativeLayout addressRL;
    private TextView addressTV;
    private RelativeLayout hobbyRL;
    private TextView hobbyTV;
    //是否填充信息的提示
    private TextView tipTV;
    private TextView logoutTV;

    /**
     * onActivityResult tells the three kinds of return apart by these request codes, so they must
     * stay distinct from each other; the camera permission code also uses 1, but permission
     * results arrive separately in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_MODIFY = 1;
    private int REQUEST_CODE_CAMERA = 2;
    private int REQUEST_CODE_CHOICE_PIC = 3;
    /**
     * Target file of the current camera capture, set just before the camera is launched and read
     * back in onActivityResult to compress that same file.
     */
    private String imagePaths;
    //拍照的权限检查
    private final int PERMISSION_REQUEST_CHECK_CAMERA = 1;

    @Override
    protected int getResource() {
        return R.layout.selfinfo_act;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected void onBack() {
        // Returning IS_LOGOUT false tells the caller the user is still signed in, unlike logout,
        // which returns true.
        Intent intent = new Intent();
        intent.putExtra(GloableData.IS_LOGOUT, false);
        setResult(RESULT_OK, intent);
        finish();
        afterFinish();
    }

    @Override
    protected void initView() {
        setTitle("我的账户");
        // The title's left button ends the screen with the same result as onBack.
        setTileLeft(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(GloableData.IS_LOGOUT, false);
                setResult(RESULT_OK, intent);
                finish();
                afterFinish();
            }
        });

        potraitRL = (RelativeLayout) findViewById(R.id.rl_potrait);
        potraitIV = (ImageView) findViewById(R.id.iv_potrait);
        realNameRL = (RelativeLayout) findViewById(R.id.rl_real_name);
        realNameTV = (TextView) findViewById(R.id.tv_real_name);
        nickNameRL = (RelativeLayout) findViewById(R.id.rl_nick_name);
        nickNameTV = (TextView) findViewById(R.id.tv_nick_name);
        userRL = (RelativeLayout) findViewById(R.id.rl_user);
        userTV = (TextView) findViewById(R.id.tv_user);
        mobileRL = (RelativeLayout) findViewById(R.id.rl_mobile);
        mobileTV = (TextView) findViewById(R.id.tv_mobile);
        sexRL = (RelativeLayout) findViewById(R.id.rl_sex);
        sexTV = (TextView) findViewById(R.id.tv_sex);
        ageRL = (RelativeLayout) findViewById(R.id.rl_age);
        ageTV = (TextView) findViewById(R.id.tv_age);
        addressRL = (RelativeLayout) findViewById(R.id.rl_address);
        addressTV = (TextView) findViewById(R.id.tv_address);
        hobbyRL = (RelativeLayout) findViewById(R.id.rl_hobby);
        hobbyTV = (TextView) findViewById(R.id.tv_hobby);
        tipTV = (TextView) findViewById(R.id.tv_tip);
        logoutTV = (TextView) findViewById(R.id.tv_logout);

        // userRL and mobileRL get no listener, so the account and phone rows are display-only; the
        // other rows and the logout text route their clicks through onViewClick.
        potraitRL.setOnClickListener(this);
        realNameRL.setOnClickListener(this);
        nickNameRL.setOnClickListener(this);
        sexRL.setOnClickListener(this);
        ageRL.setOnClickListener(this);
        addressRL.setOnClickListener(this);
        hobbyRL.setOnClickListener(this);
        logoutTV.setOnClickListener(this);

        setViewValue();
    }

    /**
     * 设置各个条目的值
     */
    private void setViewValue() {
        // Missing keys read as empty strings, which the views show as blank and which count as
        // unfilled in the tip check below.
        String realName = PreferenceHelper.getString(GloableData.SP_USER_NAME, "");
        String nickName = PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, "");
        String mobile = PreferenceHelper.getString(GloableData.SP_USER_MOBILE, "");
        // The stored portrait value is a path; the image prefix is prepended before it goes to the
        // loader, while modify() sends the path as stored for headimg.
        String potrait = GloableData.IMAGE_PRIFIX_URL + PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "");
        String address = PreferenceHelper.getString(GloableData.SP_USER_ADDRESS, "");
        String hobby = PreferenceHelper.getString(GloableData.SP_USER_HOBBY, "");
        String sex = PreferenceHelper.getString(GloableData.SP_USER_SEX, "");
        String birth = PreferenceHelper.getString(GloableData.SP_USER_BIRTH, "");

        realNameTV.setText(realName);
        nickNameTV.setText(nickName);
        // The stored mobile number fills both the account row and the phone row.
        userTV.setText(mobile);
        mobileTV.setText(mobile);
        sexTV.setText(sex);
        ageTV.setText(birth);
        addressTV.setText(address);
        hobbyTV.setText(hobby);
        ImageLoaderUtil.getImageLoader().displayImage(potrait, potraitIV);

        // The tip shows when any of the eight stored values is empty; the portrait is tested on
        // the raw stored value because the prefixed string above is never empty.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(nickName)
                || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, ""))
                || TextUtils.isEmpty(address) || TextUtils.isEmpty(hobby)
                || TextUtils.isEmpty(sex) || TextUtils.isEmpty(birth)) {
            tipTV.setVisibility(View.VISIBLE);
        } else {
            tipTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewClick(int id) {
        // For text fields the second argument of toModifyPage is passed to the edit screen as
        // GloableData.OPERATOR, with the exact spellings shown here (for example nickName).
        switch (id) {
            case R.id.rl_address:
                toModifyPage("地 址", "address");
                break;
            case R.id.rl_potrait:
                toSelectPic();
                break;
            case R.id.rl_real_name:
                toModifyPage("真实姓名", "realname");
                break;
            case R.id.rl_nick_name:
                toModifyPage("昵 称", "nickName");
                break;
            case R.id.rl_sex:
                modifySex();
                break;
            case R.id.rl_age:
                modifyBirth();
                break;
            case R.id.rl_hobby:
                toModifyPage("爱 好", "hobby");
                break;
            case R.id.tv_logout:
                logout();
                break;

        }
    }

    /**
     * 选择拍照或者相册中图片
     */
    private void toSelectPic() {
        // The first choice takes a photo and the second picks one from the gallery.
        DialogUtil.selectTwoDialog(this, "选择照片", "拍 照", "从相册选择", new SelectTwoListener() {
            @Override
            public void onSelectFirst() {
                // Both choices need storage permission first; without it only a long tip appears
                // and nothing opens.
                if (!SdcardUtils.hasSdCardPermission(SelfInfoActivity.this)) {
                    Tips.instance.tipLong("您没有允许当前应用访问您设备上的照片等内容,不可以使用此功能.请到'设置'-'应用管理'下设置当前应用的权限");
                } else {
                    // If the camera permission is already granted or no check is needed, the
                    // camera opens at once; toCheck does nothing here, and the request code passed
                    // is the one onRequestPermissionsResult matches to open the camera after a
                    // grant.
                    CameraUtil.checksCameraPermission(SelfInfoActivity.this, PERMISSION_REQUEST_CHECK_CAMERA, new CheckPermissionCallback() {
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
            }

            @Override
            public void onSelectSecond() {
                if (!SdcardUtils.hasSdCardPermission(SelfInfoActivity.this)) {
                    Tips.instance.tipLong("您没有允许当前应用访问您设备上的照片等内容,不可以使用此功能.请到'设置'-'应用管理'下设置当前应用的权限");
                } else {
                    CameraUtil.chosePic(SelfInfoActivity.this, REQUEST_CODE_CHOICE_PIC);
                }
            }
        });
    }

    private void openCamera() {
        // The file name is the current milliseconds, so a clock reading of 123 gives <image
        // dir>123.jpg and each capture gets its own file.
        imagePaths = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + ".jpg";
        CameraUtil.openCarcme(SelfInfoActivity.this, imagePaths, REQUEST_CODE_CAMERA);
    }

    /**
     * 修改出生日期
     */
    private void modifyBirth() {
        // An empty birth date falls back to 1970-01-01 so the picker always has a start date; the
        // yyyy-MM-dd string is turned into milliseconds for the Calendar.
        String birth = PreferenceHelper.getString(GloableData.SP_USER_BIRTH, "");
        if (TextUtils.isEmpty(birth)) {
            birth = "1970-01-01";
        }
        long time = Tools.getTimeFromStr(birth, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, so one is added and month and day are
                // zero-padded: year 1990, month 2, day 5 becomes 1990-03-05, the same form as the
                // stored value, so the equality check compares like with like.
                month = month + 1;
                String monthStr = "" + month;
                if (month < 10) {
                    monthStr = "0" + month;
                }
                String dayStr = "" + dayOfMonth;
                if (dayOfMonth < 10) {
                    dayStr = "0" + dayOfMonth;
                }
                String timeTemp = year + "-" + monthStr + "-" + dayStr;
                String birth = PreferenceHelper.getString(GloableData.SP_USER_BIRTH, "");
                if (!timeTemp.equals(birth)) {
                    //只有时间与本地值不同的情况下才修改
                    modify(timeTemp, GloableData.SP_USER_BIRTH);
                }
            }
        };//DateSetListener
        // Calendar.MONTH is also 0-based, which is what the dialog expects, so no adjustment is
        // needed here.
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 修改性别
     */
    private void modifySex() {
        // The chosen label itself is what gets compared, sent and stored as the sex value.
        DialogUtil.selectTwoDialog(this, "性 别", "男", "女", new SelectTwoListener() {
            @Override
            public void onSelectFirst() {
                String sex = PreferenceHelper.getString(GloableData.SP_USER_SEX, "");
                if (!"男".equals(sex)) {
                    //只有与本地不相符的时候才修改
                    modify("男", GloableData.SP_USER_SEX);
                }
            }

            @Override
            public void onSelectSecond() {
                String sex = PreferenceHelper.getString(GloableData.SP_USER_SEX, "");
                if (!"女".equals(sex)) {
                    //只有与本地不相符的时候才修改
                    modify("女", GloableData.SP_USER_SEX);
                }
            }
        });
    }

    /**
     * 修改一些资料内容
     *
     * @param title    标题
     * @param operator 操作名,如address realname nickName hobby
     */
    private void toModifyPage(String title, String operator) {
        // The edit screen's result comes back with REQUEST_CODE_MODIFY, and only RESULT_OK makes
        // this screen re-read preferences.
        Intent intent = new Intent(this, ModifySelfInfoActivity.class);
        intent.putExtra(GloableData.PAGE_TITLE, title);
        intent.putExtra(GloableData.OPERATOR, operator);
        startActivityForResult(intent, REQUEST_CODE_MODIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or picker, is ignored, so
        // nothing is compressed or uploaded.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_MODIFY == requestCode) {
                //修改了资料,刷新相应内容
                setViewValue();
            } else if (REQUEST_CODE_CAMERA == requestCode) {
                //拍照结束后对文件再压缩一下
                String compressPath = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + "_compress.jpg";
                // The capture stored in imagePaths is compressed into a new _compress.jpg file,
                // and that copy, not the original, is uploaded.
                CameraUtil.afterOpenCamera(this, imagePaths, compressPath);

                uploadImage(compressPath);
            } else if (REQUEST_CODE_CHOICE_PIC == requestCode) {
                // For a gallery pick the target file goes through Tools.checkFile before
                // afterChosePic fills it from the image in the returned intent, and that file is
                // uploaded.
                String compressPath = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + "_compress.jpg";
                File compressFile = new File(compressPath);
                Tools.checkFile(compressFile);
                CameraUtil.afterChosePic(this, data, compressPath);

                uploadImage(compressPath);
            }
        }
    }

    /**
     * 上传图片
     *
     * @param imagePath 文件路径
     */
    private void uploadImage(String imagePath) {
        //文件上传
        HashMap<String, String> params = new HashMap<String, String>();
        // The upload form carries the stored user id and a fixed typeid along with the file.
        String userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");
        params.put("uid", userId);
        params.put("typeid", "S0039");
        HttpTools.fileUploadRequest(this, HttpUrls.UPLOAD_POTRAIT_URL, imagePath, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                // Only a non-empty reply longer than three characters replaces the stored portrait
                // path; otherwise the old path stays, yet the screen is still redrawn and success
                // is still shown.
                if (!TextUtils.isEmpty(data) && data.length() > 3) {
                    //记录图片的URL
                    PreferenceHelper.putString(GloableData.SP_USER_POTRAIT, data);
                }

                // Redrawing is posted with runOnUiThread so the views are touched on the UI
                // thread, whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewValue();
                        Tips.instance.tipShort("头像上传成功");
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                Tips.instance.tipShort("头像上传失败," + respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("头像上传失败,请检查您的网络");
            }
        });
    }

    /**
     * 退出登陆,清除本地登陆信息与资料信息
     */
    private void logout() {
        // Every profile key that setViewValue reads is removed, along with the user id and the
        // last-login and registration times.
        PreferenceHelper.remove(GloableData.SP_USER_ID);
        PreferenceHelper.remove(GloableData.SP_USER_MOBILE);
        PreferenceHelper.remove(GloableData.SP_USER_NICKNAME);
        PreferenceHelper.remove(GloableData.SP_USER_NAME);
        PreferenceHelper.remove(GloableData.SP_USER_SEX);
        PreferenceHelper.remove(GloableData.SP_USER_BIRTH);
        PreferenceHelper.remove(GloableData.SP_USER_ADDRESS);
        PreferenceHelper.remove(GloableData.SP_USER_POTRAIT);
        PreferenceHelper.remove(GloableData.SP_USER_HOBBY);
        PreferenceHelper.remove(GloableData.SP_USER_LASTLOGIN_TIME);
        PreferenceHelper.remove(GloableData.SP_USER_REGIST_TIME);

        // The result with IS_LOGOUT true is set before finish so the calling screen receives it;
        // the login screen is then started on its own.
        Intent resultIntent= new Intent();
        resultIntent.putExtra(GloableData.IS_LOGOUT, true);
        setResult(RESULT_OK, resultIntent);

        //跳转到登陆页
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 提交资料修改,其余字段保持当前值
     */
    private void modify(String value, String key) {
        // The server gets the full profile on each call: every field comes from preferences, and
        // only sex or birth is replaced by value when key matches.
        String realName = PreferenceHelper.getString(GloableData.SP_USER_NAME, "");
        String nickName = PreferenceHelper.getString(GloableData.SP_USER_NICKNAME, "");
        String potrait = PreferenceHelper.getString(GloableData.SP_USER_POTRAIT, "");
        String address = PreferenceHelper.getString(GloableData.SP_USER_ADDRESS, "");
        String hobby = PreferenceHelper.getString(GloableData.SP_USER_HOBBY, "");
        String sex = PreferenceHelper.getString(GloableData.SP_USER_SEX, "");
        // The date gets a time suffix, so 1990-03-05 is sent as 1990-03-05T00:00:00; an empty
        // stored birth date sends only the suffix.
        String birthday = PreferenceHelper.getString(GloableData.SP_USER_BIRTH, "") + "T00:00:00";
        String userId = PreferenceHelper.getString(GloableData.SP_USER_ID, "");

        if (key.equals(GloableData.SP_USER_SEX)) {
            sex = value;
        } else if (key.equals(GloableData.SP_USER_BIRTH)) {
            birthday = value + "T00:00:00";
        }

        // The free-text fields and sex are URL-encoded, while userid, birthday and headimg are
        // sent as they are.
        realName = Tools.urlEncode(realName, "");
        nickName = Tools.urlEncode(nickName, "");
        address = Tools.urlEncode(address, "");
        hobby = Tools.urlEncode(hobby, "");
        sex = Tools.urlEncode(sex, "");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("nickname", nickName);
        params.put("realname", realName);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("address", address);
        params.put("headimg", potrait);
        params.put("hobby", hobby);
        HttpTools.request(SelfInfoActivity.this, HttpUrls.MODIFY_SELFINFO_URL, params, true, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The preference is written only on success, and with the raw value
                        // (1990-03-05 without the suffix), so the next setViewValue and the next
                        // modify read the new value.
                        PreferenceHelper.putString(key, value);
                        setViewValue();
                    }
                });
            }

            @Override
            public void onFailed(int respCode, String msg) {
                // On failure preferences are untouched, so the screen keeps showing the old value.
                Tips.instance.tipShort(respCode + "-" + msg);
            }

            @Override
            public void onConnectFailed() {
                Tips.instance.tipShort("修改失败,请检查您的网络");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission request is handled: a grant opens the camera with a fresh
        // timestamped path, the same way openCamera does, and a denial is only logged.
        switch (requestCode) {
            case PERMISSION_REQUEST_CHECK_CAMERA:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogHelper.i(TAG, "onRequestPermissionsResult,has permission");
                    imagePaths = SdcardUtils.getAppIamgePath() + System.currentTimeMillis() + ".jpg";
                    CameraUtil.openCarcme(SelfInfoActivity.this, imagePaths, REQUEST_CODE_CAMERA);
                } else {
                    LogHelper.i(TAG, "onRequestPermissionsResult,user do not allow the permission");
                }
                break;
        }
    }
}
