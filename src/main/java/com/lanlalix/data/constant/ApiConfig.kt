/*
 * Central list of server addresses and relative paths. host and dataHost are resolved on every
 * read, and Lemon.Builder.build prepends one of them to any path that does not start with "http".
 */
package com.lanlalix.data.constant

/**
 * 接口地址配置
 * host / dataHost come from the system properties "ry.host" / "ry.dataHost" (read on each use, so tests can
 * point them at a local backend), else the backend on this machine; both end in "/".
 * API paths are relative to host, files and pages below to dataHost.
 */
object ApiConfig {
    val host: String get() = System.getProperty("ry.host") ?: "http://localhost:8090/"
    val dataHost: String get() = System.getProperty("ry.dataHost") ?: host + "data/"

    /** 数据文件拼接 */
    val separator = "/"
    /**
     * These data-file fragments are relative to dataHost; the names ending in Prefix already carry
     * a trailing "/".
     */
    val jsonSuffix = ".json"
    val categoryListFile = "category/list.json"
    val categoryPrefix = "category/"
    val contentPath = "content"
    val magazinePath = "magazine/"
    val mediaContentPrefix = "media/"
    val systemSettingFile = "system/setting.json"
    val statSupportPrefix = "content/support/"

    /** 网页 */
    val aboutUsUrl: String get() = dataHost + "page/about.html"
    val declareUrl: String get() = dataHost + "page/statement.html"
    val rechargeUrl: String get() = dataHost + "page/recharge.html"

    /** 首页/内容 */
    val indexIndex = "index/index"
    val searchContent = "content/search"
    val contentStatistics = "content/statistics"

    /** 评论 */
    val commentLists = "comment/lists"
    val commentAdd = "comment/add"
    val commentSupport = "comment/support"
    val commentIdData = "comment/idData"

    /** 会员 */
    val memberLogin = "member/login"
    val memberThirdParty = "member/thirdParty"
    val memberRegister = "member/register"
    val memberSendMobileMessage = "member/sendMobileMessage"
    val memberBindMobile = "member/bindMobile"
    val memberResetPassword = "member/resetPassword"
    val memberUpdateData = "member/updateData"
    val memberAvatar = "member/avatar"
    val memberFollow = "member/follow"
    val memberGoldTask = "member/goldTask"
    val memberIdeaBack = "member/ideaBack"

    /** 自媒体/圈子 */
    val weMediaLists = "weMedia/lists"
    val weMediaFollow = "weMedia/follow"
    val weMediaDetail = "weMedia/detail"
    val weMediaCircleLists = "weMedia/circleLists"
    val circleTrends = "circle/trends"
    val circleBookFriends = "circle/bookFriends"
    val circleRelatedInfo = "circle/relatedInfo"

    /** 杂志/支付/订单 */
    val magazineEditionDetail = "magazine/editionDetail"
    val magazineCheckRss = "magazine/checkRss"
    val magazineMyRss = "magazine/myRss"
    val magazineGoldShop = "magazine/goldShop"
    val payLists = "pay/lists"
    val payBuildOrder = "pay/buildOrder"
    val payDetail = "pay/detail"
    val orderLists = "order/lists"
    val orderDelete = "order/delete"
}
