/*
 * Bridges a sync daemon's CalendarChange records and the Android calendar provider, turning event
 * rows into records and back. The constructor derives the events, reminders, attendees and
 * calendar_alerts table URIs from the inherited authority, and the three writers use this manager
 * for their child rows. Writes fill ContentValues through putEventValues, then hand each child row
 * to a writer together with the new or existing event id. Reads in queryPaged and loadEvents load
 * the calendar map first, then the events in _id order, then attendees, pending alerts and a
 * single reminder cursor walked in step. Every column choice branches on whether the device runs
 * API 14 or later.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.Alert;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.Attendee;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.CalendarChange;
import com.cydalin.mobilego.daemon.target.Reminder;
import com.cydalin.mobilego.daemon.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Reads and writes device calendar events through the calendar content provider. Each event
 * travels in a CalendarChange whose fields hold event columns. Reminders,
 * attendees and alerts are written by the three writers and read back here.
 */
public class CalendarManager extends CalendarProviderBase implements CalendarDataSource {
    /**
     * Events table URI; each single-event update and delete appends the row _id to it with
     * ContentUris.
     */
    private final Uri eventsUri;

    /**
     * Package-visible, unlike eventsUri, and built from the same authority in the constructor.
     */
    final Uri remindersUri;
    final Uri attendeesUri;
    final Uri calendarAlertsUri;

    /**
     * Kept for scheduleReminder, which needs it for the AlarmManager service and the
     * PendingIntent.
     */
    private Context context;

    /**
     * Each writer is built with this manager and receives the event id from addEvent or
     * updateEvent.
     */
    private ReminderWriter reminderWriter;
    private AttendeeWriter attendeeWriter;
    private EventAlarmWriter alarmWriter;
    public CalendarManager(Context context)
    {
        super(context);
        this.context = context;

        eventsUri = Uri.parse("content://" + calendarAuthority + "/events");
        remindersUri = Uri.parse("content://" + calendarAuthority + "/reminders");
        attendeesUri = Uri.parse("content://" + calendarAuthority + "/attendees");
        calendarAlertsUri = Uri.parse("content://" + calendarAuthority + "/calendar_alerts");

        // The writers are created last, after every URI field has been assigned.
        reminderWriter = new ReminderWriter(this);
        attendeeWriter = new AttendeeWriter(this);
        alarmWriter = new EventAlarmWriter(this);
    }

