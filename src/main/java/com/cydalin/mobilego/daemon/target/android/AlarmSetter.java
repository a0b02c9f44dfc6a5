/*
 * Launches the device clock app's standard SET_ALARM intent to create one alarm from an
 * AlarmClockTarget's days, message, time, ringtone and vibrate settings. The AlarmClockStore
 * methods that take a DataRecord cast it to AlarmClockTarget and pass it to the typed overloads.
 * Because the cast happens before any try block, a record of another type throws
 * ClassCastException to the caller.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.AlarmClockTarget;
import com.cydalin.mobilego.daemon.target.AlarmClockStore;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;
import java.util.Arrays;

public class AlarmSetter extends CalendarProviderBase implements AlarmClockStore {
    Uri bookmarksUri;

    public AlarmSetter(Context context) {
        super(context);
        this.bookmarksUri = Uri.parse("content://browser/bookmarks");
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public DataRecord[] getAll() {
        return listAlarms();
    }

    @Override
    public int add(DataRecord record) {
        return setAlarm((AlarmClockTarget) record);
    }

    /**
     * Returns 1 once startActivity returns and 0 when any step throws; the exception is logged.
     * For example, an hour of "7a" fails Integer.parseInt and gives 0, as does a null days list.
     */
    public int setAlarm(AlarmClockTarget alarm) {
        try {
            Intent intent = new Intent("android.intent.action.SET_ALARM");
            // Android requires this flag when an activity is started from a Context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An empty list or a lone 0 leaves the alarm without repeat days
            if (alarm.days.size() >= 1 && (alarm.days.size() != 1 || ((Integer) alarm.days.get(0)).intValue() != 0)) {
                // Days are copied into an ArrayList<Integer> because putIntegerArrayListExtra
                // needs that type; a non-Integer element throws inside the try and gives 0. For
                // example, days [2, 4] become the DAYS extra [2, 4], while [0] sends no DAYS
                // extra.
                ArrayList<Integer> days = new ArrayList<Integer>(alarm.days.size());
                for (int i = 0; i < alarm.days.size(); i++) {
                    days.add((Integer) alarm.days.get(i));
                }
                intent.putIntegerArrayListExtra("android.intent.extra.alarm.DAYS", days);
            }
            intent.putExtra("android.intent.extra.alarm.MESSAGE", alarm.message);
            // Hour and minutes are decimal strings, so "07" and "30" are sent as 7 and 30.
            intent.putExtra("android.intent.extra.alarm.HOUR", Integer.parseInt(alarm.hour));
            intent.putExtra("android.intent.extra.alarm.MINUTES", Integer.parseInt(alarm.minutes));
            if (alarm.ringtone != null) {
                intent.putExtra("android.intent.extra.alarm.RINGTONE", alarm.ringtone);
            }
            intent.putExtra("android.intent.extra.alarm.VIBRATE", alarm.vibrate);
            intent.putExtra("silent", alarm.silent);
            // SKIP_UI asks the clock app to set the alarm without showing its own screen.
            intent.putExtra("android.intent.extra.alarm.SKIP_UI", true);
            this.context.startActivity(intent);
            return 1;
        } catch (Exception e) {
            Logger.error(e.toString());
            return 0;
        }
    }

    @Override
    public int setAlarms(DataRecord[] records) {
        // Copied into an AlarmClockTarget[], so a DataRecord[] holding alarms is taken as well.
        return setAlarms(Arrays.copyOf(records, records.length, AlarmClockTarget[].class));
    }

    public int setAlarms(AlarmClockTarget[] records) {
        return 0;
    }

    @Override
    public int dismissAlarm(DataRecord record) {
        return dismissAlarm((AlarmClockTarget) record);
    }

    public int dismissAlarm(AlarmClockTarget record) {
        return 0;
    }

    public AlarmClockTarget[] listAlarms() {
        return (AlarmClockTarget[]) new ArrayList().toArray(new AlarmClockTarget[0]);
    }

    @Override
    public int updateAlarm(DataRecord record) {
        return updateAlarm((AlarmClockTarget) record);
    }

    public int updateAlarm(AlarmClockTarget record) {
        return 0;
    }
}
