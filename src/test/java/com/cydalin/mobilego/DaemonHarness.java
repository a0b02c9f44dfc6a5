package com.cydalin.mobilego;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start, not a test: runs the app in Robolectric as a launcher would and serves on -Dport
 * until -Dseconds have passed, or until the service stops itself after its last session.
 * mvn -q test -Dtest=DaemonHarness -Dport=7867 -Dseconds=300
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonHarness {
	@Test
	public void serve() throws Exception {
		int port = Integer.getInteger("port", -1);
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 300);
		Daemon daemon = Daemon.start(port);
		System.out.println("AndroidDaemon started DaemonService, listening on port " + daemon.port);
		while (System.currentTimeMillis() < end
				&& Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() == null) {
			Daemon.idle(200);
		}
		daemon.service.destroy();
		System.out.println("DaemonService stopped");
	}
}
