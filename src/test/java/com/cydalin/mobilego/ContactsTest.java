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
		open();
		client.send("<iq type=\"" + type + "\" id=\"" + id + "\">" + query + "</iq>");
		return replies(id, 1);
	}

	/** Starts the daemon, which registers the stand-in providers, and a session. */
	void open() throws Exception {
		if (client == null) {
			daemon = Daemon.start(Daemon.freePort());
			client = daemon.connect();
			client.send("<session connectmode=\"WiFi\" product=\"desk\">");
		}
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

	@Test
	public void listsAllLightByDefaultAndFullOnSyncAndCountsThem() throws Exception {
		set("1", "contact", "add", ANN);
		String light = ask("2", "get", "<query ns=\"contact\"/>");
		// light: the best phone only, no note and no photo data
		assertTrue(light, light.contains("<givenname>Ann</givenname>") && light.contains("+1555") && light.contains("<icon>6</icon>"));
		assertFalse(light, light.contains("+1666") || light.contains("hello") || light.contains("icondata"));
		String full = ask("3", "get", "<query ns=\"contact\"><action>sync</action></query>");
		assertTrue(full, full.contains("<item id=\"3\" primary=\"0\">+1666</item>") && full.contains("<item id=\"5\">hello</item>"));
		assertTrue(full, full.contains("<icondata>AQID"));
		assertTrue(ask("4", "get", "<query ns=\"contact\"><action>length</action></query>").contains("<length>1</length>"));
	}

	@Test
	public void addressOrganizationImAndWebsiteGoToTheirRowsAndComeBack() throws Exception {
		String reply = set("1", "contact", "add", "<contact id=\"-1\" state=\"+\"><im><item id=\"-2\" state=\"+\" name=\"1\">ann@im</item></im>"
				+ "<address><item id=\"-3\" state=\"+\" name=\"2\"><street>1 Main St</street><city>Springfield</city><province>IL</province></item></address>"
				+ "<organization><item id=\"-4\" state=\"+\" name=\"1\"><company>ACME</company><title>CEO</title></item></organization>"
				+ "<website><item>ann.example.com</item></website><nickname><item>Annie</item></nickname></contact>");
		assertTrue(reply, reply.contains("<im>\n        <item oldid=\"-2\" id=\"1\"") && reply.contains("<address>\n        <item oldid=\"-3\" id=\"2\"/>"));
		assertEquals("vnd.android.cursor.item/im ann@im 1,vnd.android.cursor.item/postal-address_v2 1 Main St Springfield IL 2,"
				+ "vnd.android.cursor.item/organization ACME CEO 1,vnd.android.cursor.item/website ann.example.com,vnd.android.cursor.item/nickname Annie",
				column(DATA, "mimetype || ifnull(' ' || data1, '') || ifnull(' ' || data4, '') || ifnull(' ' || data7, '') || ifnull(' ' || data8, '') || ifnull(' ' || data2, '')", null));
		String full = ask("2", "get", "<query ns=\"contact\"><action>sync</action></query>");
		assertTrue(full, full.contains("<item id=\"1\" name=\"1\" primary=\"0\">ann@im</item>"));
		assertTrue(full, full.contains("<item id=\"2\" name=\"2\">\n          <street>1 Main St</street>\n          <city>Springfield</city>\n          <province>IL</province>"));
		assertTrue(full, full.contains("<company>ACME</company>\n          <title>CEO</title>") && full.contains(">ann.example.com<") && full.contains(">Annie<"));
	}

	@Test
	public void pagedListPushesOnePagePerCut() throws Exception {
		set("1", "contact", "add", ANN);
		set("2", "contact", "add", ANN.replace("Ann", "Bob"));
		ask("3", "get", "<query ns=\"contact\" param=\"0|0|0|1\"/>");
		String pages = replies("3", 2);
		// total = 2, page = the page index, pageCount = 2, limit = the records in the page
		assertTrue(pages, pages.contains("param=\"80201\"") && pages.contains("param=\"82201\""));
		assertTrue(pages, pages.indexOf("Ann") < pages.indexOf("Bob"));
		String error = ask("4", "get", "<query ns=\"contact\" param=\"0|0|0|0\"/>");
		assertTrue(error, error.contains("<iq type=\"error\" id=\"4\">") && error.contains("RuntimeException:lose CutParam"));
	}

	@Test
	public void getsOneContactAndItsPhotoWhenAsked() throws Exception {
		set("1", "contact", "add", ANN);
		String one = ask("2", "get", "<query ns=\"contact\"><contact id=\"1\"/></query>");
		assertTrue(one, one.contains("<contact id=\"1\">") && one.contains("+1666") && one.contains("hello"));
		String photo = ask("3", "get", "<query ns=\"contact\"><contact id=\"1\"><icon>-99</icon><icondata>AA==</icondata></contact></query>");
		assertTrue(photo, photo.contains("<icon>6</icon>") && photo.contains("<icondata>AQID") && !photo.contains("+1555"));
		String none = ask("4", "get", "<query ns=\"contact\"><contact id=\"9\"/></query>");
		assertTrue(none, none.contains("<response ns=\"contact\"/>"));
	}

	@Test
	public void updateWritesChangedDeletedAndNewRows() throws Exception {
		set("1", "contact", "add", ANN);
		String reply = set("2", "contact", "update", "<contact id=\"1\" state=\"=\"><stared>1</stared><nameid>1</nameid><givenname>Bo</givenname>"
				+ "<number><item id=\"2\" state=\"=\" name=\"3\">+1777</item><item id=\"3\" state=\"-\"/><item id=\"-9\" state=\"+\">+1888</item></number>"
				+ "<icon>6</icon><icondata></icondata></contact>");
		assertTrue(reply, reply.contains("<contact id=\"1\">") && reply.contains("<item oldid=\"-9\" id=\"7\" primary=\"0\"/>") && reply.contains("<icon>.</icon>"));
		assertEquals("1", column(RAW, "starred", null));
		assertEquals("Bo", column(DATA, "data2", "mimetype='vnd.android.cursor.item/name'"));
		assertEquals("+1777 3,+1888 ", column(DATA, "data1 || ' ' || ifnull(data2, '')", "mimetype='vnd.android.cursor.item/phone_v2'"));
		assertEquals("", column(DATA, "_id", "mimetype='vnd.android.cursor.item/photo'"));
		// an update that changes nothing is refused
		String nothing = set("3", "contact", "update", "<contact id=\"9\" state=\"=\"/>");
		assertTrue(nothing, nothing.contains("UnsupportedOperationException:set nothing"));
	}

	@Test
	public void updateKeepsAFullRingtoneUriAndPrefixesABareId() throws Exception {
		set("1", "contact", "add", ANN);
		set("2", "contact", "update", "<contact id=\"1\" state=\"=\"><ringtone>content://media/internal/audio/media/5</ringtone></contact>");
		assertEquals("content://media/internal/audio/media/5", column(RAW, "custom_ringtone", null));
		set("3", "contact", "update", "<contact id=\"1\" state=\"=\"><ringtone>42</ringtone></contact>");
		assertEquals("content://media/external/audio/media/42", column(RAW, "custom_ringtone", null));
	}

	@Test
	public void updateAddsChangesAndRemovesGroupNoteWebsiteAndNicknameRows() throws Exception {
		open();
		long family = insert(GROUPS, "title", "Family"), work = insert(GROUPS, "title", "Work");
		String added = set("1", "contact", "add", "<contact id=\"-1\" state=\"+\"><groups><item id=\"-2\" state=\"+\">" + family + "</item></groups>"
				+ "<website><item id=\"-3\" state=\"+\">a.com</item></website><note><item id=\"-4\" state=\"+\">old</item></note></contact>");
		assertTrue(added, added.contains("<item oldid=\"-2\" id=\"1\"/>") && added.contains("<item oldid=\"-4\" id=\"3\"/>"));
		String reply = set("2", "contact", "update", "<contact id=\"1\" state=\"=\"><groups><item id=\"1\" state=\"-\"/><item id=\"-5\" state=\"+\">" + work + "</item></groups>"
				+ "<website><item id=\"2\" state=\"-\"/></website><nickname><item id=\"-6\" state=\"+\">Annie</item></nickname><note><item id=\"3\" state=\"=\">new</item></note></contact>");
		assertTrue(reply, reply.contains("<item oldid=\"-5\" id=\"4\"/>") && reply.contains("<item oldid=\"-6\" id=\"5\"/>"));
		String full = ask("3", "get", "<query ns=\"contact\"><action>sync</action></query>");
		assertTrue(full, full.contains("<groups>\n        <item id=\"4\">" + work + "</item>\n      </groups>\n      <nickname>\n        <item id=\"5\">Annie</item>\n"
				+ "      </nickname>\n      <note>\n        <item id=\"3\">new</item>\n      </note>"));
		assertFalse(full, full.contains("<website>"));
	}

	@Test
	public void removesSomeThenAll() throws Exception {
		set("1", "contact", "add", ANN);
		set("2", "contact", "add", ANN);
		set("3", "contact", "add", ANN);
		assertTrue(set("4", "contact", "remove", "<contact id=\"1\"/><contact id=\"3\"/>").contains("<response ns=\"contact\"/>"));
		assertEquals("2", column(RAW, "_id", null));
		assertTrue(set("5", "contact", "remove", "").contains("<response ns=\"contact\"/>"));
		assertEquals("", column(RAW, "_id", null));
		// all are removed as the sync adapter removes them, not only flagged deleted
		java.util.List<Uri> deleted = Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris();
		assertEquals("true", deleted.get(deleted.size() - 1).getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
		assertTrue(set("6", "contact", "remove", "").contains("UnsupportedOperationException:set nothing"));
	}

	@Test
	public void lightModeKeepsTheBetterPhonesTheBirthdayAndTheFirstNicknameAndSkipsGoneGroups() throws Exception {
		open();
		long raw = insert(RAW, "account_name", "a@b.c");
		long group = insert(GROUPS, "title", "Family");
		long gone = insert(GROUPS, "title", "Old", "deleted", 1);
		String phone = "vnd.android.cursor.item/phone_v2", event = "vnd.android.cursor.item/contact_event", nick = "vnd.android.cursor.item/nickname";
		insert(DATA, "raw_contact_id", raw, "mimetype", phone, "data1", "+1", "data2", 2, "is_primary", 0, "is_super_primary", 0);
		insert(DATA, "raw_contact_id", raw, "mimetype", phone, "data1", "+2", "data2", 1, "is_primary", 1, "is_super_primary", 0);
		insert(DATA, "raw_contact_id", raw, "mimetype", phone, "data1", "+3", "data2", 1, "is_primary", 0, "is_super_primary", 0);
		insert(DATA, "raw_contact_id", raw, "mimetype", event, "data1", "2000-01-02", "data2", 3);
		insert(DATA, "raw_contact_id", raw, "mimetype", event, "data1", "2010-05-06", "data2", 1);
		insert(DATA, "raw_contact_id", raw, "mimetype", nick, "data1", "Annie");
		insert(DATA, "raw_contact_id", raw, "mimetype", nick, "data1", "Nan");
		insert(DATA, "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/group_membership", "data1", group);
		insert(DATA, "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/group_membership", "data1", gone);
		String light = ask("1", "get", "<query ns=\"contact\"/>");
		// a phone is kept only while none is kept yet or when it outranks the first one kept
		assertTrue(light, light.contains(">+1<") && light.contains(">+2<") && !light.contains("+3"));
		assertTrue(light, light.contains("2000-01-02") && !light.contains("2010-05-06"));
		assertTrue(light, light.contains("Annie") && !light.contains("Nan"));
		assertTrue(light, light.contains(">" + group + "</item>\n      </groups>") && !light.contains(">" + gone + "</item>"));
		String full = ask("2", "get", "<query ns=\"contact\"><action>sync</action></query>");
		assertTrue(full, full.contains("+3") && full.contains("2010-05-06") && full.contains("Nan"));
	}

	@Test
	public void listsThePhonesAccountsOncePerName() throws Exception {
		open();
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Shadows.shadowOf(accounts).addAccount(new Account("a@b.c", "com.google"));
		Shadows.shadowOf(accounts).addAccount(new Account("me", "com.example"));
		insert(ContactsContract.Settings.CONTENT_URI, "account_name", "a@b.c", "account_type", "com.google", "should_sync", 1);
		String reply = ask("1", "get", "<query ns=\"account\"/>");
		assertTrue(reply, reply.contains("<response ns=\"account\">"));
		assertTrue(reply, reply.contains("<account>\n      <accountname>a@b.c</accountname>\n      <accounttype>com.google</accounttype>\n      <shouldsync>1</shouldsync>"));
		assertTrue(reply, reply.contains("<accountname>me</accountname>\n      <accounttype>com.example</accounttype>\n      <shouldsync>0</shouldsync>"));
		assertEquals(reply.indexOf("a@b.c"), reply.lastIndexOf("a@b.c"));
	}

	@Test
	public void groupsAreAddedListedUpdatedAndRemoved() throws Exception {
		String group = "<contactgroup id=\"-1\" state=\"+\"><name>System Group:Family</name><note>n</note><accountname>a@b.c</accountname><accounttype>com.google</accounttype></contactgroup>";
		assertTrue(set("1", "contactgroup", "add", group).contains("<contactgroup oldid=\"-1\" id=\"1\"/>"));
		assertEquals("Family 1", column(GROUPS, "title || ' ' || group_visible", null));
		set("2", "contactgroup", "add", group.replace("Family", "Work"));
		set("3", "contactgroup", "add", group.replace("Family", "Local").replace("<accountname>a@b.c</accountname>", ""));
		String list = ask("4", "get", "<query ns=\"contactgroup\"/>");
		// groups without an account are not listed
		assertTrue(list, list.contains("<contactgroup id=\"1\">\n      <name>Family</name>\n      <note>n</note>") && list.contains("Work") && !list.contains("Local"));
		set("5", "contactgroup", "update", "<contactgroup id=\"2\"><name>Job</name></contactgroup>");
		assertEquals("Family,Job,Local", column(GROUPS, "title", null));
		set("6", "contactgroup", "remove", "<contactgroup id=\"1\"/>");
		assertEquals("1,0,0", column(GROUPS, "deleted", null));
		assertFalse(ask("7", "get", "<query ns=\"contactgroup\"/>").contains("Family"));
		set("8", "contactgroup", "remove", "");
		assertEquals("1", column(GROUPS, "_id", null));
		assertTrue(set("9", "contactgroup", "update", "<contactgroup id=\"5\"><name>X</name></contactgroup>").contains("set nothing"));
	}

	@Test
	public void countsGroupsMembersAndUngroupedContacts() throws Exception {
		set("1", "contactgroup", "add", "<contactgroup id=\"-1\" state=\"+\"><name>Family</name><accountname>a</accountname></contactgroup>");
		set("2", "contact", "add", ANN.replace("<note>", "<groups><item>1</item></groups><note>"));
		set("3", "contact", "add", ANN);
		set("4", "contact", "add", ANN);
		set("5", "contact", "remove", "<contact id=\"3\"/>");
		GroupStore groups = new GroupStore(RuntimeEnvironment.getApplication());
		assertEquals(1, groups.getCount());
		assertEquals(1, groups.getMemberCount());
		assertEquals(1, groups.getUngroupedCount());
	}

	static byte[] blob() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DATA, new String[] { "data15" }, "mimetype='vnd.android.cursor.item/photo'", null, null)) {
			c.moveToFirst();
			return c.getBlob(0);
		}
	}
}
