/*
 * One screen serves three flows picked by an int extra: resetting a password, binding a phone
 * number and registering. initData reads the flow type and optional member info from the intent
 * and subscribes to EventBus; initViews then adapts the layout to that type and wires the clicks.
 * Each request shows the progress bar, which doubles as a busy flag blocking repeat submits, and
 * the presenter's callbacks hide it again. A finished bind or a skip either opens
 * DetailInfoActivity or posts a finish event that closes earlier screens, while a successful
 * registration posts RegisterSuccess carrying the returned member.
 */
package com.lanlalix.data.ui.view.set.login

import android.content.Intent
import android.os.Bundle
import android.text.InputType

import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.EBFinishPreActivity
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.RegisterSuccess
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isPhoneNumber
import com.lanlalix.data.extension.isShowing
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.extension.textValue
import com.lanlalix.data.ui.bridge.set.PhoneCodeView
import com.lanlalix.data.ui.presenter.set.PhoneCodePresenter
import com.lanlalix.data.ui.view.set.meber.DetailInfoActivity

import kotlinx.android.synthetic.main.activity_phone_code.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil

class PhoneCodeActivity : BaseViewStateActivity<PhoneCodeView<MemberInfo>, PhoneCodePresenter>(), PhoneCodeView<MemberInfo> {

    /**
     * Selects the flow for the whole screen; stays TYPE_RESET_PWD (0) when there are no extras or
     * the key is absent, because getInt defaults to 0.
     */
    var type: Int = 0
        private set
    /**
     * Null unless the intent carried a MemberInfo; after a bind or skip, its presence decides
     * between opening the detail screen and closing via the finish event.
     */
    private var memberInfo: MemberInfo? = null
    /**
     * Whether the register password field currently shows plain text; starts hidden.
     */
    private var passwordVisible = false

    companion object {
        /**
         * Values matched against the int stored under typeKey; any other value leaves applyTypeUi
         * and submitForm doing nothing type-specific.
         */
        val TYPE_RESET_PWD = 0
        var TYPE_BIND_PHONE = 1
        var TYPE_REGISTER  = 2

        /**
         * Extra keys that callers must use when starting this screen; initData reads them.
         */
        var typeKey = "type"
        var memberInfoKey = "memberInfo"
    }

    override fun createPresenter(): PhoneCodePresenter {
        return newPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_phone_code

    override fun initData() {
        // Must be subscribed before any finish event arrives, and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getInt(typeKey)
            // The safe cast yields null instead of throwing when the extra is missing or of
            // another type.
            memberInfo = bundle.getSerializable(memberInfoKey) as? MemberInfo
        }
    }

    override fun initViews() {
        // Relies on initData having already set type, otherwise the reset layout is always shown.
        applyTypeUi(type)
        bindListeners()
    }

    /**
     * 绑定点击事件
     */
    private fun bindListeners() {
        // 发送验证码
        tv_get_code.setOnClickListener {
            // Reset passes purpose 1; register and bind (a number not yet taken) pass 2.
            if (et_user_phone.textValue().isPhoneNumber()) {
                // Shown before the request; onCodeSent or an error callback hides it.
                pgbar_login.show()
                if (type == TYPE_RESET_PWD) {
                    presenter.sendVerifyCode(et_user_phone.textValue(), 1)
                } else {
                    presenter.sendVerifyCode(et_user_phone.textValue(), 2)
                }
            } else {
                showToast("输入手机格式有误!")
            }
        }

        // 提交表单
        btn_commit.setOnClickListener {
            submitForm()
        }

        //显示密码
        iv_code_dispwd.setOnClickListener {
            togglePasswordVisible()
        }

        // 跳过绑定
        tv_vtb_textbtn.setOnClickListener {
            // The skip button only acts in the bind flow; in the other flows a tap does nothing.
            if (type == TYPE_BIND_PHONE){
                if (memberInfo!= null){
                    // When isJump is true the detail screen opens without extras; otherwise the
                    // member is passed under DetailInfoActivity.memberInfoKey. Either way this
                    // screen stays open.
                    if (memberInfo!!.isJump){
                        val starterIntent = Intent(this@PhoneCodeActivity, DetailInfoActivity::class.java)
                        startActivity(starterIntent)
                    }else{
                        val bundle = Bundle()
                        bundle.putSerializable(DetailInfoActivity.memberInfoKey, memberInfo)
                        val starterIntent = Intent(this@PhoneCodeActivity, DetailInfoActivity::class.java)
                        starterIntent.putExtras(bundle)
                        startActivity(starterIntent)
                    }
                }else{
                    // This activity is subscribed too, so it finishes from its own event, and it
                    // is also closed directly.
                    EventBus.getDefault().post(EBFinishPreActivity(true))
                    closeActivity(this)
                }

            }
        }
    }

    /**
     * 根据不同类型显示不同Ui
     */
    private fun applyTypeUi(typeValue: Int) {
        // Reset and bind collect the password in et_set_pw; register hides it and uses ed_input_pw
        // with the visibility toggle instead.
        if (typeValue == TYPE_RESET_PWD) {
            et_set_pw.show()
            linear_dispwd.hide()
            et_set_pw.setHint("重置密码")
            titleBar.setTitleText("忘记密码", true)
        } else if (typeValue == TYPE_BIND_PHONE) {
            et_set_pw.show()
            linear_dispwd.hide()
            et_set_pw.setHint("设置密码(数字和字母不少于6位)")
            titleBar.setTitleText("手机绑定",true)
            titleBar.setTextBtnText("跳过")
        } else if (typeValue == TYPE_REGISTER) {
            et_set_pw.hide()
            linear_dispwd.show()
            btn_commit.setText("注册")
            titleBar.setTitleText("用户注册", true)
        }
    }

