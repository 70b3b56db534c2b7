/*
 * Fragment counterpart of BaseViewStateActivity over a raw Mosby fragment. The layout is inflated
 * in onCreateView, the hooks run in onViewCreated after super, and onViewInflated gets the root
 * view before initViews.
 */
package com.lanlalix.data.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateFragment;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

/**
 * MVP Fragment 基类: presenter 在 onViewCreated 中创建并绑定(子类 createPresenter), 之后与 BaseFragment
 * 相同的顺序调用各步骤. presenter 不带类型, 子类按需转换.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseViewStateFragment extends MvpViewStateFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super must run first, because it sets up the presenter that the hooks may use.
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

    protected void readArguments() {
    }

    protected void initData() {
    }

    protected void onViewInflated(View view) {
    }

    protected void initViews() {
    }

    @Override
    public ViewState createViewState() {
        // Shares the activity's NoViewState, so fragments restore nothing either.
        return new BaseViewStateActivity.NoViewState();
    }

    @Override
    public void onNewViewStateInstance() {
    }

    public void showMessage(String msg) {
        // Skipped when detached, since there is no activity to show the toast.
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
