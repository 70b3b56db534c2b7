/*
 * Hand-written binding for the login layout: setClicker stores the listener and attaches it to
 * eight fixed view ids at once.
 */
package com.lanlalix.data.databinding;

import android.view.View;

import com.lanlalix.data.R;
import com.lanlalix.data.helper.Clicker;

/**
 * activity_login 的数据绑定: 变量 clicker 接收页面上各按钮的点击
 */
public class LoginData {
    private static final int[] CLICK_IDS = {R.id.iv_register_dispwd, R.id.tv_register, R.id.tv_forget_pw,
            R.id.login_sina, R.id.login_qq, R.id.login_weix, R.id.btn_login, R.id.tv_forget_statement};
    private final View root;
    private Clicker clicker;

    public LoginData(View root) {
        this.root = root;
    }

    public Clicker getClicker() {
        return clicker;
    }

    public void setClicker(Clicker clicker) {
        this.clicker = clicker;
        for (int id : CLICK_IDS) {
            // Every id must exist in the bound view, or findViewById returns null and this throws;
            // passing null clears the listeners.
            root.findViewById(id).setOnClickListener(clicker);
        }
    }
}
