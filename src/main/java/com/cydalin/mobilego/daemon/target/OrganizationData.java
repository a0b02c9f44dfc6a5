package com.cydalin.mobilego.daemon.target;

/**
 * An organization row.
 */
public class OrganizationData extends RatedChange {
  public String type;
  public String company;
  public String title;
  public String department;
  public String jobDescription;
  public String symbol;
  public String phoneticName;
  public String officeLocation;
}
