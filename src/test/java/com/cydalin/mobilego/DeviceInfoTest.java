package com.cydalin.mobilego;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.cydalin.mobilego.daemon.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The deviceinfo module and its battery and screen pushes, as the desktop sees them over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends SessionTest {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void row(android.net.Uri uri, String column, Object value) {
		ContentValues v = new ContentValues();
		v.put(column, String.valueOf(value));
		app().getContentResolver().insert(uri, v);
	}

	@Test
	public void deviceInfoDescribesThePhone() throws Exception {
		String reply = ask("get", "<query ns=\"deviceinfo\"/>");
		assertTrue(reply, reply.contains("<deviceinfo>\n      <manufacturer>" + Build.MANUFACTURER + "</manufacturer>\n      <model>" + Build.MODEL + "</model>"));
		assertTrue(reply, reply.contains("<sdk>" + Build.VERSION.SDK_INT + "</sdk>"));
		assertTrue(reply, reply.contains("<phoneroot>0</phoneroot>\n      <myroot>0</myroot>"));
	}

	@Test
	public void lengthCountsWhatTheProvidersHold() throws Exception {
		row(ContactsContract.RawContacts.CONTENT_URI, "deleted", 0);
		row(ContactsContract.RawContacts.CONTENT_URI, "deleted", 0);
		row(Telephony.Sms.CONTENT_URI, "body", "hi");
		row(CallLog.Calls.CONTENT_URI, "number", "555");
		String reply = ask("get", "<query ns=\"deviceinfo\"><action>length</action></query>");
		assertTrue(reply, reply.contains("<contact>\n        <length>2</length>\n      </contact>\n      <sms>\n        <length>1</length>"));
		assertTrue(reply, reply.contains("<calllog>\n        <length>1</length>"));
		assertTrue(reply, reply.contains("<installedappinfo>\n        <length>"));
	}

	@Test
	public void rootAndScreenAnswerTheirOwnFigures() throws Exception {
		String reply = ask("get", "<query ns=\"deviceinfo\"><action>root</action></query>");
		assertTrue(reply, reply.contains("<deviceinfo>\n      <myroot>1</myroot>\n    </deviceinfo>"));
		reply = ask("get", "<query ns=\"deviceinfo\"><action>screen</action></query>");
		assertTrue(reply, reply.contains("<deviceinfo>\n      <rotation>0</rotation>\n    </deviceinfo>"));
	}

	@Test
	public void batteryAndScreenChangesArePushed() throws Exception {
		ask("get", "<query ns=\"daemon\"/>");
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		app().sendStickyBroadcast(battery);
		String pushed = client.readUntil("</batteryinfo>");
		assertTrue(pushed, pushed.contains("<response ns=\"battery\">\n    <batteryinfo>\n      <batterylevel>90%</batterylevel>\n"
				+ "      <batterystate>2</batterystate>\n      <batterystatus>2</batterystatus>"));
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		String screen = "<response ns=\"screen\">\n    <batteryinfo>\n      <batterystate>1</batterystate>";
		pushed = client.readUntil(screen);
		assertTrue(pushed, pushed.contains(screen));
	}
}
