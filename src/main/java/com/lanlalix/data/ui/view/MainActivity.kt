/*
 * Hosts the app's five top-level tabs and runs the startup checks. onCreate first starts services,
 * sets up the status bar, builds the tab titles, reads the stored version info and asks for
 * storage permission. It then builds a view pager that cannot be swiped, with custom tab views
 * that take their icons and titles by position, and offers an update if the stored version is
 * newer. When permission is granted, the ad image is cached in the background. EventBus events are
 * routed to pages by fixed index, so the page order in setupViewPager must match those indices.
 */
package com.lanlalix.data.ui.view

import android.Manifest
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.lanlalix.data.R
import com.lanlalix.data.base.RYApplication
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.AndroidInfo
import com.lanlalix.data.entity.eb.EBChannalEditer
import com.lanlalix.data.entity.eb.EBFollowStateCheck
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.inflate
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.DialogCallBackListener
import com.lanlalix.data.ui.view.circle.TabCircleFragment
import com.lanlalix.data.ui.view.home.TabHomeFragment
import com.lanlalix.data.ui.view.lesson.TabLessonFragment
import com.lanlalix.data.ui.view.news.TabMagazineFragment
import com.lanlalix.data.ui.view.set.TabSetFragment
import com.lanlalix.data.utils.FileUtlis
import com.lanlalix.data.utils.PermissionUtils
import com.lanlalix.data.utils.UpdateApkManager
import com.lanlalix.data.utils.statusbar.StatusBarUtil
import com.lanlalix.data.weight.UpdateDialogView
import com.tencent.smtt.sdk.QbSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.AppManager
import yst.vodjk.library.utils.AppUtil
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.MD5
import yst.vodjk.library.weight.CustomViewPager

class MainActivity : AppCompatActivity(),PermissionUtils.onPermissionResultListener{
    override fun onPermissionDenied() {
    }

    override fun onPermissionGranted() {
        // Only a granted permission leads to caching; a denial leaves the image uncached.
        cacheCompanyPic()
    }

    //底部tab图片
    private val tabIcons : IntArray by lazy { intArrayOf(R.drawable.tab_home,R.drawable.tab_news,
            R.drawable.tab_lesson,R.drawable.tab_circle,R.drawable.tab_set) }
    //底部文字
    private val tabNames : IntArray by lazy { intArrayOf(R.string.tab_home,R.string.tab_news,
            R.string.tab_lesson,R.string.tab_circle,R.string.tab_set) }




    /**
     * Read from local storage in initAppServices. It is null when nothing is stored or the stored
     * object is not an AndroidInfo, and then no update dialog appears.
     */
    private var androidInfo : AndroidInfo?= null
    /**
     * Assigned only when an update is offered; both dialog callbacks read it back to dismiss it.
     */
    private lateinit var mConfirmDialog : UpdateDialogView
    private lateinit var vpAdapter : FragmentPagerItemAdapter
    /**
     * Stays 0 when the stored version string is empty, so no update is offered.
     */
    private var newVersionCode: Int = 0
    private var forceUpdate: Boolean = false
    private var statusBarHeight = 0

    /**
     * Time in ms of the last back press that showed the hint; 0 means there has been none yet.
     */
    private var lastBackPressTime : Long = 0L

    private val permissionUtils : PermissionUtils by lazy { PermissionUtils(this) }

