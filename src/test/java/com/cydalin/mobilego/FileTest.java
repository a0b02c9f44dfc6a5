package com.cydalin.mobilego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cydalin.mobilego.daemon.target.android.FileManager;
import com.cydalin.mobilego.db.AppDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Files (module file): browsing and editing, and the transfers over the data channel.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends SessionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;

	@Before
	public void disk() {
		root = tmp.getRoot();
		ShadowStatFs.registerStats(root, 10000, 10000, 10000);
	}

	@After
	public void resetDisk() {
		ShadowStatFs.reset();
	}

	private String file(String type, String param, String body) throws Exception {
		return ask(type, "<query ns=\"file\"" + (param == null ? "" : " param=\"" + param + "\"") + ">" + body + "</query>");
	}

	private File put(String name, String text) throws Exception {
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(UTF_8));
		return f;
	}

	private File png(String name) throws Exception {
		File f = new File(root, name);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Connects to a data port, as the desktop does, retrying until the phone listens. */
	static Socket dataPort(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				s.setSoTimeout(5000);
				return s;
			} catch (java.net.ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	@Test
	public void listsAFolderWholeOrInPagesAndSearches() throws Exception {
		put("a.txt", "a");
		put("b.jpg", "b");
		put("sub/c.mp3", "c");
		String dir = "<action>dir</action><path>" + root + "</path>";
		String all = file("get", null, dir);
		assertTrue(all, all.contains("<name>a.txt</name>") && all.contains("<name>sub</name>") && all.contains("<isdir>1</isdir>"));
		assertFalse(all, all.contains("c.mp3"));
		String images = file("get", null, dir + "<haschild>1</haschild><option>image</option>");
		assertTrue(images, images.contains("<name>b.jpg</name>") && !images.contains("a.txt") && images.contains("<name>sub</name>"));
		// two records a page: the three entries come in two pages, each with its page in param
		String paged = file("get", "2", dir);
		assertEquals(paged, 2, paged.split("<response ns=\"file\"").length - 1);
		assertTrue(paged, paged.contains("<size>1</size>"));
		String found = file("get", "5", "<action>search</action><path>" + root + "</path><searchvalue>C.MP</searchvalue>");
		assertTrue(found, found.contains("<name>c.mp3</name>") && !found.contains("a.txt"));
		String none = file("get", "5", "<action>search</action><path>" + root + "</path><searchvalue>zzz</searchvalue>");
		assertTrue(none, none.contains("<response ns=\"file\" param=\"0\"/>"));
	}

	@Test
	public void propertiesAndMd5() throws Exception {
		put("d/x.txt", "hello");
		put("d/y.txt", "abc");
		String prop = file("get", null, "<action>prop</action><path>" + root + "/d/x.txt</path>");
		assertTrue(prop, prop.contains("<name>x.txt</name>") && prop.contains("<size>5</size>"));
		String folder = file("get", null, "<action>searchprop</action><path>" + root + "/d</path>");
		assertTrue(folder, folder.contains("<isdir>1</isdir>") && folder.contains("<size>8</size>"));
		String md5 = file("get", null, "<action>md5</action><path>" + root + "/d/x.txt</path>");
		assertTrue(md5, md5.contains("<md5>5d41402abc4b2a76b9719d911017c592</md5>"));
	}

	@Test
	public void createsRenamesDeletesAndUpdatesTheMediaId() throws Exception {
		assertTrue(file("set", null, "<action>create</action><path>" + root + "/new</path><isdir>1</isdir>").contains("<response ns=\"file\"/>"));
		assertTrue(new File(root, "new").isDirectory());
		file("set", null, "<action>create</action><path>" + root + "/new/f.txt</path>");
		assertTrue(new File(root, "new/f.txt").isFile());
		String again = file("set", null, "<action>create</action><path>" + root + "/new</path><isdir>1</isdir>");
		assertTrue(again, again.contains("code=\"2\">target already exists"));
		file("set", null, "<action>rename</action><path>" + root + "/new/f.txt</path><newname>g.txt</newname>");
		assertTrue(new File(root, "new/g.txt").isFile() && !new File(root, "new/f.txt").exists());

		Uri files = MediaStore.Files.getContentUri("external");
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, "/old/g.txt");
		String id = RuntimeEnvironment.getApplication().getContentResolver().insert(files, row).getLastPathSegment();
		file("set", null, "<action>updateid</action><path>" + root + "/new/g.txt</path><mediaid>" + id + "</mediaid>");
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(files, null, "_id=?", new String[] { id }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(root + "/new/g.txt", c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
		}

		file("set", null, "<action>del</action><path>" + root + "/new</path>");
		assertFalse(new File(root, "new").exists());
		String gone = file("set", null, "<action>del</action><path>" + root + "/new</path>");
		assertTrue(gone, gone.contains("code=\"9\">source does not exist"));
		String noPath = file("set", null, "<action>del</action>");
		assertTrue(noPath, noPath.contains("NullPointerException:path is null"));
	}

	@Test
	public void copiesAndMovesWithProgressPages() throws Exception {
		byte[] data = new byte[5 * 1024 * 1024 + 3];
		data[7] = 7;
		File src = new File(root, "big.bin");
		Files.write(src.toPath(), data);
		String copy = file("set", null, "<action>copy</action><file><source>" + src + "</source><target>" + root + "/copy.bin</target></file>");
		// 5 MiB and 3 bytes make two 4 MiB pages: the first after four blocks, then the last one
		assertTrue(copy, copy.contains("param=\"200\"") && copy.contains("param=\"2200\""));
		assertArrayEquals(data, Files.readAllBytes(new File(root, "copy.bin").toPath()));
		String exists = file("set", null, "<action>copy</action><file><source>" + src + "</source><target>" + root + "/copy.bin</target></file>");
		assertTrue(exists, exists.contains("code=\"2\""));
		file("set", null, "<action>move</action><file><source>" + src + "</source><target>" + root + "/moved.bin</target></file>");
		assertFalse(src.exists());
		assertEquals(data.length, new File(root, "moved.bin").length());
		// into a folder that does not exist: the target cannot be made, and no success follows the error
		String noFolder = file("set", null, "<action>copy</action><file><source>" + root + "/moved.bin</source><target>" + root + "/none/c.bin</target></file>");
		assertTrue(noFolder, noFolder.contains("code=\"4\">target could not be created") && !noFolder.contains("<response ns=\"file\"/>"));
		String moveNoFolder = file("set", null, "<action>move</action><file><source>" + root + "/moved.bin</source><target>" + root + "/none/m.bin</target></file>");
		assertTrue(moveNoFolder, moveNoFolder.contains("IOException:") && !moveNoFolder.contains("<response ns=\"file\"/>"));
		assertTrue(new File(root, "moved.bin").exists());
		ShadowStatFs.registerStats(root, 1000, 0, 0);
		String full = file("set", null, "<action>copy</action><file><source>" + root + "/moved.bin</source><target>" + root + "/c2.bin</target></file>");
		assertTrue(full, full.contains("code=\"11\">not enough free space"));
	}

	@Test
	public void readsAndWritesFilesOverTheDataChannel() throws Exception {
		int port = Daemon.freePort();
		String p = "<port>" + port + "</port>";
		assertTrue(file("set", null, "<action>bind</action>" + p).contains("<response ns=\"file\"/>"));
		File f = put("r.txt", "to the desktop");
		client.send("<iq type=\"get\" id=\"r\"><query ns=\"file\" param=\"1\"><action>read</action><path>" + f + "</path>" + p + "</query></iq>");
		try (Socket s = dataPort(port)) {
			assertEquals("to the desktop", new String(readAll(s.getInputStream()), UTF_8));
		}
		String read = client.readUntil("param=\"2201\"");
		assertTrue(read, read.contains("<length>14</length>"));

		File w = new File(root, "w.txt");
		client.send("<iq type=\"set\" id=\"w\"><query ns=\"file\" param=\"3\"><action>write</action><path>" + w + "</path><length>9</length>" + p + "</query></iq>");
		try (Socket s = dataPort(port)) {
			OutputStream out = s.getOutputStream();
			out.write("from desk".getBytes(UTF_8));
			out.flush();
			client.readUntil("param=\"2203\"");
		}
		assertEquals("from desk", new String(Files.readAllBytes(w.toPath()), UTF_8));
		// to a content uri: the length announced ends the write, though the desktop keeps the connection open
		client.send("<iq type=\"set\" id=\"c\"><query ns=\"file\" param=\"7\"><action>write</action><path>content://mms/part/9</path><length>4</length>" + p + "</query></iq>");
		try (Socket s = dataPort(port)) {
			s.getOutputStream().write("part".getBytes(UTF_8));
			String written = client.readUntil("param=\"2207\"");
			assertTrue(written, written.contains("param=\"2207\""));
		}
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse("content://mms/part/9"))) {
			assertEquals("part", new String(readAll(in), UTF_8));
		}

		client.send("<iq type=\"get\" id=\"t\"><query ns=\"file\" param=\"5\"><action>thumbnail</action><path>" + png("t.png") + "</path><mediatype>image</mediatype>" + p + "</query></iq>");
		try (Socket s = dataPort(port)) {
			byte[] thumb = readAll(s.getInputStream());
			assertTrue(thumb.length > 0);
			String t = client.readUntil("param=\"2205\"");
			assertTrue(t, t.contains("param=\"205\">\n    <length>" + thumb.length + "</length>"));
		}
		// no root here: the screenshot ends at once with an empty reply
		client.send("<iq type=\"get\" id=\"s\"><query ns=\"file\"><action>screenshot</action>" + p + "</query></iq>");
		try (Socket s = dataPort(port)) {
			assertEquals(0, readAll(s.getInputStream()).length);
		}
		String shot = client.readUntil(" id=\"s\"");
		assertTrue(shot, shot.substring(shot.indexOf(" id=\"s\"")).contains("<length>0</length>"));
		assertTrue(file("set", null, "<action>unbind</action>" + p).contains("<response ns=\"file\"/>"));
	}

	@Test
	public void twoReadsAtOnceEachSendTheirWholeFile() throws Exception {
		int a = Daemon.freePort(), b = Daemon.freePort();
		File big = new File(root, "big.bin");
		Files.write(big.toPath(), new byte[16 << 20]);
		File small = put("small.txt", "small");
		client.send("<iq type=\"get\" id=\"a\"><query ns=\"file\"><action>read</action><path>" + big + "</path><port>" + a + "</port></query></iq>");
		try (Socket sa = dataPort(a)) {
			client.readUntil("<length>" + big.length() + "</length>");
			client.send("<iq type=\"get\" id=\"b\"><query ns=\"file\"><action>read</action><path>" + small + "</path><port>" + b + "</port></query></iq>");
			try (Socket sb = dataPort(b)) {
				assertEquals(5, readAll(sb.getInputStream()).length);
			}
			// the end of the small read leaves the big one going
			assertEquals(big.length(), readAll(sa.getInputStream()).length);
		}
	}

	@Test
	public void terminateStopsAReadOrAWrite() throws Exception {
		int port = Daemon.freePort();
		File big = new File(root, "big.bin");
		Files.write(big.toPath(), new byte[32 << 20]);
		client.send("<iq type=\"get\" id=\"r\"><query ns=\"file\"><action>read</action><path>" + big + "</path><port>" + port + "</port></query></iq>");
		try (Socket s = dataPort(port)) {
			assertTrue(s.getInputStream().read(new byte[1000]) > 0);
			String stop = file("set", null, "<action>terminate</action><path>" + big + "</path><operation>read</operation>");
			assertTrue(stop, stop.contains("<response ns=\"file\"/>"));
			assertTrue(readAll(s.getInputStream()).length < big.length());
		}
		File w = new File(root, "part.bin");
		client.send("<iq type=\"set\" id=\"w\"><query ns=\"file\"><action>write</action><path>" + w + "</path><length>100</length><port>" + port + "</port></query></iq>");
		try (Socket s = dataPort(port)) {
			s.getOutputStream().write(new byte[10]);
			waitFor(() -> w.length() == 10);
			String stop = file("set", null, "<action>terminate</action><path>" + w + "</path><operation>write</operation>");
			assertTrue(stop, stop.contains("<response ns=\"file\"/>"));
		}
		assertFalse(w.exists());
		String other = file("set", null, "<action>terminate</action><path>" + root + "/other</path><operation>read</operation>");
		assertTrue(other, other.contains("IOException:Not current file."));
	}

	@Test
	public void aReceivedFileIsRecordedAnnouncedAndScanned() throws Exception {
		File f = put("song.mp3", "la");
		assertTrue(file("set", null, "<action>receivefile</action><path>" + f + "</path>").contains("<response ns=\"file\"/>"));
		// scanned into the media library: the song is then among the audio
		waitFor(() -> ask("get", "<query ns=\"audio\"/>").contains("<path>" + f.getCanonicalPath() + "</path>"));
		Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.cydalin.mobilego.receive.file".equals(i.getAction())).findFirst().get();
		assertEquals(f.getPath(), sent.getStringExtra("path"));
		try (Cursor c = new AppDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select isclick from file_received_data where path=?", new String[] { f.getPath() })) {
			assertEquals(1, c.getCount());
		}
		put("note.txt", "n");
		file("set", null, "<action>receivefile</action><path>" + root + "/note.txt</path>");
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(root + "/note.txt"));
	}

	@Test
	public void revertOpensThePrivacySettings() throws Exception {
		file("set", null, "<action>revert</action>");
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_PRIVACY_SETTINGS, started.getAction());
	}

	@Test
	public void wipeFillsTheFreeSpaceUntilStopped() throws Exception {
		File storage = android.os.Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ShadowStatFs.registerStats(storage, 65536, 65536, 65536);
		assertTrue(file("set", null, "<action>wipedata</action>").contains("<response ns=\"file\"/>"));
		waitFor(() -> new File(storage, ".wipe0").exists());
		file("set", null, "<action>stopwipedata</action>");
		waitFor(() -> !FileManager.wiping && FileManager.wipeFiles.isEmpty());
		assertFalse(new File(storage, ".wipe0").exists());
	}

	private String stream(String type, String body) throws Exception {
		return ask(type, "<query ns=\"filestream\">" + body + "</query>");
	}

	/** Binds the file stream server on a free port and gives the port its reply names. */
	private String bindStream() throws Exception {
		String bound = stream("set", "<action>bind</action><port>" + Daemon.freePort() + "</port>");
		return bound.substring(bound.indexOf("<port>") + 6, bound.indexOf("</port>"));
	}

	private static void send(int port, byte[] data) throws Exception {
		try (Socket s = dataPort(port)) {
			s.getOutputStream().write(data);
		}
	}

	@Test
	public void fileStreamsReadWriteAndCreateFiles() throws Exception {
		String port = bindStream();
		String p = "<port>" + port + "</port>";
		File f = put("s.txt", "abc");
		String read = stream("get", "<action>read</action><path>" + f + "</path>" + p);
		assertTrue(read, read.contains("<length>3</length>"));
		try (Socket s = dataPort(Integer.parseInt(port))) {
			assertEquals("abc", new String(readAll(s.getInputStream()), UTF_8));
		}
		// a write continues the file from the length it has
		String write = stream("set", "<action>write</action><path>" + f + "</path><length>6</length>" + p);
		assertTrue(write, write.contains("<length>3</length>"));
		send(Integer.parseInt(port), "def".getBytes(UTF_8));
		waitFor(() -> f.length() == 6);
		assertEquals("abcdef", new String(Files.readAllBytes(f.toPath()), UTF_8));
		File n = new File(root, "n.bin");
		assertTrue(stream("set", "<action>create</action><path>" + n + "</path><length>4</length>" + p).contains("<response ns=\"filestream\"/>"));
		send(Integer.parseInt(port), new byte[] { 1, 2, 3, 4 });
		waitFor(() -> n.length() == 4);

		String missing = stream("get", "<action>read</action><path>" + root + "/none</path>" + p);
		assertTrue(missing, missing.contains("code=\"24\">file does not exist."));
		String big = stream("set", "<action>create</action><path>" + root + "/big</path><length>99999999999</length>" + p);
		assertTrue(big, big.contains("code=\"21\">no enough space."));
		String thumb = stream("get", "<action>thumbnail</action><path>" + png("t.png") + "</path><mediatype>image</mediatype>" + p);
		String length = thumb.substring(thumb.indexOf("<length>") + 8, thumb.indexOf("</length>"));
		try (Socket s = dataPort(Integer.parseInt(port))) {
			assertEquals(Integer.parseInt(length), readAll(s.getInputStream()).length);
		}
		String noType = stream("get", "<action>thumbnail</action><path>" + f + "</path>" + p);
		assertTrue(noType, noType.contains("code=\"25\">get file thumbnail failed."));
		assertTrue(stream("set", "<action>unbind</action>" + p).contains("<response ns=\"filestream\"/>"));
		String unbound = stream("get", "<action>read</action><path>" + f + "</path>" + p);
		assertTrue(unbound, unbound.contains("code=\"2\">start reading file failed."));
	}

	@Test
	public void foldersGoZippedOnTheTransferPort() throws Exception {
		put("dir/a.txt", "A");
		put("dir/sub/b.txt", "BB");
		Set<PosixFilePermission> owner = PosixFilePermissions.fromString("rwx------");
		Files.setPosixFilePermissions(new File(root, "dir").toPath(), owner);
		// the handler waits for the desktop on the transfer port, so no other request follows
		client.send("<iq type=\"get\" id=\"d\"><query ns=\"filestream\"><action>read</action><path>" + root + "/dir</path></query></iq>");
		assertTrue(client.readUntil("<length>0</length>").contains("<length>0</length>"));
		Map<String, String> got = new TreeMap<>();
		try (Socket s = dataPort(7869); ZipInputStream zip = new ZipInputStream(s.getInputStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				got.put(e.getName(), new String(readAll(zip), UTF_8));
			}
		}
		assertEquals("{a.txt=A, sub/b.txt=BB}", got.toString());
		// the folder was opened for the send only
		waitFor(() -> owner.equals(Files.getPosixFilePermissions(new File(root, "dir").toPath())));

		// a folder named after no installed package takes no zip: the error is answered
		String noApp = stream("set", "<action>write</action><path>" + root + "/dir</path>");
		assertTrue(noApp, noApp.contains("NameNotFoundException:dir"));

		// a folder named after an installed package takes a zip into it
		File app = new File(root, RuntimeEnvironment.getApplication().getPackageName());
		app.mkdirs();
		client.send("<iq type=\"set\" id=\"z\"><query ns=\"filestream\"><action>write</action><path>" + app + "</path></query></iq>");
		client.readUntil(" id=\"z\"");
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("files/c.txt"));
			zip.write("C".getBytes(UTF_8));
		}
		send(7869, zipped.toByteArray());
		File c = new File(app, "files/c.txt");
		waitFor(() -> c.length() == 1);
	}

	@Test
	public void mmsPartsComeAndGoThroughTheStreams() throws Exception {
		String port = bindStream();
		String p = "<port>" + port + "</port>";
		Uri part = Uri.parse("content://mms/part/7");
		byte[] data = "part data".getBytes(UTF_8);
		assertTrue(stream("set", "<action>mmspart</action><length>9</length>" + p).contains("<response ns=\"filestream\"/>"));
		send(Integer.parseInt(port), data);
		String insert = stream("set", "<action>insertmmspart</action><mediaid>7</mediaid><length>9</length>");
		assertTrue(insert, insert.contains("<response ns=\"filestream\"/>"));
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(part)) {
			assertArrayEquals(data, readAll(in));
		}
		String get = stream("get", "<action>mmspart</action><mediaid>7</mediaid>" + p);
		assertTrue(get, get.contains("<length>9</length>"));
		try (Socket s = dataPort(Integer.parseInt(port))) {
			assertArrayEquals(data, readAll(s.getInputStream()));
		}

		assertTrue(stream("set", "<action>initmms</action><mediaid>8</mediaid><length>2</length>").contains("<response ns=\"filestream\"/>"));
		String mms = stream("set", "<action>bindmms</action><port>" + Daemon.freePort() + "</port>");
		int mmsPort = Integer.parseInt(mms.substring(mms.indexOf("<port>") + 6, mms.indexOf("</port>")));
		send(mmsPort, new byte[] { 8, 0, 0, 0, 'h', 'i' });
		// the part written is announced with its id
		String done = client.readUntil("<msg type=\"notify\" id=\"8\">");
		assertTrue(done, done.contains("<msg type=\"notify\" id=\"8\">"));
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse("content://mms/part/8"))) {
			assertEquals("hi", new String(readAll(in), UTF_8));
		}
		// unbindmms closes the port, with no reply
		client.send("<iq type=\"set\" id=\"u\"><query ns=\"filestream\"><action>unbindmms</action></query></iq>");
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", mmsPort)) {
				return false;
			} catch (java.io.IOException e) {
				return true;
			}
		});
	}
}
