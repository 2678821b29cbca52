/*
 * Shared debug flag plus helpers for lenient integer parsing, wheel text size in pixels, and
 * launching the package installer.
 */
package com.core.lib.utils.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 杂项工具。
 */
public class UtilityBase {
    /** 调试开关，false 时 LogUtilBase 不输出 */
    public static boolean DEBUG = true;

    /** 滚轮文字大小(dp)，按屏幕密度换成 px */
    private static final int WHEEL_TEXT_SIZE = 18;

    /** 解析整数，空或不是整数时返回 0 */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding blanks are trimmed: " 12 " gives 12, while "1.5" or "" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 滚轮文字大小(px) */
    public static int getTextNumberSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: density 2.625 gives 47.25 + 0.5, so 47.
        return (int) (WHEEL_TEXT_SIZE * density + 0.5f);
    }

    /** 打开系统安装界面安装 apk */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
