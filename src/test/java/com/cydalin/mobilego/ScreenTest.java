package com.cydalin.mobilego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.cydalin.mobilego.daemon.ImeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Mirror helpers, the input method, notifications and FTP, as the desktop drives them over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends SessionTest {
	int id;
	ServiceController<ImeService> ime;
	final Application app = RuntimeEnvironment.getApplication();
	final ContentResolver resolver = app.getContentResolver();

	@Override
	protected String session() {
		return "<session connectmode=\"USB\" product=\"desk\">";
	}

	@After
	public void stopIme() {
		if (ime != null) {
			ime.destroy();
		}
	}

	/** Sends one request and returns its reply, from its id to its end. */
	private String ask(String type, String ns, String action, String body) throws Exception {
		String mark = " id=\"" + (++id) + "\">";
		client.send("<iq type=\"" + type + "\"" + mark + "<query ns=\"" + ns + "\">"
				+ (action == null ? "" : "<action>" + action + "</action>") + body + "</query></iq>");
		String all = client.readUntil(mark);
		int at = all.indexOf(mark);
		for (int i = 0; i < 50 && all.indexOf("</iq>", at) < 0; i++) {
			all = client.readUntil("</iq>" + mark);
		}
		return all.substring(at, all.indexOf("</iq>", at));
	}

	private String mirror(String action, String flags) throws Exception {
		return ask("set", "mirror", action, "<mirror>" + flags + "</mirror>");
	}

	private int brightness() {
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	private static PowerManager.WakeLock wakeLock() {
		return ShadowPowerManager.getLatestWakeLock();
	}

	@Test
	public void mirrorKeepsTheScreenOnAndSetsTheBrightnessUntilReleased() throws Exception {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 180);
		assertEquals(" id=\"1\">\n  <response ns=\"mirror\"/>\n",
				mirror("set_screen_always_light", "<enabled>1</enabled>"));
		assertTrue(wakeLock().isHeld());
		mirror("adjust_screen_brightness", "<visible>1</visible>");
		assertEquals(2, brightness());
		Intent adjust = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(AdjustLightActivity.class.getName(), adjust.getComponent().getClassName());
		assertEquals(2 / 255f, adjust.getFloatExtra("brightness", -1), 1e-6);

		mirror("adjust_screen_brightness", "<visible>0</visible>");
		assertEquals(180, brightness());
		mirror("set_screen_always_light", "<enabled>0</enabled>");
		assertFalse(wakeLock().isHeld());
	}

	@Test
	public void theBrightnessActivitySetsItsWindowThenCloses() throws Exception {
		Intent intent = new Intent(app, AdjustLightActivity.class).putExtra("brightness", 0.5f);
		Activity activity = Robolectric.buildActivity(AdjustLightActivity.class, intent).setup().get();
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSecondRaiseKeepsTheSavedBrightnessAndAutomaticModeComesBack() throws Exception {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		mirror("adjust_screen_brightness", "<visible>1</visible>");
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		mirror("adjust_screen_brightness", "<visible>1</visible>");
		mirror("adjust_screen_brightness", "<visible>0</visible>");
		assertEquals(120, brightness());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		// lowering again, never raised since, leaves the settings alone
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 90);
		mirror("adjust_screen_brightness", "<visible>0</visible>");
		assertEquals(90, brightness());
	}

	@Test
	public void unpluggingUsbOrEndingTheSessionSwitchesTheMirrorOff() throws Exception {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 150);
		mirror("set_screen_always_light", "<enabled>1</enabled>");
		mirror("adjust_screen_brightness", "<visible>1</visible>");
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
		Daemon.idle(50);
		assertTrue(wakeLock().isHeld());
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
		Daemon.idle(50);
		assertFalse(wakeLock().isHeld());
		assertEquals(150, brightness());

		mirror("set_screen_always_light", "<enabled>1</enabled>");
		client.send("</session>");
		client.readUntil("</session>");
		Daemon.idle(100);
		assertFalse(wakeLock().isHeld());
	}

	@Test
	public void mirrorGetAndOtherActionsSendNoReply() throws Exception {
		client.send("<iq type=\"get\" id=\"7\"><query ns=\"mirror\"/></iq>"
				+ "<iq type=\"set\" id=\"8\"><query ns=\"mirror\"><action>screen</action><mirror/></query></iq>");
		assertEquals(" id=\"1\">\n  <response ns=\"mirror\"/>\n",
				mirror("set_screen_always_light", "<enabled>0</enabled>"));
		assertFalse(client.received.toString().contains("id=\"7\"") || client.received.toString().contains("id=\"8\""));
	}

	/** Starts the input method on a field of the given text; returns the keys sent to it. */
	private List<KeyEvent> startIme(EditText field) {
		ime = Robolectric.buildService(ImeService.class).create();
		final List<KeyEvent> keys = new ArrayList<KeyEvent>();
		InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(new EditorInfo()), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				return keys.add(event);
			}
		};
		((InputMethod) ime.get().onCreateInputMethodInterface()).startInput(ic, new EditorInfo());
		return keys;
	}

	@Test
	public void theDesktopTypesSelectsAndReadsTheFocusedField() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(activity);
		activity.setContentView(field);
		List<KeyEvent> keys = startIme(field);

		assertTrue(ask("set", "mobilegoime", "update", "<ime><type>1</type><text>hello</text></ime>")
				.contains("<ime>\n      <type>1</type>\n      <status>success</status>\n    </ime>"));
		assertEquals("hello", field.getText().toString());
		ask("set", "mobilegoime", "selectall", "");
		assertTrue(ask("get", "mobilegoime", "getselecttext", "")
				.contains("<type>3</type>\n      <selectedtext>hello</selectedtext>"));
		ask("set", "mobilegoime", "cancelselect", "");
		assertEquals(5, field.getSelectionStart());
		assertEquals(5, field.getSelectionEnd());
		ask("set", "mobilegoime", "sendentrykey", "");
		assertEquals(KeyEvent.KEYCODE_ENTER, keys.get(0).getKeyCode());
		assertEquals(2, keys.size());

		Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.cydalin.mobilego/.daemon.ImeService");
		assertTrue(ask("get", "mobilegoime", "getcurime", "")
				.contains("<type>2</type>\n      <currenttext>com.cydalin.mobilego/.daemon.ImeService</currenttext>"));
	}

	@Test
	public void withoutTheInputMethodTypingAnswersNotime() throws Exception {
		assertTrue(ask("set", "mobilegoime", "update", "<ime><type>1</type><text>x</text></ime>")
				.contains("<status>notime</status>"));
		assertTrue(ask("get", "mobilegoime", "getselecttext", "").contains("<ime>\n      <type>3</type>\n    </ime>"));
	}

	private static Intent imeStatus(int status) {
		return new Intent("android.intent.action.MobileGoImeNotify_BROADCAST").putExtra("status", status);
	}

	@Test
	public void theInputMethodsStatusIsPushed() throws Exception {
		app.sendBroadcast(imeStatus(1)); // shown: kept, not sent
		app.sendBroadcast(imeStatus(3)); // started while active: nothing
		app.sendBroadcast(imeStatus(4));
		String stopped = client.readUntil("</msg>");
		assertTrue(stopped, stopped.endsWith("<msg type=\"notify\">\n  <response ns=\"mobilegoime\">\n"
				+ "    <ime>\n      <type>4</type>\n      <active>false</active>\n    </ime>\n  </response>\n</msg>"));
		app.sendBroadcast(imeStatus(3));
		assertTrue(client.readUntil("<active>true</active>").contains("<type>4</type>\n      <active>true</active>"));
		app.sendBroadcast(imeStatus(2));
		String hidden = client.readUntil("<pending>false</pending>");
		assertTrue(hidden, hidden.contains(
				"ns=\"mobilegoime_usestatus\">\n    <ime>\n      <type>5</type>\n      <pending>false</pending>"));
	}

	@Test
	public void notificationAccessIsReportedAndItsSettingsOpened() throws Exception {
		assertTrue(ask("get", "notify", "isrunning", "").contains("<isrunning>false</isrunning>"));
		Settings.Secure.putString(resolver, "enabled_notification_listeners",
				"other.app/.L:" + app.getPackageName() + "/.Listener");
		assertTrue(ask("get", "notify", "isrunning", "").contains("<isrunning>true</isrunning>"));
		assertTrue(ask("get", "notify", "appjump", "").contains("<response ns=\"notify\"/>"));
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
				Shadows.shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void theListenersNotificationsAndStateAreRelayed() throws Exception {
		NotificationFetcherService listener = Robolectric.buildService(NotificationFetcherService.class).create().get();
		listener.onListenerConnected();
		assertTrue(client.readUntil("</msg>").contains("<response ns=\"deviceinfo\">\n    <deviceinfo>\n      <isrunning>true</isrunning>"));
		Notification posted = new Notification.Builder(app, "chat").setContentTitle("Ann").setContentText("hi").build();
		listener.onNotificationPosted(new StatusBarNotification("com.chat", "com.chat", 1, null, 0, 0, 0, posted,
				android.os.Process.myUserHandle(), 1700000000000L));
		assertTrue(client.readUntil("</notify>").contains("<msg type=\"notify\">\n  <response ns=\"notify\">\n    <notify>\n"
				+ "      <package>com.chat</package>\n      <title>Ann</title>\n      <text>hi</text>\n      <time>1700000000000</time>\n    </notify>"));
		app.sendBroadcast(new Intent("NotificationFetcherService").setPackage(app.getPackageName()));
		listener.onListenerDisconnected();
		String all = client.readUntil("<isrunning>false</isrunning>");
		assertEquals(1, all.split("ns=\"notify\"").length - 1);
		assertTrue(all.contains("<isrunning>false</isrunning>"));
	}

	@Test
	public void blockedNumbersAreAddedListedAndRemovedInThePlatformsBlockedList() throws Exception {
		String added = ask("set", "blocked", "add", "<blocked id=\"-1\" state=\"+\"><number>+15550001</number></blocked>");
		assertTrue(added, added.contains("<blocked oldid=\"-1\" id=\"1\">"));
		ask("set", "blocked", "add", "<blocked id=\"-2\" state=\"+\"><number>+15550002</number></blocked>");
		android.database.Cursor c = resolver.query(android.provider.BlockedNumberContract.BlockedNumbers.CONTENT_URI,
				new String[] { "original_number" }, null, null, "_id");
		assertEquals(2, c.getCount());
		c.close();
		assertTrue(ask("get", "blocked", null, "").contains("<number>+15550002</number>"));
		ask("set", "blocked", "remove", "<blocked id=\"1\"/>");
		String left = ask("get", "blocked", null, "");
		assertFalse(left, left.contains("+15550001"));
		assertTrue(ask("set", "blocked", "remove", "").contains("<response ns=\"blocked\""));
		c = resolver.query(android.provider.BlockedNumberContract.BlockedNumbers.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void theFtpServerServesTheSharedStorageWithThePasswordUntilRemoved() throws Exception {
		int port = Daemon.freePort();
		String ftp = "<ftp><cmdport>" + port + "</cmdport><dataport>" + Daemon.freePort() + "</dataport><password>pw</password></ftp>";
		String created = ask("set", "ftp", "create", ftp);
		assertTrue(created, created.contains("ftp://127.0.0.1:" + port));
		byte[] song = "not really a song".getBytes();
		URLConnection up = new URL("ftp://desk:pw@127.0.0.1:" + port + "/up.bin;type=i").openConnection();
		up.setDoOutput(true);
		try (OutputStream out = up.getOutputStream()) {
			out.write(song);
		}
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertTrue(ask("get", "file", "dir", "<path>" + storage + "</path>").contains("<name>up.bin</name>"));
		try (InputStream in = new URL("ftp://desk:pw@127.0.0.1:" + port + "/").openStream()) {
			assertTrue(new String(in.readAllBytes()).contains("up.bin"));
		}
		try (InputStream in = new URL("ftp://desk:pw@127.0.0.1:" + port + "/up.bin;type=i").openStream()) {
			assertArrayEquals(song, in.readAllBytes());
		}
		assertThrows(IOException.class, () -> new URL("ftp://desk:no@127.0.0.1:" + port + "/up.bin").openStream().close());
		assertTrue(ask("get", "ftp", null, "").contains("<running>1</running>"));
		assertTrue(ask("set", "ftp", "create", ftp).contains("UnsupportedOperationException:FTP already start"));
		assertTrue(ask("set", "ftp", "remove", "").contains("<response ns=\"ftp\""));
		assertTrue(ask("get", "ftp", null, "").contains("<running>0</running>"));
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
	}

	@Test
	public void withoutMountedStorageTheFtpServerDoesNotStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(ask("set", "ftp", "create", "<ftp><cmdport>" + Daemon.freePort() + "</cmdport><dataport>"
				+ Daemon.freePort() + "</dataport></ftp>").contains("FtpStartException"));
		assertTrue(ask("get", "ftp", null, "").contains("<running>0</running>"));
	}
}
