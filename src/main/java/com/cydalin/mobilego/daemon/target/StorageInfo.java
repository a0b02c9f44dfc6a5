package com.cydalin.mobilego.daemon.target;

/**
 * Free and total bytes of the data partition and of the primary and secondary storage, with the
 * storage paths; type tells how the primary was found.
 */
public class StorageInfo {
  public long dataFree;
  public long dataTotal;
  public int type;
  public String primaryPath;
  public long primaryFree;
  public long primaryTotal;
  public String secondaryPath;
  public long secondaryFree;
  public long secondaryTotal;
}
