/*
 * Wraps one follow-state boolean supplied at construction.
 */
package com.lanlalix.data.entity.eb;

public class EBFollowStateCheck {
    public boolean isFollow;

    public EBFollowStateCheck(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
