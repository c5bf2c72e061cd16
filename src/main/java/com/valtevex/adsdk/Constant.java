/*
 * Shared constants for the ad SDK: prepare result codes, version strings, preference keys, API
 * endpoint paths beside a base URL, download priority levels, placement type names, placement ids,
 * touch modes and the two resource states.
 */
package com.valtevex.adsdk;

public class Constant {
    /**
     * DownloadVideoManager passes PREPARE_SUCCESS and PREPARE_FAIL as the status argument of
     * onPrepareOver and onIconPrepareOver.
     */
    public static int PREPARE_SUCCESS = 0; //返回成功标识
    public static int PREPARE_FAIL = 1000; //返回失败标识

    public static final int AD_CASH_SIZE = 250;

    public static final String SDK_VERSION = "0.4.4"; //SDK版本
    public static final String API_VERSION = "2"; //接口版本
    public static final String SP_CONFIG_NAME = "SP_CONFIG_NAME";
    public static final String SP_GAID_NAME = "SP_GAID_NAME";
    public static final String SP_IP = "SP_IP";
    public static final String SP_ALGOR_APP_ID = "SP_ALGOR_APP_ID";
    public static final String SP_ALGOR_APP_SECRET = "SP_ALGOR_APP_SECRET";
    public static final String SP_ALGOR_SESSION_ID = "SP_ALGOR_SESSION_ID";
    public static final String SP_ALGOR_SESSION_SECRET = "SP_ALGOR_SESSION_SECRET";
    public static final String API_URL_BASE = "http://ads.example";
    public static final String API_URL_INFO = "/info";
    public static final String API_URL_INST = "/inst";
    public static final String API_URL_DT = "/dt";
    public static final String API_URL_GET_AD = "/getad";
    public static final String API_URL_IMP = "/imp";
    public static final String API_URL_CLK = "/clk";
    public static final String API_URL_APPLIST = "/applist";
    public static final String API_URL_LIKE = "/like";
    public static final String API_URL_UNLIKE = "/unlike";
    public static final String API_URL_COMMENT = "/comment";
    public static final String API_URL_LOG = "/log";
    public static final String API_URL_EXIT = "/exit";
    public static final String API_URL_START = "/start";
    public static final String API_URL_HB = "/hb";
    public static final String API_URL_MATTERCOMMENT = "/mattercomment";
    public static final String API_URL_MATTERLIKE = "/matterlike";


    /**
     * The download queue is sorted by this level in descending order, so HIGH (2) entries are
     * fetched before LOW (1) ones.
     */
    public static final int DOWNLOAD_LEVEL_LOW = 1;
    public static final int DOWNLOAD_LEVEL_HIGH = 2;

    /**
     * placement_type
     */
    public static final String TYPE_AD_BANNER = "banner"; //横幅
    /**
     * These strings are compared with a resource's ad type and an adsense's placement type. In
     * DownloadVideoManager, icon raises download priority and takes the icon prepare path, while
     * banner, insertion and playable skip first-frame capture and the video size read.
     */
    public static final String TYPE_AD_ICON = "icon"; //图标
    public static final String TYPE_AD_INSERT = "insertion"; //插屏
    public static final String TYPE_AD_INTERSTITIAL = "interstitial";
    public static final String TYPE_AD_PLAYABLE = "playable";

    public static final String PID_OPEN = "-1";
    public static final String PID_BACK = "-2";
    public static final String PID_PAUSE = "-3";
    public static final String PID_INSERT_GALLERY = "-4";
    public static final String PID_RECOMMEND = "-5";

    public static final String TOUCH_SLIP = "slip"; //触摸上下和滑动
    public static final String TOUCH_CLICK = "click"; //点击跳转

    public static final String NONE = "NONE"; //无

    public static final Boolean NeedBugly = true; //是否需要bugly

    /**
     * Values of resouceState.
     */
    public static final int STATE_AD_UNDOWNLOAD = 0;
    public static final int STATE_AD_DOWNLOAD = 1;
}
