package com.cydalin.mobilego.daemon.cmd.protocol;

import com.cydalin.mobilego.daemon.log.CmdException;
import com.cydalin.mobilego.daemon.target.DataRecord;

/**
 * A query or response body: its param string, parameters and records.
 */
public class CommandMessage extends Command {
	private String param;
	private CmdParams params;
	private DataRecord[] data;

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public CmdParams getParams() {
		return params;
	}

	public void setParams(CmdParams params) {
		this.params = params;
	}

	public DataRecord[] getData() {
		return data;
	}

	public void setData(DataRecord[] data) {
		this.data = data;
	}

	/**
	 * The first record, or null when the message carries none.
	 */
	public DataRecord getRecord() {
		return data == null || data.length == 0 ? null : data[0];
	}

	public void setData(DataRecord data) {
		this.data = data == null ? null : new DataRecord[] { data };
	}

	/**
	 * A message must name its module.
	 */
	public void validate() throws CmdException {
		if (getNamespace() == null) {
			throw new CmdException();
		}
	}

	/**
	 * The action lives in the parameters, where the codec puts it.
	 */
	public CmdAction getAction() {
		return params == null ? null : params.getAction();
	}

	public void setAction(CmdAction action) {
		if (params == null) {
			params = new CmdParams();
		}
		params.setAction(action);
	}
}
