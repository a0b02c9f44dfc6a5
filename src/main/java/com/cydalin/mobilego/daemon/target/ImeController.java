package com.cydalin.mobilego.daemon.target;

/**
 * The phone's input method as the desktop drives it, and the two flags its status notices keep.
 */
public interface ImeController {
	int setImeText(ImeInfo message);

	boolean sendEnterKey();

	boolean setImeSelect(boolean mode);

	String getImeSelectionText();

	String getCurrentImeId();

	void setEnabled(boolean enabled);

	void setVisible(boolean visible);

	boolean isEnabled();

	boolean isVisible();
}
