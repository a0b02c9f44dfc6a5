/*
 * Wraps an XStream instance that writes command objects as XML to an output stream and parses XML
 * from an input stream. The constructor sets up type permissions, the session, iq and msg element
 * aliases and their converters, and hands the command router to the session converter when one is
 * given. receive clears and sets the public conversionFailed flag, which callers read after each
 * call.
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

public class XmlMessageHelper {
	private XStream xmlConverter;
	private CommandRouter commandRouter;
	public boolean conversionFailed = false;

	public XmlMessageHelper(CommandRouter router) {
		this.commandRouter = router;
		this.setupConverters();
	}

	protected void setupConverters() {
		if (this.xmlConverter == null) {
			this.xmlConverter = new XStream();
		}

		// NONE clears every earlier permission, so it must come first. The lines that follow then
		// allow nulls, primitives, arrays, String, any Collection or Map, and every class under
		// the daemon package and its subpackages; any other type in incoming XML is rejected.
		this.xmlConverter.addPermission(NoTypePermission.NONE);
		this.xmlConverter.addPermission(NullPermission.NULL);
		this.xmlConverter.addPermission(PrimitiveTypePermission.PRIMITIVES);
		this.xmlConverter.addPermission(ArrayTypePermission.ARRAYS);
		this.xmlConverter.allowTypes(new Class[] { String.class });
		this.xmlConverter.allowTypeHierarchy(Collection.class);
		this.xmlConverter.allowTypeHierarchy(Map.class);
		this.xmlConverter.allowTypesByWildcard(new String[] { "com.cydalin.mobilego.daemon.**" });
		this.xmlConverter.alias("session", SessionCommand.class);
		SessionConverter sessionConverter = new SessionConverter();
		if (this.commandRouter != null) {
			sessionConverter.setCommandRouter(this.commandRouter);
		}

		this.xmlConverter.registerConverter(sessionConverter);
		this.xmlConverter.alias("iq", IqCommand.class);
		this.xmlConverter.registerConverter(new IqCommandCodec());
		this.xmlConverter.alias("msg", MessageCommand.class);
		this.xmlConverter.registerConverter(new MessageConverter());
	}

	public void send(CmdRequest request, OutputStream stream) {
		try {
			// Failures are logged and swallowed, so the caller gets no sign that nothing, or only
			// part, was written.
			this.xmlConverter.toXML(request, stream);
		} catch (Exception e) {
			Logger.error("Send XMLConverter.toXML", e);
		}

	}

	public void receive(InputStream stream) {
		try {
			this.conversionFailed = false;
			// The parsed object is discarded here. Only a ConversionException sets
			// conversionFailed; other exceptions are logged and leave the flag false.
			this.xmlConverter.fromXML(stream);
			Logger.debug("XMLConverter::fromXML end");
		} catch (ConversionException e) {
			this.conversionFailed = true;
			Logger.error("XMLConverter::ConversionException", e);
		} catch (Exception e) {
			Logger.error("XMLConverter::fromXML", e);
		}

	}
}
