/*
 * Receives success without any data, or an error; Request never parses data for this listener.
 */
package com.lanlalix.data.Lemon.listener;

/** 只关心成功与否, data 不解析 */
public interface OnRequestNullListener {
    void onSuccess();

    void onError(int errorCode, String message);
}
