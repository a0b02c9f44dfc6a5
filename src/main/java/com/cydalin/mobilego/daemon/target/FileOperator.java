package com.cydalin.mobilego.daemon.target;

/**
 * The phone's files for the file and file stream modules. The int results are error codes, 0 for
 * success; getErrorMessage gives their text.
 */
public interface FileOperator {
  FileInfo[] listFiles(String path, boolean recursive, String fileType);

  void listFilesPaged(String path, boolean recursive, String fileType, PageCallback callback);

  void search(String path, String query, PageCallback callback);

  FileInfo getFileInfo(String path);

  FileInfo searchFileInfo(String path);

  String getMd5(String path);

  int create(String path, boolean isDirectory);

  int createFile(String path, boolean isDirectory);

  int delete(String path);

  int rename(String path, String newName);

  int updateId(String path, String id);

  int wipeData();

  boolean hasFreeSpace(String path, long size);

  boolean canWrite(String path, long size);

  String getErrorMessage(int code);
}
