package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * The parameter elements of a request, and the values a response reports. Numbers that were not
 * set are -1; the codec writes only those that were.
 */
public class CmdParams {
	private CmdAction action;
	private String path;
	private long length = -1;
	private String size;
	private int port = -1;
	private String newName;
	private String isDir;
	private String operation;
	private boolean system;
	private String hasChild;
	private String searchValue;
	private String uid;
	private String option;
	private String mediaType;
	private String mediaId;
	private String height;
	private String width;
	private int fileProcess = -1;
	private int fileStreamCount = -1;
	private int myRoot = -1;
	private int process = -1;
	private int count = -1;
	private String unmarket;
	private Boolean running;
	private String exist;
	public String md5;
	public String retCode;

	public CmdAction getAction() {
		return action;
	}

	public void setAction(CmdAction action) {
		this.action = action;
	}

	/**
	 * An unknown action gives null.
	 */
	public void setAction(String action) {
		this.action = CmdAction.parse(action);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = number(length);
	}

	/**
	 * Goes out as the size attribute of {@code <length>}.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = (int) number(port);
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setIsDir(String isDir) {
		this.isDir = isDir;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setHasChild(String hasChild) {
		this.hasChild = hasChild;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public int getFileProcess() {
		return fileProcess;
	}

	public int getFileStreamCount() {
		return fileStreamCount;
	}

	public int getMyRoot() {
		return myRoot;
	}

	public void setMyRoot(int myRoot) {
		this.myRoot = myRoot;
	}

	public int getProcess() {
		return process;
	}

	public int getCount() {
		return count;
	}

	public String getUnmarket() {
		return unmarket;
	}

	public Boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * The one text a reply carries goes out in the codec's md5 element.
	 */
	public void setText(String text) {
		this.md5 = text;
	}

	/**
	 * A yes/no answer ("true"/"false") goes out in the unmarket element.
	 */
	public void setFlag(String flag) {
		this.unmarket = flag;
	}

	/**
	 * A reply's value text goes out, like setText, in the md5 element.
	 */
	public void setValue(String value) {
		this.md5 = value;
	}

	public void setExists(String exist) {
		this.exist = exist;
	}

	/**
	 * The issystem element: system apps are listed too.
	 */
	public boolean isDeep() {
		return system;
	}

	public String getExist() {
		return exist;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The isdir element: "1" or "true" marks a folder.
	 */
	public boolean isDirectory() {
		return "1".equals(isDir) || "true".equalsIgnoreCase(isDir);
	}

	/**
	 * The haschild element: "1" lists the subfolders too.
	 */
	public String getRecursive() {
		return hasChild;
	}

	/**
	 * The option element: the kind of files a listing keeps (all, image, audio, video).
	 */
	public String getFileType() {
		return option;
	}

	/**
	 * The searchvalue element.
	 */
	public String getQuery() {
		return searchValue;
	}

	/**
	 * The mediaid element: a media row's id, or an MMS part's id.
	 */
	public String getId() {
		return mediaId;
	}

	public String getPartId() {
		return mediaId;
	}

	/**
	 * The mediatype element: image, audio or video.
	 */
	public String getMime() {
		return mediaType;
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * The operation element: the action (read or write) a terminate stops.
	 */
	public CmdAction getTerminateAction() {
		return CmdAction.parse(operation);
	}

	/**
	 * A port handed back to the desktop.
	 */
	public void setOffset(String port) {
		setPort(port);
	}

	/**
	 * A missing or malformed number reads as -1, not set.
	 */
	private static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
