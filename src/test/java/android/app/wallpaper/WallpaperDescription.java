/*
 * Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow refers to this SDK 36 class, which
 * the SDK 35 jar lacks; without it setting the wallpaper throws NoClassDefFoundError in tests.
 */
package android.app.wallpaper;

/**
 * Only the class name has to load, so no members are needed.
 */
public class WallpaperDescription {
}
