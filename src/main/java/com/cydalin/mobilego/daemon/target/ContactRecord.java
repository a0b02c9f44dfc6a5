package com.cydalin.mobilego.daemon.target;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class ContactRecord implements DataRecord {
  public long createdTime;
  public long modifiedTime;
  public int version;
  /**
   * Records are enabled unless set otherwise.
   */
  public boolean enabled = true;
  public String nickname;
  public String title;
  public String firstName;
  public String lastName;
  public String street;
  public String city;
  public int countryCode;
  public int flags;
  public String phone;
  public String email;
  public String organization;
  public String note;
  public byte[] photoBytes;
  public AppInfoType photoInfo;
  public List entries = new ArrayList();
  public int typeCode;

  public String encodePhoto() {
    // Returns null for missing or empty photo bytes; Base64.DEFAULT output is wrapped with line
    // breaks.
    return photoBytes==null||photoBytes.length==0 ? null :
        (Base64.encodeToString(photoBytes, Base64.DEFAULT));
  }
}
