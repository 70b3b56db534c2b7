/*
 * Frame that shows one layer at a time: the layout's own children as content, or a spinner, an
 * empty message or an error message that it adds itself. The constructor adds its three views
 * before inflation adds the layout's children. applyState then walks all children and shows only
 * those matching the current state; any child other than the three counts as content.
 * setErrorState fills the text and switches state, and tapping either text view calls the retry
 * callback.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlalix.data.R;

/**
 * 多状态容器: 布局中的子视图为内容, 另有加载中/空数据/出错三种视图.
 * 状态: 0 内容, 1 出错, 2 空数据, 3 加载中(初始状态). 点击空数据或出错视图回调 OnRetryClick.onRetry.
 */
public class MultiStateView extends FrameLayout {
    public static final int STATE_CONTENT = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_LOADING = 3;

    public interface OnRetryClick {
        void onRetry();
    }

    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    /**
     * Starts as loading, so after inflation only the spinner shows until a state is set.
     */
    private int viewState = STATE_LOADING;
    private OnRetryClick retryOnClick;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = createStateText(context);
        errorView = createStateText(context);
    }

    private TextView createStateText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.color_999999));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryOnClick != null) retryOnClick.onRetry();
            }
        });
        // Both text views fill the frame, so a tap anywhere on the message area triggers retry.
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's children have been added, so content stays hidden until the
        // state is set to content.
        applyState();
    }

    public int getViewState() {
        return viewState;
    }

    /**
     * Any int is stored, and a value outside 0 to 3 hides every child.
     */
    public void setViewState(int state) {
        viewState = state;
        applyState();
    }

    /** state 为 2 显示空数据, 其他为出错(显示 msg) */
    public void setErrorState(int state, String msg) {
        if (state == STATE_EMPTY) {
            emptyView.setText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.msv_empty) : msg);
            setViewState(STATE_EMPTY);
        } else {
            // An empty msg shows only the default error text; a given msg is followed by the retry
            // hint on a new line.
            errorView.setText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.msv_error)
                    : msg + "\n" + getContext().getString(R.string.msv_retry));
            setViewState(STATE_ERROR);
        }
    }

    public OnRetryClick getRetryOnClick() {
        return retryOnClick;
    }

    public void setRetryOnClick(OnRetryClick retryOnClick) {
        this.retryOnClick = retryOnClick;
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            // Views added later in code count as content too, not only the layout's children.
            if (child == loadingView) visible = viewState == STATE_LOADING;
            else if (child == emptyView) visible = viewState == STATE_EMPTY;
            else if (child == errorView) visible = viewState == STATE_ERROR;
            else visible = viewState == STATE_CONTENT;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
