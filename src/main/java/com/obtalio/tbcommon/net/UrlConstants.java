/*
 * Builds the server URLs from a release base address, which a system property can override.
 */
package com.obtalio.tbcommon.net;

/**
 * 项目域名，接口路径管理
 */
public final class UrlConstants {

    private static String BASE_URL = "";

    public static String getBaseUrl() {
        // Each call resets the shared base, and getBaseUrl then appends "/api/".
        BASE_URL = BASE_URL_RELEASE;
        return BASE_URL + "/api/";
    }

    public static String getShareUrl(){
        BASE_URL = BASE_URL_RELEASE;
        return BASE_URL_RELEASE;
    }

    public static String getCityUrl() {
        // Reads BASE_URL as last set, so the prefix is empty until getBaseUrl or getShareUrl has
        // run once.
        return BASE_URL + "/vendor/laravel-admin-ext/china-distpicker/dist/china_area.json";
    }

    // 测试服务器
    private static final String BASE_URL_DEBUG = "https://test.sample-server.example"; // 测试服务器

    // 生产服务器
    private static final String BASE_URL_RELEASE = System.getProperty("obnelix.server", "https://dev.sample-server.example");  // 生产服务器

}
