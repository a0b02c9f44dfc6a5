package com.cydalin.mobilego.daemon.target;

/**
 * One media-store row: its id, file path, title and size text.
 */
public class MediaRecord implements DataRecord {
  private String id;
  public String path;
  public String title;
  public String sizeText;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getRowId() {
    return Long.parseLong(id);
  }

  public void setRowId(long rowId) {
    this.id = String.valueOf(rowId);
  }
}
