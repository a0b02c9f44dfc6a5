package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.CalendarEntity;
import com.cydalin.mobilego.daemon.target.CalendarProvider;

/**
 * Serves calendar events: a get returns the count or every event, a set adds, updates or removes
 * events.
 */
public class EventCommand extends BaseCmdManager  {
	public EventCommand(Context context) {
		super(context);
	}

	private CalendarProvider getEventTarget() {
		return Services.getCalendarProvider();
	}

	@Override
	protected void onGet(CmdRequest request) {
		CalendarProvider calendarProvider = getEventTarget();
		CommandMessage payload = (CommandMessage) request.getPayload();
		CmdParams phoneParams = payload.getParams();
		if (phoneParams != null) {
			final CmdAction action = phoneParams.getAction();
			// Only the length action is handled here; any other action falls through to returning
			// every event.
			switch (action) {
				case length:
					int count = calendarProvider.count();
					respond(request, getModuleType(), count);
					return;
			}
		}
		CalendarEntity[] events = (CalendarEntity[]) calendarProvider.getAll();
		respond(request, getModuleType(), events);
	}

	@Override
	protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) {
		CalendarProvider calendarProvider = getEventTarget();
		CalendarEntity event = (CalendarEntity) payload.getData();
		
		int count = 0;
		switch (action) {
			case add:
				count = calendarProvider.add(event);
				if (count > 0) {
					CalendarEntity newEvent = event.getResult();
					respond(request, getModuleType(), newEvent);
					return;
				}
				break;
			case update:
				count = calendarProvider.update(event);
				break;
			case remove:
				// A null payload means remove every event, not a no-op.
				count = (event == null) ? calendarProvider.removeAll() : calendarProvider.remove(event);
				break;
		}
		// A zero or negative count from any branch, including an add that created nothing, is
		// reported as an exception rather than a plain reply.
		if (count <= 0)
			throw new UnsupportedOperationException("set nothing");
		respond(request, getModuleType());
	}

	@Override
	protected CommandType getModuleType() {
		return CommandType.event;
	}
}
