// Stand-in for SmartTabLayout's core library (not served; the utils-v4 part is used as served): a
// scrolling tab strip for a ViewPager with custom tab views, tab clicks and the selected tab following
// the pager. Tabs share the width evenly when they fit; with title lengths set (setTitleData) an
// underline about as wide as the selected title is drawn.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class SmartTabLayout extends HorizontalScrollView {

    public interface TabProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private TabProvider tabProvider;
    private OnTabClickListener onTabClickListener;
    private ViewPager viewPager;
    private List<Integer> titleLengths;
    private int selected;
    private float offset;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selected = position;
            offset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Any stl_ attributes in attrs are ignored here and the underline takes the theme's
        // colorAccent; SmartTabLayout reads its own stl_ attributes, such as stl_indicatorColor.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicatorPaint.setColor(a.getColor(0, 0xFFE53935));
        a.recycle();
    }

    public void setCustomTabView(TabProvider provider) {
        tabProvider = provider;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    /** Title length of each page, in page order; sizes the underline of the selected tab. */
    public void setTitleData(List<Integer> lengths) {
        titleLengths = lengths;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // setCustomTabView must come first, or this throws a NullPointerException;
            // SmartTabLayout falls back to a default text tab when no provider is set.
            View tab = tabProvider.createTabView(strip, i, adapter);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) onTabClickListener.onTabClicked(position);
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        offset = 0;
        for (int i = 0; i < strip.getChildCount(); i++) strip.getChildAt(i).setSelected(i == position);
        View tab = strip.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (titleLengths == null || tab == null || selected >= titleLengths.size()) return;
        float charWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        float width = Math.min(tab.getWidth(), titleLengths.get(selected) * charWidth);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = strip.getChildAt(selected + 1);
        if (next != null && offset > 0) center += offset * (next.getLeft() + next.getWidth() / 2f - center);
        float thickness = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(center - width / 2, getHeight() - thickness, center + width / 2, getHeight(), indicatorPaint);
    }
}
