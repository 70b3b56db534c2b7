/*
 * Base for Mosby view-state activities. It registers with AppManager, sets the layout and runs the
 * hooks like BaseActivity, keeps no view state, and watches every touch in dispatchTouchEvent for
 * an edge swipe that closes the page through AppManager.
 */
package com.lanlalix.data.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateActivity;
import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;
import com.lanlalix.data.ui.view.home.HomeSearchActivity;

import yst.vodjk.library.utils.AppManager;

/**
 * MVP 页面基类: presenter 在 super.onCreate 中创建并绑定, 之后与 BaseActivity 相同的顺序调用各步骤.
 * 默认可从屏幕左边缘右滑关闭页面.
 */
public abstract class BaseViewStateActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpViewStateActivity<V, P> {

    private boolean swipeBackEnable = true;
    /**
     * downX is -1 whenever the current gesture did not start at the left edge.
     */
    private float downX = -1, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutId());
        loadMemberInfo();
        readArguments();
        initData();
        initViews();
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

    @Override
    public ViewState<V> createViewState() {
        // Every page gets NoViewState, so nothing is applied back to the view.
        return new NoViewState<>();
    }

    @Override
    public void onNewViewStateInstance() {
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void closeActivity(Activity activity) {
        AppManager.getAppManager().finishActivity(activity);
    }

    /** 打开搜索页 */
    public void openSearch(Activity activity) {
        activity.startActivity(new Intent(activity, HomeSearchActivity.class));
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            // The edge zone is 20 dp in pixels, e.g. 60 px at density 3.
            float edge = 20 * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a down press inside the edge zone arms the gesture.
                    downX = ev.getX() <= edge ? ev.getX() : -1;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // On a 1080 px wide window, starting at x 30 and lifting at x 500 gives dx
                    // 470, which is above 360, so the page closes if the vertical drift is under
                    // 470.
                    float dx = ev.getX() - downX;
                    // 从左边缘起右滑超过屏幕宽度的三分之一, 且以横向为主
                    if (downX >= 0 && dx > getWindow().getDecorView().getWidth() / 3f && dx > Math.abs(ev.getY() - downY)) {
                        closeActivity(this);
                    }
                    // Reset after every release, so the next gesture must start at the edge again.
                    downX = -1;
                    break;
            }
        }
        // The event is always passed on, so views under the finger still get the touch that closed
        // the page.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /** 页面不保存视图状态: 重建时按新实例处理 */
    static class NoViewState<V extends MvpView> implements RestorableViewState<V> {
        @Override
        public void apply(V view, boolean retained) {
        }

        @Override
        public void saveInstanceState(Bundle out) {
        }

        @Override
        public RestorableViewState<V> restoreInstanceState(Bundle in) {
            return null;
        }
    }
}
