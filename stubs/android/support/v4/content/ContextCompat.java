// Stand-in for the support library's ContextCompat, which only Google's repository serves: the one
// call the app makes, answered by the platform.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
