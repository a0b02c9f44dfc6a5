// Stand-in for the platform's hidden mount service interface (gone since API 26, absent from
// android-all): no StorageManager holds one here, so the app's lookup of it fails as on a modern
// phone, and its USB mass storage branch and volume state check are skipped.
package android.os.storage;


public interface IMountService {
	boolean isUsbMassStorageEnabled();

	void setUsbMassStorageEnabled(boolean enable);

	String getVolumeState(String mountPoint);
}
