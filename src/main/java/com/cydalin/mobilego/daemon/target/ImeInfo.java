package com.cydalin.mobilego.daemon.target;

/**
 * An input method request (the text to type) or reply and notice (its type, status, texts and
 * flags).
 */
public class ImeInfo implements DataRecord {
	public int type;
	public String text;
	public String status;
	public String currentText;
	public String selectedText;
	public Boolean active;
	public Boolean pending;

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCurrentText(String currentText) {
		this.currentText = currentText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
}
