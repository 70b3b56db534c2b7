/*
 * Startup configuration tree with QQ and WeChat open-platform app settings, magazine styling, a
 * bootstrap ad's link and image, and Android version info. The four top-level parts are public
 * fields and also have getter and setter pairs. The nested beans expose their fields directly and
 * have no methods.
 */
package com.lanlalix.data.entity;

public class StartInfo {
    public OpenApiBean openApi;
    public MagazineBean magazine;
    public BootstrapAdBean bootstrapAd;
    public VersionBean version;

    public OpenApiBean getOpenApi() {
        return openApi;
    }

    public void setOpenApi(OpenApiBean openApi) {
        this.openApi = openApi;
    }

    public MagazineBean getMagazine() {
        return magazine;
    }

    public void setMagazine(MagazineBean magazine) {
        this.magazine = magazine;
    }

    public BootstrapAdBean getBootstrapAd() {
        return bootstrapAd;
    }

    public void setBootstrapAd(BootstrapAdBean bootstrapAd) {
        this.bootstrapAd = bootstrapAd;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public static class OpenApiBean {
        public QQOpenPlatformBean QQOpenPlatform;
        public WeChatOpenPlatformBean weChatOpenPlatform;

        /**
         * The QQ and WeChat beans have identical fields but stay separate types, so code reading
         * one cannot take the other.
         */
        public static class QQOpenPlatformBean {
            public String appid;
            public String appkey;
            public String appsecret;
            public String open;
            public String redirect_uri;
        }

        public static class WeChatOpenPlatformBean {
            public String appid;
            public String appkey;
            public String appsecret;
            public String open;
            public String redirect_uri;
        }
    }

    /**
     * Holds an ad's link and image strings.
     */
    public static class BootstrapAdBean {

        public String link;
        public String image;
    }

    /**
     * Adds one nesting level, so version data is reached as getVersion().android.
     */
    public static class VersionBean {

        public AndroidInfo android;
    }
}
