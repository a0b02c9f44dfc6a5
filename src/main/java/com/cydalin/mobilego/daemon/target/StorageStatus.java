package com.cydalin.mobilego.daemon.target;

/**
 * Internal and external storage: free and total bytes, the paths of the volumes and their state.
 */
public class StorageStatus implements DataRecord {
	public long memAvailable;
	public long memTotal;
	public long sdAvailable;
	public long sdTotal;
	public String path;
	public int state;
	public long sdExtAvailable;
	public long sdExtTotal;
	public String sdExtPath;
	public Enum<?> mediaState;
	public boolean isShared;
	public boolean pathCanWrite;
}
