/*
 * Adapter for the user's own channels, driven by DragGridView during a drag. startDrag enters edit
 * mode and hides the dragged cell. exchange moves the channel in the list as the finger crosses
 * cells, and the hidden cell follows it; stopDrag shows it again. The delete mark removes a
 * channel and passes it to the listener to join the other list. getChannels writes each channel's
 * index into it before returning the list.
 */
package com.lanlalix.data.weight.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalix.data.R;
import com.lanlalix.data.entity.NavData;

import java.util.List;

/**
 * 我的频道: 第一个频道固定; 编辑状态下其余频道显示删除标记, 长按拖动可调整顺序(DragGridView)
 */
public class DragAdapter extends ChannelAdapter {
    private NavData currentChannel;
    /**
     * -1 hides no cell; otherwise that position's cell is INVISIBLE, so the dragged channel leaves
     * a gap.
     */
    private int hidePosition = -1;
    private IndicatorListener indicatorListener;

    public DragAdapter(Context context, List<NavData> channels) {
        super(context, channels);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated every time and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_channel_item, parent, false);
        final NavData channel = channels.get(position);
        TextView text = (TextView) view.findViewById(R.id.text_item);
        text.setText(channel.name);
        // Compared by reference, so the highlight needs the same object that was passed to
        // setCurrentChannel.
        text.setTextColor(context.getResources().getColor(channel == currentChannel ? R.color.theme_color : R.color.color_333333));
        TextView mark = (TextView) view.findViewById(R.id.tv_item_mark);
        mark.setText("×");
        // Position 0 never gets the mark, so the first channel can't be removed.
        mark.setVisibility(isEditing && position != 0 ? View.VISIBLE : View.GONE);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChannel(position);
                channel.setIsuse(-1);
                if (indicatorListener != null) indicatorListener.addOtherChannel(channel);
            }
        });
        view.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    public void setIndicatorListener(IndicatorListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    public void setCurrentChannel(NavData currentChannel) {
        this.currentChannel = currentChannel;
    }

    public NavData getCurrentChannel() {
        return currentChannel;
    }

    /** 当前顺序的频道, position 为所在位置 */
    @Override
    public List<NavData> getChannels() {
        for (int i = 0; i < channels.size(); i++) channels.get(i).setPosition(i);
        return channels;
    }

    /** 开始拖动 position 处的频道: 进入编辑状态并通知页面 */
    void startDrag(int position) {
        hidePosition = position;
        // The listener is told about edit mode only by the drag that starts it, not by drags made
        // while already editing.
        if (!isEditing && indicatorListener != null) indicatorListener.setEditMode(true);
        setEditing(true);
    }

    /** 拖动中把频道从 from 移到 to */
    void exchange(int from, int to) {
        // Remove then insert shifts the channels in between by one. For example, from 2 to 5 on
        // [A,B,C,D,E,F] gives [A,B,D,E,F,C].
        channels.add(to, channels.remove(from));
        hidePosition = to;
        notifyDataSetChanged();
    }

    void stopDrag() {
        hidePosition = -1;
        // Edit mode stays on after the drag ends.
        notifyDataSetChanged();
    }
}