    /**
     * 表单提交
     */
    private fun submitForm() {
        // A visible progress bar means a request is pending, so repeat taps are ignored.
        if (pgbar_login.isShowing()) return

        // Checks run in order: phone format, then a non-empty code, then the type's password rule.
        // The first failure shows a toast and stops.
        if (et_user_phone.textValue().isPhoneNumber()) {  // 验证手机号
            if (ed_phone_code.textValue().isNotEmpty()) { // 验证码不为空
                when (type) {
                    TYPE_RESET_PWD -> {
                        //重置密码
                        if (et_set_pw.textValue().isNotEmpty()) {
                            pgbar_login.show()
                            presenter.resetPassword(
                                et_user_phone.textValue(),
                                ed_phone_code.textValue(), et_set_pw.textValue()
                            )
                        } else {
                            showToast("密码不能为空")
                        }
                    }
                    TYPE_BIND_PHONE -> {
                        // 绑定手机号
                        if (et_set_pw.textValue().isNotEmpty()) {
                            // For example "abc12" (5 characters) is rejected and "abc123" passes;
                            // only the length is checked.
                            if (et_set_pw.textValue().length < 6) {
                                showToast("密码不能少于6位")
                                return
                            }
                            pgbar_login.show()
                            // The auth value comes from the MemberInfo stored under
                            // RYConfig.memberInfoKey, with an empty string when none is stored or
                            // it has another type.
                            presenter.bindMobile(
                                et_user_phone.textValue(),
                                ed_phone_code.textValue(),
                                (DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo)?.userAuth ?: ""
                            )
                        } else {
                            showToast("请输入密码!")
                        }
                    }
                    TYPE_REGISTER -> {
                        // 注册
                        if (ed_input_pw.textValue().isNotEmpty()) {
                            pgbar_login.show()
                            presenter.register(
                                et_user_phone.textValue(),
                                ed_phone_code.textValue(),
                                ed_input_pw.textValue()
                            )
                        } else {
                            showToast("请输入密码!")
                        }
                    }
                }
            } else {
                showToast("验证码不能为空!")
            }
        } else {
            showToast("输入手机格式有误!")
        }
    }

    private fun togglePasswordVisible() {
        // Ignored while a request is pending.
        if (pgbar_login.isShowing()) return

        passwordVisible = !passwordVisible
        if (passwordVisible) {
            ed_input_pw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            iv_code_dispwd.setImageResource(R.mipmap.icon_pwd_y)
        } else {
            ed_input_pw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            iv_code_dispwd.setImageResource(R.mipmap.icon_pwd_n)
        }
        // Changing inputType moves the cursor, so it is put back at the end of the text.
        ed_input_pw.setSelection(ed_input_pw.textValue().length)
    }

    /**
     * The state code is ignored; only the message is shown.
     */
    override fun showErrorWithCode(msg: String, state: Int) {
        showToast(msg)
        pgbar_login.hide()
    }

    override fun showResult(t: MemberInfo) {
        //注册成功回到前一个页面
        EventBus.getDefault().post(RegisterSuccess(true, t))
        showToast("注册成功")
        closeActivity(this)
        pgbar_login.hide()
    }

    /**
     * 验证码发送成功
     */
    override fun onCodeSent() {
        pgbar_login.hide()
        // The countdown starts only once the send is confirmed, not when the button is tapped.
        tv_get_code.startCountdown()
        showToast("验证码已发送")
    }

    override fun showError(msg: String) {
        pgbar_login.hide()
        showToast(msg)
    }

    /**
     * 设置密码失败
     */
    override fun onResetOrBindFailed() {
        pgbar_login.hide()
        showToast("设置密码失败,请重试")
    }

    /**
     * In the bind flow this repeats the skip button's routing. Afterwards every type hides the
     * progress bar and closes this screen.
     */
    override fun onResetOrBindSuccess() {
        if (type == TYPE_BIND_PHONE) {
            showToast("绑定手机号成功!")
            if (memberInfo!= null){
                if (memberInfo!!.isJump){
                    val starterIntent = Intent(this@PhoneCodeActivity, DetailInfoActivity::class.java)
                    startActivity(starterIntent)
                }else{
                    val bundle = Bundle()
                    bundle.putSerializable(DetailInfoActivity.memberInfoKey, memberInfo)
                    val starterIntent = Intent(this@PhoneCodeActivity, DetailInfoActivity::class.java)
                    starterIntent.putExtras(bundle)
                    startActivity(starterIntent)
                }
            }else{
                EventBus.getDefault().post(EBFinishPreActivity(true))
                closeActivity(this)
            }
        } else {
            showToast("重置密码成功,请重新登录!")
        }
        pgbar_login.hide()
        closeActivity(this)
    }

    fun newPresenter() = PhoneCodePresenter()

    /**
     * Handles finish events posted by this or any other screen, and finishes only when isFinish is
     * true.
     */
    @Subscribe
    public fun onEBFinishPreActivity(finish: EBFinishPreActivity){
        if (finish.isFinish){
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes so the bus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
