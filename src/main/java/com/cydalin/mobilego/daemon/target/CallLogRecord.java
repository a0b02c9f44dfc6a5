package com.cydalin.mobilego.daemon.target;

/**
 * One call log entry as the desktop sees it: time is the provider's date (ms since the epoch) and
 * duration is in milliseconds, both as text.
 */
public class CallLogRecord implements DataRecord, SyncableItem {
	private String id;
	private String oldId;
	private String name;
	private String number;
	private String time;
	private String duration;
	private String type;
	private String contactId;

	public String getId() {
		return id;
	}

	/**
	 * The id it had before becomes the old id, so a restored entry goes back with the desktop's id
	 * as oldid and the phone's as id.
	 */
	public void setId(String id) {
		this.oldId = this.id;
		this.id = id;
	}

	public String getOldId() {
		return oldId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContactId() {
		return contactId;
	}
}
