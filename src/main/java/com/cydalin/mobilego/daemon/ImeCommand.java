package com.cydalin.mobilego.daemon;

/**
 * The commands the desktop sends to the input method besides text.
 */
public enum ImeCommand {
	sendEntryKey, setImeSelectionAll, cancelImeSelection, getImeSelectionText
}
