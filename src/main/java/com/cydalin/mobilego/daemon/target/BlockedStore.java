package com.cydalin.mobilego.daemon.target;

/**
 * The phone's list of blocked numbers.
 */
public interface BlockedStore {
	int add(BlockRecord record);

	int remove(BlockRecord record);

	int removeAll();

	DataRecord[] getAll();
}
