// Stand-in for the phone's SMS service (the "isms" system service) and the network behind it,
// which Robolectric lacks: SmsManager asks the service for the subscription to send on (ISms's
// defaults answer), and each message sent, recorded as Robolectric's SmsManager shadow records it,
// has every part reported sent, as the network does: the part's sent PendingIntent with RESULT_OK.
// Daemon.start registers the service; robolectric.properties names this shadow.
package host;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

@Implements(SmsManager.class)
public class SmsService extends ShadowSmsManager {
	/** Registers the SMS service under its system service name. */
	public static void register() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
		if (sentIntents == null) {
			return;
		}
		for (PendingIntent sent : sentIntents) {
			if (sent != null) {
				try {
					sent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
				} catch (PendingIntent.CanceledException e) {
					// a one-shot intent given for several parts is reported once, as on a phone
				}
			}
		}
	}
}
