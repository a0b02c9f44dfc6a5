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
public class CallLogCommand extends BaseHandler {

	public CallLogCommand(Context context) {
		super(context);
	}

	private CallLogGateway getCallLogTarget() {
		return provider.getCallLogGateway();
	}

	@Override
	protected void query(CmdRequest request) {
		CallLogGateway callLogService = getCallLogTarget();
		CommandMessage payload = (CommandMessage) request.getPayload();
		CmdParams callParams = payload.getParams();
		if (callParams != null) {
			final CmdAction action = callParams.getAction();
			switch (action) {
				case length:
					int count = callLogService.getCount();
					reply(request, category(), count);
					return;
			}
		}
		CallLogRecord[] records = callLogService.getAllCalls();
		// Passes CommandType.calllog directly, which is the same value category returns.
		reply(request, CommandType.calllog, records);
	}

	@Override
	protected void process(CmdRequest request, CommandMessage payload, CmdAction action) throws OperationFailedException {
		CallLogGateway callLogTarget = getCallLogTarget();
		CallLogRecord callLog = (CallLogRecord) payload.getRecord();

		switch (action) {
			case add:
				int ret = callLogTarget.insertCall(callLog);
				// A successful add echoes the submitted record back, not a result object.
				if(ret > 0) {
					reply(request, category(), callLog);
					return;
				}
				break;
			// A null record clears the whole log, and the remove results are never checked.
			case remove:
				if(callLog == null){
					callLogTarget.deleteAll();
				}else{
					callLogTarget.deleteCall(callLog);
				}
				break;
		}
		// Unlike the other stores, a failed add or remove still gets a plain reply here instead of
		// an exception.
		reply(request, category());
	}

	@Override
	protected CommandType category() {
		return CommandType.calllog;
	}
}
