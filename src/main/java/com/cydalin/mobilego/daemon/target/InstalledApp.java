package com.cydalin.mobilego.daemon.target;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class InstalledApp implements DataRecord {
  public long createdTime;
  public long size;
  public int uid;
  /**
   * Records are enabled unless set otherwise.
   */
  public boolean enabled = true;
  public String versionName;
  public String label;
  public String packageName;
  public String versionCode;
  public String cacheSize;
  public String dataSize;
  public int isSystem;
  public int movable;
  public String installLocation;
  public String sourceDir;
  public String organization;
  public String note;
  public byte[] icon;
  public AppInfoType infoType;
  public List permissions = new ArrayList();
  public int location;

  public String encodeIcon() {
    // Returns null for missing or empty icon bytes; Base64.DEFAULT output is wrapped with line
    // breaks.
    return icon==null||icon.length==0 ? null :
        (Base64.encodeToString(icon, Base64.DEFAULT));
  }
}
