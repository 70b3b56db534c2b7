/*
 * Wraps one refresh boolean supplied at construction.
 */
package com.lanlalix.data.entity.eb;

public class RefreshComment {
    public boolean isRefresh;

    public RefreshComment(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
