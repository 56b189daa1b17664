/*
 * Static string helpers: a blank check that treats null and whitespace-only text alike, the
 * current time in seconds, and a dotted-version comparator.
 */
package com.lorsafen.mammary.utils;

import android.text.TextUtils;
import android.util.Log;

public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    public static boolean isEmptyOrNull(String str) {
        if (str == null) {
            return true;
        }
        // Removes every whitespace character before measuring, so " \t\n" counts as empty but " a
        // " does not.
        if (str.replaceAll("\\s", "").length() > 0) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前系统时间的秒数
     */
    public static long getHttpTimeMillis() {
        // Integer division truncates to whole seconds, e.g. 12999 ms gives 12.
        return (System.currentTimeMillis()) / 1000;
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    public static int compareVersion(String version1, String version2) {
        // Null or empty input is logged and reported as equal (0).
        if (TextUtils.isEmpty(version1)) {
            Log.e("compareVersion", "compareVersion error:version1 illegal params.");
            return 0;
        }
        if (TextUtils.isEmpty(version2)) {
            Log.e("compareVersion", "compareVersion error:version2 illegal params.");
            return 0;
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        // Each pair of segments is compared by length first, so "1.10" beats "1.9" (2 vs 1). Only
        // segments of equal length fall back to String.compareTo.
        for (int i = 0; i < minLen; i++) {
            diff = versionArr1[i].length() - versionArr2[i].length();
            if (diff != 0) {
                break;
            }
            diff = versionArr1[i].compareTo(versionArr2[i]);
            if (diff != 0) {
                break;
            }
        }
        // If all shared segments match, the version with more segments wins: "1.2" vs "1.2.0"
        // gives 2 - 3 = -1.
        diff = diff != 0 ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }
}
