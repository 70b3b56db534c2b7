/*
 * Receives a page as FlowDataEntity<T>; T comes from the implementing class or from a given item
 * class.
 */
package com.lanlalix.data.Lemon.listener;

import com.lanlalix.data.Lemon.FlowDataEntity;

/** 分页列表回调: data 为 {"items":[...],"isMore":bool} */
public interface OnRequestFlowListener<T> {
    void onSuccess(FlowDataEntity<T> flow);

    void onError(int errorCode, String message);
}
