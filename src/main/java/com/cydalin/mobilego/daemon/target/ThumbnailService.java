package com.cydalin.mobilego.daemon.target;

/**
 * Makes the encoded thumbnail of a media file.
 */
public interface ThumbnailService {
  byte[] createThumbnail(MmsPartInfo item);
}
