package com.cydalin.mobilego.daemon.target;

/**
 * One of the phone's accounts, listed for the desktop (module account).
 */
public class AccountInfo2 implements DataRecord {
  public String accountName;
  public String accountType;
  public int shouldSync;
}
