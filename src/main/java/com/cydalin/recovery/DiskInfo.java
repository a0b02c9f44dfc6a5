/*
 * Plain mutable record of one file entry, returned by RecoveryHelper's native list and lookup
 * calls.
 */
package com.cydalin.recovery;

public class DiskInfo {

	public String path;
	public int type;
	public String name;
	public String fullpath;
	public long size;
	public long mtime;
	public String ext;
	
	/**
	 * Arguments take ext third, before name, unlike the field order.
	 */
	public DiskInfo(String path, int type, String ext, String name, String fullpath, long size, long mtime){
		
		this.path = path;
		this.type = type;
		this.name = name;
		this.fullpath = fullpath;
		this.size = size;
		this.mtime = mtime;
		this.ext = ext;
	}
}
