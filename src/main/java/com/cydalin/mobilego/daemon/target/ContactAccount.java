package com.cydalin.mobilego.daemon.target;

/**
 * One of the phone's accounts, listed for the desktop (module account).
 */
public class ContactAccount implements DataRecord {
  public String accountName;
  public String accountType;
  public int shouldSync;
}
