/*
 * Compound layout that inflates a ViewPager and drives it through a CoverFlowAdapter sharing this
 * class's view list. setViewList wraps each given view in a padded FrameLayout, replaces the
 * shared list's contents in place and notifies the adapter. Touches anywhere on the layout are
 * forwarded to the pager.
 */
package com.lanlalix.data.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanlalix.data.R;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowViewPager extends RelativeLayout {

    private ViewPager viewPager;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced.
     */
    private List<View> viewList = new ArrayList<>();
    private CoverFlowAdapter adapter;


    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_cover_flow, this);
        viewPager = (ViewPager) findViewById(R.id.vp_conver_flow);

        setupPager();
    }

    private void setupPager() {
        adapter = new CoverFlowAdapter(viewList, getContext());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        // Keeps up to three pages on each side of the current one alive, so neighbours stay drawn
        // beside it.
        viewPager.setOffscreenPageLimit(3);
        // Forwarding touches lets swipes on parts of this layout outside the pager's bounds still
        // move pages.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 整个布局的触摸事件都交给 ViewPager 处理
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    public void setViewList(List<View> views) {
        // A null argument is ignored and the previous pages stay.
        if (views != null) {
            viewList.clear();
            for (View view : views) {
                FrameLayout frameLayout = new FrameLayout(getContext());
                // Each page gets the adapter's static padding, which spaces the wrapped view
                // within its page.
                frameLayout.setPadding(CoverFlowAdapter.horizontalPadding, CoverFlowAdapter.verticalPadding, CoverFlowAdapter.horizontalPadding, CoverFlowAdapter.verticalPadding);
                frameLayout.addView(view);
                viewList.add(frameLayout);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        if (listener != null) {
            adapter.setOnPageSelectListener(listener);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
