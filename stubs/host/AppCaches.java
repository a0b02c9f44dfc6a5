// Stand-in for the package manager's clearing of the apps' caches (freeStorageAndNotify), which
// Robolectric's shadow leaves empty: it empties the cache folder of every installed app that has
// one (all of them, whatever the size asked for), then calls the observer back as the platform
// does. robolectric.properties names this shadow.
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class AppCaches extends ShadowApplicationPackageManager {
	@Implementation
	@Override
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	@Override
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		for (ApplicationInfo app : RuntimeEnvironment.getApplication().getPackageManager().getInstalledApplications(0)) {
			if (app.dataDir != null) {
				empty(new File(app.dataDir, "cache"));
			}
		}
		if (observer != null) {
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				// the caller is gone
			}
		}
	}

	private static void empty(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				empty(file);
				file.delete();
			}
		}
	}
}
