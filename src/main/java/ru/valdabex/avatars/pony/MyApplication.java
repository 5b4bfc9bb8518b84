/*
 * At application start, before any activity is created, registers one BitmapCache built with 0.7f
 * and one ValueIndex in ServiceRegistry, each keyed by its class.
 */
package ru.valdabex.avatars.pony;

import android.app.Application;

import com.tile.cache.BitmapCache;
import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.render.ValueIndex;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceRegistry.put(new BitmapCache(0.7f),BitmapCache.class);
        ServiceRegistry.put(new ValueIndex(),ValueIndex.class);
    }
}