    /**
     * Filled in initAppServices in the same order as tabNames and read by position when tab views
     * are created, so it must be filled before setupViewPager runs.
     */
    private val tabTitles: MutableList<String> = ArrayList()
    private var updateSummary: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The order matters: initAppServices fills tabTitles and androidInfo, and setupViewPager
        // and its update check read them.
        initAppServices()
        setupViewPager()
    }

    private fun initAppServices(){
        QbSdk.initX5Environment(this,null)
        AppManager.getAppManager().addActivity(this)
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        //初始化状态栏颜色
        StatusBarUtil.initStatusBar(this,false)
        //获取状态栏高度
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        tabNames.indices.forEach { i ->
            tabTitles.add(getString(tabNames[i]))
        }

        //本地存储的版本信息
        val ryVersion = DataStoreUtil.getInstance(RYApplication.getInstance()).getObject(RYConfig.versionKey)
        if(ryVersion != null){
            // The as? cast leaves androidInfo null if the stored object has another type.
            androidInfo = ryVersion as? AndroidInfo
        }
        // Registers this activity as the listener, so the result maps to onPermissionGranted or
        // onPermissionDenied.
        permissionUtils.setOnPermissionResultListener(this).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun setupViewPager(){
        val mainVP = findViewById<CustomViewPager>(R.id.cvp_main)
        vpAdapter = FragmentPagerItemAdapter(supportFragmentManager,
                FragmentPagerItems.with(this)
                        .add(R.string.tab_home,TabHomeFragment::class.java)
                        .add(R.string.tab_news,TabMagazineFragment::class.java)
                        .add(R.string.tab_lesson, TabLessonFragment::class.java)
                        .add(R.string.tab_circle, TabCircleFragment::class.java)
                        .add(R.string.tab_set,TabSetFragment::class.java)
                        .create())
        // Keeps all pages alive, so none is destroyed when switching tabs.
        mainVP.offscreenPageLimit = vpAdapter.count
        mainVP.adapter = vpAdapter
        //禁止左右滑动
        mainVP.setCanScroll(false)
        //底部选项栏
        val smartTabLayout = findViewById<SmartTabLayout>(R.id.stl_main)
        smartTabLayout.setCustomTabView(object : SmartTabLayout.TabProvider{
            override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
                val tabView = container.inflate(this@MainActivity,R.layout.view_tab_icon,false)
                val tabIV = tabView.findViewById<ImageView>(R.id.iv_tab_icon)
                // The modulo wraps the icon index; with five pages and five icons it simply equals
                // position.
                tabIV.setBackgroundResource(tabIcons.get(position % (tabIcons.size)))
                val tabTV = tabView.findViewById<TextView>(R.id.tv_tab_name)
                // tabTitles has one entry per tab name, so each position from 0 to 4 finds a
                // title.
                tabTV.text = tabTitles.get(position)
                return tabView
            }

        })
        // Looks up the same pager that was configured above.
        smartTabLayout.setViewPager(findViewById<CustomViewPager>(R.id.cvp_main))

        // Runs last in setup, after androidInfo has been read in initAppServices.
        checkUpdate()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Hands the result to permissionUtils before the default handling.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 获取状态栏的高度
     */
    fun getStatusBarHeight() = statusBarHeight

    /**
     * 缓存公司图片
     */
    private fun cacheCompanyPic(){
        val picPath = DataStoreUtil.getInstance(this).getString(RYConfig.adImageKey,"")
        // An empty stored path means there is no image to cache.
        if(picPath.length > 0){
            // The MD5 of the path is the cache file name, so one path always looks up the same
            // file.
            val picName = MD5.encode(picPath)
            val fileUtlis = FileUtlis.getInstance()
            val imageFile = fileUtlis.getBitmap(picName)
            if(imageFile == null){
                // Downloads only when no cached file is found, and does so on a new thread so the
                // work stays off the main thread.
                Thread(Runnable {
                    fileUtlis.downloadPic(this,picPath)
                }).start()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from AppManager, the reverse of addActivity in initAppServices.
        AppManager.getAppManager().finishActivity(this)
        EventBus.getDefault().unregister(this)
    }


    /**************************************订阅事件***********************************************/
    @Subscribe
    fun onEBLoginSuccess(info : MemberInfo){
        // The indices follow the add order in setupViewPager: 0 is home, 3 is circle and 4 is set.
        // A login updates both the set tab and the circle tab.
        val tabFragment = vpAdapter.getPage(4) as TabSetFragment
        tabFragment.updateInfo(info)
        val tabCircle = vpAdapter.getPage(3) as TabCircleFragment
        tabCircle.updateInfo(info)
    }

    //点击关注按钮，返回的信息
    @Subscribe
    fun onEBFollowStateCheck(event : EBFollowStateCheck){
        // A change in follow state reloads the circle tab's dynamics.
        val tabCircle = vpAdapter.getPage(3) as TabCircleFragment
        tabCircle.refreshDynamics()
    }

    @Subscribe
    fun onEBUpdateNavData(editer : EBChannalEditer){
        val homeFragment = vpAdapter.getPage(0) as TabHomeFragment
        homeFragment.onEBUpdateNavData(editer)
    }

    private fun checkUpdate(){
        // Does nothing when no version info was stored.
        androidInfo?.let { showUpdateDialog(it) }
    }
    private fun showUpdateDialog(info: AndroidInfo){
        // Falls back to a default text when the summary is empty.
        updateSummary = if(TextUtils.isEmpty(info.summary)){
            getString(R.string.have_versions)
        }else{
            info.summary
        }

        // Versions are compared part by part, up to three parts: "2.10.0" becomes 2010000. Any
        // character other than digits and dots makes toInt throw.
        val localVersionCode = versionCode(AppUtil.getVersionName(this))
        // If the version is empty, newVersionCode stays 0 and the check below fails.
        if(!TextUtils.isEmpty(info.version)){
            newVersionCode = versionCode(info.version)
        }

        // Example: a local 2.0.0 gives 2000000 and a stored 2.1.0 gives 2001000, so the dialog
        // appears.
        if(newVersionCode > localVersionCode){
            // Reset before each check. An update is forced only when the local version is below
            // the "force" version. For example, local 2.0.0 and force 2.1.0 means forced.
            forceUpdate = false
            if(!TextUtils.isEmpty(info.force)){
                val forceVersionCode = versionCode(info.force)
                forceUpdate = if (localVersionCode < forceVersionCode) true else false
            }
            // The dialog is told whether the update is forced, and the same flag is passed to
            // UpdateApkManager.
            mConfirmDialog = UpdateDialogView(this,updateSummary,forceUpdate,object : DialogCallBackListener{
                override fun onConfirm() {
                    mConfirmDialog.dismiss()
                    // The download of info.url starts only after the user confirms; cancel just
                    // closes the dialog.
                    UpdateApkManager(this@MainActivity,info.url)
                            .setForceUpdate(forceUpdate)
                            .startDownload()
                }

                override fun onCancel() {
                    mConfirmDialog.dismiss()
                }
            })
            mConfirmDialog.show()
        }
    }

    /**
     * Folds the first three dot parts in base 1000: "1.2" gives (1*1000+2)*1000+0 = 1002000.
     * Missing parts count as 0, and parts after the third are ignored. A part of 1000 or more
     * spills into the next part, so "1.1000" equals "2.0".
     */
    private fun versionCode(version: String) = version.split(".").let { parts ->
        (0..2).fold(0) { code, i -> code * 1000 + (parts.getOrNull(i)?.toInt() ?: 0) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = false
        when(keyCode){
            KeyEvent.KEYCODE_BACK ->{
                // A second press within 2000 ms closes all activities and ends the process.
                // Otherwise the app shows a hint and records the time.
                if(System.currentTimeMillis() - lastBackPressTime < 2000){
                    AppManager.getAppManager().finishAllActivity()
                    System.exit(0)
                }else{

                    showToast(getString(R.string.press_again))
                    lastBackPressTime = System.currentTimeMillis()
                }
                // Back is always consumed, so the default back handling never runs.
                result = true
            }
            else ->{
                // Other keys get the default handling.
                result = super.onKeyDown(keyCode, event)
            }
        }
        return result
    }


}
