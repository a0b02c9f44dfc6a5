package com.cydalin.mobilego.daemon.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.mobilego.daemon.cmd.CmdEventListener;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdType;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.target.CommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The wire protocol: a session stream read by XmlSession and IqCommandCodec, and the replies they
 * write.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlSessionTest {
	final List<String> events = new ArrayList<String>();

	/** Every reply the router sends is written by the same XmlSession, into out. */
	private XmlSession session(CommandRouter router, final ByteArrayOutputStream out) {
		final XmlSession xml = new XmlSession(router);
		router.setListener(new CmdEventListener() {
			public void onProduct(String mode, String product) {
				events.add("product " + mode + " " + product);
			}

			public void onCommand(CmdRequest request) {
				xml.send(request, out);
			}

			public void onDisconnect() {
				events.add("disconnect");
			}
		});
		return xml;
	}

	private static ByteArrayInputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void decodesTheHandshakeAndARequestWithParameters() {
		final List<CmdRequest> dispatched = new ArrayList<CmdRequest>();
		CommandRouter router = new CommandRouter(RuntimeEnvironment.getApplication()) {
			@Override
			public void dispatch(CmdRequest request) {
				dispatched.add(request);
			}
		};
		XmlSession xml = session(router, new ByteArrayOutputStream());
		xml.receive(stream("<session connectmode=\"USB\" product=\"desk\">"
				+ "<iq type=\"set\" id=\"7\"><query ns=\"file\" param=\"0|10\"><action>rename</action>"
				+ "<path>/sdcard/a.txt</path><length>12</length><port>7869</port><newname>b.txt</newname>"
				+ "</query></iq><iq type=\"get\" id=\"8\"><query ns=\"daemon\"/></iq></session>"));

		assertEquals("[product USB desk, disconnect]", events.toString());
		assertEquals(2, dispatched.size());
		CmdRequest first = dispatched.get(0);
		assertEquals("7", first.getId());
		assertEquals(CmdType.set, first.getType());
		CommandMessage query = (CommandMessage) first.getPayload();
		assertEquals(CommandType.file, query.getNamespace());
		assertEquals("0|10", query.getParam());
		assertEquals(CmdAction.rename, query.getAction());
		CmdParams params = query.getParams();
		assertEquals(12, params.getLength());
		assertEquals(7869, params.getPort());
		assertEquals("b.txt", params.getNewName());
		// Without an <action> the parameters are not kept.
		assertNull(((CommandMessage) dispatched.get(1).getPayload()).getParams());
	}

	@Test
	public void answersEachRequestAndReportsAnUnknownModuleWithoutEndingTheStream() {
		CommandRouter router = new CommandRouter(RuntimeEnvironment.getApplication());
		router.ensureInitialized();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSession xml = session(router, out);
		xml.receive(stream("<session connectmode=\"WiFi\" product=\"desk\">"
				+ "<iq type=\"get\" id=\"8\"><query ns=\"nosuch\"/></iq>"
				+ "<iq type=\"get\" id=\"9\"><query ns=\"daemon\"/></iq></session>"));

		String reply = out.toString();
		assertTrue(reply, reply.startsWith("<iq type=\"error\" id=\"8\">\n"
				+ "  <error>UnsupportedOperationException:target type is unknow.</error>\n</iq>"));
		assertTrue(reply, reply.contains("<iq type=\"response\" id=\"9\">\n  <response ns=\"daemon\">\n"
				+ "    <daemon>\n      <versionname>1.0</versionname>\n      <versioncode>1</versioncode>"));
		assertTrue(events.contains("disconnect"));
	}

	@Test
	public void writesAResponsesParametersAndAnErrorsCode() {
		CommandRouter router = new CommandRouter(RuntimeEnvironment.getApplication());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		session(router, out);
		com.cydalin.mobilego.daemon.cmd.protocol.IqCommand request = new com.cydalin.mobilego.daemon.cmd.protocol.IqCommand();
		request.setId("3");
		CommandMessage query = new CommandMessage();
		query.setNamespace(CommandType.file);
		request.setPayload(query);
		CmdParams params = new CmdParams();
		params.setLength("4");
		params.setSize("40");
		router.sendResponse(request, null, "0|4", params, null);
		router.sendError(request, 2, "no such file");

		assertEquals("<iq type=\"response\" id=\"3\">\n  <response ns=\"file\" param=\"0|4\">\n"
				+ "    <length size=\"40\">4</length>\n  </response>\n</iq>"
				+ "<iq type=\"error\" id=\"3\">\n  <error ns=\"file\" code=\"2\">no such file</error>\n</iq>", out.toString());
	}
}
