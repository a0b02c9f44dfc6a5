package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * Calendars and events (modules calendar and event) as the desktop drives them over TCP, against
 * the stand-in calendar provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends SessionTest {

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

	static final String MEET = "<event><name>Meet</name><starttime>1000</starttime><endtime>2000</endtime>"
			+ "<reminder><item>15</item></reminder><attendees><item name=\"Ann\" email=\"a@x\"/></attendees>"
			+ "<alert><item alarmtime=\"900\"/></alert></event>";

	@Test
	public void calendarsAreAddedListedAndRemoved() throws Exception {
		String added = ask("1", "set", "calendar", "<action>add</action><calendar><accountname>me@x</accountname>"
				+ "<accounttype>local</accounttype><calendarname>Home</calendarname><visible>0</visible>"
				+ "<calendar__access__level>700</calendar__access__level></calendar>");
		assertTrue(added, added.contains("<calendar id=\"1\"/>"));
		assertEquals("account_name=me@x,account_type=local,calendar_displayName=Home,visible=0,calendar_access_level=700\n",
				rows("calendars", "account_name", "account_type", "calendar_displayName", "visible", "calendar_access_level"));
		String listed = ask("2", "get", "calendar", "");
		assertTrue(listed, listed.contains("<calendar id=\"1\">\n      <accountname>me@x</accountname>\n"
				+ "      <accounttype>local</accounttype>\n      <visible>0</visible>\n"
				+ "      <calendar__access__level>700</calendar__access__level>\n      <calendarname>Home</calendarname>"));
		assertTrue(ask("3", "set", "calendar", "<action>remove</action><calendar id=\"1\"/>").contains("<response ns=\"calendar\"/>"));
		assertEquals("", rows("calendars", "_id"));
	}

	@Test
	public void calendarRemoveWithoutRecordKeepsTheFirstAndUpdateSetsNothing() throws Exception {
		row("calendars", "calendar_displayName", "A");
		row("calendars", "calendar_displayName", "B");
		row("calendars", "calendar_displayName", "C");
		ask("1", "set", "calendar", "<action>remove</action>");
		assertEquals("calendar_displayName=A\n", rows("calendars", "calendar_displayName"));
		String update = ask("2", "set", "calendar", "<action>update</action><calendar id=\"1\"><calendarname>X</calendarname></calendar>");
		assertTrue(update, update.contains("<error ns=\"calendar\">UnsupportedOperationException:set nothing</error>"));
		String missing = ask("3", "set", "calendar", "<action>remove</action><calendar id=\"9\"/>");
		assertTrue(missing, missing.contains("set nothing"));
	}

	@Test
	public void eventAddWritesItsChildrenToTheDefaultCalendarAndSchedulesItsAlert() throws Exception {
		// the flags come as text, as the desktop sends them
		for (String[] calendar : new String[][] { { "me@work.com", "1" }, { "Hidden", "0" }, { "Home", "1" } }) {
			ask(calendar[0], "set", "calendar", "<action>add</action><calendar><calendarname>" + calendar[0]
					+ "</calendarname><visible>" + calendar[1] + "</visible></calendar>");
		}
		String added = ask("1", "set", "event", "<action>add</action>" + MEET);
		assertTrue(added, added.contains("<event id=\"1\">\n      <calendarid>3</calendarid>\n"
				+ "      <reminder>\n        <item id=\"1\"/>\n      </reminder>\n"
				+ "      <attendees>\n        <item id=\"1\" name=\"\" email=\"\"/>"));
		assertEquals("calendar_id=3,title=Meet,dtstart=1000,dtend=2000\n", rows("events", "calendar_id", "title", "dtstart", "dtend"));
		assertEquals("event_id=1,minutes=15\n", rows("reminders", "event_id", "minutes"));
		assertEquals("event_id=1,attendeeName=Ann,attendeeEmail=a@x\n", rows("attendees", "event_id", "attendeeName", "attendeeEmail"));
		assertEquals("event_id=1,alarmTime=900,state=0,begin=1000,end=2000\n",
				rows("calendar_alerts", "event_id", "alarmTime", "state", "begin", "end"));
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(900, alarm.getTriggerAtMs());
		assertEquals("android.intent.action.EVENT_REMINDER",
				Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	/** Fills a calendar, and an event of it with a reminder, an attendee and an alert, as the provider holds them. */
	static long event(long calendar, String title) {
		long id = row("events", "calendar_id", calendar, "title", title, "dtstart", 1000);
		row("reminders", "event_id", id, "minutes", 10 * id);
		row("attendees", "event_id", id, "attendeeName", "N" + id, "attendeeEmail", id + "@x");
		row("calendar_alerts", "event_id", id, "alarmTime", 500 + id, "state", 0);
		row("calendar_alerts", "event_id", id, "alarmTime", 1, "state", 1);
		return id;
	}

	@Test
	public void eventsAreCountedAndListedWithTheirChildren() throws Exception {
		long home = row("calendars", "calendar_displayName", "Home", "account_name", "me", "account_type", "local");
		event(home, "A");
		event(home, "B");
		row("events", "calendar_id", home, "title", "gone", "deleted", 1);
		assertTrue(ask("1", "get", "event", "<action>length</action>").contains("<length>2</length>"));
		String listed = ask("2", "get", "event", "");
		assertTrue(listed, listed.contains("<event id=\"2\">\n      <accountname>me</accountname>\n"
				+ "      <accounttype>local</accounttype>\n      <calendarid>1</calendarid>\n"
				+ "      <calendarname>Home</calendarname>\n      <name>B</name>\n      <starttime>1000</starttime>\n"
				+ "      <reminder>\n        <item id=\"2\">20</item>\n      </reminder>\n"
				+ "      <attendees>\n        <item id=\"2\" name=\"N2\" email=\"2@x\"/>\n      </attendees>\n"
				+ "      <alert>\n        <item id=\"2\" alarmtime=\"502\"/>\n      </alert>\n    </event>"));
		assertTrue(listed, listed.contains("<event id=\"1\">") && !listed.contains("gone"));
	}

	static void threeEvents() {
		long home = row("calendars", "calendar_displayName", "Home");
		for (String title : new String[] { "A", "B", "C" }) {
			event(home, title);
		}
	}

	@Test
	public void eventsArePaged() throws Exception {
		threeEvents();
		// limit 2: two pages, each reply's param giving total 3, page index, page count, size
		String pages = ask("1", "get", "event\" param=\"2", "");
		assertTrue(pages, pages.contains("<response ns=\"event\" param=\"c0202\">"));
		assertTrue(pages, pages.contains("<response ns=\"event\" param=\"c2201\">\n    <event id=\"3\">"));
		assertEquals(3, pages.split("<event id").length - 1);
		resolver().delete(uri("events"), null, null);
		assertTrue(ask("2", "get", "event\" param=\"2", "").contains("<response ns=\"event\"/>"));
	}

	@Test
	public void eventsAreUpdatedAndRemoved() throws Exception {
		threeEvents();
		ask("1", "set", "event", "<action>update</action><event id=\"1\"><name>A2</name><starttime>5</starttime></event>");
		assertEquals("title=A2,dtstart=5,dtend=5\n", rows("events", "title", "dtstart", "dtend").split("(?<=\n)")[0]);
		assertTrue(ask("2", "set", "event", "<action>remove</action><event id=\"2\"/>").contains("<response ns=\"event\"/>"));
		assertEquals("title=A2\ntitle=C\n", rows("events", "title"));
		String noId = ask("3", "set", "event", "<action>update</action><event><name>X</name></event>");
		assertTrue(noId, noId.contains("<error ns=\"event\">UnsupportedOperationException:set nothing</error>"));
		assertTrue(ask("4", "set", "event", "<action>remove</action><event id=\"9\"/>").contains("set nothing"));
		ask("5", "set", "event", "<action>remove</action>");
		assertEquals("", rows("events", "_id"));
	}

	@Test
	public void eventUpdateAddsChangesAndRemovesRemindersAndAttendees() throws Exception {
		threeEvents();
		ask("1", "set", "event", "<action>update</action><event id=\"1\"><name>Gym</name>"
				+ "<reminder><item id=\"1\" state=\"=\">5</item><item id=\"-9\" state=\"+\">60</item></reminder>"
				+ "<attendees><item id=\"1\" state=\"-\"/><item id=\"-8\" state=\"+\" name=\"Bo\" email=\"b@x\"/></attendees></event>");
		ask("2", "set", "event", "<action>update</action><event id=\"1\"><name>Gym</name><reminder><item id=\"4\" state=\"-\"/></reminder>"
				+ "<attendees><item id=\"4\" state=\"=\" name=\"Bob\" email=\"b@x\"/></attendees></event>");
		assertEquals("event_id=1,minutes=5\nevent_id=2,minutes=20\nevent_id=3,minutes=30\n", rows("reminders", "event_id", "minutes"));
		assertEquals("_id=2,attendeeName=N2\n_id=3,attendeeName=N3\n_id=4,attendeeName=Bob\n", rows("attendees", "_id", "attendeeName"));
		String listed = ask("3", "get", "event", "");
		assertTrue(listed, listed.contains("<name>Gym</name>\n      <starttime>1000</starttime>\n      <timezone>Etc/UTC</timezone>\n"
				+ "      <reminder>\n        <item id=\"1\">5</item>\n      </reminder>\n      <attendees>\n        <item id=\"")
				&& listed.contains("\" name=\"Bob\" email=\"b@x\"/>\n      </attendees>"));
	}

	@Test
	public void eventsOfCalendarsWithLowerIdsKeepTheirReminders() throws Exception {
		long home = row("calendars", "calendar_displayName", "Home");
		long work = row("calendars", "calendar_displayName", "Work");
		event(work, "A");
		event(home, "B");
		String listed = ask("1", "get", "event", "");
		assertTrue(listed, listed.contains("<name>A</name>\n      <starttime>1000</starttime>\n"
				+ "      <reminder>\n        <item id=\"1\">10</item>\n      </reminder>"));
		assertTrue(listed, listed.contains("<reminder>\n        <item id=\"2\">20</item>\n      </reminder>"));
		String paged = ask("2", "get", "event\" param=\"5", "");
		assertTrue(paged, paged.contains("<item id=\"1\">10</item>") && paged.contains("<item id=\"2\">20</item>"));
	}

	/** The allocation sites of the cursors the calendar classes opened and left open. */
	static String openCalendarCursors() {
		StringBuilder out = new StringBuilder();
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement at : open.getStackTrace()) {
				if (at.getClassName().matches(".*\\.(CalendarManager|CalendarAccess)")) {
					out.append(at).append('\n');
				}
			}
		}
		return out.toString();
	}

	@Test
	public void calendarAndEventListsCloseTheirCursors() throws Exception {
		ShadowCloseGuard.reset();
		row("calendars", "calendar_displayName", "Home");
		// no events yet, then three
		ask("1", "get", "event", "");
		ask("2", "get", "event\" param=\"2", "");
		threeEvents();
		ask("3", "get", "calendar", "");
		ask("4", "get", "event", "");
		ask("5", "get", "event\" param=\"2", "");
		assertEquals("", openCalendarCursors());
	}

	@Test
	public void eventWithoutCalendarGoesToAVisibleCalendarWithoutName() throws Exception {
		ask("1", "set", "calendar", "<action>add</action><calendar><accountname>me</accountname><visible>1</visible></calendar>");
		String added = ask("2", "set", "event", "<action>add</action><event><name>Meet</name><starttime>1000</starttime></event>");
		assertTrue(added, added.contains("<event id=\"1\">\n      <calendarid>1</calendarid>"));
		assertEquals("calendar_id=1,title=Meet\n", rows("events", "calendar_id", "title"));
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
