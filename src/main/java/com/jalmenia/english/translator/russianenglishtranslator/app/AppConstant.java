/*
 * Interval constants in milliseconds: 10 * 60 * 1000L is 600000 ms, or ten minutes; the others are
 * five and three minutes.
 */
package com.jalmenia.english.translator.russianenglishtranslator.app;

public class AppConstant {
    // 版本升级间隔
    public static final long REQUEST_UPDATE_TIME = 10 * 60 * 1000L;
    // 开屏广告加载间隔
    public static final long REQUEST_SPLASH_INTERVAL = 5 * 60 * 1000L;
    // 广告加载间隔
    public static final long REQUEST_AD_INTERVAL = 3 * 60 * 1000L;
}
