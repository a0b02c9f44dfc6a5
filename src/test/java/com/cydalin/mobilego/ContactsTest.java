package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;

import com.cydalin.mobilego.daemon.ConnectionManager;
import com.cydalin.mobilego.daemon.target.android.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Contacts, accounts and contact groups, as the desktop asks for them over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	static final Uri DATA = ContactsContract.Data.CONTENT_URI;
	static final Uri RAW = ContactsContract.RawContacts.CONTENT_URI;
	static final Uri GROUPS = ContactsContract.Groups.CONTENT_URI;
	/** Ann Lee: two phones (the first labelled), an email, a note and a photo. */
	static final String ANN = "<contact id=\"-1\" state=\"+\"><givenname>Ann</givenname><familyname>Lee</familyname>"
			+ "<number><item id=\"-2\" state=\"+\" name=\"2\">+1555</item><item id=\"-3\" state=\"+\">+1666</item></number>"
			+ "<email><item id=\"-4\" state=\"+\" name=\"1\">a@b.c</item></email><note><item>hello</item></note>"
			+ "<icondata>AQID</icondata></contact>";
	Daemon daemon;
	Daemon.Client client;

	@After
	public void stop() throws Exception {
		if (client != null) {
			client.close();
		}
		if (daemon != null) {
			daemon.service.get().onBind(new Intent()).transact(2, Parcel.obtain(), Parcel.obtain(), 0);
		}
		ConnectionManager.portOverride = -1;
	}

	/** Sends one iq (starting the daemon and a session first) and returns its reply. */
	String ask(String id, String type, String query) throws Exception {
		if (client == null) {
			daemon = Daemon.start(Daemon.freePort());
			client = daemon.connect();
			client.send("<session connectmode=\"WiFi\" product=\"desk\">");
		}
		client.send("<iq type=\"" + type + "\" id=\"" + id + "\">" + query + "</iq>");
		return replies(id, 1);
	}

	/** Reads until n replies with this id have come, and returns them. */
	String replies(String id, int n) throws Exception {
		byte[] buf = new byte[4096];
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			int from = client.received.indexOf(" id=\"" + id + "\">");
			String text = from < 0 ? "" : client.received.substring(client.received.lastIndexOf("<iq", from));
			if (text.split("</iq>", -1).length > n) {
				return text;
			}
			try {
				int r = client.in.read(buf);
				if (r < 0) {
					break;
				}
				client.received.append(new String(buf, 0, r, StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
				ShadowLooper.idleMainLooper();
			}
		}
		throw new AssertionError("no reply " + id + " in " + client.received);
	}

	String set(String id, String ns, String action, String records) throws Exception {
		return ask(id, "set", "<query ns=\"" + ns + "\"><action>" + action + "</action>" + records + "</query>");
	}

	/** The column's values in the stand-in provider, in _id order, joined by commas. */
	static String column(Uri uri, String column, String selection) {
		StringBuilder out = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, selection, null, "_id")) {
			while (c.moveToNext()) {
				out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
			}
		}
		return out.toString();
	}

	static long insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values).getLastPathSegment());
	}

	@Test
	public void addWritesTheRawContactAndItsDataRowsAndAnswersTheNewIds() throws Exception {
		String reply = set("1", "contact", "add", ANN);
		assertTrue(reply, reply.contains("<contact oldid=\"-1\" id=\"1\">"));
		assertTrue(reply, reply.contains("<item oldid=\"-2\" id=\"2\" primary=\"0\"/>"));
		assertTrue(reply, reply.contains("<item oldid=\"-4\" id=\"4\" primary=\"0\"/>"));
		assertEquals("1", column(RAW, "_id", null));
		assertEquals("vnd.android.cursor.item/name,vnd.android.cursor.item/phone_v2,vnd.android.cursor.item/phone_v2,"
				+ "vnd.android.cursor.item/email_v2,vnd.android.cursor.item/note,vnd.android.cursor.item/photo", column(DATA, "mimetype", null));
		assertEquals("Ann Lee", column(DATA, "data2 || ' ' || data3", "mimetype='vnd.android.cursor.item/name'"));
		assertEquals("+1555,+1666,a@b.c,hello", column(DATA, "data1", "data15 IS NULL AND data1 IS NOT NULL"));
		// each row gets only its own label: the second phone has none
		assertEquals("2,,1", column(DATA, "ifnull(data2, '')", "mimetype IN ('vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/email_v2')"));
		assertEquals("AQID", android.util.Base64.encodeToString(blob(), android.util.Base64.NO_WRAP));
	}

	static byte[] blob() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DATA, new String[] { "data15" }, "mimetype='vnd.android.cursor.item/photo'", null, null)) {
			c.moveToFirst();
			return c.getBlob(0);
		}
	}
}
