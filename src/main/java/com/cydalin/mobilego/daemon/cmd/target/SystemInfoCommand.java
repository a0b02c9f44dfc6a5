package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.RingtoneSet;

import java.io.IOException;

/**
 * The phone's system settings: storage totals and free space (storageinfo), the default sounds
 * (soundsetting), and, through WallpaperHandler, the wallpaper. A storageinfo set does nothing and
 * sends no reply.
 */
public class SystemInfoCommand extends WallpaperHandler {
	public SystemInfoCommand(Context context) {
		super(context);
	}

	@Override
	protected boolean isCategory(CommandType type) {
		return type == CommandType.storageinfo || type == CommandType.soundsetting || super.isCategory(type);
	}

	@Override
	protected void query(CmdRequest request) {
		CommandType ns = request.getPayload().getNamespace();
		if (ns == CommandType.storageinfo) {
			reply(request, ns, provider.getStorageAccess().getStorageInfo());
		} else if (ns == CommandType.soundsetting) {
			reply(request, ns, provider.getRingtoneSource().getRingtones());
		} else {
			super.query(request);
		}
	}

	@Override
	protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) throws IOException {
		CommandType ns = cmd.getNamespace();
		if (ns == CommandType.soundsetting) {
			provider.getRingtoneSource().setRingtones((RingtoneSet) cmd.getRecord());
			reply(request, ns);
		} else if (ns == CommandType.wallpaper) {
			super.process(request, cmd, action);
		}
	}
}
