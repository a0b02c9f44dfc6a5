package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.protocol.IqCommand;
import com.cydalin.mobilego.daemon.cmd.protocol.SessionCommand;
import com.cydalin.mobilego.daemon.log.Logger;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads a connection's {@code <session>}: reports its handshake, hands each {@code <iq>} to the
 * router as soon as it has been read, and reports the end of the session when the stream ends.
 */
public class SessionConverter implements Converter {
	private CommandRouter commandRouter;

	public void setCommandRouter(CommandRouter commandRouter) {
		this.commandRouter = commandRouter;
	}

	@Override
	public boolean canConvert(Class type) {
		return type == SessionCommand.class;
	}

	/**
	 * The session tags are written by the command channel itself.
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		try {
			if (commandRouter != null) {
				commandRouter.reportProduct(reader.getAttribute("connectmode"), reader.getAttribute("product"));
			}
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				if ("iq".equals(reader.getNodeName())) {
					IqCommand iq = (IqCommand) context.convertAnother(null, IqCommand.class);
					// One failing request is logged; the requests after it are still served.
					try {
						if (commandRouter != null) {
							commandRouter.dispatch(iq);
						}
					} catch (Exception e) {
						Logger.error("SessionConverter::dispatch", e);
					}
				}
				reader.moveUp();
			}
		} finally {
			// The stream ended, or broke off: either way the session is over.
			if (commandRouter != null) {
				commandRouter.onDisconnect();
			}
		}
		return new SessionCommand();
	}
}
