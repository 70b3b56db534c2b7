/*
 * Pages over a fixed list of prebuilt views and scales them so the current page is full size while
 * its neighbours shrink toward 0.8 during a swipe. The scaling only happens if the ViewPager also
 * gets this adapter as a page-change listener. Page selection is passed on to an optional
 * OnPageSelectListener.
 */
package com.lanlalix.data.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 封面流适配器：当前页原大，左右两页随滑动缩小
 */
public class CoverFlowAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public static int horizontalPadding = 20;
    public static int verticalPadding = 30;
    private static final float MIN_SCALE = 0.8f;

    private List<View> viewList;
    private OnPageSelectListener listener;

    public CoverFlowAdapter(List<View> viewList, Context context) {
        this.viewList = viewList;
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // The list's view itself is added and returned, so the identity check in isViewFromObject
        // matches it; destroyItem removes it from the container, which lets the same view be added
        // again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 换了整组封面后让 ViewPager 重建所有页
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (int i = 0; i < viewList.size(); i++) {
            float scale = MIN_SCALE;
            // Example: at position 2 with offset 0.5, page 2 scales to 1 - 0.5 × 0.2 = 0.9 and
            // page 3 to 0.8 + 0.1 = 0.9; every other page stays at 0.8.
            if (i == position) scale = 1 - positionOffset * (1 - MIN_SCALE);
            else if (i == position + 1) scale = MIN_SCALE + positionOffset * (1 - MIN_SCALE);
            viewList.get(i).setScaleX(scale);
            viewList.get(i).setScaleY(scale);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
