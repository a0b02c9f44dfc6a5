package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.ContactAccount;

/**
 * Converts one of the phone's accounts (module account), with flat child fields only.
 */
public class AccountConverter extends BaseConverter {
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ContactAccount account = new ContactAccount();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String nodeValue = reader.getValue();
			if ("accountname".equals(nodeName)) {
				account.accountName = nodeValue;
			} else if ("accounttype".equals(nodeName)) {
				account.accountType = nodeValue;
			} else if ("shouldsync".equals(nodeName)) {
				account.shouldSync = Integer.parseInt(nodeValue);
			}
			reader.moveUp();
		}
		return account;
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		ContactAccount account = (ContactAccount) value;
		writer.startNode("account");
		writeValue("accountname", account.accountName, writer);
		writeValue("accounttype", account.accountType, writer);
		writeValue("shouldsync", account.shouldSync, writer);
		writer.endNode();
	}

	@Override
	public boolean canConvert(Class type) {
		return ContactAccount.class.isAssignableFrom(type);
	}
}
