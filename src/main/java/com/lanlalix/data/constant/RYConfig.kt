/*
 * Every value here is a plain String, including the paySource codes, which are kept as text such
 * as "1" and "5" rather than numbers.
 */
package com.lanlalix.data.constant

/**
 * 应用常量: 本地存储的 key, 内容类型(model), 支付方式, 文章网页内的链接标记, 第三方 SDK 的 id
 */
object RYConfig {
    /** 本地存储 key */
    val memberInfoKey = "memberInfo"
    val adImageKey = "adImage"
    val adUrlKey = "adUrl"
    /** 启动时缓存的杂志, 也是杂志内容的 model */
    val magazineKey = "magazine"
    val versionKey = "version"
    val textSize = "textSize"

    /** 内容类型 model */
    val article = "article"
    val video = "video"
    val picture = "picture"
    val special = "special"
    val link = "link"
    val ad = "ad"
    val tp = "tp"

    /** 支付方式 paySource: 1 支付宝, 2 微信, 4 余额, 5 贝壳 */
    val paySourceAlipay = "1"
    /**
     * The paySource codes run 1, 2, 4, 5, with no value for 3.
     */
    val paySourceWeChat = "2"
    val paySourceMoney = "4"
    val paySourceGold = "5"

    /** 文章网页中的链接标记 */
    val listenNewsKey = "listenNews"
    val subscribeEditionKey = "subscribeEdition"
    val weMediaInfoKey = "weMediaInfo"
    val shareQQKey = "shareQQ"
    val shareWeChatKey = "shareWeChat"
    val articleKind = "articleKind"

    /** 第三方 SDK (此处为占位值) */
    val appId = "mob-app-key"
    val appSecret = "mob-app-secret"
    val Pay_WX_APP_ID = "wx-app-id"
}
