package com.lorbevel.browser.UIController;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.a.f;
import com.bumptech.glide.load.b.b.d_2;
import com.bumptech.glide.load.b.b.g;

/**
 * Chooses image cache sizes from the device's total RAM. All three tiers pass the same three kinds
 * of objects to the builder; only the byte sizes differ.
 */
public class GlideController implements com.bumptech.glide.e.a_2 {
    private final double BYTES_PER_GIGABYTE = 1024 * 1024 * 1024;


    @Override
    public final void a(Context context, h_2 builder) {
        builder.a(new d_2(context.getFilesDir().getPath(), "images"));
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (mActivityManager != null) {
            mActivityManager.getMemoryInfo(mi);
        }
        // Despite the name, this is total RAM in gibibytes. For example, 3,221,225,472 /
        // 1,073,741,824 = 3.0 selects the top tier. With no ActivityManager, totalMem stays 0, so
        // the smallest tier applies.
        double availableMegs = mi.totalMem / BYTES_PER_GIGABYTE;
        // Exactly 2.0 falls in the middle tier. The last branch always matches when reached, so
        // some tier is always applied.
        if (availableMegs < 1) {
            // < 1 GB
            int cacheSize = 1024 * 1024 * 20;// 20MB of Cache
            int memcacheSize = 1024 * 1024 * 10;//10MB of memcache
            builder.a(new g(cacheSize));
            builder.a(new f(memcacheSize));
            builder.a(new com.bumptech.glide.load.b.b.f(context, (byte) 0));
        } else if (availableMegs <= 2) {
            // 1 - <= 2GB
            int cacheSize = 1024 * 1024 * 40;// 40MB of Cache
            int memcacheSize = 1024 * 1024 * 20;//20MB of memcache
            builder.a(new g(cacheSize));
            builder.a(new f(memcacheSize));
            builder.a(new com.bumptech.glide.load.b.b.f(context, (byte) 0));

        } else if (availableMegs > 2) {
            // > 2GB
            int cacheSize = 1024 * 1024 * 60;// 60MB of Cache
            int memcacheSize = 1024 * 1024 * 30;//30MB of memcache
            builder.a(new g(cacheSize));
            builder.a(new f(memcacheSize));
            builder.a(new com.bumptech.glide.load.b.b.f(context, (byte) 0));
        }

    }
}
