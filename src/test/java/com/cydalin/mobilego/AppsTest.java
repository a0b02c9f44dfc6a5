package com.cydalin.mobilego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Installed apps, processes and package notices, as the desktop drives them over TCP. Apps come
 * from Robolectric's package manager; the host has no root, so the non-root branches run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest extends SessionTest {
	int id;
	final Application app = RuntimeEnvironment.getApplication();

	/** Sends one request and returns its reply, from its id to its end. */
	private String ask(String type, String action, String attrs, String body) throws Exception {
		String mark = " id=\"" + (++id) + "\">";
		client.send("<iq type=\"" + type + "\"" + mark + "<query ns=\"installedappinfo\"" + attrs + ">"
				+ (action == null ? "" : "<action>" + action + "</action>") + body + "</query></iq>");
		String all = client.readUntil(mark);
		int at = all.indexOf(mark);
		for (int i = 0; i < 50 && all.indexOf("</iq>", at) < 0; i++) {
			all = client.readUntil("</iq>" + mark);
		}
		return all.substring(at, all.indexOf("</iq>", at));
	}

	/** Installs a package whose apk is a real file of the given size. */
	private PackageInfo install(String name, boolean system, int size) throws Exception {
		File apk = new File(app.getFilesDir(), name + ".apk");
		Files.write(apk.toPath(), new byte[size]);
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "1.0";
		info.versionCode = 3;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.sourceDir = apk.getPath();
		info.requestedPermissions = new String[] { "android.permission.INTERNET" };
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
		return info;
	}

	private String app(String name) {
		return "<installedappinfo><packagename>" + name + "</packagename></installedappinfo>";
	}

	final ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());

	/** Makes the package launchable, as a launcher lists it. */
	private void launcher(String name) {
		ComponentName main = new ComponentName(name, name + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
		ResolveInfo shown = new ResolveInfo();
		shown.activityInfo = new ActivityInfo();
		shown.activityInfo.packageName = name;
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), shown);
	}

	private Intent started() {
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void listsCountsAndPagesTheApps() throws Exception {
		install("com.example.user", false, 100);
		install("com.example.sys", true, 50);
		String all = ask("get", null, "", "");
		assertTrue(all, all.indexOf("<packagename>com.cydalin.mobilego</packagename>") < all.indexOf("com.example.user"));
		assertTrue(all, all.contains("<packagename>com.example.user</packagename>\n      <name>com.example.user</name>\n"
				+ "      <versionname>1.0</versionname>\n      <versioncode>3</versioncode>\n      <issystem>0</issystem>"));
		assertTrue(all, all.contains("<size>100</size>") && !all.contains("com.example.sys"));
		// a system app is listed, with issystem, only when asked for (issystem goes with an action)
		// and when a launcher shows it
		assertFalse(ask("get", "read", "", "<issystem>true</issystem>").contains("com.example.sys"));
		launcher("com.example.sys");
		String system = ask("get", "read", "", "<issystem>true</issystem>");
		assertTrue(system, system.contains("<packagename>com.example.sys</packagename>") && system.contains("<issystem>1</issystem>"));
		assertFalse(ask("get", null, "", "").contains("com.example.sys"));
		// the count leaves out system apps and this app
		assertTrue(ask("get", "length", "", "").contains("<length size=\"100\">1</length>"));
		String page = ask("get", null, " param=\"1\"", "");
		assertTrue(page, page.contains("<response ns=\"installedappinfo\" param=\"40101\">")
				&& page.contains("<installedappinfo type=\"list\">") && !page.contains("<packagename>com.cydalin"));
	}

	@Test
	public void detailsWithSizesIconAndExistence() throws Exception {
		PackageStats stats = new PackageStats("com.example.user");
		stats.cacheSize = 7;
		stats.dataSize = 9;
		packages.addPackage(install("com.example.user", false, 100), stats);
		String detail = ask("get", null, "", app("com.example.user"));
		assertTrue(detail, detail.contains("<installedappinfo type=\"single\">")
				&& detail.contains("<cachesize>7</cachesize>\n      <datasize>9</datasize>\n"
				+ "      <permission>android.permission.INTERNET</permission>"));
		// the apps with a cache to clear
		String cache = ask("get", "cacheapp", "", "");
		assertTrue(cache, cache.contains("<packagename>com.example.user</packagename>") && !cache.contains("<packagename>com.cydalin"));
		String icon = ask("get", "thumbnail", "", app("com.example.user"));
		assertTrue(icon, icon.contains("<installedappinfo type=\"pic\">") && icon.contains("<icon>iVBORw0KGgo"));
		assertTrue(ask("get", "exist", "", app("com.example.user")).contains("<exist>true</exist>"));
		// a missing app is no "false": the request goes on as a details request
		assertEquals(" id=\"5\">\n  <response ns=\"installedappinfo\">\n    <installedappinfo/>\n  </response>\n",
				ask("get", "exist", "", app("com.example.none")));
	}

	@Test
	public void anAppWhoseApkIsGoneIsLeftOutOfTheDetailsAndCaches() throws Exception {
		PackageStats stats = new PackageStats("com.example.user");
		stats.cacheSize = 7;
		packages.addPackage(install("com.example.user", false, 100), stats);
		install("com.example.gone", false, 100);
		// its apk was on a card that has been taken out
		assertTrue(new File(app.getFilesDir(), "com.example.gone.apk").delete());
		String cache = ask("get", "cacheapp", "", "");
		assertTrue(cache, cache.contains("<packagename>com.example.user</packagename>") && !cache.contains("com.example.gone"));
		// as a missing app, it has no details
		assertEquals(" id=\"2\">\n  <response ns=\"installedappinfo\">\n    <installedappinfo/>\n  </response>\n",
				ask("get", null, "", app("com.example.gone")));
	}

	@Test
	public void installAsksThePhoneOnlyWhenUnknownSourcesAreAllowed() throws Exception {
		ScreenWakeHelper.setContext(app);
		String add = "<installedappinfo><sourcedir>/sdcard/a.apk</sourcedir><location>0</location></installedappinfo>";
		assertTrue(ask("set", "add", "", add).contains("<error ns=\"installedappinfo\" code=\"-1\">unknow failed</error>"));
		assertTrue(ask("get", "prop", "", "").contains("<unmarket>false</unmarket>"));
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, started().getAction());

		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		assertTrue(ask("get", "prop", "", "").contains("<unmarket>true</unmarket>"));
		assertTrue(ask("set", "add", "", add).contains("code=\"1\">app install confirm on phone</error>"));
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file:///sdcard/a.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the confirmation wakes the screen
		for (int i = 0; i < 100 && ShadowPowerManager.getLatestWakeLock() == null; i++) {
			Thread.sleep(20);
		}
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wake != null && wake.isHeld());
	}

	@Test
	public void uninstallMoveAndClearDataWithoutRoot() throws Exception {
		install("com.example.user", false, 100);
		install("com.example.sys", true, 50);
		assertTrue(ask("set", "remove", "", app("com.example.user")).contains("code=\"2\">app uninstall confirm on phone"));
		Intent delete = started();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.user", delete.getDataString());
		assertTrue(ask("set", "remove", "", app("com.example.sys")).contains("code=\"18\">uninstall system app for unroot"));
		assertTrue(ask("set", "app2sd", "", app("com.example.user")).contains("code=\"3\">app move confirm on phone"));
		Intent details = started();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.user", details.getDataString());
		// pm clear needs the phone's shell
		assertTrue(ask("set", "clearappdata", "", app("com.example.user")).contains("code=\"-1\">unknow failed"));
	}

	@Test
	public void opensKillsAndSetsTheSmsAndBootApps() throws Exception {
		install("com.example.user", false, 100);
		launcher("com.example.user");
		assertTrue(ask("set", "appjump", "", app("com.example.user")).contains("<response ns=\"installedappinfo\"/>"));
		assertEquals(new ComponentName("com.example.user", "com.example.user.Main"), started().getComponent());
		assertTrue(ask("set", "appjump", "", app("com.example.none")).contains("code=\"-1\""));

		ask("set", "kill", "", app("com.example.user"));
		ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		assertEquals("com.example.user", Shadows.shadowOf(am).getBackgroundPackage());

		Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.sms");
		assertTrue(ask("get", "smsapp", "", "").contains("<installedappinfo type=\"single\">\n      <packagename>com.example.sms</packagename>\n    </installedappinfo>"));
		assertTrue(ask("set", "smsapp", "", app("com.example.user")).contains("<response ns=\"installedappinfo\"/>"));
		assertEquals(ChangeDefaultSMSActivity.class.getName(), started().getComponent().getClassName());

		ResolveInfo boot = new ResolveInfo();
		boot.activityInfo = new ActivityInfo();
		boot.activityInfo.packageName = "com.example.user";
		boot.activityInfo.name = "com.example.user.Boot";
		boot.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo("com.example.user", 0);
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
		String bootApps = ask("get", "bootapp", "", "");
		assertTrue(bootApps, bootApps.contains("<installedappinfo type=\"packagename\">\n      <packagename>com.example.user</packagename>"));
		// turning a boot receiver off needs pm
		assertTrue(ask("set", "bootapp", "", app("com.example.user")).contains("code=\"-1\""));
		assertTrue(ask("set", "bootapp", "", app("com.example.other")).contains("<response ns=\"installedappinfo\"/>"));
	}

	@Test
	public void listsAndKillsProcesses() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 10, null);
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.game", 42,
				new String[] { "com.example.game" });
		Shadows.shadowOf(am).setProcesses(Arrays.asList(self, other));
		assertTrue(ask("get", "process", "", "").contains("<md5>com.cydalin.mobilego:10\ncom.example.game:42\n</md5>"));
		assertTrue(ask("get", "killprocess", "", "").contains("<md5>com.example.game:42\n</md5>"));
		assertEquals("com.example.game", Shadows.shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void browserHistoryIsCountedAndClearedButBookmarksStay() throws Exception {
		Uri bookmarks = Uri.parse("content://browser/bookmarks");
		ContentValues row = new ContentValues();
		row.put("url", "http://a");
		row.put("bookmark", 0);
		app.getContentResolver().insert(bookmarks, row);
		row.put("url", "http://b");
		row.put("bookmark", 1);
		app.getContentResolver().insert(bookmarks, row);
		assertTrue(ask("get", "browserhistory", "", "").contains("<md5>true</md5>"));
		assertTrue(ask("set", "browserhistory", "", "").contains("<response ns=\"installedappinfo\"/>"));
		try (Cursor left = app.getContentResolver().query(bookmarks, null, null, null, null)) {
			assertEquals(1, left.getCount());
			left.moveToFirst();
			assertEquals("http://b", left.getString(left.getColumnIndex("url")));
		}
		assertTrue(ask("get", "browserhistory", "", "").contains("<md5>false</md5>"));
	}

	@Test
	public void clearingTheCachesEmptiesTheAppsCacheFolders() throws Exception {
		File cached = new File(app.getCacheDir(), "old.tmp");
		Files.write(cached.toPath(), new byte[] { 1 });
		assertTrue(ask("set", "cacheapp", "", "").contains("<response ns=\"installedappinfo\"/>"));
		assertFalse(cached.exists());
	}

	@Test
	public void packageAddedAndRemovedArePushed() throws Exception {
		ask("get", "length", "", "");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		Daemon.idle(100);
		String added = client.readUntil("</msg>");
		assertTrue(added, added.contains("<msg type=\"notify\">\n  <response ns=\"packageadd\">\n    <installedappinfo>\n"
				+ "      <packagename>com.example.new</packagename>"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));
		Daemon.idle(100);
		String removed = client.readUntil("ns=\"packageremove\"");
		assertTrue(removed, removed.contains("<response ns=\"packageremove\">\n    <installedappinfo>\n"
				+ "      <packagename>com.example.new</packagename>"));
	}
}
