// Stand-in for the log settings of a private logging library that no package registry serves:
// the application switches logging on and names the tag; daemon.log.Logger reads both.
package lib.log.util;

public class LogConfig {
	public static boolean enabled = true;
	public static String tag = "[MGC]";

	public static void init(boolean enabled, String tag) {
		LogConfig.enabled = enabled;
		LogConfig.tag = tag;
	}
}
