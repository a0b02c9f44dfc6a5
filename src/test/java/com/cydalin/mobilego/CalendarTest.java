package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calendars and events (modules calendar and event) as the desktop drives them over TCP, against
 * the stand-in calendar provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	Daemon daemon;
	Daemon.Client client;

	@Before
	public void start() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		client = daemon.connect();
		client.send("<session connectmode=\"WiFi\" product=\"desk\">");
		client.readUntil("<session>");
	}

	@After
	public void stop() throws Exception {
		client.close();
		IBinder binder = daemon.service.get().onBind(new Intent());
		binder.transact(2, Parcel.obtain(), Parcel.obtain(), 0);
		ConnectionManager.portOverride = -1;
	}

	static Uri uri(String table) {
		return Uri.parse("content://com.android.calendar/" + table);
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Writes a row as the phone's calendar provider holds it: key, value, key, value... */
	static long row(String table, Object... kv) {
		return Long.parseLong(resolver().insert(uri(table), values(kv)).getLastPathSegment());
	}

	/** The rows of a table as "col=value,..." lines, ordered by _id. */
	static String rows(String table, String... cols) {
		StringBuilder out = new StringBuilder();
		try (Cursor c = resolver().query(uri(table), cols, null, null, "_id")) {
			while (c.moveToNext()) {
				for (int i = 0; i < cols.length; i++) {
					out.append(i == 0 ? "" : ",").append(cols[i]).append('=').append(c.getString(i));
				}
				out.append('\n');
			}
		}
		return out.toString();
	}

	/** Sends a request and returns every reply to it (a daemon request after it marks the end). */
	String ask(String id, String type, String ns, String body) throws Exception {
		client.send("<iq type=\"" + type + "\" id=\"" + id + "\"><query ns=\"" + ns + "\">" + body + "</query></iq>"
				+ "<iq type=\"get\" id=\"end" + id + "\"><query ns=\"daemon\"/></iq>");
		String all = client.readUntil("id=\"end" + id + "\"");
		int from = all.indexOf("<iq type=\"response\" id=\"" + id + "\"");
		from = from < 0 ? all.indexOf("<iq type=\"error\" id=\"" + id + "\"") : from;
		return all.substring(from, all.indexOf("id=\"end" + id + "\""));
	}

	@Test
	public void explore() throws Exception {
		long home = row("calendars", "calendar_displayName", "Home", "account_name", "me", "account_type", "local", "visible", 1);
		System.out.println(ask("3", "set", "event", "<action>add</action><event><name>Meet</name><starttime>1000</starttime><endtime>2000</endtime><reminder><item>15</item></reminder><attendees><item name=\"Ann\" email=\"a@x\"/></attendees><alert><item alarmtime=\"900\"/></alert></event>"));
		System.out.println(rows("events", "_id", "calendar_id", "title", "dtstart", "dtend", "deleted"));
		System.out.println(rows("calendar_alerts", "_id", "event_id", "alarmTime", "state", "begin"));
		System.out.println(org.robolectric.Shadows.shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService("alarm")).getScheduledAlarms());
		resolver().update(uri("events"), values("deleted", 0), null, null);
		System.out.println(ask("4", "get", "event", "<action>length</action>"));
		System.out.println(ask("5", "get", "event", ""));
		row("events", "calendar_id", home, "title", "B", "deleted", 0);
		row("events", "calendar_id", home, "title", "C", "deleted", 0);
		client.send("<iq type=\"get\" id=\"6\"><query ns=\"event\" param=\"2\"/></iq>");
		System.out.println(ask("7", "get", "event", "<action>length</action>"));
	}

	/** Numbers stay numbers, as in the provider's integer columns. */
	static ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Number) {
				v.put((String) kv[i], ((Number) kv[i + 1]).longValue());
			} else {
				v.put((String) kv[i], (String) kv[i + 1]);
			}
		}
		return v;
	}
}
