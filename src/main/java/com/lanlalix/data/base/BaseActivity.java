/*
 * Base activity that registers itself with AppManager, sets the layout and then runs the
 * overridable hooks in a fixed order, so each hook can rely on the views and on the earlier hooks.
 */
package com.lanlalix.data.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import yst.vodjk.library.utils.AppManager;

/**
 * 页面基类: 布局 -> 会员信息 -> 页面参数 -> 数据 -> 视图, 依次调用
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Set before the hooks so that findViewById works in all of them.
        setContentView(getLayoutId());
        loadMemberInfo();
        readArguments();
        initData();
        initViews();
    }

    protected abstract int getLayoutId();

    /** 读取本地保存的会员信息 */
    protected void loadMemberInfo() {
    }

    /** 读取页面参数(intent extras) */
    protected void readArguments() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 关闭页面并移出页面栈 */
    public void closeActivity(Activity activity) {
        AppManager.getAppManager().finishActivity(activity);
    }

    @Override
    protected void onDestroy() {
        // Only a finishing activity is handed to finishActivity; a destroy caused by a
        // configuration change leaves AppManager untouched.
        if (isFinishing()) AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
