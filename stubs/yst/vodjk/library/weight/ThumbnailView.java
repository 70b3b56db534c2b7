// Stand-in for the private yst.vodjk.library ThumbnailView: an image that darkens while pressed.
package yst.vodjk.library.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        else clearColorFilter();
    }
}
