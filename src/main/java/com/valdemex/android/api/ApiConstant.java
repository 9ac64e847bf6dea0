/*
 * Lists the server endpoints the app calls. Each one is built by appending a versioned /v1 path to
 * BASE_URL, and they are grouped by area: SMS codes, users, products, groups, files, product-group
 * binding, brushing records, firmware versions, adverts and product-type images.
 */
package com.valdemex.android.api;

public class ApiConstant {

    /**
     * This field is not final, but every constant below copies its value once, when the class
     * initialises, so reassigning BASE_URL later changes none of them. Because they are not
     * compile-time constants, other classes read them at run time instead of inlining them.
     */
    public static String BASE_URL = "https://api.vendor.example/service/api";


    //验证码
    public final static String SMS_SEND = BASE_URL+"/v1/sms/send";
    public final static String SMS_CHECK = BASE_URL+"/v1/sms/check";

    //用户
    public final static String USER_ADD = BASE_URL+"/v1/user/add";
    public final static String USER_LOGIN = BASE_URL+"/v1/user/login";
    public final static String USER_UPDATE = BASE_URL+"/v1/user/update";
    public final static String USER_SUGGESTION_UPLOAD = BASE_URL+"/v1/suggestion";
    //根据userId查询用户信息
    public final static String USER_BY_ID = BASE_URL+"/v1/user/";
    public final static String USER_RESET = BASE_URL+"/v1/user/reset";

    //产品
    public final static String PRODUCT_LIST_GROUP = BASE_URL+"/v1/product/list/";
    public final static String PRODUCT_MAC_IS_BELONG = BASE_URL+"/v1/product/getByMac/";
    public final static String PRODUCT_ADD = BASE_URL+"/v1/product/add";
    public final static String PRODUCT_QUERY_BY_ID = BASE_URL+"/v1/product/get/";
    public final static String PRODUCT_UPDATE = BASE_URL+"/v1/product/update";

    //组
    public final static String GROUP_LIST_BY_USER = BASE_URL+"/v1/group/listByUser/";
    public final static String GROUP_ADD = BASE_URL+"/v1/group";
    public final static String GROUP_DELETE = BASE_URL+"/v1/group/";

    //文件
    public final static String UPLOAD_FILE = BASE_URL+"/v1/file/upload";
    public final static String BATCH_UPLOAD_FILE = BASE_URL+"/v1/file/batchUpload";
    public final static String DOWNLOAD_FILE  = BASE_URL+"/v1/file/download/";
    /**
     * Uses the same download route as DOWNLOAD_FILE, but takes the file path as the filePath query
     * value, so a caller appends the path right after the equals sign.
     */
    public final static String BASE_IMG_URL = BASE_URL+"/v1/file/download?filePath=";

    //产品组中间表
    public final static String BIND_GROUP = BASE_URL+"/v1/pg/bindGroup";
    public final static String UNBIND_GROUP = BASE_URL+"/v1/pg/unbind";

    //刷牙记录
    public final static String GET_BRUSH_HISTORY = BASE_URL+"/v1/repToothbrushUse/listbyTime/";
    public final static String UPLOAD_BRUSH_HISTORY = BASE_URL+"/v1/repToothbrushUse/upload";

    //固件版本信息
    public final static String GET_FIRMWARE_VERSION = BASE_URL+"/v1/file/version/";

    //获取广告
    public final static String GET_ADVERT_LIST = BASE_URL+"/v1/activity/list/";

    //获取产品类别图标
    public final static String GET_PRODUCT_TYPE_ICON = BASE_URL+"/v1/productType/get/";

    //获取产品颜色
    public final static String GET_PRODUCT_TYPE_IMG = BASE_URL+"/v1/colorType/getPic";
}
