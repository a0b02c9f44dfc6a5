package com.cydalin.mobilego.daemon.target;

/**
 * The phone's contact groups.
 */
public interface ContactGroupStore {
  int insertGroup(DataRecord group);

  int insertGroups(DataRecord[] groups);

  int updateGroup(DataRecord group);

  int deleteGroup(DataRecord group);

  int removeAll();

  DataRecord[] getAllGroups();

  int getCount();

  int getMemberCount();

  int getUngroupedCount();
}
