// Stand-in for the private yst.vodjk.library AutoScaleTextView: one-line text that shrinks to fit its width.
package yst.vodjk.library.weight;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoScaleTextView extends TextView {
    private final float maxTextSize;
    private final Paint measurer = new Paint();

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    private void fit(int width) {
        int avail = width - getPaddingLeft() - getPaddingRight();
        if (avail <= 0 || maxTextSize == 0) return;
        float size = maxTextSize;
        measurer.set(getPaint());
        measurer.setTextSize(size);
        String text = getText().toString();
        while (size > 8 && measurer.measureText(text) > avail) {
            size -= 1;
            measurer.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
