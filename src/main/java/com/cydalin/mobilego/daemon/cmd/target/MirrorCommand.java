package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.content.IntentFilter;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.c.CmdException;
import com.cydalin.mobilego.daemon.target.DisplayManager;
import com.cydalin.mobilego.daemon.target.ScreenState;

public class MirrorCommand extends BaseCmdManager {
	private UsbReceiver usbReceiver = null;
	private Context appContext;

	public MirrorCommand(Context context) {
		super(context);
		appContext = context;
		// The USB receiver is registered here and must be unregistered in release, or the context
		// keeps a reference to it.
		usbReceiver = new UsbReceiver(this);
		IntentFilter usbfilter = new IntentFilter();
		usbfilter.addAction("android.hardware.usb.action.USB_STATE");
		appContext.registerReceiver(usbReceiver, usbfilter);
	}

	@Override
	protected CommandType getType() {
		return CommandType.mirror;
	}

	@Override
	protected void applyChange(CmdRequest request, CommandMessage payload,
			CmdAction action) {
		ScreenState info = (ScreenState) payload.getData();
		DisplayManager displayMgr = getDisplayManager();
		// Actions other than these two send no reply.
		if (action == CmdAction.set_screen_always_light) {
			displayMgr.setKeepScreenOn(info.isKeepScreenOn());
			reply(request, getType());
		} else if (action == CmdAction.adjust_screen_brightness) {
			displayMgr.setBrightness(info.isBrightness());
			reply(request, getType());
		}
	}

	@Override
	protected void handleRequest(CmdRequest request) throws CmdException {
		CommandMessage payload = (CommandMessage) request.getPayload();
		payload.validate();

		DisplayManager displayMgr = getDisplayManager();
	}

	@Override
	public void release() {
		// Nulling the field prevents a second release from unregistering twice.
		if (usbReceiver != null) {
			appContext.unregisterReceiver(usbReceiver);
			usbReceiver = null;
		}

		DisplayManager displayMgr = getDisplayManager();
		// Brightness and keep-screen-on are switched off on release so they do not outlast the
		// command.
		displayMgr.setBrightness(false);
		displayMgr.setKeepScreenOn(false);
		super.release();
	}

	protected DisplayManager getDisplayManager() {
		// Returns null when managers is null, and release would then throw on the calls above.
		return managers == null ? null : managers.getDisplayManager();
	}
}
