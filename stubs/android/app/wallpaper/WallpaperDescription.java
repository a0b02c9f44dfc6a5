// Stand-in for the platform's wallpaper description (added in API 36, absent from the SDK 35
// android-all the app runs on): Robolectric's WallpaperManager shadow names it in its method
// signatures and cannot load without it. The app never makes one, so it has no members.
package android.app.wallpaper;

public final class WallpaperDescription {
}
