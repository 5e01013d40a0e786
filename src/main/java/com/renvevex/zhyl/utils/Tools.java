/*
 * Static helpers shared across the app: exact decimal arithmetic on numeric strings formatted to
 * two places, date string conversion, regex checks for phone, integer and email input,
 * null-returning wrappers around org.json parsing, URL encoding, and small Android actions that
 * start the dialer, an APK installer or the in-app web page. Each method is independent and keeps
 * no state between calls, apart from the fixed TAG.
 */
package com.renvevex.zhyl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renvevex.zhyl.GloableData;
import com.renvevex.zhyl.acts.WebViewActivity;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

    /**
     * Log tag used by parseJson and parseJsonArray when they log the extracted values.
     */
    private  static  String TAG="Tools";
    /**
     * Keeps at most one digit after the first dot, truncating without rounding: "12.345" becomes
     * "12.3" and "12." stays "12.". A string with no dot, or a dot at index 0 such as ".5", is
     * returned unchanged.
     */
    public static String subZeroAndDot(String s){
        if(s.indexOf(".") > 0){
            s = s.substring(0,Math.min(s.length(), s.indexOf(".") + 2));
        }
        return s;
    }

    /**
     * Both strings are parsed as exact BigDecimal values, so "0.1" plus "0.2" gives "0.30" with no
     * binary floating-point error. A non-numeric string throws NumberFormatException to the
     * caller.
     */
    public static String mathAdd(String pre,String last){
        BigDecimal bd1 = new BigDecimal(pre);
        BigDecimal bd2 = new BigDecimal(last);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(bd1.add(bd2));
    }

    /**
     * The "0.00" pattern rounds the exact product with DecimalFormat's default HALF_EVEN mode:
     * "0.125" times "1" gives "0.12", and "1.5" times "1.5" gives "2.25".
     */
    public static String mathMultiple(String pre,String last){
        BigDecimal bd1 = new BigDecimal(pre);
        BigDecimal bd2 = new BigDecimal(last);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(bd1.multiply(bd2));
    }

    /**
     * The sign is kept in the output: "1" minus "2.5" gives "-1.50".
     */
    public static String mathSubtract(String pre,String last){
        BigDecimal bd1 = new BigDecimal(pre);
        BigDecimal bd2 = new BigDecimal(last);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(bd1.subtract(bd2));
    }

    /**
     * Division is first done at the caller's scale and BigDecimal rounding-mode constant, and the
     * result is then reformatted to two decimals. For example, "10" divided by "3" at scale 4 with
     * ROUND_HALF_UP gives 3.3333, which is returned as "3.33". A zero divisor throws
     * ArithmeticException.
     */
    public static String mathDivide(String pre,String last,int scale,int roundingMode){
        BigDecimal bd1 = new BigDecimal(pre);
        BigDecimal bd2 = new BigDecimal(last);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(bd1.divide(bd2,scale,roundingMode));
    }
    /**
     * Returns -1, 0 or 1. compareTo ignores scale, so "1.0" and "1.00" compare as 0.
     */
    public  static int mathCompare(String pre,String last){
        BigDecimal bd1 = new BigDecimal(pre);
        BigDecimal bd2 = new BigDecimal(last);
        return bd1.compareTo(bd2);
    }

    /**
     * Formats the current moment in the device's default time zone.
     */
    public static String getCurrentTimeStr(){
        Date curDate=new Date();
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(curDate);
    }

    /**
     * Parses with fromPatern and reformats with toPatern, which defaults to "yyyy-MM-dd HH:mm:ss"
     * when empty. Any parse failure is swallowed and returns an empty string.
     */
    public static String transTimeStr2Str(String time,String fromPatern,String toPatern){
        DateFormat format=new SimpleDateFormat(fromPatern);
        String timeStr="";
        try {
            Date date=format.parse(time);
            if(TextUtils.isEmpty(toPatern))
            {
                toPatern="yyyy-MM-dd HH:mm:ss";
            }
            DateFormat toFormat=new SimpleDateFormat(toPatern);
            timeStr=toFormat.format(date);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Returns epoch milliseconds. A parse failure returns 0, which callers cannot tell apart from
     * the epoch itself.
     */
    public static long getTimeFromStr(String time,String fromPatern){
        if(TextUtils.isEmpty(fromPatern))
        {
            fromPatern="yyyy-MM-dd HH:mm:ss";
        }
        DateFormat format=new SimpleDateFormat(fromPatern);
        long timeMillis=0;
        try {
            Date date=format.parse(time);
            timeMillis=date.getTime();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return timeMillis;
    }


    //判定手机号码格式是否正确
    public static boolean isMobileRight(String mobile){
        // Both anchors make find() match the whole string: 11 digits, starting with 1 and then one
        // of 3, 4, 5, 7 or 8.
        String reg="^[1][34578]\\d{9}$";
        Pattern p=Pattern.compile(reg);
        Matcher m=p.matcher(mobile);
        return m.find();
    }
    public static boolean isNumber(String num){
        // Accepts positive integers with no leading zero: "10" passes, while "0", "01" and "-1"
        // fail.
        String reg="^^[1-9]\\d*$";
        Pattern p=Pattern.compile(reg);
        Matcher m=p.matcher(num);
        return m.find();
    }

    /**
     * 解析json字符，先将json字符传递给本方法，然后将keySortName数组，传递过来，分别为数组中定义key的
     * 顺序和名字。
     */
    public static ArrayList<String> parseJson(String jsonStr, String[] keySortName){
        // values stays null until parsing starts. Any failure, including a key missing from the
        // object (getString throws), makes the whole call return null rather than a partial list.
        // Position i in the result always matches keySortName[i].
        ArrayList<String> values=null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            values=new ArrayList<String>();
            for (int i=0;i<keySortName.length;i++)
            {
                String value="";
                String string_Value=jsonObj.getString(keySortName[i]);
                if(!TextUtils.isEmpty(string_Value))
                {
                    value=string_Value;
                }
                values.add(i,value);
            }
            LogHelper.i(TAG,"parseJson,values:"+values.toString()+"; data:"+jsonStr);
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return values;
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public static  JSONObject transStringToJsonobject(String data){
        try {
            return new JSONObject(data);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Returns null when the index is out of range or that element is not an object.
     */
    public static  JSONObject getJsonObjFromJsonArray(JSONArray jsonArray,int index){
        try {
            return jsonArray.getJSONObject(index);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns null when the key is absent or its value is not an object.
     */
    public static  JSONObject getJsonObjFromJsonObj(JSONObject jsonObject,String key){
        try {
            return jsonObject.getJSONObject(key);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns null when the text is not a JSON array.
     */
    public static JSONArray transStringToJsonArray(String data){
        try {
           return new JSONArray(data);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * A missing key returns null. A JSON null, which getString renders as the text "null", returns
     * an empty string, and so does a genuine string value "null".
     */
    public static String getValueFromJson(JSONObject jsonObj,String key){
        String value="";
        try {
            value=jsonObj.getString(key);
            if("null".equals(value)){
                value="";
            }
        }catch (Exception e){
            return null;
        }
        return value;
    }

    /**
     * 解析json数组字符，取出数组中每个对象里keySortName对应的值，按顺序返回。
     */
    public static ArrayList<String> parseJsonArray(String jsonStr, String keySortName){
        // Every element must be an object that contains keySortName; otherwise the whole result is
        // null. The result is in array order, one entry per element.
        ArrayList<String> values=null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            values=new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String value="";
                String string_Value=jsonObj.getString(keySortName);
                if(!TextUtils.isEmpty(string_Value))
                {
                    value=string_Value;
                }
                values.add(i,value);
            }
            LogHelper.i(TAG,"parseJson,values:"+values.toString()+"; data:"+jsonStr);
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return values;
    }

    /**
     * URLEncoder applies form encoding, so a space becomes "+". An empty charset falls back to
     * utf-8, and an unsupported charset yields an empty string.
     */
    public static String urlEncode(String src,String code ){
        String encodeStr="";
        try {
            if(TextUtils.isEmpty(code))
                code="utf-8";
            encodeStr= URLEncoder.encode(src,code);
        }catch (Exception e){
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的versionName
     */
    public static String getAppVersion(Context context) {
        // Any lookup failure leaves the result as an empty string.
        String version = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = info.versionName;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }


    /**
     *
     * @Description 如果本地存在apk安装包，安装并替换应用
     */
    public static void replaceLaunchApk(String apkpath,Activity activity) {
        LogHelper.i("1205", "replaceLaunchApk,apkpath : "+apkpath);
        File file = new File(apkpath);
        if (file.exists()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                activity.startActivity(intent);
        }
    }

    public static boolean isEmail(String Email) {
        String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.compile(regex).matcher(Email).find();
    }


    /**
     * 打电话
     */
    public static void toCallPage(Activity mActivity,String mobileNum){
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. The number is appended to "tel:" unescaped.
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data=Uri.parse("tel:"+mobileNum);
        intent.setData(data);
        mActivity.startActivity(intent);
    }

    /**
     * 检查文件是否存在，不存在创建，存在删除
     *
     * @param file 需要检查的文件
     */
    public static void checkFile(File file) {
        // After this call the file never exists: a missing file gets its parent directories
        // created, and an existing file is deleted, so the caller can write it fresh.
        if (!file.exists()) {
            File vDirPath = file.getParentFile();
            vDirPath.mkdirs();
        } else if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 打开链接的webviewactivity
     * @param mActivity 当前activity
     * @param title 标题
     * @param pageUrl 链接地址
     */
    public static void toWebviewPage(Activity mActivity,String title,String pageUrl){
        // WebViewActivity reads the URL and title from the extras under the GloableData keys.
        Intent webIntent=new Intent(mActivity,WebViewActivity.class);
        webIntent.putExtra(GloableData.PAGE_URL,pageUrl);
        webIntent.putExtra(GloableData.PAGE_TITLE,title);
        mActivity.startActivity(webIntent);
    }


}
