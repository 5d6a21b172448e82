package com.eltavel.zuul.enums;

/**
 * @Title: Constants
 * @Package com.eltavel.zuul.enums
 * @Description: 白名单类型枚举
 */
public class Constants {

    /**
     * Status codes stored with each whitelist row; the service passes them on unchanged to
     * AuthorityConfig when caching.
     */
    public static final  Integer TYPE_URL = 1; //URL白名单
    public static final  Integer TYPE_IP = 2; //IP白名单

    public static final  String LOGGING_STORED_URL = "cloud/sysinfocloud/operationlog/insertOperationLog"; //操作记录路径

    public static final  String IGNOREURLLIST_KEY = "cloud_whiteUrlList_key"; //URL缓存key
    public static final  String IGNOREIPLIST_KEY = "cloud_whiteIpList_key"; //IP缓存key

}
