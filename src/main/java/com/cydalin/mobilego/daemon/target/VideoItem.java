package com.cydalin.mobilego.daemon.target;

/**
 * A video file of the media store; its bucket is the folder it lies in.
 */
public class VideoItem extends MediaRecord {
  public long fileSize;
  public String bucketId;
  public String bucketName;
  public String resolution;
  public String duration;
  public String dateModified;
  public String dateAdded;
  public String mimeType;
}
