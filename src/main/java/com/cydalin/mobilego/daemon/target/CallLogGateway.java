package com.cydalin.mobilego.daemon.target;

/**
 * The phone's call log: count, list, add, remove one or all.
 */
public interface CallLogGateway {
	int getCount();

	CallLogRecord[] getAllCalls();

	int insertCall(CallLogRecord call);

	void deleteCall(CallLogRecord call);

	void deleteAll();
}
