package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The sms and thread modules over TCP, against the stand-in sms, mms and mms-sms providers.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest extends SessionTest {
	static final String NOT_DEFAULT = "<error ns=\"sms\" code=\"0\">4.4 system,not set mobilego for default sms app</error>";

	/** Sends one iq and returns what came back once the given number of replies arrived. */
	String ask(String type, String ns, String param, String body, int replies) throws Exception {
		client.received.setLength(0);
		client.send("<iq type=\"" + type + "\" id=\"9\"><query ns=\"" + ns + "\"" + param + ">" + body + "</query></iq>");
		byte[] buf = new byte[4096];
		long end = System.currentTimeMillis() + 5000;
		while (client.received.toString().split("</iq>", -1).length <= replies && System.currentTimeMillis() < end) {
			try {
				int n = client.in.read(buf);
				client.received.append(new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
				ShadowLooper.idleMainLooper();
			}
		}
		return client.received.toString();
	}

	String set(String ns, String action, String body) throws Exception {
		return ask("set", ns, "", "<action>" + action + "</action>" + body, 1);
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static Uri put(String uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				values.put((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				values.put((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return resolver().insert(Uri.parse(uri), values);
	}

	/** The given columns of each row, joined with '|', rows joined with ';'. */
	static String rows(String uri, String... columns) {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = resolver().query(Uri.parse(uri), columns, null, null, "_id")) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < columns.length; i++) {
					row.add(c.getString(i));
				}
				rows.add(String.join("|", row));
			}
		}
		return String.join(";", rows);
	}

	static void makeDefault() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.cydalin.mobilego");
	}

	static void sms(int id, int thread, String address, int type, int read, int locked, String body) {
		put("content://sms", "_id", id, "thread_id", thread, "address", address, "type", type, "read", read,
				"locked", locked, "date", 1000 + id, "body", body);
	}

	/** An SMS to restore, without its thread. */
	static String restore(String id, String address, int read, String body) {
		return "<sms id=\"" + id + "\" state=\"+\"><type>1</type><address>" + address + "</address><date>" + id.length()
				+ "</date><read>" + read + "</read><body>" + body + "</body></sms>";
	}

	@Test
	public void restoredSmsMakeTheThreadsOfTheirAddressesWithCountsSnippetAndUnreadCount() throws Exception {
		makeDefault();
		set("sms", "add", restore("-1", "+111", 0, "a") + restore("-22", "+222", 1, "b") + restore("-333", "+111", 0, "c"));
		// a group thread, as the phone's messaging app makes it
		Cursor group = resolver().query(Uri.parse("content://mms-sms/threadID?recipient=%2B111&recipient=%2B222"), null, null, null, null);
		group.moveToFirst();
		sms(9, group.getInt(0), "+222", 1, 1, 0, "all");
		// one thread a page: the newest thread first
		String pages = ask("get", "thread", " param=\"1\"", "", 3);
		assertTrue(pages, pages.contains("<response ns=\"thread\" param=\"c0301\">\n    <thread id=\"3\">\n"
				+ "      <address>+111;+222</address>\n      <number>1</number>"));
		assertTrue(pages, pages.contains("<thread id=\"1\">\n      <address>+111</address>\n      <number>2</number>\n"
				+ "      <snippet>c</snippet>\n      <time>4</time>\n      <read>0</read>\n      <unreadcount>2</unreadcount>"));
		assertTrue(pages, pages.contains("param=\"c4301\">\n    <thread id=\"2\">\n      <address>+222</address>\n      <number>1</number>"));
		String thread = ask("get", "sms", "", "<thread id=\"1\"/>", 1);
		assertTrue(thread, thread.contains("<body>a</body>") && thread.contains("<body>c</body>") && !thread.contains("<body>b</body>"));
		set("sms", "remove", "<sms id=\"3\"/>");
		String left = ask("get", "thread", "", "", 1);
		assertTrue(left, left.contains("<thread id=\"1\">\n      <address>+111</address>\n      <number>1</number>\n"
				+ "      <snippet>a</snippet>\n      <time>2</time>\n      <read>0</read>\n      <unreadcount>1</unreadcount>"));
	}

	@Test
	public void deletingAThreadKeepsItsLockedMessagesUnlessAsked() throws Exception {
		makeDefault();
		sms(1, 5, "+111", 1, 1, 1, "locked");
		sms(2, 5, "+111", 1, 1, 0, "plain");
		sms(3, 6, "+222", 1, 1, 0, "other thread");
		assertTrue(set("thread", "remove", "<thread id=\"5\"/>").contains("<response ns=\"thread\"/>"));
		assertEquals("1;3", rows("content://sms", "_id"));
		set("thread", "remove", "<thread id=\"5\"><dellock>1</dellock></thread>");
		assertEquals("3", rows("content://sms", "_id"));
		// a thread with nothing left to delete
		assertTrue(set("thread", "remove", "<thread id=\"5\"/>").contains("UnsupportedOperationException:set nothing"));
	}

	@Test
	public void messagesOfAThreadDraftsAndAThreadsMmsWithHeaderAndParts() throws Exception {
		makeDefault();
		sms(1, 0, "+111", 1, 0, 0, "first");
		sms(2, 0, "+111", 2, 1, 0, "second");
		sms(3, 0, "+222", 1, 0, 0, "elsewhere");
		// a message without an address takes its thread's recipients
		sms(8, 1, null, 1, 1, 0, "no address");
		set("sms", "add", "<sms id=\"-1\" state=\"+\"><type>3</type><address>+333</address><body>unsent</body><date>5</date></sms>");
		put("content://mms", "_id", 4, "thread_id", 5, "date", 77, "read", 1, "msg_box", 1, "locked", 0, "ct_t",
				"application/vnd.wap.multipart.related", "m_type", 132, "m_size", 2048, "sub", "Hello", "exp", null,
				"m_cls", "personal", "v", 18, "pri", 129, "rr", 129, "d_rpt", 129, "seen", 1, "sub_cs", 106);
		put("content://mms/4/addr", "msg_id", 4, "type", 137, "address", "insert-address-token");
		put("content://mms/4/addr", "msg_id", 4, "type", 151, "address", "+111");
		put("content://mms/4/part", "mid", 4, "ct", "text/plain", "name", "t.txt", "text", "caption", "_data", null,
				"fn", "t.txt", "cid", "<t>", "cl", "t.txt", "chset", 106);

		String thread = ask("get", "sms", "", "<thread id=\"1\"/>", 1);
		assertTrue(thread, thread.contains("<sms id=\"1\">\n      <type>1</type>\n      <threadid>1</threadid>\n"
				+ "      <address>+111</address>\n      <date>1001</date>\n      <read>0</read>\n      <body>first</body>\n"
				+ "      <locked>0</locked>\n    </sms>\n    <sms id=\"2\">"));
		assertFalse(thread, thread.contains("elsewhere"));
		assertTrue(thread, thread.contains("<sms id=\"8\">\n      <type>1</type>\n      <threadid>1</threadid>\n"
				+ "      <address>+111</address>"));
		String drafts = ask("get", "sms", "", "<sms><type>3</type></sms>", 1);
		assertTrue(drafts, drafts.contains("<sms id=\"9\">\n      <type>3</type>\n      <threadid>3</threadid>\n      <address>+333</address>")
				&& !drafts.contains("first"));
		String mms = ask("get", "sms", "", "<sms><threadid>5</threadid></sms>", 1);
		assertTrue(mms, mms.contains("<sms id=\"4\">\n      <type>1</type>\n      <threadid>5</threadid>\n"
				+ "      <address>+111</address>\n      <date>77</date>\n      <read>1</read>\n      <locked>0</locked>\n"
				+ "      <header>\n        <contenttype>application/vnd.wap.multipart.related</contenttype>\n"
				+ "        <messageclass>personal</messageclass>\n        <messagetype>132</messagetype>\n"
				+ "        <version>18</version>\n        <messagesize>2048</messagesize>\n"));
		assertTrue(mms, mms.contains("<subject>Hello</subject>\n        <subjectcharset>106</subjectcharset>\n"
				+ "      </header>\n      <parts>\n        <part id=\"1\">\n          <contenttype>text/plain</contenttype>\n"
				+ "          <name>t.txt</name>\n          <text>caption</text>\n          <filename>t.txt</filename>\n"
				+ "          <contentid>&lt;t&gt;</contentid>\n          <contentlocation>t.txt</contentlocation>\n"
				+ "          <charset>106</charset>\n        </part>\n      </parts>"));
	}

	/** The cursors still open that were opened in one of the named methods of the SMS data layer. */
	static List<String> openCursorsOf(String... methods) {
		List<String> open = new ArrayList<String>();
		for (Throwable site : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement frame : site.getStackTrace()) {
				if (frame.getClassName().endsWith(".AndroidSmsProvider") && java.util.Arrays.asList(methods).contains(frame.getMethodName())) {
					open.add(frame.toString());
				}
			}
		}
		return open;
	}

	@Test
	public void messagesWithoutAnAddressWhoseThreadIsMissingAreListedAndTheReadsCloseTheirCursors() throws Exception {
		makeDefault();
		sms(1, 0, "+111", 1, 0, 0, "first");
		// no address: one in the thread of +111, one in a thread that does not exist, a draft without a thread
		sms(2, 1, null, 1, 1, 0, "in thread");
		sms(3, 7, null, 1, 1, 0, "thread gone");
		put("content://sms", "_id", 4, "type", 3, "read", 1, "locked", 0, "date", 1004, "body", "draft");
		put("content://mms", "_id", 5, "thread_id", 1, "date", 77, "read", 1, "msg_box", 1, "locked", 0, "sub", "Hi");
		put("content://mms/5/addr", "msg_id", 5, "type", 151, "address", "+111");

		String thread = ask("get", "sms", "", "<thread id=\"1\"/>", 1);
		assertTrue(thread, thread.contains("<sms id=\"2\">\n      <type>1</type>\n      <threadid>1</threadid>\n      <address>+111</address>"));
		String gone = ask("get", "sms", "", "<thread id=\"7\"/>", 1);
		assertTrue(gone, gone.contains("<sms id=\"3\">\n      <type>1</type>\n      <threadid>7</threadid>\n      <date>1003</date>"));
		String draft = ask("get", "sms", "", "<thread id=\"0\"/>", 1);
		assertTrue(draft, draft.contains("<sms id=\"4\">\n      <type>3</type>\n      <date>1004</date>"));
		String mms = ask("get", "sms", "", "<sms><threadid>1</threadid></sms>", 1);
		assertTrue(mms, mms.contains("<sms id=\"5\">\n      <type>1</type>\n      <threadid>1</threadid>\n      <address>+111</address>"));
		assertEquals("[]", openCursorsOf("getThread", "getMmsAddress").toString());
	}

	@Test
	public void deletingAnSmsKeepsTheMmsOfTheSameIdWhichItsHeaderDeletes() throws Exception {
		makeDefault();
		sms(1, 1, "+111", 1, 1, 0, "text");
		sms(2, 1, "+111", 1, 1, 0, "other");
		put("content://mms", "_id", 1, "thread_id", 2, "date", 77, "read", 1, "msg_box", 1, "locked", 0, "sub", "Pic");
		assertTrue(set("sms", "remove", "<sms id=\"1\"/>").contains("<response ns=\"sms\"/>"));
		assertEquals("2", rows("content://sms", "_id"));
		assertEquals("1|Pic", rows("content://mms", "_id", "sub"));
		// an MMS is named as it is listed, with its header (or parts)
		assertTrue(set("sms", "remove", "<sms id=\"1\"><header><subject>Pic</subject></header></sms>").contains("<response ns=\"sms\"/>"));
		assertEquals("", rows("content://mms", "_id"));
		assertEquals("2", rows("content://sms", "_id"));
		// a bare id that no SMS has still names its MMS
		put("content://mms", "_id", 5, "thread_id", 2, "date", 78, "read", 1, "msg_box", 1, "locked", 0, "sub", "Pic");
		assertTrue(set("sms", "remove", "<sms id=\"5\"/>").contains("<response ns=\"sms\"/>"));
		assertEquals("", rows("content://mms", "_id"));
		assertEquals("2", rows("content://sms", "_id"));
	}

	@Test
	public void addsAnSmsAndAnMmsFromTheDesktopThenUpdatesAndDeletesOne() throws Exception {
		makeDefault();
		String added = set("sms", "add", "<sms id=\"-1\" state=\"+\"><type>1</type><threadid>5</threadid><address>+111</address>"
				+ "<date>10</date><read>0</read><body>restored</body><locked>0</locked></sms>"
				+ "<sms id=\"-2\" state=\"+\"><type>1</type><threadid>5</threadid><address>+222</address><date>20</date>"
				+ "<read>1</read><header><contenttype>application/vnd.wap.multipart.related</contenttype><subject>Pic</subject>"
				+ "</header><parts><part id=\"-3\"><contenttype>image/png</contenttype><name>p.png</name></part></parts></sms>");
		assertTrue(added, added.contains("<sms oldid=\"-1\" id=\"1\"/>\n    <sms oldid=\"-2\" id=\"1\">\n      <parts>\n"
				+ "        <part>\n          <name>p.png</name>"));
		assertEquals("1|1|5|+111|restored|0", rows("content://sms", "_id", "type", "thread_id", "address", "body", "read"));
		assertEquals("1|5|1|application/vnd.wap.multipart.related|Pic", rows("content://mms", "_id", "thread_id", "msg_box", "ct_t", "sub"));
		assertEquals("1|151|+222;1|137|insert-address-token", rows("content://mms/1/addr", "msg_id", "type", "address"));
		assertEquals("1|image/png|p.png", rows("content://mms/part", "mid", "ct", "name"));
		// listed with the columns the restore did not write (exp, parts' data ...) as null
		String mms = ask("get", "sms", "", "<sms><threadid>5</threadid></sms>", 1);
		assertTrue(mms, mms.contains("<sms id=\"1\">\n      <type>1</type>\n      <threadid>5</threadid>\n      <address>+222</address>")
				&& mms.contains("<subject>Pic</subject>\n      </header>\n      <parts>\n        <part id=\"1\">"));

		set("sms", "update", "<sms id=\"1\"><read>1</read></sms>");
		assertEquals("1|restored", rows("content://sms", "read", "body"));
		assertTrue(set("sms", "update", "<sms id=\"8\"><read>1</read></sms>").contains("UnsupportedOperationException:set nothing"));
		set("sms", "remove", "<sms id=\"1\"/>");
		assertEquals("", rows("content://sms", "_id"));
	}

	@Test
	public void sendsAnSmsStoresItInSentAndTheSentBroadcastUpdatesItsRow() throws Exception {
		makeDefault();
		String reply = set("sms", "create", "<sms><address>+15551234</address><body>hello</body></sms>"
				+ "<sms><address>+15550000</address><body>second</body></sms>");
		assertTrue(reply, reply.contains("<response ns=\"sms\"/>"));
		ShadowSmsManager shadow = Shadows.shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams sent = shadow.getLastSentMultipartTextMessageParams();
		assertEquals("+15550000", sent.getDestinationAddress());
		assertEquals("[second]", sent.getParts().toString());
		// the SMS service reports each message sent, and each report reaches its own row
		Daemon.idle(100);
		assertEquals("1|2|1|0;2|2|1|0", rows("content://sms/sent", "_id", "type", "read", "error_code"));
		// each in the thread of its address
		String thread = ask("get", "sms", "", "<thread id=\"2\"/>", 1);
		assertTrue(thread, thread.contains("<sms id=\"2\">\n      <type>2</type>\n      <threadid>2</threadid>\n"
				+ "      <address>+15550000</address>") && !thread.contains("hello"));
	}

	@Test
	public void aSendThatThePlatformRejectsIsAnErrorAndLeavesNoSentRow() throws Exception {
		makeDefault();
		String reply = set("sms", "create", "<sms><address></address><body>hello</body></sms>");
		assertTrue(reply, reply.contains("<iq type=\"error\" id=\"9\">") && reply.contains("UnsupportedOperationException:set nothing"));
		assertEquals("", rows("content://sms", "_id"));
	}

	@Test
	public void writingNeedsTheDefaultSmsRoleWhichChangeDefaultSmsActivityAsksFor() throws Exception {
		String sms = "<sms id=\"-1\" state=\"+\"><address>+1</address><body>b</body></sms>";
		assertTrue(set("sms", "add", sms).contains(NOT_DEFAULT));
		assertEquals("", rows("content://sms", "_id"));

		ActivityController<ChangeDefaultSMSActivity> controller = Robolectric.buildActivity(ChangeDefaultSMSActivity.class).setup();
		ShadowActivity activity = Shadows.shadowOf(controller.get());
		Intent request = activity.getNextStartedActivityForResult().intent;
		assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
		assertEquals(RoleManager.ROLE_SMS, request.getStringExtra(Intent.EXTRA_ROLE_NAME));
		// the user grants the role: the system now names this app as the default SMS app
		Shadows.shadowOf(controller.get().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
		makeDefault();
		activity.receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, activity.getResultCode());

		assertTrue(set("sms", "add", sms).contains("<sms oldid=\"-1\" id=\"1\"/>"));
		assertEquals("+1|b", rows("content://sms", "address", "body"));
	}
}
