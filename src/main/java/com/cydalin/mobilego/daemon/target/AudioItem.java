package com.cydalin.mobilego.daemon.target;

/**
 * An audio file of the media store.
 */
public class AudioItem extends MediaRecord {
  public long fileSize;
  public String artistId;
  public String artist;
  public String albumId;
  public String album;
  public String duration;
  public String dateModified;
  public String dateAdded;
  public String year;
  public String mimeType;
  public String hasThumb;
  public String genre;
}
