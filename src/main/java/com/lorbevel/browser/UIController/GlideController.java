/*
 * Sizes Glide's caches from the device's total RAM. It first sets a disk cache under the app files
 * directory, then reads total memory and picks one of three tiers. Each tier sets a memory cache,
 * a bitmap pool and an internal cache disk cache. Glide calls applyOptions while building its
 * instance, before any image loads.
 */
package com.lorbevel.browser.UIController;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class GlideController implements com.bumptech.glide.module.GlideModule {
    /**
     * Declared double so the division below is floating point and keeps fractions such as 1.5.
     */
    private final double BYTES_PER_GIGABYTE = 1024 * 1024 * 1024;


    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(context.getFilesDir().getPath(), "images", com.bumptech.glide.load.engine.cache.DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // Total RAM in gibibytes. For example, 3,221,225,472 /
        // 1,073,741,824 = 3.0 selects the top tier. With no ActivityManager, totalMem stays 0, so
        // the smallest tier applies.
        double totalRamInGb = memoryInfo.totalMem / BYTES_PER_GIGABYTE;
        // Boundaries: exactly 1.0 and exactly 2.0 both fall in the middle tier; for example
        // 2,147,483,648 bytes gives 2.0 and selects 40MB/20MB, while anything above 2.0 reaches
        // the top tier.
        if (totalRamInGb < 1) {
            // < 1 GB
            int cacheSize = 1024 * 1024 * 20;// 20MB of Cache
            // cacheSize sizes the LruResourceCache and memcacheSize the LruBitmapPool; in every
            // tier the resource cache is twice the bitmap pool.
            int memcacheSize = 1024 * 1024 * 10;//10MB of memcache
            builder.setMemoryCache(new LruResourceCache(cacheSize));
            builder.setBitmapPool(new LruBitmapPool(memcacheSize));
            builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context));
        } else if (totalRamInGb <= 2) {
            // 1 - <= 2GB
            int cacheSize = 1024 * 1024 * 40;// 40MB of Cache
            int memcacheSize = 1024 * 1024 * 20;//20MB of memcache
            builder.setMemoryCache(new LruResourceCache(cacheSize));
            builder.setBitmapPool(new LruBitmapPool(memcacheSize));
            builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context));

        } else if (totalRamInGb > 2) {
            // > 2GB
            int cacheSize = 1024 * 1024 * 60;// 60MB of Cache
            int memcacheSize = 1024 * 1024 * 30;//30MB of memcache
            builder.setMemoryCache(new LruResourceCache(cacheSize));
            builder.setBitmapPool(new LruBitmapPool(memcacheSize));
            builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context));
        }

    }

    /**
     * No components are registered, so Glide keeps its default loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
