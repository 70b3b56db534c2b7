/*
 * Adapter for the channels not yet chosen, using ChannelAdapter's list handling. In edit mode each
 * cell shows a plus mark. After setVisible(false) the last cell is drawn invisible, so the newest
 * channel can be revealed later.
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
 * 其他频道: 编辑状态下显示添加标记; setVisible(false) 时最后一项(刚移入的频道)先不显示
 */
public class OtherAdapter extends ChannelAdapter {
    private boolean isVisible = true;

    public OtherAdapter(Context context, List<NavData> channels) {
        super(context, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_channel_item, parent, false);
        ((TextView) view.findViewById(R.id.text_item)).setText(channels.get(position).name);
        TextView mark = (TextView) view.findViewById(R.id.tv_item_mark);
        mark.setText("+");
        mark.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // setVisible doesn't notify the adapter, so the change appears only at the next redraw,
        // for example after addChannel.
        view.setVisibility(!isVisible && position == channels.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    public NavData getChannel(int position) {
        return channels.get(position);
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
