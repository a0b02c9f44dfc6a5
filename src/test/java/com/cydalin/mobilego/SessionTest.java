package com.cydalin.mobilego;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Before;

/**
 * A daemon started as the program starts it, one open session to it, and its stop after each test.
 */
public abstract class SessionTest {
	protected Daemon daemon;
	protected Daemon.Client client;
	private int seq;

	@Before
	public void start() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		client = daemon.connect();
		client.send(session());
		client.readUntil("<session>");
	}

	/** The session's opening tag. */
	protected String session() {
		return DaemonTest.SESSION;
	}

	@After
	public void stop() throws Exception {
		client.close();
		IBinder binder = daemon.service.get().onBind(new Intent());
		binder.transact(2, Parcel.obtain(), Parcel.obtain(), 0);
		ConnectionManager.portOverride = -1;
	}

	/** Sends one request; returns its reply, or "" when none came before the daemon get after it. */
	protected String ask(String type, String query) throws Exception {
		String id = String.valueOf(++seq);
		client.send("<iq type=\"" + type + "\" id=\"" + id + "\">" + query + "</iq>"
				+ "<iq type=\"get\" id=\"end" + id + "\"><query ns=\"daemon\"/></iq>");
		String all = client.readUntil(" id=\"end" + id + "\"");
		int from = all.indexOf(" id=\"" + id + "\"");
		return from < 0 ? "" : all.substring(from, all.indexOf(" id=\"end" + id + "\""));
	}
}
