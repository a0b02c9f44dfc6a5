package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.cydalin.mobilego.connector.R;
import com.cydalin.mobilego.daemon.ConnectionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import host.SystemProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The components outside the modules: the keep-alive player, the service's unplug and shutdown
 * receivers, and the FETCH_PATH receiver, each reached as the system reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class RestTest {
	Daemon daemon;
	/** Held while the session lasts: a socket nothing refers to is closed when collected. */
	Daemon.Client client;

	@After
	public void stop() throws Exception {
		if (daemon != null) {
			IBinder binder = daemon.service.get().onBind(new Intent());
			binder.transact(2, Parcel.obtain(), Parcel.obtain(), 0);
		}
		ConnectionManager.portOverride = -1;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for a stop request of the daemon service; null if none comes. */
	private static Intent stoppedService(long millis) throws InterruptedException {
		ShadowApplication shadow = Shadows.shadowOf(app());
		Intent stopped = shadow.getNextStoppedService();
		for (long waited = 0; waited < millis && stopped == null; waited += 25) {
			Daemon.idle(25);
			stopped = shadow.getNextStoppedService();
		}
		return stopped;
	}

	/** Starts a session of the given mode, once the stop requests of earlier daemons are in. */
	private void startSession(String mode) throws Exception {
		while (stoppedService(300) != null) {
		}
		daemon = Daemon.start(Daemon.freePort());
		client = daemon.connect();
		client.send("<session connectmode=\"" + mode + "\" product=\"desk\">");
		assertTrue(client.readUntil("<session>").contains("<session>"));
	}

	@Test
	public void theKeepAlivePlayerStartsSilentlyAndAgainTenSecondsAfterEachEnd() {
		Application app = app();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.complete),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		Robolectric.buildService(ProtectService.class, new Intent(app, ProtectService.class)).create().startCommand(0, 1);
		ShadowMediaPlayer player = Shadows.shadowOf(created[0]);
		assertTrue(created[0].isPlaying());
		assertEquals(0f, player.getLeftVolume(), 0f);
		assertEquals(0f, player.getRightVolume(), 0f);

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(created[0].isPlaying());
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertFalse(created[0].isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(created[0].isPlaying());
	}

	@Test
	public void theKeepAliveReleasesItsPlayerAndRestartsNoMoreOnceDestroyed() {
		Application app = app();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.complete),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		ServiceController<ProtectService> service = Robolectric.buildService(ProtectService.class, new Intent(app, ProtectService.class)).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		service.destroy();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(created[0]).getState());
	}

	@Test
	public void theDaemonsStartStartsTheKeepAlive() throws Exception {
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		daemon = Daemon.start(Daemon.freePort());
		assertTrue(created[0].isPlaying());
	}

	@Test
	public void leavingUsbStorageStopsTheServiceOfAUsbSessionOnly() throws Exception {
		startSession("WiFi");
		app().sendBroadcast(new Intent(Intent.ACTION_UMS_DISCONNECTED));
		assertNull(stoppedService(300));
		stop();

		startSession("USB");
		app().sendBroadcast(new Intent(Intent.ACTION_UMS_DISCONNECTED));
		assertEquals(DaemonService.class.getName(), stoppedService(5000).getComponent().getClassName());
	}

	@Test
	public void theShutdownBroadcastStopsTheService() throws Exception {
		daemon = Daemon.start(Daemon.freePort());
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		assertEquals(DaemonService.class.getName(), stoppedService(5000).getComponent().getClassName());
	}

	@Test
	public void fetchPathFillsTheMissingConvertedPathsFromTheMediaStoreAndMarksTheEnd() throws Exception {
		Robolectric.setupContentProvider(SystemProvider.class, "media");
		ContentValues image = new ContentValues();
		image.put("_data", "/sdcard/DCIM/a.jpg");
		Uri row = app().getContentResolver().insert(Uri.parse("content://media/external/images/media"), image);
		File dir = new File("/sdcard/.mgc");
		boolean madeSdcard = !dir.getParentFile().exists();
		dir.mkdirs();
		File config = new File(dir, "conpath.json");
		try {
			// The last entry has no origin path to resolve; it is skipped and the rest still written back.
			Files.write(config.toPath(), ("{\"lines\":[{\"origin_path\":\"" + row + "\",\"convert_path\":\"\"},null,"
					+ "{\"origin_path\":\"content://x/1\",\"convert_path\":\"/sdcard/b.png\"},{\"convert_path\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
			app().sendBroadcast(new Intent("com.android.mgc.FETCH_PATH"));
			ShadowLooper.idleMainLooper();

			JsonArray lines = new Gson().fromJson(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8),
					JsonObject.class).getAsJsonArray("lines");
			assertEquals(2, lines.size());
			assertEquals(row.toString(), lines.get(0).getAsJsonObject().get("origin_path").getAsString());
			assertEquals("/sdcard/DCIM/a.jpg", lines.get(0).getAsJsonObject().get("convert_path").getAsString());
			assertEquals("/sdcard/b.png", lines.get(1).getAsJsonObject().get("convert_path").getAsString());
			assertTrue(new File(dir, "1").isFile());
			assertTrue(new File(dir, "2").isFile());
		} finally {
			for (String name : new String[] { "conpath.json", "1", "2" }) {
				new File(dir, name).delete();
			}
			dir.delete();
			if (madeSdcard) {
				dir.getParentFile().delete();
			}
		}
	}
}
