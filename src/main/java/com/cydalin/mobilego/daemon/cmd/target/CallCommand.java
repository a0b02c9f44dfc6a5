package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.CallRecord;
import com.cydalin.mobilego.daemon.target.CallService;

/**
 * Relays call control: hangup ends the current call, and dial places a call to the given record's
 * number.
 */
public class CallCommand extends BaseHandler {

	public CallCommand(Context context) {
		super(context);
	}

	private CallService getCallTarget() {
		return provider.getCallManager();
	}

	@Override
	protected void query(CmdRequest request) {
		handleDefaultGet(request, CommandType.call);
	}

	@Override
	protected void process(CmdRequest aRequest, CommandMessage aPayload, CmdAction aAction) {
		CallService callService = getCallTarget();
		CallRecord callRecord = (CallRecord) aPayload.getRecord();
		switch (aAction) {
			case hangup:
				callService.endCall();
				break;
			case dial:
				// A dial with no record is ignored but still answered below, so the caller always
				// gets a reply.
				if (callRecord != null) {
					callService.dialling(callRecord.number);
				}
				break;
		}
		// Every action gets the same empty reply, since neither branch reports whether it worked.
		reply(aRequest, category());
	}

	@Override
	protected CommandType category() {
		return CommandType.call;
	}
}
