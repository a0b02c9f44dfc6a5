/*
 * Routes calendar add and remove actions, plus reads, to the CalendarProvider taken from the
 * inherited dataProvider, and replies through the base class's respond helpers. A successful add
 * replies with data and returns early; any other outcome that is not a positive count throws
 * instead of replying.
 */
package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.CalendarEntity;
import com.cydalin.mobilego.daemon.target.CalendarProvider;

public class CalendarCmdManager extends BaseCmdManager {

	public CalendarCmdManager(Context context) {
		super(context);
	}
	
	private CalendarProvider getCalendarStore(){
		return dataProvider.getCalendarProvider();
	}

	@Override
	protected void handleAction(CmdRequest request, CommandMessage payload,
			CmdAction action) {
		int returnValue = 0;
		CalendarProvider store = getCalendarStore();
		CalendarEntity calendarEntity = (CalendarEntity) payload.getData();
		CalendarEntity result = null;
		switch(action){
		case add:
			returnValue = store.add(calendarEntity);
			// A positive count means the add succeeded, so the reply carries the entity's copy()
			// result and skips the generic reply below.
			if (returnValue > 0) {
				result = calendarEntity.copy();

				respondWithData(request, getModule(), result);
				return;
			}
			break;
		case remove:
			// A null payload entity means clear the whole store.
			if(calendarEntity == null){
				returnValue = store.removeAll();
			}else{
			returnValue = store.remove(calendarEntity);
			}
			break;
		}

		// Actions other than add and remove leave returnValue at 0, so they also reach the throw.
		if (returnValue > 0) {
			respond(request, getModule());
		} else {
			throw new UnsupportedOperationException("set nothing");

		}
	}

	@Override
	protected CommandType getModule() {
		return CommandType.calendar;
	}

	@Override
	protected void handleRead(CmdRequest request) {
		// The cast holds only if getAll returns an actual CalendarEntity array.
		CalendarEntity[] result = (CalendarEntity[]) getCalendarStore().getAll();
		respondWithData(request, getModule(), result);
		
	}

}
