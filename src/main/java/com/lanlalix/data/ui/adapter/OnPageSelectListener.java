/*
 * Callback receiving the index of the page that became selected.
 */
package com.lanlalix.data.ui.adapter;

public interface OnPageSelectListener {

    void onPageSelected(int position);
}
