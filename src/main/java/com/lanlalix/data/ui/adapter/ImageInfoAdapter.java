/*
 * Pager adapter that shows each picture URL as a zoomable PhotoView loaded by Glide, with one
 * placeholder and error image. The clean flag fixed at construction decides whether loads bypass
 * Glide's memory and disk caches. Pages are added and removed on demand, and getItemPosition
 * forces every page to be rebuilt on refresh.
 */
package com.lanlalix.data.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlalix.data.R;
import com.lanlalix.data.entity.home.data.PicItemInfo;

import java.util.List;

import yst.vodjk.library.photoview.PhotoView;

public class ImageInfoAdapter extends PagerAdapter {

    private List<PicItemInfo> items;
    private Activity activity;
    private boolean clean;

    public ImageInfoAdapter(List<PicItemInfo> items, Activity activity,boolean clean) {
        this.items = items;
        this.activity = activity;
        this.clean = clean;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        String url = items.get(position).url;

        // With clean set, nothing is read from or written to memory or disk cache, so a changed
        // image at the same URL shows fresh each time.
        if(clean){ //不缓存
            Glide.with(activity)
                    .load(url) // 需要加载的url
                    .placeholder(R.mipmap.bg_default_slide)
                    .error(R.mipmap.bg_default_slide)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(photoView);
        }else{ //缓存
            Glide.with(activity)
                    .load(url) // 需要加载的url
                    .placeholder(R.mipmap.bg_default_slide)
                    .error(R.mipmap.bg_default_slide)
                    .dontAnimate()
                    .into(photoView);
        }

        // Width fills the pager while height wraps the loaded image.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is the view itself, so an identity check
        // suffices.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); //删除页卡
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which also reloads
     * every image.
     */
    @Override
    public int getItemPosition(Object object) {
        // 每次刷新都重新创建页面
        return POSITION_NONE;
    }

}
