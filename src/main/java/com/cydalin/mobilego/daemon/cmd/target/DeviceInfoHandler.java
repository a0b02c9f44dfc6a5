package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.DataCounts;
import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.RotationInfo;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

/**
 * The constructor registers the battery and screen receivers on the given context. release must
 * run to unregister them.
 */
public class DeviceInfoHandler extends BaseHandler {
	/**
	 * Set by BatteryReceiver to a string like "57%". Null until the first level change is handled.
	 */
	String lastPercent = null;
	private Context context = null;
	private WindowManager windowManager = null;
	private BroadcastReceiver batteryReceiver = null;
	private BroadcastReceiver screenReceiver = null;

	public DeviceInfoHandler(Context context) {
		super(context);
		this.context = context;
		ScreenWakeHelper.setContext(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		batteryReceiver = new BatteryReceiver(this);
		screenReceiver = new ScreenReceiver(this);
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver can get the current state
		// right after registering.
		context.registerReceiver(batteryReceiver, batteryFilter);
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, screenFilter);
	}

	/**
	 * The number travels as a decimal string in the params value, so 1 becomes "1".
	 */
	void sendValue(CmdRequest request, CommandType type, String id, long value) {

		CmdParams params = new CmdParams();
		params.setMyRoot((int) value);
		getSession().sendResponse(request, type, id, params, null);
	}

	@Override
	public void release() {
		// Clearing each field after unregistering makes a second release skip it. Android throws
		// if a receiver is unregistered twice.
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		super.release();
	}

	@Override
	protected void process(CmdRequest request, CommandMessage msg, CmdAction action) {

	}

	@Override
	protected CommandType category() {
		return CommandType.deviceinfo;
	}

	@Override
	protected void query(CmdRequest request) {
		// Any exception in the branches below is printed and falls through to the full DeviceInfo
		// reply, as unknown actions do.
		try {
			CommandMessage msg = (CommandMessage) request.getPayload();
			CmdAction action = msg.getAction();
			if (action == CmdAction.length) {
				DataCounts summary = new DataCounts();
				// Contact, group, message, call log and calendar counts are turned into strings.
				// App and media lengths are assigned as they are.
				summary.contactCount = String.valueOf(provider.getContactStore().countRawContacts());
				summary.contactGroupCount = String.valueOf(provider.getContactGroupStore().getCount());
				summary.groupMemberCount = String.valueOf(provider.getContactGroupStore().getMemberCount());
				summary.ungroupedCount = String.valueOf(provider.getContactGroupStore().getUngroupedCount());
				summary.smsCount = String.valueOf(provider.getMessages().countMessages());
				summary.callLogCount = String.valueOf(provider.getCallLogGateway().getCount());
				summary.eventCount = String.valueOf(provider.getEventSource().count());
				summary.installedAppStats = provider.getAppManager().getAppSizeSummary(true);
				summary.allInstalledAppStats = provider.getAppManager().getAppSizeSummary(false);
				summary.audioStats = provider.getAudioManager().getStatistics();
				summary.videoStats = provider.getVideoManager().getStatistics();
				summary.imageStats = provider.getImageManager().getStatistics();
				reply(request, category(), summary);
				return;
			} else if (action == CmdAction.maclength) {
				// Only the app and media counts are filled. The other summary fields stay at their
				// defaults.
				DataCounts summary = new DataCounts();
				summary.installedAppStats = provider.getAppManager().getAppSizeSummary(true);
				summary.allInstalledAppStats = provider.getAppManager().getAppSizeSummary(false);
				summary.audioStats = provider.getAudioManager().getStatistics();
				summary.videoStats = provider.getVideoManager().getStatistics();
				summary.imageStats = provider.getImageManager().getStatistics();
				reply(request, category(), summary);
				return;
			} else if (action == CmdAction.root) {
				// Runs on the calling thread. No new thread is started.
				new RootRunner(this, request).run();
				return;
			} else if (action == CmdAction.screen) {
				// One of the Surface.ROTATION_* values, 0 to 3.
				int rotation = windowManager.getDefaultDisplay().getRotation();
				RotationInfo info = new RotationInfo();
				info.rotation = rotation;
				reply(request, category(), info);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DeviceInfo info = provider.getDeviceInfo().getDeviceInfo();
		reply(request, category(), info);
	}
}
