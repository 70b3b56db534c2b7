// Stand-in for the private yst.vodjk.library MaterialRefreshLayout: wraps one scrolling child; pull down
// to refresh, pull up (or scroll) at the end to load more, with a spinner until finishRefresh().
package yst.vodjk.library.weight.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private View content;
    private ProgressBar header;
    private ProgressBar footer;
    private final int touchSlop;
    private final float trigger;
    private float downY;
    private boolean dragging;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = spinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = spinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                }
            });
        }
    }

    private ProgressBar spinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.topMargin = lp.bottomMargin = size / 4;
        bar.setVisibility(GONE);
        addView(bar, lp);
        return bar;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Turns pull-down refresh on or off. */
    public void setRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Turns load-more on or off. */
    public void setLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Ends the running refresh or load-more. */
    public void finishRefresh() {
        boolean busy = refreshing || loadingMore;
        refreshing = loadingMore = false;
        if (header != null) header.setVisibility(GONE);
        if (footer != null) footer.setVisibility(GONE);
        if (busy && listener != null) listener.onFinish();
    }

    private void startRefresh() {
        if (refreshing || loadingMore || !refreshEnabled) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !loadMoreEnabled) return;
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        if (listener != null) listener.onRefreshLoadMore(this);
    }

    private boolean canPull(float dy) {
        if (content == null || refreshing || loadingMore) return false;
        if (dy > touchSlop) return refreshEnabled && !content.canScrollVertically(-1);
        if (dy < -touchSlop) return loadMoreEnabled && !content.canScrollVertically(1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canPull(ev.getY() - downY);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = canPull(dy);
                if (dragging) content.setTranslationY(Math.max(-trigger * 1.5f, Math.min(trigger * 1.5f, dy / 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                content.animate().translationY(0).setDuration(200).start();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy / 2) >= trigger) {
                    if (dy > 0) startRefresh();
                    else startLoadMore();
                }
                break;
        }
        return true;
    }
}
