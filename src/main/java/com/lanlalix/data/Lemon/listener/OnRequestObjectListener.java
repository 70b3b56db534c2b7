/*
 * Receives data parsed as T, which is read from the implementing class; absent data gives null.
 */
package com.lanlalix.data.Lemon.listener;

/** 单个对象回调: data 按 T 解析 */
public interface OnRequestObjectListener<T> {
    void onSuccess(T t);

    void onError(int errorCode, String message);
}
