// Stand-in for the platform's hidden mount service interface (gone since API 26, absent from
// android-all): no StorageManager holds one here, so the app's lookup of it fails as on a modern
// phone, its USB mass storage branch is skipped,
// and a second card's mounted state reads as unmounted.
package android.os.storage;

import android.os.RemoteException;

public interface IMountService {
	boolean isUsbMassStorageEnabled();

	void setUsbMassStorageEnabled(boolean enable);

	String getVolumeState(String mountPoint) throws RemoteException;
}
