package com.cydalin.mobilego.daemon.target;

/**
 * A record that carries its id, and the desktop's old id once the phone has given it a new one.
 */
public interface SyncableItem {
	String getId();

	void setId(String id);

	String getOldId();
}
