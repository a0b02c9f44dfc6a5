package com.cydalin.mobilego.daemon.target;

/**
 * The playlist store.
 */
public interface PlaylistStore {
  int add(DataRecord record);

  int update(DataRecord record);

  int remove(DataRecord record);

  int removeAll();

  DataRecord[] getAll();
}
