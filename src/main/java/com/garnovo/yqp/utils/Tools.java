/*
 * Static helpers used across the app. They cover the version name and numeric version comparison,
 * phone and blank-string checks, the refresh time text, dp-to-pixel conversion, a device id,
 * directory and SD card checks, two-decimal rounding, hiding the keyboard, and a dialog that dials
 * a chosen number.
 */
package com.garnovo.yqp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Tools {

    /**
     * 当前应用版本名, 取不到返回null
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 比较版本号 a.b.c, 逐段按数字比较; newVersion比curVersion新返回true
     */
    public static boolean needUpdate(String curVersion, String newVersion) {
        if (isNull(curVersion) || isNull(newVersion)) {
            return false;
        }
        // Parts are compared as numbers, so "1.2" vs "1.10" returns true because 2 < 10. Missing
        // parts count as 0, so "1.2" equals "1.2.0". A non-numeric part also counts as 0.
        String[] cur = curVersion.trim().split("\\.");
        String[] last = newVersion.trim().split("\\.");
        int len = Math.max(cur.length, last.length);
        for (int i = 0; i < len; i++) {
            long c = i < cur.length ? parseVersionPart(cur[i]) : 0;
            long n = i < last.length ? parseVersionPart(last[i]) : 0;
            if (n != c) {
                return n > c;
            }
        }
        return false;
    }

    private static long parseVersionPart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 大陆手机号: 11位, 1[3-9]开头
     */
    public static boolean isMobileNO(String mobile) {
        // The number must be exactly 11 digits with a second digit from 3 to 9. Spaces or a
        // country prefix make it fail.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean isNull(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNull(TextView textView) {
        return textView == null || isNull(textView.getText().toString());
    }

    /**
     * 当前时间, 用作刷新时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }

    public static int DPtoPX(int dp, Context context) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5 = 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 转成字符串, 空值返回"0"
     */
    public static String formatString(Object obj) {
        // Whitespace-only text also gives "0", and any other value is trimmed.
        if (obj == null || isNull(obj.toString())) {
            return "0";
        }
        return obj.toString().trim();
    }

    /**
     * 设备号; 取不到时用ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example without permission. A throw or a null result
            // falls back to ANDROID_ID.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static void makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * SD卡是否可用
     */
    public static boolean judgeSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 保留两位小数(四舍五入)
     */
    public static double translateNum(double num) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 2.675 rounds up to
        // 2.68.
        return BigDecimal.valueOf(num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the activity window, so the keyboard closes whichever
        // view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 选择号码拨打电话
     */
    public static void showCallDialog(final List<String> numbers, final Context context) {
        final String[] items = numbers.toArray(new String[numbers.size()]);
        new AlertDialog.Builder(context).setTitle("拨打电话")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials right away without a dialer screen and needs the call
                        // permission. The NEW_TASK flag lets a non-Activity context start it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + items[which]));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
