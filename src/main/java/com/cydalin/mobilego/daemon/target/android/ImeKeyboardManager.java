/*
 * Implements ImeController by forwarding text, the Enter key and selection commands to the input
 * method service that ImeHolder currently holds. The service is fetched anew on each call, so a
 * missing service is reported instead of being cached. The enabled and visible flags are only
 * stored here and are never sent to the service. The current input method id is read from the
 * system's secure setting for the default input method.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.util.Log;

import com.cydalin.mobilego.daemon.ImeService;
import com.cydalin.mobilego.daemon.ImeCommand;
import com.cydalin.mobilego.daemon.ImeHolder;
import com.cydalin.mobilego.daemon.target.ImeController;
import com.cydalin.mobilego.daemon.target.ImeInfo;

public class ImeKeyboardManager implements ImeController{


    private boolean enabled = true;


    private boolean visible = false;

    private android.content.Context context;

    public ImeKeyboardManager(android.content.Context context) {
        this.context = context;
    }

    // Returns 0 on success, -2 when the text was rejected, -1 when no IME service is active.
    @Override
    public int setImeText(ImeInfo message) {
        Log.v("MobileGoImeKeyboard","ImeManager.setImeText:"+message.getText());
        ImeService imeService = ImeHolder.getImeService();
        if (imeService != null) {
            if (imeService.setText(message.getText())) {
                return 0;
            } else {
                return -2;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean sendEnterKey() {
        ImeService imeService = ImeHolder.getImeService();
        if (imeService != null) {
            // True means only that the command was handed to the service; its outcome is not
            // checked.
            imeService.sendCommand(ImeCommand.sendEntryKey,null);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setImeSelect(boolean mode) {
        Log.v("MobileGoImeKeyboard","ImeManager.setImeSelect "+mode);
        ImeService imeService = ImeHolder.getImeService();
        if (imeService == null) {
            return false;
        } else {
            // true asks the service to select all text, and false asks it to cancel the selection.
            if (mode) {
                imeService.sendCommand(ImeCommand.setImeSelectionAll, null);
            } else {
                imeService.sendCommand(ImeCommand.cancelImeSelection, null);
            }
            return true;
        }
    }

    @Override
    public String getImeSelectionText() {
        ImeService imeService = ImeHolder.getImeService();
        if (imeService != null) {
            // Returns the service's reply to the selection-text command; a null here means no
            // service is active.
            return imeService.sendCommand(ImeCommand.getImeSelectionText, null);
        } else {
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isVisible() {
        return  this.visible;
    }

	@Override
	public String getCurrentImeId() {
        // Settings.Secure.getString returns null when the default input method setting is unset.
        String	imeId = android.provider.Settings.Secure.getString(this.context.getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.v("MobileGoImeKeyboard","ImeManager.getCurImeId:"+imeId);
        return imeId;
	}
}
