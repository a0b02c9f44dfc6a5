package com.cydalin.mobilego.daemon.target;

/**
 * Count and byte sizes of a listing: in all, on the primary and on the secondary storage.
 */
public class AppStats {
  public int count;
  public long totalSize;
  public long primarySize;
  public long secondarySize;
}
