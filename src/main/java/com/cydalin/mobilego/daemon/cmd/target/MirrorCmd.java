package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.content.IntentFilter;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.CmdException;
import com.cydalin.mobilego.daemon.target.FlagHolder;
import com.cydalin.mobilego.daemon.target.ScreenController;

/**
 * Sets the screen always-light and brightness-adjusting flags. Also listens for USB state
 * broadcasts.
 */
public class MirrorCmd extends BaseHandler {
    private UsbStateReceiver receiver = null;
    private Context appContext = null;
    public MirrorCmd(Context context) {
        super(context);
        appContext = context;
        receiver = new UsbStateReceiver(this);
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_STATE");
        appContext.registerReceiver(receiver, usbFilter);
    }

    @Override
    public void release() {
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
        // Both flags are switched off after unregistering, so the screen state does not outlive
        // the handler.
        ScreenController mirrorMgr = getMirrorManager();
        mirrorMgr.setBrightnessBoost(false);
        mirrorMgr.setScreenWakeLock(false);
        super.release();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        FlagHolder holder = (FlagHolder) message.getRecord();
        ScreenController mirrorMgr = getMirrorManager();
        // Always-light reads isEnabled, while brightness adjusting reads isVisible of the same
        // FlagHolder. Any other action returns without a reply.
        if (action == CmdAction.set_screen_always_light) {
            mirrorMgr.setScreenWakeLock(holder.isEnabled());
        } else if (action == CmdAction.adjust_screen_brightness) {
            mirrorMgr.setBrightnessBoost(holder.isVisible());
        } else {
            return;
        }

        reply(request, category());
    }

    @Override
    protected CommandType category() {
        return CommandType.mirror;
    }

    @Override
    protected void query(CmdRequest request) throws CmdException {
        CommandMessage cmdMessage = (CommandMessage) request.getPayload();
        // validate() may throw CmdException. Otherwise the query sends no reply.
        cmdMessage.validate();

        ScreenController mirrorMgr = getMirrorManager();
    }

    protected ScreenController getMirrorManager() {
        // Returns null when there is no provider.
        if( provider == null ) {
            return null;
        }
        return provider.getScreenController();
    }
}
