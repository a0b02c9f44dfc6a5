package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.exception.OperationFailedException;
import com.cydalin.mobilego.daemon.target.CallLogGateway;
import com.cydalin.mobilego.daemon.target.CallLogRecord;

/**
 * Serves the call log: a get returns the count or every record, a set adds or removes records.
 */
public class CallLogCommand extends BaseCmdManager {

	public CallLogCommand(Context context) {
		super(context);
	}

	private CallLogGateway getCallLogTarget() {
		return Services.getCallLogGateway();
	}

	@Override
	protected void onGet(CmdRequest request) {
		CallLogGateway callLogService = getCallLogTarget();
		CommandMessage payload = (CommandMessage) request.getPayload();
		CmdParams callParams = payload.getParams();
		if (callParams != null) {
			final CmdAction action = callParams.getAction();
			switch (action) {
				case length:
					int count = callLogService.count();
					respond(request, getModuleType(), count);
					return;
			}
		}
		CallLogRecord[] records = callLogService.getAll();
		// Passes CommandType.calllog directly, which is the same value getModuleType returns.
		respond(request, CommandType.calllog, records);
	}

	@Override
	protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) throws OperationFailedException {
		CallLogGateway callLogTarget = getCallLogTarget();
		CallLogRecord callLog = (CallLogRecord) payload.getData();

		switch (action) {
			case add:
				int ret = callLogTarget.add(callLog);
				// A successful add echoes the submitted record back, not a result object.
				if(ret > 0) {
					respond(request, getModuleType(), callLog);
					return;
				}
				break;
			// A null record clears the whole log, and the remove results are never checked.
			case remove:
				if(callLog == null){
					callLogTarget.removeAll();
				}else{
					callLogTarget.remove(callLog);
				}
				break;
		}
		// Unlike the other stores, a failed add or remove still gets a plain reply here instead of
		// an exception.
		respond(request, getModuleType());
	}

	@Override
	protected CommandType getModuleType() {
		return CommandType.calllog;
	}
}
