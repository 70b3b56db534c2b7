/*
 * Shared base for the two channel grids. It holds the caller's list without copying, so adds and
 * removals here change that list directly. Every change, including the editing flag, calls
 * notifyDataSetChanged so the grid redraws. Subclasses supply getView and read isEditing there.
 */
package com.lanlalix.data.weight.drag;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lanlalix.data.entity.NavData;

import java.util.List;

/**
 * 频道网格的公共部分: 频道列表, 编辑状态, 添加/移除
 */
abstract class ChannelAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<NavData> channels;
    protected boolean isEditing;

    ChannelAdapter(Context context, List<NavData> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public NavData getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a channel's id changes when the list is reordered.
        return position;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
        notifyDataSetChanged();
    }

    public void addChannel(NavData channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    public void removeChannel(int position) {
        channels.remove(position);
        notifyDataSetChanged();
    }

    public List<NavData> getChannels() {
        return channels;
    }
}
