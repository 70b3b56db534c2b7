/*
 * Wraps one boolean, isFinish, set at construction.
 */
package com.lanlalix.data.entity.eb;

public class EBFinishPreActivity {
    public boolean isFinish;

    public EBFinishPreActivity(boolean isFinish) {
        this.isFinish = isFinish;
    }
}
