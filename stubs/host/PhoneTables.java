/*
 * Stand-in for the tables of the phone's call log, telephony (SMS, MMS, their parts and addresses,
 * threads, canonical addresses) and calendar providers, part of SystemProvider: each is made with
 * every column the phone's table has, so a column nothing wrote reads as null, and its flag and
 * number columns are INTEGER, so a number written as text is kept as a number, as on a phone; its
 * deleted, read, seen, locked and error_code flags start at 0, as the phone's do.
 */
package host;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

final class PhoneTables {
	/** authority/table: its columns; a name ending in '#' is INTEGER, the others TEXT. */
	private static final Map<String, String> COLUMNS = new HashMap<String, String>();

	static {
		COLUMNS.put("call_log/calls", "number date# duration# type# new# name numbertype# numberlabel countryiso"
				+ " voicemail_uri is_read# geocoded_location lookup_uri matched_number normalized_number photo_id#"
				+ " photo_uri formatted_number presentation# features# data_usage# transcription post_dial_digits"
				+ " via_number subscription_component_name subscription_id phone_account_address last_modified#");
		COLUMNS.put("sms/root", "thread_id# address person# date# date_sent# protocol# read# status# type#"
				+ " reply_path_present# subject body service_center locked# sub_id# error_code# creator seen#");
		COLUMNS.put("mms/root", "thread_id# date# date_sent# msg_box# read# m_id sub sub_cs# ct_t ct_l exp# m_cls"
				+ " m_type# v# m_size# pri# rr# rpt_a# resp_st# st# tr_id retr_st# retr_txt retr_txt_cs# read_status#"
				+ " ct_cls# resp_txt d_tm# d_rpt# locked# sub_id# seen# creator text_only#");
		COLUMNS.put("mms/part", "mid# seq# ct name chset# cd fn cid cl ctt_s# ctt_t _data text");
		COLUMNS.put("mms/addr", "msg_id# contact_id# address type# charset#");
		COLUMNS.put("mms-sms/conversations", "date# message_count# recipient_ids snippet snippet_cs# read# archived#"
				+ " type# error# has_attachment#");
		COLUMNS.put("mms-sms/canonical_addresses", "address");
		COLUMNS.put("com.android.calendar/calendars", "account_name account_type _sync_id dirty# mutators name"
				+ " calendar_displayName calendar_color# calendar_color_index calendar_access_level# visible#"
				+ " sync_events# calendar_location calendar_timezone ownerAccount isPrimary# canOrganizerRespond#"
				+ " canModifyTimeZone# canPartiallyUpdate# maxReminders# allowedReminders allowedAvailability"
				+ " allowedAttendeeTypes deleted# cal_sync1 cal_sync2 cal_sync3 cal_sync4 cal_sync5 cal_sync6"
				+ " cal_sync7 cal_sync8 cal_sync9 cal_sync10");
		COLUMNS.put("com.android.calendar/events", "calendar_id# title description eventLocation eventColor#"
				+ " eventColor_index eventStatus# selfAttendeeStatus# dtstart# dtend# eventTimezone eventEndTimezone"
				+ " duration allDay# accessLevel# availability# hasAlarm# hasExtendedProperties# rrule rdate exrule"
				+ " exdate original_id# original_sync_id originalInstanceTime# originalAllDay# lastDate#"
				+ " hasAttendeeData# guestsCanModify# guestsCanInviteOthers# guestsCanSeeGuests# organizer"
				+ " isOrganizer# customAppPackage customAppUri uid2445 deleted# dirty# mutators _sync_id");
		COLUMNS.put("com.android.calendar/reminders", "event_id# minutes# method#");
		COLUMNS.put("com.android.calendar/attendees", "event_id# attendeeName attendeeEmail attendeeRelationship#"
				+ " attendeeType# attendeeStatus# attendeeIdentity attendeeIdNamespace");
		COLUMNS.put("com.android.calendar/calendar_alerts", "event_id# begin# end# alarmTime# creationTime#"
				+ " receivedTime# notifyTime# state# minutes#");
	}

	private PhoneTables() {
	}

	/** Makes the table with the phone's columns, if it is one of these and not made yet. */
	static void create(SQLiteDatabase db, String authority, String table) {
		String columns = COLUMNS.get(authority + "/" + table);
		if (columns == null) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns.split(" ")) {
			sql.append(", \"").append(column.replace("#", "")).append(column.endsWith("#") ? "\" INTEGER" : "\" TEXT")
					.append(column.matches("(deleted|read|seen|locked|error_code)#") ? " DEFAULT 0" : "");
		}
		db.execSQL(sql.append(')').toString());
	}
}
