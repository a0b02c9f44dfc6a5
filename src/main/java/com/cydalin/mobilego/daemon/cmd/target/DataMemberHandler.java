package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.DataMemberStore;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.DataMemberChange;

import java.util.ArrayList;

/**
 * Applies each DataMemberChange from the message to the data member store and answers with the results
 * the store hands back.
 */
public class DataMemberHandler extends BaseHandler {

	public DataMemberHandler(Context context) {
		super(context);
	}

	private DataMemberStore getStore() {
		return provider.getDataMemberStore();
	}

	@Override
	protected void process(CmdRequest request, CommandMessage msg, CmdAction action) {
		DataRecord[] items = msg.getData();
		// A null or empty item array is rejected before the store is touched.
		if (items == null || items.length <= 0) {
			throw new UnsupportedOperationException("set nothing");
		}
		ArrayList<DataRecord> list = new ArrayList<DataRecord>(items.length);
		DataMemberStore store = getStore();
		for (DataRecord item : items) {
			// Every item must be a DataMemberChange. A different DataRecord throws here, after the
			// earlier items were already applied.
			DataMemberChange change = (DataMemberChange) item;
			store.update(change);
			DataMemberChange reply = change.compact();
			if (reply != null) {
				list.add(reply);
			}
		}
		// Stays null when no item produced a result, so the reply carries null rather than an
		// empty array.
		DataMemberChange[] arrays = null;
		if (list.size() > 0) {
			arrays = list.toArray(new DataMemberChange[0]);
		}
		reply(request, category(), arrays);
	}

	@Override
	protected CommandType category() {
		return CommandType.datamember;
	}

	@Override
	protected void query(CmdRequest request) {
		CommandMessage msg = (CommandMessage) request.getPayload();
		DataRecord item = msg.getRecord();
		if (item != null) {
			DataMemberStore store = getStore();
			DataMemberChange filter = (DataMemberChange) item;
			String limit = msg.getParam();
			// Paged lookup runs only when a cut is given with a limit above 0. A limit of 0 or
			// less, or a false return from queryPaged, ends in the exception below.
			if (limit != null) {
				CutParam param = CutParam.parse(limit);
				if (param.getLimit() > 0) {
					PageResponder responder = new PageResponder(this, request, param);
					responder.splitEnabled = false;
					if (store.queryPaged(filter, responder)) {
						return;
					}
				}
			} else {
				DataMemberChange result = store.query(filter);
				if (result != null) {
					reply(request, category(), result);
					return;
				}
			}
		}
		throw new UnsupportedOperationException("get nothing");
	}
}
