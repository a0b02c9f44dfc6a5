package com.cydalin.mobilego.daemon.converter;

import com.a.a.c_2;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.model.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.model.IqCommand;
import com.cydalin.mobilego.daemon.cmd.model.MessageCommand;
import com.cydalin.mobilego.daemon.cmd.model.SessionCommand;
import com.cydalin.mobilego.daemon.util.DaemonLog;

import java.io.InputStream;
import java.io.OutputStream;

public class XmlMessageHelper {
	private c_2 xmlConverter;
	private CommandRouter commandRouter;
	public boolean conversionFailed = false;

	public XmlMessageHelper(CommandRouter router) {
		this.commandRouter = router;
		this.setupConverters();
	}

	protected void setupConverters() {
		// This keeps an existing converter instance when the setup is run again.
		if (this.xmlConverter == null) {
			this.xmlConverter = new c_2();
		}

		this.xmlConverter.a("session", SessionCommand.class);
		SessionConverter sessionConverter = new SessionConverter();
		if (this.commandRouter != null) {
			sessionConverter.setCommandRouter(this.commandRouter);
		}

		this.xmlConverter.a(sessionConverter);
		this.xmlConverter.a("iq", IqCommand.class);
		IqConverter iqConverter = new IqConverter();
		this.xmlConverter.a(iqConverter);
		this.xmlConverter.a("msg", MessageCommand.class);
		MessageConverter messageConverter = new MessageConverter();
		this.xmlConverter.a(messageConverter);
	}

	public void send(CmdRequest request, OutputStream stream) {
		try {
			// Any failure is logged and dropped, so the caller gets no sign that a send failed.
			this.xmlConverter.a(request, stream);
		} catch (Exception e) {
			DaemonLog.error("Send XMLConverter.toXML", e);
		}

	}

	public void receive(InputStream stream) {
		try {
			// Cleared on every call, so it only reports on the latest receive. Other errors leave
			// it false.
			this.conversionFailed = false;
			this.xmlConverter.a(stream);
			DaemonLog.debug("XMLConverter::fromXML end");
		} catch (com.a.a.a.a e) {
			this.conversionFailed = true;
			DaemonLog.error("XMLConverter::ConversionException", e);
		} catch (Exception e) {
			DaemonLog.error("XMLConverter::fromXML", e);
		}

	}
}
