package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.AlarmClockStore;
import com.cydalin.mobilego.daemon.target.AlarmClockTarget;

public class AlarmClockCmdManager extends BaseHandler {

	public AlarmClockCmdManager(Context context) {
		super(context);
	}

	private AlarmClockStore getAlarmTarget(){
		return provider.getAlarmClockStore();
	}
	
	@Override
	public void process(CmdRequest request, CommandMessage message,
			CmdAction action) {
		AlarmClockStore alarmClockTarget = getAlarmTarget();
		
		AlarmClockTarget data = (AlarmClockTarget) message.getRecord();
		int ret = 0;
		switch (action) {
		
		case add:
			ret = alarmClockTarget.add(data);
			break;

		default:
			break;
		}
		
		if (ret > 0)
			reply(request, category(), data);
		else
			throw new UnsupportedOperationException("set nothing");
	
	}

	@Override
	protected CommandType category() {
		return CommandType.alarmclock;
	}

	@Override
	public void query(CmdRequest request) {
		AlarmClockStore alarm = getAlarmTarget();
		
		AlarmClockTarget[] data = (AlarmClockTarget[]) alarm.getAll();
		
		reply(request, category(), data);
	}

}
