// Stand-in for the current wallpaper (WallpaperManager.setBitmap and getDrawable), which
// Robolectric's WallpaperManager shadow keeps as the very bitmap given, which the caller may then
// recycle, and gives no drawable of: a wallpaper set is kept as a copy, as the platform keeps it
// in a file of its own, and getDrawable answers the system wallpaper kept, or null while none is
// set. robolectric.properties names this shadow.
package host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class CurrentWallpaper extends ShadowWallpaperManager {
	@Implementation
	@Override
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		Bitmap kept = fullImage == null ? null : fullImage.copy(fullImage.getConfig(), false);
		return super.setBitmap(kept, visibleCropHint, allowBackup, which);
	}

	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}
}
