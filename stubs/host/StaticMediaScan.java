// Stand-in for the static MediaScannerConnection.scanFile, which Robolectric's shadow only records:
// it still records the paths there, then runs the platform's own code, which, as the instance
// path does, asks the media provider (SystemProvider's "scan_file") to scan each file on a
// background thread and reports each to the listener. robolectric.properties names this shadow.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(MediaScannerConnection.class)
public class StaticMediaScan extends ShadowMediaScannerConnection {
	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
		reflector(Platform.class).scanFile(context, paths, mimeTypes, callback);
	}

	@ForType(MediaScannerConnection.class)
	interface Platform {
		@Static
		@Direct
		void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback);
	}
}
