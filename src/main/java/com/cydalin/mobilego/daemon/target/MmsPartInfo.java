package com.cydalin.mobilego.daemon.target;

/**
 * A media file to make a thumbnail of: its path, its media type (image, audio or video) and the
 * size asked for.
 */
public class MmsPartInfo {
  public String partId;
  public String path;
  public String type;
  public String width;
  public String height;
}
