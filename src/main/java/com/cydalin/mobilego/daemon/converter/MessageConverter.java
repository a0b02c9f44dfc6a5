package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.MessageCommand;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a pushed {@code <msg type="notify" id="..">}; its body is written as an iq response's
 * is. Write-only: reading always returns null.
 */
public class MessageConverter implements Converter {
	private final IqCommandCodec codec = new IqCommandCodec();

	@Override
	public boolean canConvert(Class type) {
		return type == MessageCommand.class;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		MessageCommand msg = (MessageCommand) source;
		writer.addAttribute("type", msg.getType().name());
		if (msg.getId() != null) {
			writer.addAttribute("id", msg.getId());
		}
		codec.writeResponse((CommandMessage) msg.getPayload(), writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return null;
	}
}
