/*
 * Channel grid measured at full height, with long-press drag reordering. A long press on any cell
 * but the first, when the adapter is a DragAdapter, stores the position, stops the parent
 * intercepting touches and starts the drag. onTouchEvent then consumes every event until the
 * finger lifts, moving the channel under the finger and ending the drag on up or cancel.
 */
package com.lanlalix.data.weight.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 我的频道表格: 全部展开(放在 ScrollView 中), 长按频道后拖动调整顺序, 第一个频道不参与
 */
public class DragGridView extends GridView {
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 || !(getAdapter() instanceof DragAdapter)) return false;
                dragPosition = position;
                getParent().requestDisallowInterceptTouchEvent(true);
                ((DragAdapter) getAdapter()).startDrag(position);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large makes the grid lay out every row instead of scrolling, so
        // an enclosing ScrollView does the scrolling. The shift keeps the size within the bits a
        // MeasureSpec has for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) return super.onTouchEvent(ev);
        DragAdapter adapter = (DragAdapter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // position > 0 keeps the first cell fixed and also skips INVALID_POSITION (-1)
                // when the finger is over no cell.
                if (position > 0 && position != dragPosition) {
                    adapter.exchange(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                adapter.stopDrag();
                break;
        }
        return true;
    }
}
