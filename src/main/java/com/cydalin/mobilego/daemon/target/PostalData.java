package com.cydalin.mobilego.daemon.target;

/**
 * A postal address row.
 */
public class PostalData extends RatedChange {
  public String type;
  public String formattedAddress;
  public String street;
  public String poBox;
  public String neighborhood;
  public String city;
  public String region;
  public String postcode;
  public String country;
}
