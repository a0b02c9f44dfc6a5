package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The daemon as the desktop drives it: started through AndroidDaemon, then talked to over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonTest {
	static final String SESSION = "<session connectmode=\"WiFi\" product=\"desk\">";
	Daemon daemon;

	@After
	public void stop() {
		if (daemon != null) {
			transact(daemon, 2);
		}
		ConnectionManager.portOverride = -1;
	}

	private static Parcel transact(Daemon daemon, int code) {
		IBinder binder = daemon.service.get().onBind(new Intent());
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, Parcel.obtain(), reply, 0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		reply.setDataPosition(0);
		return reply;
	}

	private static List<Intent> connectBroadcasts() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent i : Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.mobilego.mobile.action.connect".equals(i.getAction())) {
				sent.add(i);
			}
		}
		return sent;
	}

	/** Waits for the service to ask for its own stop. */
	private static Intent stoppedService() throws InterruptedException {
		ShadowApplication app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
		Intent stopped = app.getNextStoppedService();
		for (int i = 0; i < 200 && stopped == null; i++) {
			Daemon.idle(25);
			stopped = app.getNextStoppedService();
		}
		return stopped;
	}

	@Test
	public void startsOnTheGivenPortAndReportsTheSessionsStartAndEnd() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		try (Daemon.Client client = daemon.connect()) {
			client.send(SESSION);
			assertTrue(client.readUntil("<session>").startsWith("<session>\n"));
			Daemon.idle(100);
			Intent start = connectBroadcasts().get(0);
			assertEquals(0, start.getIntExtra("com.mobilego.mobile.connection_state", -1));
			assertEquals(2, start.getIntExtra("com.mobilego.mobile.connection_mode", -1));
			assertNotNull(Shadows.shadowOf(daemon.service.get()).getLastForegroundNotification());
		}
		assertEquals(DaemonService.class.getName(), stoppedService().getComponent().getClassName());
		Intent end = connectBroadcasts().get(1);
		assertEquals(3, end.getIntExtra("com.mobilego.mobile.connection_state", -1));
		daemon = null;
	}

	@Test
	public void listensOn7867WithoutAPort() throws Exception {
		daemon = Daemon.start(-1);
		try (Daemon.Client client = daemon.connect()) {
			client.send(SESSION + "<iq type=\"get\" id=\"1\"><query ns=\"daemon\"/></iq>");
			assertTrue(client.readUntil("</iq>").contains("<iq type=\"response\" id=\"1\">"));
		}
	}

	@Test
	public void answersEveryRequestOfASessionUntilTheClientCloses() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		try (Daemon.Client client = daemon.connect()) {
			client.send(SESSION + "<iq type=\"get\" id=\"1\"><query ns=\"daemon\"/></iq>");
			String first = client.readUntil("</iq>");
			assertTrue(first, first.contains("<iq type=\"response\" id=\"1\">\n  <response ns=\"daemon\">\n    <daemon>\n"
					+ "      <versionname>1.0</versionname>\n      <versioncode>1</versioncode>\n    </daemon>"));
			client.send("<iq type=\"get\" id=\"2\"><query ns=\"calendarx\"/></iq><iq type=\"get\" id=\"3\"><query ns=\"daemon\"/></iq>");
			String all = client.readUntil("id=\"3\"");
			assertTrue(all, all.contains("<iq type=\"error\" id=\"2\">\n  <error>UnsupportedOperationException:target type is unknow.</error>"));
			client.send("</session>");
			assertTrue(client.readUntil("</session>").endsWith("</session>\n"));
		}
	}

	@Test
	public void theBinderAnswersConnectionTypeConnectedAndStop() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		assertEquals(0, transact(daemon, 3).readInt());
		try (Daemon.Client client = daemon.connect()) {
			client.send(SESSION);
			client.readUntil("<session>");
			assertEquals(2, transact(daemon, 1).readInt());
			assertEquals(1, transact(daemon, 3).readInt());
			transact(daemon, 2);
			assertTrue(client.readUntil("</session>").endsWith("</session>\n"));
		}
		assertEquals(DaemonService.class.getName(), stoppedService().getComponent().getClassName());
		daemon = null;
	}
}
