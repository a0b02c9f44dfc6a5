package com.cydalin.mobilego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;
import com.cydalin.mobilego.daemon.target.android.ThumbnailCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Audio, video, image, playlist and media scan modules over TCP, and the thumbnails the file
 * modules take from the media layer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends SessionTest {
	static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	static final Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	Context context;
	ContentResolver resolver;
	File dir;
	int ids;

	@Before
	public void media() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		dir = context.getExternalFilesDir(null);
	}

	/** Sends one request of the session and returns the n replies to it. */
	List<String> ask(String type, String ns, String query, int n) throws Exception {
		String id = String.valueOf(++ids);
		client.send("<iq type=\"" + type + "\" id=\"" + id + "\"><query ns=\"" + ns + "\"" + query + "</query></iq>");
		Pattern reply = Pattern.compile("<iq type=\"\\w+\" id=\"" + id + "\">.*?</iq>", Pattern.DOTALL);
		List<String> found = new ArrayList<String>();
		byte[] buf = new byte[8192];
		for (long end = System.currentTimeMillis() + 8000; found.size() < n && System.currentTimeMillis() < end;) {
			try {
				int got = client.in.read(buf);
				client.received.append(new String(buf, 0, Math.max(got, 0), StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
				ShadowLooper.idleMainLooper();
			}
			found.clear();
			for (Matcher m = reply.matcher(client.received); m.find();) {
				found.add(m.group());
			}
		}
		assertEquals(found.toString(), n, found.size());
		return found;
	}

	String ask(String type, String ns, String query) throws Exception {
		return ask(type, ns, query, 1).get(0);
	}

	File file(String name, int bytes) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
		return f;
	}

	static byte[] box(String type, byte[]... parts) {
		int size = 8;
		for (byte[] part : parts) {
			size += part.length;
		}
		ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
		for (byte[] part : parts) {
			box.put(part);
		}
		return box.array();
	}

	File media(String name, byte[]... parts) throws Exception {
		File f = file(name, 0);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (byte[] part : parts) {
				out.write(part);
			}
		}
		return f;
	}

	/** A silent WAV file, 8000 one-byte samples a second. */
	File wav(String name, int seconds) throws Exception {
		ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 8000 * seconds)
				.put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
		return media(name, head.array(), new byte[8000 * seconds]);
	}

	/** An MP4 file of headers only: the movie's duration and a video track's frame size. */
	File mp4(String name, int millis, int width, int height) throws Exception {
		byte[] mvhd = box("mvhd", ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, millis).array());
		byte[] frame = box("avc1", new byte[24], ByteBuffer.allocate(4).putShort((short) width).putShort((short) height).array(), new byte[50]);
		byte[] track = box("mdia", box("hdlr", new byte[8], "vide".getBytes(), new byte[13]),
				box("minf", box("stbl", box("stsd", new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 }, frame))));
		return media(name, box("ftyp", "isom".getBytes(), new byte[4]), box("moov", mvhd, box("trak", track)));
	}

	/** A media-store row as the system scanner files it. */
	long row(Uri table, File f, String... pairs) {
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("title", f.getName().replaceAll("\\..*", ""));
		v.put("_display_name", f.getName());
		v.put("_size", f.length());
		v.put("date_added", 1700000000L);
		v.put("date_modified", 1700000001L);
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1].matches("\\d+")) {
				v.put(pairs[i], Long.parseLong(pairs[i + 1]));
			} else {
				v.put(pairs[i], pairs[i + 1]);
			}
		}
		return Long.parseLong(resolver.insert(table, v).getLastPathSegment());
	}

	String column(Uri uri, String column) {
		try (Cursor c = resolver.query(uri, new String[] { column }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	int count(Uri uri) {
		try (Cursor c = resolver.query(uri, new String[] { "_id" }, null, null, null)) {
			return c.getCount();
		}
	}

	long songs() throws Exception {
		row(AUDIO, file("music/a.mp3", 300), "is_music", "1", "artist", "Ann", "album", "First", "duration", "1000",
				"mime_type", "audio/mpeg");
		row(AUDIO, file("ring/r.ogg", 50), "is_music", "0");
		return row(AUDIO, file("music/b.mp3", 200), "is_music", "1");
	}

	@Test
	public void audioCountsListsAndPagesTheMusic() throws Exception {
		songs();
		String length = ask("get", "audio", "><action>length</action>");
		assertTrue(length, length.contains("<length size=\"500\">2</length>"));
		String all = ask("get", "audio", ">");
		assertTrue(all, all.contains("<audio id=\"1\">\n      <name>a</name>\n      <path>" + dir + "/music/a.mp3</path>\n"
				+ "      <size>300</size>\n      <filesize>300</filesize>\n      <duration>1000</duration>\n"
				+ "      <album id=\"1\">First</album>\n      <artist id=\"1\">Ann</artist>\n"
				+ "      <addtime>1700000000</addtime>\n      <lastmodified>1700000001</lastmodified>\n    </audio>"));
		assertFalse(all, all.contains("r.ogg"));
		List<String> pages = ask("get", "audio", " param=\"1\">", 2);
		assertTrue(pages.get(0), pages.get(0).contains("<response ns=\"audio\" param=\"80201\">")
				&& pages.get(0).contains("<name>a</name>") && !pages.get(0).contains("<name>b</name>"));
		assertTrue(pages.get(1), pages.get(1).contains("<response ns=\"audio\" param=\"82201\">")
				&& pages.get(1).contains("<name>b</name>"));
	}

	@Test
	public void audioRenamesMovesRetagsAndRemovesFilesWithTheirRows() throws Exception {
		long b = songs();
		file("music/b.lrc", 5);
		String ok = ask("set", "audio", "><action>update</action><audio id=\"" + b + "\"><name>Tune</name>"
				+ "<album id=\"3\">Best</album><artist id=\"4\">Bo</artist></audio>");
		assertTrue(ok, ok.contains("<response ns=\"audio\"/>"));
		Uri row = Uri.withAppendedPath(AUDIO, String.valueOf(b));
		assertEquals(dir + "/music/Tune.mp3", column(row, "_data"));
		assertEquals("Tune", column(row, "title"));
		assertEquals("Best", column(row, "album"));
		assertEquals("Bo", column(row, "artist"));
		String listed = ask("get", "audio", ">");
		assertTrue(listed, listed.contains("<album id=\"2\">Best</album>\n      <artist id=\"2\">Bo</artist>"));
		assertTrue(new File(dir, "music/Tune.mp3").exists() && new File(dir, "music/Tune.lrc").exists());
		assertFalse(new File(dir, "music/b.mp3").exists());

		ask("set", "audio", "><action>update</action><audio id=\"" + b + "\"><path>" + dir + "/moved/x.mp3</path></audio>");
		assertEquals(dir + "/moved/x.mp3", column(row, "_data"));
		assertEquals("x.mp3", column(row, "_display_name"));
		assertTrue(new File(dir, "moved/x.mp3").exists());

		ask("set", "audio", "><action>remove</action><audio id=\"" + b + "\"/>");
		assertEquals(null, column(row, "_id"));
		assertFalse(new File(dir, "moved/x.mp3").exists());

		ask("set", "audio", "><action>remove</action>");
		assertEquals(0, count(AUDIO));
		assertFalse(new File(dir, "music/a.mp3").exists());
		assertTrue(ask("set", "audio", "><action>remove</action>").contains("<response ns=\"audio\"/>"));
	}

	@Test
	public void audioEditsOfAnUnknownRowOrAMissingFileFail() throws Exception {
		long b = songs();
		String none = ask("set", "audio", "><action>update</action><audio id=\"99\"><name>T</name></audio>");
		assertTrue(none, none.contains("<error ns=\"audio\">UnsupportedOperationException:set nothing</error>"));
		none = ask("set", "audio", "><action>remove</action><audio id=\"99\"/>");
		assertTrue(none, none.contains("<error ns=\"audio\">UnsupportedOperationException:set nothing</error>"));
		assertEquals(3, count(AUDIO));
		new File(dir, "music/b.mp3").delete();
		String gone = ask("set", "audio", "><action>update</action><audio id=\"" + b + "\"><name>T</name></audio>");
		assertTrue(gone, gone.contains("UnsupportedOperationException:set nothing"));
		assertEquals("b", column(Uri.withAppendedPath(AUDIO, String.valueOf(b)), "title"));
	}

	@Test
	public void videoListsWithTheCameraFolderAsBucketThree() throws Exception {
		File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/v.mp4");
		camera.getParentFile().mkdirs();
		new FileOutputStream(camera).close();
		row(VIDEO, camera, "bucket_id", "123", "bucket_display_name", "Camera", "resolution", "640*480",
				"duration", "5000");
		long w = row(VIDEO, file("clips/w.mp4", 10), "bucket_id", "456", "bucket_display_name", "clips");
		String all = ask("get", "video", ">");
		assertTrue(all, all.contains("<name>v</name>\n      <path>" + camera + "</path>\n"
				+ "      <folder id=\"3\">Camera</folder>\n      <size>0</size>\n      <filesize>0</filesize>\n"
				+ "      <duration>5000</duration>\n      <resolution>640*480</resolution>"));
		assertTrue(all, all.contains("<folder id=\"456\">clips</folder>"));
		assertTrue(ask("get", "video", "><action>length</action>").contains("<length size=\"10\">2</length>"));
		List<String> pages = ask("get", "video", " param=\"1\">", 2);
		assertTrue(pages.get(1), pages.get(1).contains("param=\"82201\"") && pages.get(1).contains("<name>w</name>"));
		File thumb = file("thumbs/w.jpg", 5);
		ContentValues t = new ContentValues();
		t.put("video_id", w);
		t.put("_data", thumb.getPath());
		resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, t);
		ask("set", "video", "><action>remove</action><video id=\"" + w + "\"/>");
		assertEquals(1, count(VIDEO));
		assertEquals(0, count(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI));
		assertFalse(thumb.exists() || new File(dir, "clips/w.mp4").exists());
	}

	@Test
	public void imagesListAndLoseTheirThumbnailsWithTheFile() throws Exception {
		long id = row(IMAGES, file("pics/p.jpg", 70));
		row(IMAGES, file("pics/q.png", 30));
		File thumb = file("thumbs/p.jpg", 5);
		ContentValues t = new ContentValues();
		t.put("image_id", String.valueOf(id)); // the stand-in keeps a value's type; the store compares text
		t.put("_data", thumb.getPath());
		resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, t);
		String all = ask("get", "image", ">");
		assertTrue(all, all.contains("<image id=\"" + id + "\">\n      <name>p</name>\n      <path>" + dir
				+ "/pics/p.jpg</path>\n      <size>70</size>\n    </image>"));
		List<String> pages = ask("get", "image", " param=\"1\">", 2);
		assertTrue(pages.get(1), pages.get(1).contains("param=\"82201\"") && pages.get(1).contains("<name>q</name>"));
		String removed = ask("set", "image", "><action>remove</action><image id=\"" + id + "\"/>");
		assertTrue(removed, removed.contains("<response ns=\"image\"/>"));
		assertEquals(1, count(IMAGES));
		assertEquals(0, count(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI));
		assertFalse(thumb.exists() || new File(dir, "pics/p.jpg").exists());
	}

	@Test
	public void playlistsAreAddedListedChangedAndRemoved() throws Exception {
		long b = songs();
		String added = ask("set", "playlist", "><action>add</action><playlist id=\"t1\" state=\"+\"><name>Road</name>"
				+ "<members><item id=\"m1\" state=\"+\" audioid=\"" + b + "\" playorder=\"1\"/></members></playlist>");
		assertTrue(added, added.contains("<playlist oldid=\"t1\" id=\"1\">\n      <members>\n"
				+ "        <item oldid=\"m1\" id=\"1\"/>\n      </members>\n    </playlist>"));
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", 1);
		assertEquals(String.valueOf(b), column(members, "audio_id"));
		String all = ask("get", "playlist", ">");
		assertTrue(all, all.contains("<playlist id=\"1\">\n      <name>Road</name>\n      <members>\n"
				+ "        <item id=\"1\" audioid=\"" + b + "\" playorder=\"1\"/>"));

		String changed = ask("set", "playlist", "><action>update</action><playlist id=\"1\" state=\"=\"><name>Trip</name>"
				+ "<members><item id=\"1\" state=\"-\"/><item id=\"m2\" state=\"+\" audioid=\"1\" playorder=\"2\"/>"
				+ "</members></playlist>");
		assertTrue(changed, changed.contains("<playlist id=\"1\">\n      <members>\n        <item oldid=\"m2\" id=\"2\"/>"));
		assertEquals("Trip", column(PLAYLISTS, "name"));
		assertEquals("1", column(members, "audio_id"));
		assertEquals(1, count(members));

		ask("set", "playlist", "><action>add</action><playlist id=\"t2\" state=\"+\"><name>Two</name></playlist>");
		ask("set", "playlist", "><action>remove</action><playlist id=\"1\"/>");
		assertEquals("Two", column(PLAYLISTS, "name"));
		ask("set", "playlist", "><action>remove</action>");
		assertEquals(0, count(PLAYLISTS));
		assertTrue(ask("set", "playlist", "><action>remove</action>").contains("UnsupportedOperationException:set nothing"));
		assertTrue(ask("set", "playlist", "><action>add</action><playlist id=\"t3\" state=\"+\"/>")
				.contains("UnsupportedOperationException:set nothing"));
	}

	@Test
	public void scannedFilesAreAnsweredEachWithItsMediaRecord() throws Exception {
		File song = wav("in/s.wav", 2);
		File clip = file("in/c.mp4", 20);
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 5000, frame);
		File png = file("in/p.png", 0);
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> replies = ask("get", "mediascanner", "><mediascanner><path>" + song + "</path></mediascanner>"
				+ "<mediascanner><path>" + clip + "</path><mimetype>video/mp4</mimetype></mediascanner>"
				+ "<mediascanner><path>" + mp4("in/v.mp4", 3000, 176, 144) + "</path></mediascanner>"
				+ "<mediascanner><path>" + png + "</path></mediascanner>"
				+ "<mediascanner><path>" + dir + "/in/none.mp3</path></mediascanner>", 5);
		assertTrue(replies.get(0), replies.get(0).contains("<mediascanner id=\"1\">\n      <mediatype>audio</mediatype>\n"
				+ "      <audio id=\"1\">\n        <name>s</name>\n        <path>" + song + "</path>\n        <size>16044</size>")
				&& replies.get(0).contains("<duration>2000</duration>"));
		assertTrue(replies.get(1), replies.get(1).contains("<mediatype>video</mediatype>")
				&& replies.get(1).contains("<resolution>320*240</resolution>") && !replies.get(1).contains("<duration>"));
		assertTrue(replies.get(2), replies.get(2).contains("<video id=\"3\">")
				&& replies.get(2).contains("<duration>3000</duration>\n        <resolution>176x144</resolution>"));
		assertTrue(replies.get(3), replies.get(3).contains("<mediatype>images</mediatype>\n      <image id=\"4\">\n        <name>p</name>"));
		assertEquals("40*30", column(Uri.withAppendedPath(IMAGES, "4"), "width || '*' || height"));
		assertTrue(replies.get(4), replies.get(4).contains("<error ns=\"mediascanner\">IllegalStateException:mediascanner scan failed"));
		assertEquals(song.getPath(), column(Uri.withAppendedPath(AUDIO, "1"), "_data"));
		assertEquals("1", column(Uri.withAppendedPath(AUDIO, "1"), "is_music"));
	}

	@Test
	public void scansSentBackToBackAreAnsweredEachWithItsOwnFile() throws Exception {
		File delta = file("in/delta.wav", 10);
		File eps = file("in/eps.wav", 20);
		client.send("<iq type=\"get\" id=\"" + ++ids + "\"><query ns=\"mediascanner\"><mediascanner><path>" + delta
				+ "</path></mediascanner></query></iq>");
		String second = ask("get", "mediascanner", "><mediascanner><path>" + eps + "</path></mediascanner>");
		assertTrue(second, second.contains("<path>" + eps + "</path>"));
		Matcher first = Pattern.compile("<iq type=\"\\w+\" id=\"1\">.*?</iq>", Pattern.DOTALL).matcher(client.received);
		assertTrue(client.received.toString(), first.find() && first.group().contains("<path>" + delta + "</path>") && !first.find());
		assertEquals(2, count(AUDIO));
	}

	@Test
	public void aScannedSongMovedAndUpdatedKeepsItsOneRow() throws Exception {
		File song = wav("in/s.wav", 1);
		ask("get", "mediascanner", "><mediascanner><path>" + song + "</path></mediascanner>");
		ask("set", "file", "><action>rename</action><path>" + song + "</path><newname>t.wav</newname>");
		String updated = ask("set", "file", "><action>updateid</action><path>" + dir + "/in/t.wav</path><mediaid>1</mediaid>");
		assertTrue(updated, updated.contains("<response ns=\"file\"/>"));
		String again = ask("get", "mediascanner", "><mediascanner><path>" + dir + "/in/t.wav</path></mediascanner>");
		assertTrue(again, again.contains("<audio id=\"1\">\n        <name>t</name>\n        <path>" + dir + "/in/t.wav</path>"));
		assertEquals(1, count(MediaStore.Files.getContentUri("external")));
	}

	@Test
	public void eachPlaylistHoldsItsOwnMembers() throws Exception {
		songs();
		ask("set", "playlist", "><action>add</action><playlist id=\"t1\" state=\"+\"><name>Road</name><members>"
				+ "<item id=\"m1\" state=\"+\" audioid=\"1\" playorder=\"1\"/><item id=\"m2\" state=\"+\" audioid=\"2\" playorder=\"2\"/>"
				+ "</members></playlist>");
		ask("set", "playlist", "><action>add</action><playlist id=\"t2\" state=\"+\"><name>Gym</name><members>"
				+ "<item id=\"m3\" state=\"+\" audioid=\"3\" playorder=\"1\"/></members></playlist>");
		String all = ask("get", "playlist", ">");
		assertTrue(all, all.contains("<name>Road</name>\n      <members>\n        <item id=\"1\" audioid=\"1\" playorder=\"1\"/>\n"
				+ "        <item id=\"2\" audioid=\"2\" playorder=\"2\"/>\n      </members>"));
		assertTrue(all, all.contains("<name>Gym</name>\n      <members>\n        <item id=\"3\" audioid=\"3\" playorder=\"1\"/>\n      </members>"));
		ask("set", "playlist", "><action>remove</action><playlist id=\"1\"/>");
		assertEquals(0, count(MediaStore.Audio.Playlists.Members.getContentUri("external", 1)));
		assertEquals(1, count(MediaStore.Audio.Playlists.Members.getContentUri("external", 2)));
	}

	MmsPartInfo part(String type, String path) {
		MmsPartInfo item = new MmsPartInfo();
		item.type = type;
		item.path = path;
		return item;
	}

	Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void thumbnailsAreScaledToCoverNinetySix() throws Exception {
		File png = new File(dir, "t/p.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ThumbnailCreator creator = new ThumbnailCreator(context);
		Bitmap image = decode(creator.createThumbnail(part("image", png.getPath())));
		assertEquals(96, image.getWidth());
		assertEquals(48, image.getHeight());

		File clip = file("t/c.mp4", 10);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 5000, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		byte[] jpeg = creator.createThumbnail(part("video", clip.getPath()));
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals(192, decode(jpeg).getWidth());
		assertEquals(96, decode(jpeg).getHeight());

		assertArrayEquals(new byte[0], creator.createThumbnail(part("audio", file("t/a.mp3", 10).getPath())));
		try {
			creator.createThumbnail(part("text", png.getPath()));
			throw new AssertionError("no thumbnail source for text");
		} catch (UnsupportedOperationException e) {
			assertEquals("media type is none", e.getMessage());
		}
	}
}
