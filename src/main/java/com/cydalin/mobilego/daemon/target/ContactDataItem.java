package com.cydalin.mobilego.daemon.target;

/**
 * A phone, email, IM or event row: its text (data1) and its type code or custom label.
 */
public class ContactDataItem extends RatedChange {
  public String data;
  public String type;
  /** set for events: 1 when the event repeats every year, and for a birthday */
  public int annual;
  public int birthday;
}
