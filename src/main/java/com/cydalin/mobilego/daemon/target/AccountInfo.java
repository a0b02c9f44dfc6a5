package com.cydalin.mobilego.daemon.target;

/**
 * A change that belongs to a sync account: the account and sync columns of a raw contact or group.
 */
public class AccountInfo extends ChangeBase {
  public String accountName;
  public String accountType;
  public String sourceId;
  public String version;
  public String dirty;
}
