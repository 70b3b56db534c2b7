/*
 * Runs the login screen, which sends either a phone number and password or a third-party identity
 * from Sina Weibo, QQ or WeChat (through ShareSDK) to LoginPresenter, and gets results back
 * through the LoginView callbacks. ShareSDK reports on its own callbacks, which post messages to
 * the Handler built in initData, and handleMessage passes the user data to the presenter. On
 * success the member info is stored with DataStoreUtil, and the screen then opens profile editing
 * or phone binding, or it finishes. The EventBus registration in initData and the unregistration
 * in onDestroy let other screens send registration results or close this one.
 */
package com.lanlalix.data.ui.view.set.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.util.Log
import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.mob.MobSDK
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseDataBindingActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.databinding.LoginData
import com.lanlalix.data.entity.eb.EBFinishPreActivity
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.RegisterSuccess
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isShowing
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.textValue
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.bridge.set.LoginView
import com.lanlalix.data.ui.presenter.set.LoginPresenter
import com.lanlalix.data.ui.view.MainActivity
import com.lanlalix.data.ui.view.set.meber.DetailInfoEditActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil

class LoginActivity :
        BaseDataBindingActivity(),
        Handler.Callback,
        PlatformActionListener,
        Clicker,
        LoginView<MemberInfo> {

    companion object {
        /**
         * Extra key read in initData; when true, a completed login starts MainActivity instead of
         * posting the member info on EventBus.
         */
        val exitAppTag = "exitApp"
    }

    private var returnToMain = false
    /**
     * Stays null until initData runs; the ShareSDK callbacks use a safe call, so any message sent
     * before then is dropped.
     */
    private var handler: Handler? = null
    private var pwdVisible = false

    /**
     * Message codes shared by the ShareSDK callbacks and handleMessage: qqWhat carries the
     * Platform object, and successWhat carries an array of platform name and user map.
     */
    private val cancelWhat = 2
    private val failWhat = 3
    private val successWhat = 4
    private val qqWhat = 5

    fun createLoginPresenter():LoginPresenter{
        return LoginPresenter()
    }

    override fun createPresenter(): MvpPresenter<*> {
        return createLoginPresenter()
    }


    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null)
            returnToMain = bundle.getBoolean(exitAppTag, false)
        EventBus.getDefault().register(this)
        // Must run before the ShareSDK.getPlatform calls in onClick.
        MobSDK.init(this, RYConfig.appId, RYConfig.appSecret)
        handler = Handler(this)
    }

    override fun initViews() {
        (binding as LoginData).clicker = this
    }


    override fun onClick(v: View?) {

            // A visible progress bar means a request is pending, so every click is ignored, links
            // included, which prevents duplicate login requests.
            if(pgbar_login.isShowing()) return    //判断是否正在登录

            if(v!=null){
                when(v){
                    iv_register_dispwd ->{
                        pwdVisible = !pwdVisible
                        if(pwdVisible){
                            ed_userpw.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                            iv_register_dispwd.setImageResource(R.mipmap.icon_pwd_y)
                        }else{
                            ed_userpw.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            iv_register_dispwd.setImageResource(R.mipmap.icon_pwd_n)
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        ed_userpw.setSelection(ed_userpw.textValue().length)
                    }

                    // Registration and password reset open the same PhoneCodeActivity, and only
                    // the type extra differs.
                    tv_register -> {
                        val bundle = Bundle()
                        bundle.putInt(PhoneCodeActivity.typeKey,PhoneCodeActivity.TYPE_REGISTER)
                        val intent = Intent(this,PhoneCodeActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)

                    }

                    tv_forget_pw ->{
                        val bundle = Bundle()
                        bundle.putInt(PhoneCodeActivity.typeKey,PhoneCodeActivity.TYPE_RESET_PWD)
                        val intent = Intent(this,PhoneCodeActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)

                    }

                    login_sina -> {
                        val sina = ShareSDK.getPlatform(SinaWeibo.NAME)
                        authorize(sina)
                    }

                    login_qq -> {
                        val qq = ShareSDK.getPlatform(QQ.NAME)
                        authorize(qq)
                    }
                    login_weix ->{
                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        authorize(wechat)
                    }


                    btn_login -> {
                        // Only emptiness is checked, with no format check. The phone is checked
                        // first, so when both fields are empty only the username toast appears.
                        if( et_user_phone.textValue().isNotEmpty() ){
                            if(ed_userpw.textValue().isNotEmpty()){
                                pgbar_login.show()
                                (presenter as LoginPresenter).login(et_user_phone.textValue(),ed_userpw.textValue())
                            }else{
                                showToast("密码不能为空!")
                            }
                        }else{
                            showToast("用户名不能为空!")
                        }
                    }
                    tv_forget_statement -> {
                        val intent = Intent(this, StatementActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

    }

    /**
     * removeAccount(true) clears any stored authorization, so each tap authorizes again; showUser
     * then asks for user info, which reaches onComplete, onError or onCancel with
     * ACTION_USER_INFOR. A null platform does nothing and gives no feedback.
     */
    private fun authorize(plat: Platform?) {
        if (plat != null) {
            plat.setPlatformActionListener(this)
            plat.removeAccount(true)
            plat.SSOSetting(true)
            plat.showUser(null)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        msg.let {
            if (it.what == cancelWhat) {
                showToast("取消授权")
            } else if (it.what == failWhat) {
                showToast("授权失败")
            } else if (it.what == successWhat) {


                // The progress bar is shown here, not at the tap, because authorization ends
                // asynchronously; from this point onClick ignores taps.
                pgbar_login.show()

                val platformAndUser = it.obj as Array<*>

                // Index 1 is the user map placed by onComplete; the platform name at index 0 is
                // not used here.
                val userInfo = platformAndUser[1] as HashMap<String, Any>

                (presenter as LoginPresenter).loginThirdParty(userInfo.iterator())

            } else if (it.what == qqWhat) {
                pgbar_login.show()
                // For QQ, the user id, name, icon and gender come from the platform's db and go to
                // loginWeChat instead of loginThirdParty.
                val platform = it.obj as Platform
                val db = platform.db
                (presenter as LoginPresenter).loginWeChat(db.userId,db.userName,db.userIcon,db.userGender)
            }
        }
        // Returning false reports the message as not handled, even after it was acted on; any
        // other message code is ignored.
        return false
    }

    /**
     * Only the user info action is handled and other actions are ignored. Posting to the handler
     * moves the work onto the thread that created it in initData, where the views may be
     * touched.
     */
    override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
        if (action == Platform.ACTION_USER_INFOR) {

            val msg = Message()
            // QQ is sent as the whole Platform, while every other platform sends its name and the
            // returned user map.
            if (platform.name == QQ.NAME) {
                msg.what = qqWhat
                msg.obj = platform
                handler?.sendMessage(msg)
            } else {
                msg.what = successWhat
                msg.obj = arrayOf(platform.name, hashMap)
                handler?.sendMessage(msg)
            }

        }
    }

    override fun onError(platform: Platform, action: Int, throwable: Throwable) {
        Log.e("onError",platform.name+ "  " +action.toString()+"  "+throwable.toString())
        // Only user-info failures show a toast; failures of other actions are only logged.
        if (action == Platform.ACTION_USER_INFOR)
            handler?.sendEmptyMessage(failWhat)
        throwable.printStackTrace()
    }

    override fun onCancel(platform: Platform, action: Int) {
        if (action == Platform.ACTION_USER_INFOR)
            handler?.sendEmptyMessage(cancelWhat)
    }



    /**
     * The member is stored before routing. Profile completion is checked before phone binding, and
     * in both cases this screen stays open under the new one, for example isNeedAddInfo true opens
     * DetailInfoEditActivity with mobileAuth. onEBFinish also calls this method with a registered
     * member.
     */
    override fun onLoginSuccess(t: MemberInfo) {
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey,t)
        pgbar_login.hide()
        if (t.isNeedAddInfo()){
            val bundle = Bundle()
            bundle.putInt(DetailInfoEditActivity.mobileAuthKey,t.mobileAuth)
            val intent = Intent(this,DetailInfoEditActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }else if (t.isBindPhoneInfo()){
            val bundle = Bundle()
            bundle.putInt(PhoneCodeActivity.typeKey,PhoneCodeActivity.TYPE_BIND_PHONE)
            val intent = Intent(this,PhoneCodeActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }else{
            // Without returnToMain, the member info is posted on EventBus so that subscribers can
            // pick it up after this screen closes.
            finish()
            if (returnToMain) {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            } else
                EventBus.getDefault().post(t)
        }
    }


    /**
     * Hiding the progress bar lets onClick accept taps again.
     */
    override fun onLoginError(msg: String) {
        showToast(msg)
        pgbar_login.hide()
    }


    /**
     * The member is posted and stored in both cases. If mobileAuth is 0, the bind-phone screen
     * opens and this screen stays; any other value finishes and always starts MainActivity,
     * whatever returnToMain is.
     */
    override fun onBindSuccess(t: MemberInfo) {
        pgbar_login.hide()
        EventBus.getDefault().post(t)
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey,t)
        if(t.mobileAuth == 0 ){
                val bundle = Bundle()
                bundle.putInt(PhoneCodeActivity.typeKey,PhoneCodeActivity.TYPE_BIND_PHONE)
                val intent = Intent(this, PhoneCodeActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
        }else{
            finish()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Hides the progress bar and shows a bind-failure toast.
     */
    override fun onLoginFinished() {
        pgbar_login.hide()
        showToast("绑定失败,请重试!")
    }



    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * A registration result goes through onLoginSuccess, so a new member follows the same storing
     * and routing as a login.
     */
    @Subscribe fun onEBFinish(info:RegisterSuccess){
        if(info.isRegister){
            onLoginSuccess(info.memberInfo)
        }
    }

    /**
     * Lets another screen close this one by posting an event with isFinish set.
     */
    @Subscribe fun onEBFinishPreActivity(finish:EBFinishPreActivity){
        if(finish.isFinish){
            finish()
        }
    }
}