    /**
     * Maps the record's fields onto event columns, and queryPaged fills the same fields from the
     * same columns. For example, title becomes title and startTime becomes dtstart. Below API 14 the
     * provider uses the older column names, including the sync account pair taken from accountName and
     * accountType.
     */
    private void putEventValues(ContentValues buffer, CalendarChange change) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            putValue(buffer, "_sync_account", change.accountName);
            putValue(buffer, "_sync_account_type", change.accountType);
            putValue(buffer, "visibility", change.visibility);
            putValue(buffer, "transparency", change.transparency);
            putValue(buffer, "originalEvent", change.originalId);
        }
        else {
            putValue(buffer, "accessLevel", change.visibility);
            putValue(buffer, "availability", change.transparency);
            putValue(buffer, "original_id", change.originalId);
        }
        // The columns from here on have the same name on every API level.
        putValue(buffer, "originalInstanceTime", change.originalInstanceTime);
        putValue(buffer, "calendar_id", change.calendarId);
        putValue(buffer, "title", change.title);
        putValue(buffer, "eventLocation", change.location);
        putValue(buffer, "description", change.description);
        putValue(buffer, "eventStatus", change.status);
        putValue(buffer, "dtstart", change.startTime);

        // recurring events (with an rrule) store a duration instead of an end time
        if (change.recurrenceRule == null) {
            // A one-time event with no end time is stored with dtend equal to dtstart, which gives
            // a zero-length event.
            putValue(buffer, "dtend", (change.endTime == null ? change.startTime : change.endTime));
        }
        else {
            // When rrule is set, only duration is written and dtend is left out of the buffer.
            putValue(buffer, "duration", change.duration);
        }
        putValue(buffer, "allDay", change.allDay);
        putValue(buffer, "hasAlarm", change.hasAlarm);
        putValue(buffer, "rrule", change.recurrenceRule);
        // The provider needs a time zone on inserted events, so the device default is used when
        // timeZone is null.
        putValue(buffer, "eventTimezone", (change.timeZone != null ? change.timeZone : TimeZone.getDefault().getID()));
    }

    /**
     * Returns a map from calendar _id to its display name and account. It returns null when the
     * provider has no matching calendar, because the map is only created after moveToFirst
     * succeeds. queryPaged and loadEvents then stop early. Below API 14 only calendars with
     * selected=1 are read. From API 14 every calendar is read.
     */
    private HashMap<Long, CalendarInfo> queryCalendars() {
        Uri calUri = Uri.parse("content://" + calendarAuthority + "/calendars");

        String[] calFields;
        String selection;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            calFields = new String[] {"_id", "displayName", "_sync_account", "_sync_account_type"};
            selection = "selected=1";
        }
        else {
            calFields = new String[] {"_id", "calendar_displayName", "account_name", "account_type"};
            selection = null;
        }

        Cursor cursor = null;
        HashMap<Long, CalendarInfo> map = null;

        try {
            // Column positions 0 to 3 in the walk below follow the order of calFields on both API
            // branches.
            cursor = contentResolver.query(calUri, calFields, selection, null, "_id");
            if (cursor.moveToFirst()) {
                int cnt = cursor.getCount();
                // The map is sized from the row count, so it is created only when at least one
                // calendar exists.
                map = new HashMap<Long, CalendarInfo>(cnt);
                do {
                    Long calId = cursor.getLong(0);
                    CalendarInfo info = new CalendarInfo(this);
                    info.displayName = cursor.getString(1);
                    info.accountName = cursor.getString(2);
                    info.accountType = cursor.getString(3);
                    map.put(calId, info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception ex) {
            // If the walk throws partway through, the calendars already put into the map are still
            // returned.
            Logger.error("CalendarManager:queryCalendaer," +  ex.toString());
        }

        return map;
    }

    /**
     * Returns the _id of the first selected calendar, by ascending _id, whose display name does
     * not end with ".com". If every name does, it returns the first selected calendar, and -1 if
     * none is selected. From API 14 the columns are calendar_displayName and visible, as in
     * queryCalendars.
     */
    private long findDefaultCalendarId() {
        // The cursor runs in ascending _id order, so "first" in the rules below means the lowest
        // _id.
        Uri calUri = Uri.parse("content://" + calendarAuthority + "/calendars");

        boolean ics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String[] calFields = new String[] {"_id", ics ? "calendar_displayName" : "displayName"};
        Cursor cursor = contentResolver.query(calUri, calFields, ics ? "visible=1" : "selected=1", null, "_id");

        // -1 is the "no calendar" sentinel that addEvent checks before it writes calendar_id.
        long defaultId = -1L;

        if (cursor.moveToFirst()) {
            // prefer the first calendar whose name does not end with ".com"
            do {
                String displayName = cursor.getString(1);
                defaultId = cursor.getLong(0);
                if (displayName == null || !displayName.endsWith(".com")) break;
                if (!cursor.moveToNext()) {
                    // The cursor ran out while every name ended in ".com". The reset to -1 makes
                    // the block below fall back to the first row.
                    defaultId = -1L;
                    break;
                }
            } while (true);

            if (defaultId == -1L) {
                if (cursor.moveToFirst()) defaultId = cursor.getLong(0);
            }
        }
        cursor.close();

        return defaultId;
    }

    /**
     * Deletes every event with one bulk call whose selection "_id>0" matches every row with a
     * positive id. If the provider throws on the bulk delete, each event is deleted through its
     * own row URI instead. It returns the provider's row count on the bulk path, and on the
     * fallback path the number of per-row delete calls made.
     */
    @Override
    public int removeAll()
    {
        int result = 0;
        try {
            result = contentResolver.delete(eventsUri, "_id>0", null);
        }
        catch(Exception ex) {
            String[] proj = new String[] {"_id"};
            Cursor cursor = contentResolver.query(eventsUri, proj, null, null, null);
            // If the fallback query returns null, nothing is deleted and the method returns 0.
            if (cursor != null) {
                if (cursor.moveToFirst())
                do {
                    long id = cursor.getLong(0);
                    Uri eventUri = ContentUris.withAppendedId(eventsUri, id);
                    contentResolver.delete(eventUri, null, null);
                    // Counts one per delete call, whatever row count that delete returns.
                    result++;
                }
                while(cursor.moveToNext());
                cursor.close();
            }
        }
        return result;
    }
    /**
     * The cast throws ClassCastException for any record that is not a CalendarChange.
     */
    @Override
    public int add(DataRecord obj) {
        return addEvent((CalendarChange) obj);
    }
    /**
     * Inserts one event and then its reminders, attendees and alerts. It returns 1 for the event
     * plus what each writer call returns, or 0 when the insert yields no row. For example, an
     * event with two reminders and one attendee, where each writer call returns 1, gives 4.
     */
    public int addEvent(CalendarChange change) {
        int result = 0;

        ContentValues buffer = new ContentValues();
        // This changes the caller's record. When no selected calendar exists, calendarId stays
        // null and the insert goes ahead without it.
        if (change.calendarId == null) {
            long defaultCalId = findDefaultCalendarId();
            if (defaultCalId != -1L) change.calendarId = String.valueOf(defaultCalId);
        }
        putEventValues(buffer, change);

        // A single-pass block, so every step below runs at most once.
        do {
            if (buffer.size() > 0) {
                // insert returns null when the provider refuses the row. In that case no child
                // rows are written and result stays 0.
                Uri row = contentResolver.insert(eventsUri, buffer);
                if (row != null) {
                    result++;

                    // The new _id is the last path segment of the returned row URI.
                    long eventId = ContentUris.parseId(row);
                    // Stores the new id on the caller's record, so later updateEvent and
                    // deleteEvent calls can address this row.
                    change.setValue(eventId);
                    change.operation = ChangeType.insert;

                    // Child rows are written only after the event exists, because each one needs
                    // its eventId. The same buffer object is passed to every writer.
                    if (change.reminders != null)
                    {
                        // The unchecked cast requires the reminders field to hold an ArrayList of
                        // Reminder. Attendees and alerts below have the same requirement.
                        for (Reminder v : (ArrayList<Reminder>) change.reminders)
                            result += reminderWriter.insertReminder(eventId, v, buffer);
                    }

                    if (change.attendees != null)
                    {
                        for (Attendee v : (ArrayList<Attendee>) change.attendees)
                            result += attendeeWriter.insertAttendee(eventId, v, buffer);
                    }

                    if (change.alerts != null)
                    {
                        for (Alert v : (ArrayList<Alert>) change.alerts)
                            result += alarmWriter.insertAlarm(eventId, v, buffer, change);
                    }
                }
            }
        } while (false);

        return result;
    }

    @Override
    public int addAll(DataRecord[] obj){
        return addEvents((CalendarChange[]) obj);
    }
    public int addEvents(CalendarChange[] changes) {
        return 0;
    }

    public void scheduleReminder(long tick) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.intent.action.EVENT_REMINDER");

        Uri rootUri = Uri.parse("content://" + calendarAuthority);
        Uri uri = ContentUris.withAppendedId(rootUri, tick);
        intent.setData(uri);
        // The alarm time is sent both in the data URI and as the alarmTime extra.
        intent.putExtra("alarmTime", tick);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmMgr.set(AlarmManager.RTC_WAKEUP, tick, pendingIntent);
    }

    /**
     * Streams all events to the callback in pages. It returns false without sending anything when
     * no calendar exists, the events query fails, or there are no event rows. Otherwise it returns
     * true after the last page. Events whose calendar is missing from the map, or whose calendar
     * has a null display name, are skipped.
     */
    @Override
    public boolean queryPaged(PageCallback callback) {
        HashMap<Long, CalendarInfo> map = queryCalendars();
        if (map == null) return false;

        // The getters below read columns by position, so each projection's order must match the
        // indices used in its branch.
        String[] proj;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proj = new String[]{
                    "_id",
                    "_sync_account",
                    "_sync_account_type",
                    "calendar_id",
                    "title",
                    "eventLocation",
                    "description",
                    "eventStatus",
                    "dtstart",
                    "dtend",
                    "allDay",
                    "visibility",
                    "hasAlarm",
                    "rrule",
                    "duration",
                    "eventTimezone",
                    "transparency",
                    "_sync_id",
                    "originalEvent",
                    "originalInstanceTime"
            };
        }
        else {
            // From API 14 the two account columns are absent, so every later index is two lower
            // than in the older layout.
            proj = new String[] {
                    "_id",
                    "calendar_id",
                    "title",
                    "eventLocation",
                    "description",
                    "eventStatus",
                    "dtstart",
                    "dtend",
                    "allDay",
                    "accessLevel",
                    "hasAlarm",
                    "rrule",
                    "duration",
                    "eventTimezone",
                    "availability",
                    "_sync_id",
                    "original_id",
                    "originalInstanceTime"
            };
        }

        Cursor evtCursor = null;
        try {
            // The deleted=0 filter hides rows marked for deletion. If the query with it throws or
            // returns null, the events are queried again without a filter. Events come in _id
            // order, as the reminder walk below needs.
            evtCursor = contentResolver.query(eventsUri, proj, "deleted=0", null, "_id");
        }
        catch(Exception ex) {
        }

        if (evtCursor == null) {
            try {
                evtCursor = contentResolver.query(eventsUri, proj, null, null, "_id");
            }
            catch(Exception ex) {
            }
        }
        // Both event queries failed or returned null.
        if (evtCursor == null) return false;

        if (!evtCursor.moveToFirst()) {
            evtCursor.close();
            return false;
        }

        // The count includes events that the loop later skips for an unknown calendar, so the page
        // count is planned from the raw row total.
        int count = evtCursor.getCount();
        String[] remindProj = new String[] {"_id", "event_id", "minutes"};
        // All reminders are fetched in one query sorted by event_id, so they can be matched with
        // the events in a single forward pass.
        Cursor remindCursor = contentResolver.query(remindersUri, remindProj, null, null, "event_id");
        // With no reminder rows, the cursor is closed and set to null so the reminder walk is
        // skipped for every event.
        if (!remindCursor.moveToFirst()) {
            remindCursor.close();
            remindCursor = null;
        }

        // Attendee and alert columns are read by name through getColumnIndex, not by position.
        String[] attendeeProj = new String[] {"attendeeName", "attendeeEmail"};
        String[] alertProj = new String[] {"alarmTime"};

        // The page count and page size come from the callback. The count it is given is the raw
        // number of event rows.
        int chunks = callback.pageCount(count);
        int chunkSize = callback.pageSize();
        ArrayList<CalendarChange> chunkData = new ArrayList<CalendarChange>(chunkSize);
        // idx is the index of the next full page to send.
        int idx = 0;
        // Pre-API 14 branch. calendar_id is at position 3, after _id and the two sync account
        // columns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            do {
                long calId = evtCursor.getLong(3);
                CalendarInfo cal = map.get(calId);
                String calendarName = cal == null ? null : cal.displayName;
                // In a do-while, continue jumps to the moveToNext condition, so a skipped event
                // still advances the cursor.
                if (calendarName == null) continue;
                long id = evtCursor.getLong(0);

                CalendarChange item = new CalendarChange();
                item.setValue(id);
                // Below API 14 the account comes from the event row's own sync columns, not from
                // the calendar.
                item.accountName = evtCursor.getString(1);
                item.accountType = evtCursor.getString(2);
                item.calendarId = String.valueOf(calId);
                item.displayName = calendarName;
                item.title = evtCursor.getString(4);
                item.location = evtCursor.getString(5);
                item.description = evtCursor.getString(6);
                item.status = evtCursor.getString(7);
                item.startTime = evtCursor.getString(8);
                item.endTime = evtCursor.getString(9);
                item.allDay = evtCursor.getString(10);
                item.visibility = evtCursor.getString(11);
                item.hasAlarm = evtCursor.getString(12);
                item.recurrenceRule = evtCursor.getString(13);
                item.duration = evtCursor.getString(14);
                item.timeZone = evtCursor.getString(15);
                item.transparency = evtCursor.getString(16);
                item.syncId = evtCursor.getString(17);
                item.originalId = evtCursor.getString(18);
                item.originalInstanceTime = evtCursor.getString(19);

                // The id is a long read from the cursor, so the concatenated selection contains
                // only digits.
                String attendeeWhere = "event_id=" + String.valueOf(id);
                Cursor attendeeCursor = contentResolver.query(attendeesUri, attendeeProj, attendeeWhere, null, null);
                if (attendeeCursor != null && attendeeCursor.moveToFirst()) {
                    do {
                        Attendee attendee = new Attendee();
                        attendee.name = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));
                        attendee.email = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeEmail"));
                        // The attendee's value is set to the event id, not to the attendee row's
                        // id.
                        attendee.setValue(id);
                        item.addAttendee(attendee);
                    } while (attendeeCursor.moveToNext());
                }
                if (attendeeCursor.isAfterLast()) attendeeCursor.close();

                // state=0 limits the alerts to rows in that state for this event.
                String alertWhere = "event_id=" + String.valueOf(id) + " AND state=0";
                Cursor alertCursor = contentResolver.query(calendarAlertsUri, alertProj, alertWhere, null, null);
                if (alertCursor != null && alertCursor.moveToFirst()) {
                    do {
                        Alert alert = new Alert();
                        alert.alarmTime = alertCursor.getString(alertCursor.getColumnIndex("alarmTime"));
                        // Like attendees, each alert carries the event id as its value.
                        alert.setValue(id);
                        item.addAlert(alert);
                    } while (alertCursor.moveToNext());
                }
                if (alertCursor.isAfterLast()) alertCursor.close();

                // The reminder cursor is sorted by event_id and shared by all events, which come in
                // _id order, so it only moves forward. Rows whose event_id is below this id are
                // passed over and matching rows are attached. The walk stops on the first larger
                // event_id and leaves that row for a later event. Once the cursor runs past its end
                // it is closed and set to null, and no later event gets reminders.
                if (remindCursor != null) {
                    do {
                        long eid = remindCursor.getLong(1);
                        if (id == eid) {
                            Reminder reminder = new Reminder();
                            // Unlike attendees and alerts, a reminder carries its own reminder row
                            // _id.
                            reminder.setValue(remindCursor.getLong(0));
                            long min = remindCursor.getLong(2);
                            // A minutes value of -1 leaves the reminder's minutes unset.
                            if (min != -1L) reminder.minutes = String.valueOf(min);

                            item.addReminder(reminder);
                        }
                        else if (id < eid) {
                            break;
                        }
                    } while (remindCursor.moveToNext());
                    if (remindCursor.isAfterLast()) {
                        remindCursor.close();
                        remindCursor = null;
                    }
                }

                chunkData.add(item);
                // A full page is copied to an array before the list is cleared, so the array sent
                // is not changed by later rows.
                if (chunkData.size() >= chunkSize) {
                    callback.sendPage(idx, chunks,  chunkData.toArray(new CalendarChange[]{}));
                    chunkData.clear();
                    // After chunks full pages, the loop stops even if more event rows remain.
                    if(++idx>=chunks){
                        break;
                    }
                }
            } while (evtCursor.moveToNext());

            if (chunkData.size() > 0) {
                // Leftover rows are always sent as index chunks - 1, not idx. For example, with 3
                // pages of 10 and 25 kept events, pages 0 and 1 go out full and the last 5 go as
                // page 2.
                callback.sendPage(chunks - 1, chunks, chunkData.toArray(new CalendarChange[]{}));
                chunkData.clear();
            }
            else {
                // When nothing is left over but the last index was not reached, a null page at
                // chunks - 1 is sent. For example, with 3 pages of 10 and 10 kept events, page 0
                // is sent full and then page 2 is sent as null.
                int n = chunks - 1;
                if (idx < n) {
                    callback.sendPage(n, chunks, null);
                }
            }
            evtCursor.close();
            if (remindCursor != null) remindCursor.close();
            return true;
        }

        // API 14 and later branch. calendar_id is at position 1, and an unknown calendar and a
        // null display name are checked separately.
        do {
            long calId = evtCursor.getLong(1);
            CalendarInfo cal = map.get(calId);
            if (cal == null) continue;
            String calendarName = cal.displayName;
            if (calendarName == null) continue;
            long id = evtCursor.getLong(0);

            CalendarChange item = new CalendarChange();
            item.setValue(id);
            // From API 14 the account name and type come from the calendar. displayName carries the
            // calendar display name in both branches.
            item.accountName = cal.accountName;
            item.accountType = cal.accountType;
            item.calendarId = String.valueOf(calId);
            item.displayName = calendarName;
            // The indices from here on are the pre-API 14 ones minus 2.
            item.title = evtCursor.getString(2);
            item.location = evtCursor.getString(3);
            item.description = evtCursor.getString(4);
            item.status = evtCursor.getString(5);
            item.startTime = evtCursor.getString(6);
            item.endTime = evtCursor.getString(7);
            item.allDay = evtCursor.getString(8);
            item.visibility = evtCursor.getString(9);
            item.hasAlarm = evtCursor.getString(10);
            item.recurrenceRule = evtCursor.getString(11);
            item.duration = evtCursor.getString(12);
            item.timeZone = evtCursor.getString(13);
            item.transparency = evtCursor.getString(14);
            item.syncId = evtCursor.getString(15);
            item.originalId = evtCursor.getString(16);
            item.originalInstanceTime = evtCursor.getString(17);

            // The attendee, alert and reminder steps below match the pre-API 14 branch exactly,
            // and the reminder cursor is walked the same way.
            String attendeeWhere = "event_id=" + String.valueOf(id);
            Cursor attendeeCursor = contentResolver.query(attendeesUri, attendeeProj, attendeeWhere, null, null);
            if (attendeeCursor != null && attendeeCursor.moveToFirst()) {
                do {
                    Attendee attendee = new Attendee();
                    attendee.name = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));
                    attendee.email = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeEmail"));
                    attendee.setValue(id);
                    item.addAttendee(attendee);
                } while (attendeeCursor.moveToNext());
            }
            if (attendeeCursor.isAfterLast()) attendeeCursor.close();

            String alertWhere = "event_id=" + String.valueOf(id) + " AND state=0";
            Cursor alertCursor = contentResolver.query(calendarAlertsUri, alertProj, alertWhere, null, null);
            if (alertCursor != null && alertCursor.moveToFirst()) {
                do {
                    Alert alert = new Alert();
                    alert.alarmTime = alertCursor.getString(alertCursor.getColumnIndex("alarmTime"));
                    alert.setValue(id);
                    item.addAlert(alert);
                } while (alertCursor.moveToNext());
            }
            if (alertCursor.isAfterLast()) alertCursor.close();

            if (remindCursor != null) {
                do {
                    long eid = remindCursor.getLong(1);
                    // Rows whose event_id is below id fall through both tests, so the cursor
                    // passes over them.
                    if (id == eid) {
                        Reminder reminder = new Reminder();
                        reminder.setValue(remindCursor.getLong(0));
                        long min = remindCursor.getLong(2);
                        if (min != -1L) reminder.minutes = String.valueOf(min);

                        item.addReminder(reminder);
                    }
                    else if (id < eid) {
                        break;
                    }
                } while (remindCursor.moveToNext());
                if (remindCursor.isAfterLast()) {
                    remindCursor.close();
                    remindCursor = null;
                }
            }

            chunkData.add(item);
            // Paging and the final-page rules below are the same as in the pre-API 14 branch.
            if (chunkData.size() >= chunkSize) {
                callback.sendPage(idx, chunks,  chunkData.toArray(new CalendarChange[]{}));
                chunkData.clear();
                if(++idx>=chunks){
                    break;
                }
            }
        } while (evtCursor.moveToNext());

        if (chunkData.size() > 0) {
            callback.sendPage(chunks - 1, chunks, chunkData.toArray(new CalendarChange[]{}));
            chunkData.clear();
        }
        else {
            int n = chunks - 1;
            if (idx < n) {
                callback.sendPage(n, chunks, null);
            }
        }
        evtCursor.close();
        if (remindCursor != null) remindCursor.close();
        return true;
    }

    /**
     * Returns the number of event rows, trying deleted=0 first and then no filter. Unlike
     * queryPaged, it does not drop events from unknown calendars, so it can be higher than the
     * number of records delivered. It returns 0 when both queries fail.
     */
    @Override
    public int count()
    {
        String[] proj = new String[] {"_id"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(eventsUri, proj, "deleted=0", null, "calendar_id");
        }
        catch(Exception ex) {
            Logger.error("CalendarManager:getCount, " + ex.toString());
        }
        if (cursor == null) {
            try {
                cursor = contentResolver.query(eventsUri, proj, null, null, "calendar_id");
            }
            catch(Exception ex) {
                Logger.error("CalendarManager:getCount, " + ex.toString());
            }
        }
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * The cast throws ClassCastException for any record that is not a CalendarChange.
     */
    @Override
    public int update(DataRecord obj){
        return updateEvent((CalendarChange)obj);
    }

    // updates the event and applies its reminder and attendee changes; returns the number of affected rows
    public int updateEvent(CalendarChange change) {
        // Without an id there is no row to address, so nothing is written.
        if (change.getValue() == null) return 0;

        int result = 0;

        ContentValues buffer = new ContentValues();

        putEventValues(buffer, change);
        // Returns 0 without calling the provider when no event values were added to the buffer.
        if (buffer.size() <= 0) {
            return 0;
        }

        long id = change.getValueAsLong();
        Uri uri = ContentUris.withAppendedId(eventsUri, id);
        // result is 0 when no row has this _id. In that case both child blocks below are skipped.
        result = contentResolver.update(uri, buffer, null, null);

        // Reminder changes are applied only after the event row is updated. Each child's operation
        // picks the writer call, and any other operation is ignored.
        do {
            if (result <= 0 || change.reminders == null) break;
            for (Reminder v : (ArrayList<Reminder>) change.reminders) {
                switch (v.operation) {
                    case insert:
                        // Inserts use the event id, while updates and deletes go by the child's
                        // own value.
                        result += reminderWriter.insertReminder(id, v, buffer);
                        break;
                    case update:
                        result += reminderWriter.updateReminder(v, buffer);
                        break;
                    case delete:
                        result += reminderWriter.deleteReminder(v);
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        // The attendee changes follow the same rules as the reminders, and result already includes
        // the reminder changes. For example, one event row plus one deleted reminder plus one
        // inserted attendee, each counting 1, gives 3.
        do {
            if (result <= 0 || change.attendees == null) break;
            for (Attendee v : (ArrayList<Attendee>) change.attendees) {
                switch (v.operation) {
                    case insert:
                        result += attendeeWriter.insertAttendee(id, v, buffer);
                        break;
                    case update:
                        result += attendeeWriter.updateAttendee(v, buffer);
                        break;
                    case delete:
                        result += attendeeWriter.deleteAttendee(v);
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        return result;
    }

    /**
     * The cast throws ClassCastException for any record that is not a CalendarChange.
     */
    @Override
    public int remove(DataRecord obj){
        return deleteEvent((CalendarChange) obj);
    }
    // returns the number of deleted rows
    public int deleteEvent(CalendarChange event) {
        // Deletes the single row by its appended _id and makes no provider call when the id is
        // null.
        if (event.getValue() != null) {
            long id = event.getValueAsLong();
            Uri uri = ContentUris.withAppendedId(eventsUri, id);
            return contentResolver.delete(uri, null, null);
        }
        return 0;
    }

    /**
     * Returns loadEvents directly, so it can return null as well as an array.
     */
    @Override
    public DataRecord[] getAll() {
        return loadEvents();
    }

    /**
     * Builds the whole event list in memory under the same rules as queryPaged. Where queryPaged
     * returns false, this returns null, so no calendars or no events give null rather than an
     * empty array.
     */
    public CalendarChange[] loadEvents() {
        // A null map means no calendars, and the method returns null before any event query.
        HashMap<Long, CalendarInfo> map = queryCalendars();
        if (map == null) return null;

        // The two projections and their index layouts are the same as in queryPaged.
        String[] proj;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proj = new String[]{
                    "_id",
                    "_sync_account",
                    "_sync_account_type",
                    "calendar_id",
                    "title",
                    "eventLocation",
                    "description",
                    "eventStatus",
                    "dtstart",
                    "dtend",
                    "allDay",
                    "visibility",
                    "hasAlarm",
                    "rrule",
                    "duration",
                    "eventTimezone",
                    "transparency",
                    "_sync_id",
                    "originalEvent",
                    "originalInstanceTime"
            };
        }
        else {
            proj = new String[] {
                    "_id",
                    "calendar_id",
                    "title",
                    "eventLocation",
                    "description",
                    "eventStatus",
                    "dtstart",
                    "dtend",
                    "allDay",
                    "accessLevel",
                    "hasAlarm",
                    "rrule",
                    "duration",
                    "eventTimezone",
                    "availability",
                    "_sync_id",
                    "original_id",
                    "originalInstanceTime"
            };
        }

        Cursor evtCursor = null;
        try {
            // Same deleted=0 filter with an unfiltered retry as in queryPaged.
            evtCursor = contentResolver.query(eventsUri, proj, "deleted=0", null, "_id");
        }
        catch(Exception ex) {
        }

        if (evtCursor == null) {
            try {
                evtCursor = contentResolver.query(eventsUri, proj, null, null, "_id");
            }
            catch(Exception ex) {
            }
        }
        // Both event queries failed or returned null.
        if (evtCursor == null) return null;

        if (!evtCursor.moveToFirst()) {
            evtCursor.close();
            return null;
        }

        // The list is sized from the raw row count, which can exceed the final length when events
        // are skipped.
        int count = evtCursor.getCount();
        ArrayList<CalendarChange> result = new ArrayList<CalendarChange>(count);

        String[] remindProj = new String[] {"_id", "event_id", "minutes"};
        // A single reminder query sorted by event_id, as in queryPaged.
        Cursor remindCursor = contentResolver.query(remindersUri, remindProj, null, null, "event_id");
        if (!remindCursor.moveToFirst()) {
            remindCursor.close();
            remindCursor = null;
        }

        String[] attendeeProj = new String[] {"attendeeName", "attendeeEmail"};
        String[] alertProj = new String[] {"alarmTime"};

        // Pre-API 14 branch, with the same positions as in queryPaged: calendar_id at 3 and the
        // accounts at 1 and 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            do {
                long calId = evtCursor.getLong(3);
                CalendarInfo cal = map.get(calId);
                String calendarName = cal == null ? null : cal.displayName;
                // continue advances through the moveToNext condition, so the event is dropped and
                // the walk goes on.
                if (calendarName == null) continue;
                long id = evtCursor.getLong(0);

                CalendarChange item = new CalendarChange();
                item.setValue(id);
                item.accountName = evtCursor.getString(1);
                item.accountType = evtCursor.getString(2);
                item.calendarId = String.valueOf(calId);
                item.displayName = calendarName;
                item.title = evtCursor.getString(4);
                item.location = evtCursor.getString(5);
                item.description = evtCursor.getString(6);
                item.status = evtCursor.getString(7);
                item.startTime = evtCursor.getString(8);
                item.endTime = evtCursor.getString(9);
                item.allDay = evtCursor.getString(10);
                item.visibility = evtCursor.getString(11);
                item.hasAlarm = evtCursor.getString(12);
                item.recurrenceRule = evtCursor.getString(13);
                item.duration = evtCursor.getString(14);
                item.timeZone = evtCursor.getString(15);
                item.transparency = evtCursor.getString(16);
                item.syncId = evtCursor.getString(17);
                item.originalId = evtCursor.getString(18);
                item.originalInstanceTime = evtCursor.getString(19);

                // Attendees and pending alerts are queried once per event, so two extra queries
                // run for each kept event.
                String attendeeWhere = "event_id=" + String.valueOf(id);
                Cursor attendeeCursor = contentResolver.query(attendeesUri, attendeeProj, attendeeWhere, null, null);
                if (attendeeCursor != null && attendeeCursor.moveToFirst()) {
                    do {
                        Attendee attendee = new Attendee();
                        attendee.name = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));
                        attendee.email = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeEmail"));
                        attendee.setValue(id);
                        item.addAttendee(attendee);
                    } while (attendeeCursor.moveToNext());
                }
                if (attendeeCursor.isAfterLast()) attendeeCursor.close();

                String alertWhere = "event_id=" + String.valueOf(id) + " AND state=0";
                Cursor alertCursor = contentResolver.query(calendarAlertsUri, alertProj, alertWhere, null, null);
                if (alertCursor != null && alertCursor.moveToFirst()) {
                    do {
                        Alert alert = new Alert();
                        alert.alarmTime = alertCursor.getString(alertCursor.getColumnIndex("alarmTime"));
                        alert.setValue(id);
                        item.addAlert(alert);
                    } while (alertCursor.moveToNext());
                }
                if (alertCursor.isAfterLast()) alertCursor.close();

                // Same forward-only walk of the shared reminder cursor as in queryPaged.
                if (remindCursor != null) {
                    do {
                        long eid = remindCursor.getLong(1);
                        if (id == eid) {
                            Reminder reminder = new Reminder();
                            reminder.setValue(remindCursor.getLong(0));
                            long min = remindCursor.getLong(2);
                            if (min != -1L) reminder.minutes = String.valueOf(min);

                            item.addReminder(reminder);
                        }
                        else if (id < eid) {
                            break;
                        }
                    } while (remindCursor.moveToNext());
                    if (remindCursor.isAfterLast()) {
                        remindCursor.close();
                        remindCursor = null;
                    }
                }

                // Unlike queryPaged, there is no page limit here, so every kept event is
                // collected.
                result.add(item);
            } while (evtCursor.moveToNext());

            evtCursor.close();
            if (remindCursor != null) remindCursor.close();
            // The pre-API 14 branch returns here, so the loop below runs only from API 14.
            return result.toArray(new CalendarChange[] {});
        }

        // API 14 and later branch. The account comes from the calendar map, and the indices are
        // two lower.
        do {
            long calId = evtCursor.getLong(1);
            CalendarInfo cal = map.get(calId);
            // An event whose calendar is not in the map is skipped.
            if (cal == null) continue;
            String calendarName = cal.displayName;
            if (calendarName == null) continue;
            long id = evtCursor.getLong(0);

            CalendarChange item = new CalendarChange();
            item.setValue(id);
            item.accountName = cal.accountName;
            item.accountType = cal.accountType;
            item.calendarId = String.valueOf(calId);
            item.displayName = calendarName;
            item.title = evtCursor.getString(2);
            item.location = evtCursor.getString(3);
            item.description = evtCursor.getString(4);
            item.status = evtCursor.getString(5);
            item.startTime = evtCursor.getString(6);
            item.endTime = evtCursor.getString(7);
            item.allDay = evtCursor.getString(8);
            item.visibility = evtCursor.getString(9);
            item.hasAlarm = evtCursor.getString(10);
            item.recurrenceRule = evtCursor.getString(11);
            item.duration = evtCursor.getString(12);
            item.timeZone = evtCursor.getString(13);
            item.transparency = evtCursor.getString(14);
            item.syncId = evtCursor.getString(15);
            item.originalId = evtCursor.getString(16);
            item.originalInstanceTime = evtCursor.getString(17);

            // The attendee query is built from the numeric event id, as in queryPaged.
            String attendeeWhere = "event_id=" + String.valueOf(id);
            Cursor attendeeCursor = contentResolver.query(attendeesUri, attendeeProj, attendeeWhere, null, null);
            if (attendeeCursor != null && attendeeCursor.moveToFirst()) {
                do {
                    Attendee attendee = new Attendee();
                    attendee.name = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));
                    attendee.email = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeEmail"));
                    attendee.setValue(id);
                    item.addAttendee(attendee);
                } while (attendeeCursor.moveToNext());
            }
            if (attendeeCursor.isAfterLast()) attendeeCursor.close();

            // Only alerts with state=0 are read, and each carries the event id.
            String alertWhere = "event_id=" + String.valueOf(id) + " AND state=0";
            Cursor alertCursor = contentResolver.query(calendarAlertsUri, alertProj, alertWhere, null, null);
            if (alertCursor != null && alertCursor.moveToFirst()) {
                do {
                    Alert alert = new Alert();
                    alert.alarmTime = alertCursor.getString(alertCursor.getColumnIndex("alarmTime"));
                    alert.setValue(id);
                    item.addAlert(alert);
                } while (alertCursor.moveToNext());
            }
            if (alertCursor.isAfterLast()) alertCursor.close();

            // Same forward-only walk of the shared reminder cursor as in queryPaged.
            if (remindCursor != null) {
                do {
                    long eid = remindCursor.getLong(1);
                    if (id == eid) {
                        Reminder reminder = new Reminder();
                        reminder.setValue(remindCursor.getLong(0));
                        long min = remindCursor.getLong(2);
                        if (min != -1L) reminder.minutes = String.valueOf(min);

                        item.addReminder(reminder);
                    }
                    else if (id < eid) {
                        break;
                    }
                } while (remindCursor.moveToNext());
                if (remindCursor.isAfterLast()) {
                    remindCursor.close();
                    remindCursor = null;
                }
            }

            // Every event that survived the calendar checks is kept, in _id order.
            result.add(item);
        } while (evtCursor.moveToNext());

        evtCursor.close();
        if (remindCursor != null) remindCursor.close();
        // The array holds only the kept events, so its length can be below count.
        return result.toArray(new CalendarChange[] {});
    }
}
