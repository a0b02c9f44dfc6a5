package com.cydalin.mobilego.daemon.cmd.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.cydalin.mobilego.daemon.c.ProcessUtil;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.NotifyManager;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

@SuppressLint("NewApi")
public class NotificationCommand extends BaseCmdManager {
	public static String NOTIFY_SERVICE_ACTION="NotificationFetcherService";
	public static String SERVICE_START_ACTION="servicestart";
	public static String SERVICE_STOP_ACTION="servicestop";
	private Context context;
	private NotifyReceiver receiver;

	public NotificationCommand(Context context) {
		super(context);
		this.context=context;
		receiver=new NotifyReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction(NOTIFY_SERVICE_ACTION);
		filter.addAction(SERVICE_START_ACTION);
		filter.addAction(SERVICE_STOP_ACTION);
		// From API 33 a receiver needs an explicit export flag; these actions are only meant to
		// come from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}




	private NotifyManager getNotifyManager() {
		return managers.getNotifyManager();
	}

	@Override
	protected CommandType getType() {
		return CommandType.notify;
	}

	@Override
	protected void applyChange(CmdRequest request, CommandMessage payload,
			CmdAction action) {

	}

	/**
	 * Sends the boolean as a reply flag in params, with no module type or data.
	 */
	protected void replyFlag(CmdRequest request,boolean flag)
	{
		CmdParams params=new CmdParams();
		params.setReply(flag);
		CommandRouter target=getEventTarget();
		target.dispatch(request, null, null, params, null);
	}
	@Override
	protected void handleRequest(CmdRequest request) {
		NotifyManager query = getNotifyManager();
		CommandMessage payload = (CommandMessage) request.getPayload();
		CmdParams params=payload.getParams();
		if(params!=null)
		{
			CmdAction action=params.getAction();
			// Only isrunning and appjump are handled; any other action gets no reply.
			switch (action) {
				case isrunning:{
					boolean isrun=ProcessUtil.isRunning(context);
					replyFlag(request,isrun);
				}
					break;
				case appjump:
					// The screen is kept on before jumping to the app.
					ScreenWakeHelper.keepScreenOn();
					ProcessUtil.jumpToApp(context);
					reply(request,getType());
					break;
			}
		}

	}

	@Override
	public void release() {
		// Nulling the field makes a repeated release skip unregistering.
		if(receiver!=null)
		{
			context.unregisterReceiver(receiver);
			receiver=null;
		}
		super.release();
	}
}
