/*
 * Runs the launch screen. For a saved member it first reports an app-open gold task and stores the
 * returned money and gold. It then shows a cached splash ad if one is on disk and fetches start
 * settings. The settings response saves the magazine, Android version, and next ad image and link;
 * when no ad is showing it moves on to the main screen after two seconds, or at once on error.
 * When an ad is showing, adShowing holds back those jumps, and a five-second countdown, a skip
 * button or a tap on a linked ad decides where the user goes; onDestroy clears both handlers so no
 * queued jump fires after the screen ends.
 */
package com.lanlalix.data.ui.view

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.PayYuEData
import com.lanlalix.data.entity.StartInfo
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.view.set.DetailLinkActivity
import com.lanlalix.data.utils.FileUtlis

import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.MD5

class StartActivity : BaseActivity() {

    /**
     * Read from DataStoreUtil in loadMemberInfo; null means no saved member, which skips the
     * gold-task request.
     */
    private var memberInfo: MemberInfo? = null

    /**
     * Set only once a cached ad bitmap is displayed; while true, fetchStartInfo's callbacks leave
     * navigation to the countdown, skip button or ad tap.
     */
    private var adShowing: Boolean = false

    /**
     * Carries the delayed two-second jump to the main screen; cleared in onDestroy.
     */
    private val handler: Handler = Handler()

    private val fileUtlis by lazy { FileUtlis.getInstance() }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun loadMemberInfo() {
        val saved = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        // Anything stored under the key that is not a MemberInfo is treated as no member.
        memberInfo = if (saved is MemberInfo) saved else null
    }

    override fun initData() {
        if (memberInfo != null) {
            memberInfo?.let {
                val parame = HashMap<String, Any>()
                parame["method"] = "addGoldTask"
                // A missing userAuth is sent as an empty string rather than skipping the request.
                parame["userAuth"] = it.userAuth ?: ""
                parame["taskAlias"] = "openApp"
                Lemon.post().url(ApiConfig.indexIndex)
                        .params(parame)
                        .build()
                        .execute(object : OnRequestObjectListener<PayYuEData> {
                            // The splash flow starts on both success and error, so a failed
                            // gold-task call never blocks launch.
                            override fun onSuccess(t: PayYuEData?) {
                                initSplashAd()
                                t?.let {
                                    memberInfo?.let {
                                        it.money = t.money
                                    }
                                    memberInfo?.let {
                                        it.gold = Integer.parseInt(t.gold)
                                    }
                                    // The updated money and gold are written back under the same
                                    // key that loadMemberInfo reads.
                                    DataStoreUtil.getInstance(this@StartActivity)
                                            .putObject(RYConfig.memberInfoKey, memberInfo)
                                }
                            }

                            override fun onError(errorCode: Int, message: String) {
                                initSplashAd()
                            }
                        })
            }
        } else {
            initSplashAd()
        }
    }

    private fun initSplashAd() {
        val adImage = DataStoreUtil.getInstance(this).getString(RYConfig.adImageKey, "")
        // The stored path comes from an earlier fetchStartInfo, so a newly configured ad is shown
        // on the next launch, not this one.
        if (adImage.isNotEmpty()) {
            showAdImage(adImage)
        }
        // Runs after showAdImage, so adShowing is already set when the response arrives.
        fetchStartInfo()
    }

    /**
     * 获取开屏背景/广告、版本、杂志
     */
    private fun fetchStartInfo() {
        Lemon.get().url(ApiConfig.systemSettingFile)
                .cache(true)
                .showProgress(false)
                .build()
                .execute(object : OnRequestObjectListener<StartInfo> {
                    override fun onSuccess(t: StartInfo?) {
                        t?.magazine?.let {
                            val datastore = DataStoreUtil.getInstance(this@StartActivity)
                            datastore.putObject(RYConfig.magazineKey, it)
                            // The version is stored only when a magazine is present in the
                            // response.
                            datastore.putObject(RYConfig.versionKey, t.version.android)
                        }
                        t?.bootstrapAd?.let {
                            val datastore = DataStoreUtil.getInstance(this@StartActivity)
                            datastore.put(RYConfig.adImageKey, it.image)
                            datastore.put(RYConfig.adUrlKey, it.link)
                        }
                        if (!adShowing) {
                            // With no ad, the screen stays for two seconds before moving on; with
                            // an ad, the countdown handles navigation.
                            handler.postDelayed({ gotoMain() }, 2_000L)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        if (!adShowing) {
                            gotoMain()
                        }
                    }
                })
    }

    override fun onDestroy() {
        // Drops the pending delayed jump and countdown ticks so neither starts MainActivity after
        // this activity is gone.
        handler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showAdImage(path: String) {
        // The cached bitmap is looked up by the MD5 of the ad path, so nothing is shown until a
        // file with that name exists.
        val picName = MD5.encode(path)
        val companyPic = fileUtlis.getBitmap(picName)
        if (companyPic != null) {
            adShowing = true
            displayAd(companyPic)
            val startCountLayout = findViewById<LinearLayout>(R.id.llt_start_count)
            startCountLayout.show()
            // Skipping stops the countdown first so it cannot also call gotoMain.
            startCountLayout.setOnClickListener {
                countdownHandler.removeCallbacksAndMessages(null)
                gotoMain()
            }
            findViewById<TextView>(R.id.tv_start_count).text = "$countdown"
            val message = Message()
            message.what = 1
            // The first tick comes one second after the ad appears.
            countdownHandler.sendMessageDelayed(message, 1_000L)
        }
    }

    private fun displayAd(companyPic: Bitmap) {
        findViewById<ImageView>(R.id.iv_ad).setImageBitmap(companyPic)
        val url = DataStoreUtil.getInstance(this).getString(RYConfig.adUrlKey, "")
        // Without a stored link the ad image is not clickable.
        if (!TextUtils.isEmpty(url)) {
            findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
                // Stops the countdown so it does not open MainActivity on top of the link screen.
                countdownHandler.removeCallbacksAndMessages(null)
                val bundle = Bundle()
                bundle.putString(DetailLinkActivity.getUrlKey(), url)
                val intent = Intent(this@StartActivity, DetailLinkActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                closeActivity(this@StartActivity)
            }
        }
        // Resets the counter before the first tick; showAdImage calls this before writing
        // countdown into the label, so the label starts at 5.
        countdown = 5
    }

    // Counts the ad down once per second and opens the main screen at zero
    private val countdownHandler = object : Handler() {
        // Each what=1 message lowers countdown by one and shows it; from 5 the ticks give 4, 3, 2,
        // 1, 0, and the tick that reaches 0, about five seconds after the ad appears, calls
        // gotoMain instead of rescheduling.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                countdown--
                findViewById<TextView>(R.id.tv_start_count).text = "$countdown"
                if (countdown > 0) {
                    val message = obtainMessage(1)
                    sendMessageDelayed(message, 1_000L)
                } else {
                    gotoMain()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Seconds left on the ad; only countdownHandler decrements it, and displayAd resets it.
     */
    private var countdown = 5

    fun gotoMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        closeActivity(this)
    }
}
