/*
 * Fragment base that inflates getLayoutId and, once the view exists, runs the hooks in order,
 * passing the root view to onViewInflated before initViews.
 */
package com.lanlalix.data.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment 基类: 布局 -> 会员信息 -> 参数 -> 数据 -> 视图已加载 -> 视图, 依次调用
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The hooks run here rather than in onCreateView, so getView() already returns the
        // inflated layout.
        super.onViewCreated(view, savedInstanceState);
        loadMemberInfo();
        readArguments();
        initData();
        onViewInflated(view);
        initViews();
    }

    protected abstract int getLayoutId();

    protected void loadMemberInfo() {
    }

    /** 读取 getArguments() 中的参数 */
    protected void readArguments() {
    }

    protected void initData() {
    }

    protected void onViewInflated(View view) {
    }

    protected void initViews() {
    }

    public void showMessage(String msg) {
        // A detached fragment has no activity, so the message is dropped.
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
