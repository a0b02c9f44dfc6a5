package com.cydalin.mobilego.daemon.target;

/**
 * The structured name row of a contact; name is its display name (data1).
 */
public class NameData extends RatedChange {
  public String name;
  public String givenName;
  public String middleName;
  public String familyName;
  public String prefix;
  public String suffix;
  public String phoneticGiven;
  public String phoneticMiddle;
  public String phoneticFamily;
}
