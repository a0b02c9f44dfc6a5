/*
 * Holds one XStream instance that reads and writes session, iq and msg command elements through
 * custom converters. The constructor stores the router and then registers types and converters.
 * send serialises a request to a stream. receive parses one document from a stream and discards
 * the resulting object. Both log errors instead of throwing, and receive records conversion errors
 * in conversionFailed.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.IqCommand;
import com.cydalin.mobilego.daemon.cmd.protocol.MessageCommand;
import com.cydalin.mobilego.daemon.cmd.protocol.SessionCommand;
import com.cydalin.mobilego.daemon.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

public class XmlSession {
	private XStream xmlConverter;

	private CommandRouter commandRouter;

	/**
	 * Reset at the start of each receive and set only on ConversionException. Any other failure
	 * leaves it false.
	 */
	public boolean conversionFailed = false;

	public XmlSession(CommandRouter commandRouter) {
		this.commandRouter = commandRouter;
		// commandRouter must be assigned before this call, because registration hands it to the
		// session converter.
		registerTypes();
	}

	protected void registerTypes() {
		// An existing instance is reused, so a repeated call adds permissions and converters to
		// the same XStream.
		if (xmlConverter == null) {
			xmlConverter = new XStream();
		}
		// NoTypePermission.NONE clears all earlier permissions, so it must come first or it would
		// erase the allowances added after it.
		xmlConverter.addPermission(NoTypePermission.NONE);
		xmlConverter.addPermission(NullPermission.NULL);
		xmlConverter.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xmlConverter.addPermission(ArrayTypePermission.ARRAYS);
		xmlConverter.allowTypes(new Class[] { String.class });
		xmlConverter.allowTypeHierarchy(Collection.class);
		xmlConverter.allowTypeHierarchy(Map.class);
		// The double wildcard admits classes in this package and in every subpackage below it.
		xmlConverter.allowTypesByWildcard(new String[] { "com.cydalin.mobilego.daemon.**" });
		xmlConverter.alias("session", SessionCommand.class);
		// The router is attached only when one was given; otherwise the converter is registered
		// without one.
		SessionConverter sessionConverter = new SessionConverter();
		// With a null router the session converter is still registered, just without a router.
		if (commandRouter != null) {
			sessionConverter.setCommandRouter(commandRouter);
		}
		xmlConverter.registerConverter(sessionConverter);
		xmlConverter.alias("iq", IqCommand.class);
		xmlConverter.registerConverter(new IqCommandCodec());
		xmlConverter.alias("msg", MessageCommand.class);
		xmlConverter.registerConverter(new MessageConverter());
	}

	public void send(CmdRequest request, OutputStream outputStream) {
		try {
			// Failures are only logged, so the caller cannot tell whether anything reached the
			// stream.
			xmlConverter.toXML(request, outputStream);
		} catch (Exception x) {
			Logger.error("Send XMLConverter.toXML", x);
		}
	}

	public void receive(InputStream inputStream) {
		try {
			conversionFailed = false;
			// The parsed object is not kept. Callers only see whether conversionFailed was set.
			xmlConverter.fromXML(inputStream);
			Logger.debug("XMLConverter::fromXML end");

		} catch (ConversionException cx) {
			conversionFailed = true;
			Logger.error("XMLConverter::ConversionException", cx);
		} catch (Exception x) {
			Logger.error("XMLConverter::fromXML", x);
		}
	}
}
