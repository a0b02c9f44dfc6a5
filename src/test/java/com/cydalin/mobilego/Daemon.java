package com.cydalin.mobilego;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.cydalin.mobilego.connector.R;

import host.SmsService;
import host.SystemProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Registers the stand-in system providers and SMS service, starts the daemon as the desktop does
 * (AndroidDaemon with its extras, then the services it asks for), and talks to it over TCP.
 */
public class Daemon {
	public final ServiceController<DaemonService> service;
	public final int port;

	private Daemon(ServiceController<DaemonService> service, int port) {
		this.service = service;
		this.port = port;
	}

	/** Starts the daemon on the given port; -1 starts it without the NetworkPort extra. */
	public static Daemon start(int port) throws Exception {
		for (String authority : SystemProvider.AUTHORITIES) {
			Robolectric.setupContentProvider(SystemProvider.class, authority);
		}
		SmsService.register();
		// The phone's shared storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), AndroidDaemon.class);
		if (port != -1) {
			launch.putExtra("NetworkPort", port);
		}
		AndroidDaemon activity = Robolectric.buildActivity(AndroidDaemon.class, launch).setup().get();
		Intent sent = Shadows.shadowOf(activity).getNextStartedService();
		ServiceController<DaemonService> service = Robolectric.buildService(DaemonService.class, sent).create().startCommand(0, 1);
		// The services asked for after it (the keep-alive) start as the system starts them; the
		// player shadow learns the sound's length from its wav header (data size / byte rate).
		android.app.Application app = RuntimeEnvironment.getApplication();
		ByteBuffer wav = ByteBuffer.wrap(app.getResources().openRawResource(R.raw.complete).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.complete),
				new ShadowMediaPlayer.MediaInfo(wav.getInt(40) * 1000 / wav.getInt(28), 0));
		for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedService()) != null;) {
			Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create().startCommand(0, 1);
		}
		Daemon daemon = new Daemon(service, port == -1 ? 7867 : port);
		daemon.waitListening();
		return daemon;
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Waits until the port listens, without connecting: every connection is a session. */
	private void waitListening() throws Exception {
		String local = String.format(":%04X", port);
		for (int i = 0; i < 200; i++) {
			for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
				for (String line : Files.readAllLines(Paths.get(table))) {
					String[] cols = line.trim().split("\\s+");
					if (cols[1].endsWith(local) && "0A".equals(cols[3])) {
						return;
					}
				}
			}
			Thread.sleep(25);
		}
		throw new IOException("the daemon does not listen on " + port);
	}

	/** Serves the main looper, where the service's broadcasts are delivered, for a while. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** A plain TCP client, as the desktop is. */
	public Client connect() throws IOException {
		return new Client(new Socket("127.0.0.1", port));
	}

	public static class Client implements AutoCloseable {
		final Socket socket;
		final OutputStream out;
		final InputStream in;
		final StringBuilder received = new StringBuilder();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			socket.setSoTimeout(100);
			out = socket.getOutputStream();
			in = socket.getInputStream();
		}

		public void send(String xml) throws IOException {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** Reads until the text has arrived, or the daemon closes, or 5 s pass; returns all read. */
		public String readUntil(String text) throws Exception {
			byte[] buf = new byte[4096];
			long end = System.currentTimeMillis() + 5000;
			while (received.indexOf(text) < 0 && System.currentTimeMillis() < end) {
				try {
					int n = in.read(buf);
					if (n < 0) {
						break;
					}
					received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				} catch (java.net.SocketTimeoutException e) {
					ShadowLooper.idleMainLooper();
				}
			}
			return received.toString();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
