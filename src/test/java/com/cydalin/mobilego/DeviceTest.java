package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Base64;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The device modules (daemonroot, storageinfo, soundsetting, wallpaper, pcinfo), as the desktop
 * drives them over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends SessionTest {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static File file(String name, byte[] bytes) throws Exception {
		File f = new File(app().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	/** An audio row as the media store keeps it, for a file that exists. */
	private static long audio(String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put("_data", file(name, new byte[] { 1, 2, 3 }).getAbsolutePath());
		v.put("is_music", 1);
		v.put("is_ringtone", 0);
		v.put("is_notification", 0);
		v.put("is_alarm", 0);
		Uri row = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		return Long.parseLong(row.getLastPathSegment());
	}

	private static String media(long id) {
		return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id;
	}

	private static int flag(long id, String column) {
		ContentResolver resolver = app().getContentResolver();
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id=" + id, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getInt(c.getColumnIndexOrThrow(column));
		}
	}

	@Test
	public void daemonRootReportsNoRootWithoutThePhonesSu() throws Exception {
		String reply = ask("get", "<query ns=\"daemonroot\"/>");
		assertTrue(reply, reply.contains("<daemonroot>\n      <isroot>false</isroot>\n    </daemonroot>"));
	}

	@Test
	public void storageInfoGivesTheDataPartitionsTotalAndFreeBytes() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 300000, 200000);
		String reply = ask("get", "<query ns=\"storageinfo\"/>");
		assertTrue(reply, reply.contains("<memavailable>" + 200000L * 4096 + "</memavailable>\n"
				+ "      <memtotal>" + 1000000L * 4096 + "</memtotal>"));
		assertEquals("a storage set is ignored", "", ask("set", "<query ns=\"storageinfo\"><action>update</action></query>"));
	}

	@Test
	public void soundSettingsSetByIdOrPathAndReadBack() throws Exception {
		long ring = audio("ring.mp3");
		long alarm = audio("alarm.mp3");
		audio("note.mp3");
		String note = new File(app().getFilesDir(), "note.mp3").getAbsolutePath();
		String reply = ask("set", "<query ns=\"soundsetting\"><action>update</action><soundsetting><callringtone>" + ring
				+ "</callringtone><smsringtone>" + note.toUpperCase() + "</smsringtone><alarmringtone>" + alarm
				+ "</alarmringtone></soundsetting></query>");
		assertTrue(reply, reply.contains("<response ns=\"soundsetting\"/>"));
		assertEquals(media(ring), Settings.System.getString(app().getContentResolver(), Settings.System.RINGTONE));
		assertEquals(media(alarm), Settings.System.getString(app().getContentResolver(), Settings.System.ALARM_ALERT));
		assertEquals(1, flag(ring, "is_ringtone"));
		assertEquals(1, flag(alarm, "is_alarm"));
		reply = ask("get", "<query ns=\"soundsetting\"/>");
		assertTrue(reply, reply.contains("<callringtone>" + media(ring) + "</callringtone>\n      <smsringtone>content://media/external/audio/media/"));
		assertTrue(reply, reply.contains("<alarmringtone>" + media(alarm) + "</alarmringtone>"));
	}

	@Test
	public void soundsSetToNoneAreLeftOutOfTheSettings() throws Exception {
		String reply = ask("get", "<query ns=\"soundsetting\"/>");
		assertTrue(reply, reply.contains("<response ns=\"soundsetting\">\n    <soundsetting/>"));
		long ring = audio("ring.mp3");
		ask("set", "<query ns=\"soundsetting\"><action>update</action><soundsetting><callringtone>" + ring
				+ "</callringtone></soundsetting></query>");
		reply = ask("get", "<query ns=\"soundsetting\"/>");
		assertTrue(reply, reply.contains("<soundsetting>\n      <callringtone>" + media(ring) + "</callringtone>\n    </soundsetting>"));
	}

	@Test
	public void aSoundWithNoMediaRowIsAddedToTheMediaStore() throws Exception {
		File tone = file("new.mp3", new byte[] { 4, 5 });
		String reply = ask("set", "<query ns=\"soundsetting\"><action>update</action><soundsetting><smsringtone>"
				+ tone.getAbsolutePath() + "</smsringtone></soundsetting></query>");
		assertTrue(reply, reply.contains("<response ns=\"soundsetting\"/>"));
		Uri table = MediaStore.Audio.Media.getContentUriForPath(tone.getAbsolutePath());
		try (Cursor c = app().getContentResolver().query(table, new String[] { "_id", "title" }, "_data=?",
				new String[] { tone.getAbsolutePath() }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("new.mp3", c.getString(c.getColumnIndexOrThrow("title")));
			assertEquals(table + "/" + c.getLong(c.getColumnIndexOrThrow("_id")),
					Settings.System.getString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		}
	}

	@Test
	public void wallpaperIsSetFromAnImageFile() throws Exception {
		Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xff00ff00);
		File png = new File(app().getFilesDir(), "wall.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String reply = ask("set", "<query ns=\"wallpaper\"><action>update</action><wallpaper><path>"
				+ png.getAbsolutePath() + "</path></wallpaper></query>");
		assertTrue(reply, reply.contains("<response ns=\"wallpaper\"/>"));
		Bitmap set = Shadows.shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(set);
		assertEquals(4, set.getWidth());
		// read back: the current wallpaper as a PNG
		reply = ask("get", "<query ns=\"wallpaper\"><action>read</action></query>");
		assertTrue(reply, reply.contains("<data>"));
		String data = reply.substring(reply.indexOf("<data>") + 6, reply.indexOf("</data>"));
		Bitmap read = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
		assertEquals(0xff00ff00, read.getPixel(3, 2));
		reply = ask("set", "<query ns=\"wallpaper\"><action>remove</action><wallpaper/></query>");
		assertTrue(reply, reply.contains("UnsupportedOperationException:file isn&apos;t exist"));
	}

	/** Whether this process holds the file open. */
	private static boolean open(File file) throws Exception {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath())) {
					return true;
				}
			} catch (java.io.IOException e) {
				// an fd closed while listing
			}
		}
		return false;
	}

	@Test
	public void aWallpaperReadFromItsRawPixelsLeavesTheFileClosed() throws Exception {
		// 4x3 pixels (B, G, R, A), the bplist00 marker near the end, the size 20 bytes before the end
		ByteBuffer raw = ByteBuffer.allocate(332).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 12; i++) {
			raw.put(new byte[] { 0, (byte) 0xff, 0, (byte) 0xff });
		}
		while (raw.position() < 300) {
			raw.put((byte) 1);
		}
		raw.put("bplist00".getBytes()).putInt(0).putInt(4).putInt(3);
		File image = file("raw.wallpaper", raw.array()).getCanonicalFile();
		String reply = ask("set", "<query ns=\"wallpaper\"><action>update</action><wallpaper><path>"
				+ image + "</path></wallpaper></query>");
		assertTrue(reply, reply.contains("ns=\"wallpaper\""));
		assertFalse(open(image));
	}

	@Test
	public void pcInfoIsSavedFromANoticeOrAnAdd() throws Exception {
		String reply = ask("notify", "<query ns=\"pcinfo\"><pcinfo><name>DESK-1</name></pcinfo></query>");
		assertTrue(reply, reply.contains("<response ns=\"pcinfo\"/>"));
		assertEquals("DESK-1", app().getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getString("name", null));
		reply = ask("set", "<query ns=\"pcinfo\"><action>add</action><pcinfo><name>DESK-2</name></pcinfo></query>");
		assertTrue(reply, reply.contains("<response ns=\"pcinfo\"/>"));
		assertEquals("DESK-2", app().getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getString("name", null));
		assertEquals("a get has no reply", "", ask("get", "<query ns=\"pcinfo\"/>"));
		assertEquals("only add saves", "", ask("set", "<query ns=\"pcinfo\"><action>update</action><pcinfo><name>X</name></pcinfo></query>"));
		assertFalse("X".equals(app().getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getString("name", null)));
	}

	private static Cursor rows(Uri uri) {
		return app().getContentResolver().query(uri, null, null, null, "_id");
	}

	@Test
	public void dataMembersAreSavedInABatchAndReadBack() throws Exception {
		String reply = ask("set", "<query ns=\"datamember\"><action>add</action>"
				+ "<datamember id=\"-1\" state=\"+\"><type>contact</type><source>{\"account_name\":\"me\"}</source><items>"
				+ "<item id=\"-2\" type=\"data\">{\"mimetype\":\"vnd.android.cursor.item/name\",\"data1\":\"Ann\"}</item></items></datamember>"
				+ "<datamember id=\"-3\" state=\"+\"><type>group</type><source>{\"title\":\"Friends\"}</source></datamember>"
				+ "<datamember id=\"-4\" state=\"+\"><type>sms</type><source>{\"address\":\"555\",\"body\":\"hi\"}</source></datamember>"
				+ "</query>");
		try (Cursor contact = rows(ContactsContract.RawContacts.CONTENT_URI); Cursor data = rows(ContactsContract.Data.CONTENT_URI)) {
			assertTrue(contact.moveToFirst() && data.moveToFirst());
			String id = contact.getString(contact.getColumnIndexOrThrow("_id"));
			assertEquals("me", contact.getString(contact.getColumnIndexOrThrow("account_name")));
			assertEquals(id, data.getString(data.getColumnIndexOrThrow("raw_contact_id")));
			assertEquals("Ann", data.getString(data.getColumnIndexOrThrow("data1")));
			assertTrue(reply, reply.contains("<datamember oldid=\"-1\" id=\"" + id + "\">\n      <items>\n        <item oldid=\"-2\" id=\""
					+ data.getString(data.getColumnIndexOrThrow("_id")) + "\"/>"));
		}
		try (Cursor group = rows(ContactsContract.Groups.CONTENT_URI); Cursor sms = rows(Telephony.Sms.CONTENT_URI)) {
			assertTrue(group.moveToFirst() && sms.moveToFirst());
			assertEquals("Friends", group.getString(group.getColumnIndexOrThrow("title")));
			assertEquals("hi", sms.getString(sms.getColumnIndexOrThrow("body")));
		}
		reply = ask("get", "<query ns=\"datamember\"><datamember id=\"1\"><type>group</type></datamember></query>");
		assertTrue(reply, reply.contains("<datamember id=\"1\">\n      <type>group</type>\n      <source>{&quot;_id&quot;:1,&quot;title&quot;:&quot;Friends&quot;}</source>"));
	}

	@Test
	public void dataMembersPageAndReportTheirErrors() throws Exception {
		ContentValues v = new ContentValues();
		v.put("title", "A");
		app().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v);
		app().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v);
		String reply = ask("get", "<query ns=\"datamember\" param=\"1\"><datamember><type>group</type></datamember></query>");
		assertTrue(reply, reply.contains("<response ns=\"datamember\" param=\"") && reply.contains("<datamember id=\"1\">"));
		assertTrue(reply, client.readUntil("<datamember id=\"2\">").contains("<datamember id=\"2\">"));
		reply = ask("set", "<query ns=\"datamember\"><action>add</action><datamember id=\"-1\" state=\"+\"><type>group</type>"
				+ "<source>not json</source></datamember></query>");
		assertTrue(reply, reply.contains("<datamember id=\"-1\">\n      <error>IllegalArgumentException:"));
		assertTrue(ask("set", "<query ns=\"datamember\"><action>add</action></query>").contains("set nothing"));
		assertTrue(ask("get", "<query ns=\"datamember\"><datamember id=\"9\"><type>group</type></datamember></query>").contains("get nothing"));
	}
}
