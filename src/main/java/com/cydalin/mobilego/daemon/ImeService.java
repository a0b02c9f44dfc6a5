package com.cydalin.mobilego.daemon;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * The app's input method: it types the desktop's text into the focused field, and tells the daemon
 * its status: 1 shown, 2 hidden, 3 started, 4 stopped.
 */
public class ImeService extends InputMethodService {
	static final String ACTION_STATUS = "android.intent.action.MobileGoImeNotify_BROADCAST";

	@Override
	public void onCreate() {
		super.onCreate();
		ImeHolder.setImeService(this);
		sendStatus(3);
	}

	@Override
	public void onDestroy() {
		ImeHolder.setImeService(null);
		sendStatus(4);
		super.onDestroy();
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		sendStatus(1);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		sendStatus(2);
	}

	private void sendStatus(int status) {
		Intent intent = new Intent(ACTION_STATUS);
		intent.setPackage(getPackageName());
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	/**
	 * Types the text at the cursor, over the selection; false without a focused field.
	 */
	public boolean setText(String text) {
		InputConnection ic = getCurrentInputConnection();
		return ic != null && ic.commitText(text == null ? "" : text, 1);
	}

	/**
	 * Runs the command on the focused field; only getImeSelectionText answers (the selected text).
	 */
	public String sendCommand(ImeCommand command, Object arg) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return null;
		}
		switch (command) {
			case sendEntryKey:
				ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
				break;
			case setImeSelectionAll:
				ic.performContextMenuAction(android.R.id.selectAll);
				break;
			case cancelImeSelection:
				ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
				if (text != null) {
					int end = text.startOffset + text.selectionEnd;
					ic.setSelection(end, end);
				}
				break;
			case getImeSelectionText:
				CharSequence selected = ic.getSelectedText(0);
				return selected == null ? null : selected.toString();
		}
		return null;
	}
}
