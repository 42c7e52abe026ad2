package com.teltero.mcshippingnews.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

/**
 * Formatting and checks shared by the screens. Server timestamps are "yyyy-MM-dd HH:mm:ss".
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Name of a model type of {@link Constants}: 1 news, 2 column, 3 video.
     */
    public static String getModelTypeName(int modelType) {
        switch (modelType) {
            case Constants.MODEL_TYPE_NEWS:
                return "新闻";
            case Constants.MODEL_TYPE_COLUMN:
                return "专栏";
            case Constants.MODEL_TYPE_VIDEO:
                return "视频";
            default:
                return "";
        }
    }

    /**
     * "2017-03-01 10:20:30" becomes "2017-03-01".
     */
    public static String formatDate(String dateTime) {
        return StringUtils.substring(dateTime, 0, 10);
    }

    /**
     * "2017-03-01 10:20:30" becomes "2017-03-01 10:20".
     */
    public static String formatDateTime(String dateTime) {
        return StringUtils.substring(dateTime, 0, 16);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatVideoDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
