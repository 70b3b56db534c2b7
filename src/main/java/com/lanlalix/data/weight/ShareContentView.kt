/*
 * Offers a share sheet and direct sharing for one piece of content; initMenuList runs at
 * construction and fills menuList with four ShareSDK platforms followed by a copy-link entry.
 * showShareMenuDialog shows menuList in a grid inside a bottom dialog, and a tap either calls
 * shareWithPlatform or copyLink and then dismisses the dialog. shareToPlatform skips the dialog
 * and picks a platform by fixed index, so it depends on the order in which initMenuList inserts
 * entries. After a successful share, shareWithPlatform reports a gold task to the server and
 * stores the returned money and gold in the cached member.
 */
package com.lanlalix.data.weight

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.GridView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.R
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.PayYuEData
import com.lanlalix.data.entity.home.PlatformItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.utils.BottomDialogUtil
import com.lanlalix.data.utils.SharePlatformUtils
import yst.vodjk.library.base.AdapterBase
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ToastUtils
import yst.vodjk.library.utils.ViewHolder
import yst.vodjk.library.weight.ThumbnailView

/**
 * 分享View
 */
class ShareContentView(private val context: Context) {

    /**
     * Platform entries carry an empty name and a platform, while the copy-link entry carries only
     * the copy_link string; convert and the click handler tell the two apart by that name.
     */
    private val menuList = arrayListOf<PlatformItem>()

    init {
        initMenuList()
    }

    /**
     * Public and appending: a second call adds another five entries, so the grid would show each
     * of them twice, while indices 0 to 3 still hold the same platforms.
     */
    fun initMenuList() {
        menuList.add(PlatformItem(ShareSDK.getPlatform(WechatMoments.NAME)))
        menuList.add(PlatformItem(ShareSDK.getPlatform(Wechat.NAME)))
        menuList.add(PlatformItem(ShareSDK.getPlatform(QQ.NAME)))
        menuList.add(PlatformItem(ShareSDK.getPlatform(QZone.NAME)))
        menuList.add(PlatformItem(context.getString(R.string.copy_link)))
    }

    /**
     * 分享菜单
     */
    fun showShareMenuDialog(title: String?, shareurl: String?, shareImageurl: String?, summary: String?) {
        // The dialog and its click handlers capture the title, URLs and summary of this call, so
        // each call builds a fresh dialog and adapter.
        val bottomDialog = BottomDialogUtil.createBottomDialog(context, R.layout.dialog_share)
        val gv = bottomDialog.findViewById<GridView>(R.id.gv_ds_container)
        gv.adapter = object : AdapterBase<PlatformItem>(context, menuList, R.layout.adapter_share_item) {
            override fun convert(helper: ViewHolder, platform: PlatformItem?) {
                if (null != platform) {
                    var name: String = ""
                    var rid: Int = 0
                    // An empty name marks a ShareSDK platform, whose label and icon come from its
                    // platform name; an item that matches none of the branches keeps the empty
                    // label and resource id 0.
                    if (TextUtils.isEmpty(platform.name)) {
                        val platformName = platform.platform.name
                        when (platformName) {
                            WechatMoments.NAME -> {
                                name = "朋友圈"
                                rid = R.mipmap.btn_share_wechatmoments
                            }

                            Wechat.NAME -> {
                                name = "微信好友"
                                rid = R.mipmap.btn_share_wechat
                            }
                            QQ.NAME -> {
                                name = "QQ好友"
                                rid = R.mipmap.btn_share_qq
                            }
                            SinaWeibo.NAME -> {
                                name = "新浪微博"
                                rid = R.mipmap.btn_share_sina
                            }
                            QZone.NAME -> {
                                name = "QQ空间"
                                rid = R.mipmap.btn_share_qzon
                            }
                        }
                    } else {
                        if (platform.name == mContext.getString(R.string.copy_link)) {
                            name = platform.name
                            rid = R.mipmap.btn_share_copy
                        }
                    }
                    helper.setText(R.id.tv_adp_shareitem, name)
                    val iv = helper.getView(R.id.adp_shareitemiv) as ThumbnailView
                    helper.setImageResource(R.id.adp_shareitemiv, rid)
                    // The listener is set each time convert binds the view, and when tapped it
                    // reads the item at the holder's position rather than the platform value
                    // passed to convert.
                    iv.setOnClickListener {
                        val item = menuList[helper.getPosition()]
                        if (TextUtils.isEmpty(item.name)) {
                            shareWithPlatform(item.platform, title, summary, shareImageurl, shareurl)
                        } else if (item.name == mContext.getString(R.string.copy_link)) {
                            copyLink(shareurl)
                        }
                        // The dialog is dismissed after either branch, including when the tapped
                        // item matches neither.
                        bottomDialog.dismiss()
                    }
                }
            }

        }
        bottomDialog.findViewById<Button>(R.id.btn_share_cancle).setOnClickListener { bottomDialog.cancel() }
        bottomDialog.show()
    }

