/*
 * Same lifecycle as BaseActivity on a raw Mosby MvpActivity, with one extra step. After the layout
 * is set, its root view is wrapped in a hand-written binding object chosen by layout id, which
 * every hook can then use.
 */
package com.lanlalix.data.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.lanlalix.data.R;
import com.lanlalix.data.databinding.LoginData;
import com.lanlalix.data.databinding.SubDetailData;

import yst.vodjk.library.utils.AppManager;

/**
 * 使用数据绑定布局的 MVP 页面基类: binding 为布局对应的绑定类(LoginData, SubDetailData)
 */
@SuppressWarnings("rawtypes")
public abstract class BaseDataBindingActivity extends MvpActivity {

    /**
     * Subclasses cast this to LoginData or SubDetailData; it stays null for any other layout.
     */
    protected Object binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutId());
        // The first child of android.R.id.content is the root of the layout just set. getLayoutId
        // is called twice and must return the same id both times.
        binding = bind(getLayoutId(), ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        loadMemberInfo();
        readArguments();
        initData();
        initViews();
    }

    /** 布局与绑定类的对应 */
    private static Object bind(int layoutId, View root) {
        if (layoutId == R.layout.activity_login) return new LoginData(root);
        if (layoutId == R.layout.activity_magazine_detail) return new SubDetailData(root);
        return null;
    }

    protected abstract int getLayoutId();

    protected void loadMemberInfo() {
    }

    protected void readArguments() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void closeActivity(Activity activity) {
        AppManager.getAppManager().finishActivity(activity);
    }

    @Override
    protected void onDestroy() {
        // Handed to AppManager only when finishing, not on configuration-change destroys.
        if (isFinishing()) AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
