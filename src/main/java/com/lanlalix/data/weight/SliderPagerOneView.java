/*
 * A vertical layout that accumulates slides. Each addSlideView call inflates a slide layout, loads
 * the item's thumb into its image view, shows the title caption when there is one and appends the
 * slide. Slides are only appended here, so repeated calls with the same item add duplicates.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanlalix.data.R;
import com.lanlalix.data.entity.home.data.SliderItem;

import yst.vodjk.library.utils.fresco.ImageLoader;

public class SliderPagerOneView extends LinearLayout {
    private Context context;

    public SliderPagerOneView(Context context) {
        this(context, null);
    }

    public SliderPagerOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderPagerOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        this.context = context;
    }

    public interface onItemClickListener {
    }

    private onItemClickListener itemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addSlideView(final SliderItem sliderItem) {
        // With a null parent, the layout root's own layout params are dropped, and addView below
        // gives it default ones.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_slide_one, null);
        SimpleDraweeView target = (SimpleDraweeView) v.findViewById(R.id.daimajia_slider_image);
        LinearLayout description_layout = (LinearLayout) v.findViewById(R.id.description_layout);
        // A null or empty title hides the caption with INVISIBLE, which keeps its space, unlike
        // GONE.
        if (sliderItem.title != null && !"".equals(sliderItem.title)) {
            description_layout.setVisibility(VISIBLE);
            TextView description = (TextView) v.findViewById(R.id.description);
            description.setText(sliderItem.title);
        } else {
            description_layout.setVisibility(INVISIBLE);
        }

        ImageLoader.loadImage(target, sliderItem.thumb);
        // Each slide is appended below the previous ones because the orientation is vertical.
        addView(v);
    }
}
