package com.cydalin.mobilego.daemon.target;

/**
 * A file or folder of the phone as the file module lists it; in a copy or move request, the
 * source and the target path.
 */
public class FileInfo implements DataRecord {
  public String path;
  public String name;
  public boolean isDirectory;
  public long size;
  public long modified;
  public String sourcePath;
  public String targetPath;

  public String getSourcePath() {
    return sourcePath;
  }

  public String getTargetPath() {
    return targetPath;
  }
}