    /**
     * Names other than the four listed are ignored; for example, QQ.NAME maps to menuList[2], the
     * QQ entry that initMenuList added third.
     */
    fun shareToPlatform(plat: String, title: String?, summary: String?, shareImageurl: String?, shareurl: String?) {
        when (plat) {
            WechatMoments.NAME -> {
                val platform = menuList[0].platform
                shareWithPlatform(platform, title, summary, shareImageurl, shareurl)//微信朋友圈
            }
            Wechat.NAME -> {
                val platform = menuList[1].platform
                shareWithPlatform(platform, title, summary, shareImageurl, shareurl)//微信好友
            }
            QQ.NAME -> {
                val platform = menuList[2].platform
                shareWithPlatform(platform, title, summary, shareImageurl, shareurl)//QQ好友
            }
            QZone.NAME -> {
                val platform = menuList[3].platform
                shareWithPlatform(platform, title, summary, shareImageurl, shareurl)//QQ空间
            }
        }
    }

    /**
     * 复制链接
     */
    private fun copyLink(shareurl: String?) {
        ToastUtils.showToastRes(context, R.string.dialog_copypaste)
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The URL goes to the clipboard as plain text through the ClipboardManager text property,
        // after the confirmation toast has been queued.
        cm.text = shareurl
    }

    /**
     * 分享到相关平台
     */
    private fun shareWithPlatform(platform: Platform, title: String?, summary: String?, shareImageurl: String?, shareurl: String?) {
        SharePlatformUtils.with(context).setShareContent(title, summary, shareImageurl, shareurl)
                .setShareListener(object : SharePlatformUtils.SharePlatformListener {
                    override fun onShareSuccess() {

                        //计算积分
                        val member = DataStoreUtil.getInstance(context).getObject(RYConfig.memberInfoKey) as? MemberInfo
                        if (null != member) {
                            val parame = hashMapOf<String, Any>()
                            parame.put("method", "addGoldTask")
                            val userAuth = member.userAuth
                            // A null userAuth is sent as an empty string rather than being left
                            // out.
                            parame.put("userAuth", userAuth ?: "")
                            parame.put("taskAlias", "contentShare")
                            // The success toast below does not depend on the outcome of this
                            // request, and onError ignores failures without notice.
                            Lemon.post().url(ApiConfig.indexIndex).params(parame).build().execute(object : OnRequestObjectListener<PayYuEData> {
                                override fun onSuccess(t: PayYuEData?) {
                                    if (null != t) {
                                        member.money = t.money
                                        // gold arrives as a string and is parsed with
                                        // Integer.parseInt, which throws NumberFormatException on
                                        // text that is not numeric; money is copied as it is.
                                        member.gold = Integer.parseInt(t.gold)
                                        // The updated member replaces the cached object under the
                                        // same key, so later reads of memberInfoKey see the new
                                        // balance.
                                        DataStoreUtil.getInstance(context).putObject(RYConfig.memberInfoKey, member)
                                    }
                                }

                                override fun onError(errorCode: Int, message: String) {}
                            })
                        }
                        ToastUtils.showToast(context, "分享成功")
                    }

                    override fun onShareFailed(msg: String) {
                        ToastUtils.showToast(context, msg)
                    }
                })
                .share(platform)
    }
}
