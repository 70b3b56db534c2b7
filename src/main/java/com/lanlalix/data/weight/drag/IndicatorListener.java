/*
 * DragAdapter's callbacks to its page: a drag began edit mode, or a removed channel goes to the
 * other list.
 */
package com.lanlalix.data.weight.drag;

import com.lanlalix.data.entity.NavData;

/**
 * 频道编辑: 我的频道表格通知页面进入编辑状态, 或把删除的频道加入其他频道
 */
public interface IndicatorListener {
    void setEditMode(boolean isEditing);

    void addOtherChannel(NavData entity);
}
