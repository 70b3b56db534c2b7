/*
 * Reports and clears the app's caches for the settings screen. getCacheSize adds up four cache
 * folders and formats the total. clearCache wipes the internal and external cache directories plus
 * the Fresco, FileUtlis and Glide caches. Both work from the stored context rather than through
 * the view.
 */
package com.lanlalix.data.ui.presenter.set

import android.content.Context

import com.facebook.drawee.backends.pipeline.Fresco
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.ui.bridge.set.TabSetView
import com.lanlalix.data.utils.FileUtlis

import java.io.File

import yst.vodjk.library.utils.DataCleanManager
import yst.vodjk.library.utils.GlideCacheUtil

/**
 * 设置界面：缓存大小与清理
 */
class TabSetPresenter(private val context: Context) : MvpBasePresenter<TabSetView>() {


    public fun getCacheSize(): String {
        // Returned unchanged if any size lookup throws, so the screen still has a value to
        // display.
        var strCache = "0.0k"
        try {
            val picassoCache = DataCleanManager.getFolderSize(File(context.cacheDir.toString() + "/picasso-cache"))
            val imageCache = DataCleanManager.getFolderSize(File(context.cacheDir.toString() + "/image_cache"))
            val fileUtlis = FileUtlis.getInstance()
            val imgCache = DataCleanManager.getFolderSize(File(fileUtlis.getImageCachePath()))
            val htmlCache = DataCleanManager.getFolderSize(File(fileUtlis.getHtmlCachePath()))
            // Sizes are summed before formatting, so the result is a single figure for all four
            // folders.
            strCache = DataCleanManager.getFormatSize(picassoCache + imageCache + imgCache + htmlCache)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strCache
    }

    public fun clearCache() {
        DataCleanManager.cleanInternalCache(context)
        DataCleanManager.cleanExternalCache(context)
        Fresco.getImagePipeline().clearCaches()
        // Clears the FileUtlis cache files, whose image and html paths feed two of the four sizes
        // in getCacheSize.
        FileUtlis.getInstance().deleteCacheFiles()
        GlideCacheUtil.getInstance().clearAllCache(context)
    }

}
