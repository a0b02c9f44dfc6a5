package com.cydalin.mobilego;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start, not a test: runs the app in Robolectric as a launcher would and serves on -Dport
 * until -Dseconds have passed, or until the service stops itself after its last session.
 * mvn -q test -Dtest=DaemonHarness -Dport=7867 -Dseconds=300 [-Dsmsapp=true]
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonHarness {
	@Test
	public void serve() throws Exception {
		int port = Integer.getInteger("port", -1);
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 300);
		// The phone's storage is the host's: StatFs, a Robolectric shadow, reports the host's space.
		java.io.File disk = new java.io.File("/");
		org.robolectric.shadows.ShadowStatFs.registerStats(disk, (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / 4096),
				(int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / 4096), (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / 4096));
		// -Dsmsapp=true: the user has made this app the default SMS app (ChangeDefaultSMSActivity asks), as SmsTest does.
		if (Boolean.getBoolean("smsapp")) {
			org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
		}
		Daemon daemon = Daemon.start(port);
		System.out.println("AndroidDaemon started DaemonService, listening on port " + daemon.port);
		System.out.println("The phone's shared storage (the FTP root): " + android.os.Environment.getExternalStorageDirectory());
		while (System.currentTimeMillis() < end
				&& Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() == null) {
			Daemon.idle(200);
		}
		daemon.service.destroy();
		System.out.println("DaemonService stopped");
	}
}
