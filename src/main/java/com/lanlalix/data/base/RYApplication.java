/*
 * Starts Fresco and Realm once per process and keeps the instance for static access.
 */
package com.lanlalix.data.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.realm.Realm;

/**
 * 应用入口: 图片加载(Fresco)与本地数据库(Realm)在启动时初始化
 */
public class RYApplication extends Application {
    private static RYApplication instance;

    public static RYApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start; getInstance returns null until this runs.
        instance = this;
        Fresco.initialize(this);
        Realm.init(this);
    }
}
