package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.CallLog;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The call log (module calllog) and calls (module call), as the desktop drives them over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest extends SessionTest {
	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A row as the phone's call log keeps it: duration in seconds, date in ms. */
	private static long call(String name, String number, long date, long seconds, int type) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("number", number);
		v.put("date", date);
		v.put("duration", seconds);
		v.put("type", type);
		return Long.parseLong(resolver().insert(CallLog.Calls.CONTENT_URI, v).getLastPathSegment());
	}

	private static int rows() {
		try (Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void countsTheCallLog() throws Exception {
		call("Ann", "555", 1000L, 3, 1);
		call(null, "777", 2000L, 0, 3);
		String reply = ask("get", "<query ns=\"calllog\"><action>length</action></query>");
		assertTrue(reply, reply.contains("<response ns=\"calllog\">\n    <length>2</length>"));
	}

	@Test
	public void listsEveryCallWithItsDurationInMilliseconds() throws Exception {
		long id = call("Ann", "555", 1700000000000L, 65, 2);
		String reply = ask("get", "<query ns=\"calllog\"/>");
		assertTrue(reply, reply.contains("<calllog id=\"" + id + "\">\n      <name>Ann</name>\n      <number>555</number>\n"
				+ "      <time>1700000000000</time>\n      <duration>65000</duration>\n      <type>2</type>\n    </calllog>"));
	}

	@Test
	public void addRestoresACallAndAnswersWithThePhonesId() throws Exception {
		String reply = ask("set", "<query ns=\"calllog\"><action>add</action><calllog id=\"9\"><number>555</number>"
				+ "<time>1700000000000</time><duration>65500</duration><type>2</type></calllog></query>");
		try (Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("555", c.getString(c.getColumnIndexOrThrow("number")));
			assertEquals(65, c.getLong(c.getColumnIndexOrThrow("duration")));
			assertEquals(1700000000000L, c.getLong(c.getColumnIndexOrThrow("date")));
			assertEquals(2, c.getInt(c.getColumnIndexOrThrow("type")));
			String id = c.getString(c.getColumnIndexOrThrow("_id"));
			assertTrue(reply, reply.contains("<calllog oldid=\"9\" id=\"" + id + "\">\n      <number>555</number>"));
			// listed with the columns the add did not write (name) as null
			reply = ask("get", "<query ns=\"calllog\"/>");
			assertTrue(reply, reply.contains("<calllog id=\"" + id + "\">\n      <number>555</number>\n"));
		}
	}

	@Test
	public void removesOneCallOrAll() throws Exception {
		long first = call("Ann", "555", 1000L, 3, 1);
		call("Bob", "777", 2000L, 4, 1);
		call("Cy", "888", 3000L, 5, 1);
		String reply = ask("set", "<query ns=\"calllog\"><action>remove</action><calllog id=\"" + first + "\"/></query>");
		assertTrue(reply, reply.contains("type=\"response\""));
		assertEquals(2, rows());
		try (Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, null, "_id=" + first, null, null)) {
			assertEquals(0, c.getCount());
		}
		reply = ask("set", "<query ns=\"calllog\"><action>remove</action></query>");
		assertTrue(reply, reply.contains("type=\"response\""));
		assertEquals(0, rows());
	}

	@Test
	public void aFailedRemoveOrAnUnreadableAddAnswersWithTheError() throws Exception {
		call("Ann", "555", 1000L, 3, 1);
		String reply = ask("set", "<query ns=\"calllog\"><action>remove</action><calllog id=\"99\"/></query>");
		assertTrue(reply, reply.contains("<error ns=\"calllog\">OperationFailedException:null</error>"));
		reply = ask("set", "<query ns=\"calllog\"><action>add</action><calllog><number>1</number><duration>1m</duration></calllog></query>");
		assertTrue(reply, reply.contains("<error ns=\"calllog\">NumberFormatException:"));
		assertEquals(1, rows());
	}

	@Test
	public void dialsTheNumberAndHangsUp() throws Exception {
		String reply = ask("set", "<query ns=\"call\"><action>dial</action><call><number>555#1</number></call></query>");
		assertTrue(reply, reply.contains("<response ns=\"call\"/>"));
		Intent dialled = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dialled.getAction());
		assertEquals("tel:555%231", dialled.getDataString());
		reply = ask("set", "<query ns=\"call\"><action>hangup</action></query>");
		assertTrue(reply, reply.contains("<response ns=\"call\"/>"));
		reply = ask("get", "<query ns=\"call\"/>");
		assertTrue(reply, reply.contains("<response ns=\"call\"/>"));
	}

	@Test
	public void aDialWithoutANumberAnswersWithTheErrorAndADialWithoutARecordIsIgnored() throws Exception {
		String reply = ask("set", "<query ns=\"call\"><action>dial</action><call/></query>");
		assertTrue(reply, reply.contains("<error ns=\"call\">NullPointerException:"));
		reply = ask("set", "<query ns=\"call\"><action>dial</action></query>");
		assertTrue(reply, reply.contains("<response ns=\"call\"/>"));
		assertNull(Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
