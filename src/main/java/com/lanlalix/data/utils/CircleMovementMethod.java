/*
 * Handles touches on comment text. ACTION_DOWN finds the clickable span under the finger and
 * highlights it, or tints the whole view when there is none. ACTION_UP clears the highlight and
 * clicks only if the finger is still on that span, and ACTION_CANCEL just clears. pressedSpan and
 * bgSpan carry the pressed state from down to up.
 */
package com.lanlalix.data.utils;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 评论文字的点击: 按下可点击片段(昵称等)时给该片段加背景色, 抬起时执行它的点击;
 * 按在其他文字上时整段文字加背景色.
 */
public class CircleMovementMethod extends BaseMovementMethod {
    private final int clickableSpanBgColor;
    private final int textViewBgColor;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan bgSpan;

    public CircleMovementMethod(int clickableSpanBgColor, int textViewBgColor) {
        this.clickableSpanBgColor = clickableSpanBgColor;
        this.textViewBgColor = textViewBgColor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = findSpan(widget, buffer, event);
                if (pressedSpan != null) {
                    bgSpan = new BackgroundColorSpan(clickableSpanBgColor);
                    buffer.setSpan(bgSpan, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    widget.setBackgroundColor(textViewBgColor);
                }
                // Consuming the down event is what makes the later up and cancel events reach this
                // method.
                return true;
            case MotionEvent.ACTION_UP:
                // Copied first because clear() resets pressedSpan to null.
                ClickableSpan span = pressedSpan;
                clear(widget, buffer);
                // Lifting over other text or another span gives a different result, so the click
                // is dropped.
                if (span != null && span == findSpan(widget, buffer, event)) {
                    span.onClick(widget);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clear(widget, buffer);
                return true;
            default:
                return super.onTouchEvent(widget, buffer, event);
        }
    }

    private void clear(TextView widget, Spannable buffer) {
        if (bgSpan != null) buffer.removeSpan(bgSpan);
        bgSpan = null;
        pressedSpan = null;
        Selection.removeSelection(buffer);
        widget.setBackgroundColor(Color.TRANSPARENT);
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch coordinates become layout coordinates: for example, touch y 40 with 12 px top
        // padding and 30 px scroll gives y 58.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Before the view is laid out there is no layout, so nothing is found.
        if (layout == null) return null;
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        // Where spans overlap, the first one returned wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
