/*
 * Receives a data array parsed as List<T>; T comes from the implementing class.
 */
package com.lanlalix.data.Lemon.listener;

import java.util.List;

/** 数组回调: data 为 [...] */
public interface OnRequestArrayListener<T> {
    void onSuccess(List<T> lists);

    void onError(int errorCode, String message);
}
