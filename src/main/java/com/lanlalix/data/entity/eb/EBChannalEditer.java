/*
 * Carries an edited flag, a target index and a NavData list; its three constructors set different
 * subsets of these.
 */
package com.lanlalix.data.entity.eb;

import com.lanlalix.data.entity.NavData;

import java.util.List;

public class EBChannalEditer {
    public boolean isEditered;
    public int seclectToIndex;
    public List<NavData> navDatas;

    public EBChannalEditer(boolean isEditered, int seclectToIndex, List<NavData> navDatas) {
        this.isEditered = isEditered;
        this.seclectToIndex = seclectToIndex;
        this.navDatas = navDatas;
    }

    /**
     * Leaves seclectToIndex at its default 0, so a receiver cannot tell it apart from an explicit
     * index 0.
     */
    public EBChannalEditer(boolean isEditered, List<NavData> navDatas) {
        this.isEditered = isEditered;
        this.navDatas = navDatas;
    }

    public EBChannalEditer() {
    }
}
