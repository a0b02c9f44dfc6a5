package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

/**
 * detected calendar and event changes.
 */
public class CalendarChange extends ChangeBase {
  /** original instance time */
  public String originalInstanceTime;
  /** account type */
  public String accountType;
  /** calendar display name */
  public String displayName;
  /** calendar id, null for a calendar */
  public String calendarId;
  /** calendar visible */
  public String visible;
  /** account name */
  public String accountName;
  /** event duration */
  public String duration;
  /** calendar can modify time zone */
  public String canModifyTimeZone;
  /** calendar can organizer respond */
  public String canOrganizerRespond;
  /** event has alarm */
  public String hasAlarm;
  /** original event id */
  public String originalId;
  /** recurrence rule */
  public String recurrenceRule;

  /** calendar access level */
  public String calendarAccessLevel;
  /** calendar sync events */
  public String syncEvents;
  /** calendar name */
  public String calendarName;
  /** calendar owner account */
  public String ownerAccount;
  /** event location */
  public String location;
  /** event description */
  public String description;
  /** event title */
  public String title;
  /** event status */
  public String status;
  /** event start */
  public String startTime;
  /** event end */
  public String endTime;
  /** event time zone */
  public String timeZone;
  /** sync id */
  public String syncId;
  /** all day event */
  public String allDay;
  /** event visibility */
  public String visibility;

  /** {@link Reminder} entries */
  public ArrayList reminders;
  /** {@link Attendee} entries */
  public ArrayList attendees;
  /** {@link Alert} entries */
  public ArrayList alerts;

  /** event transparency */
  public String transparency;

  /**
   * copy an insert of this change and inserted reminders and attendees.
   * @return the copy, or null if nothing was copied.
   */
  public CalendarChange copyIfInsert() {
    // Count starts at zero, so a plain update or delete with no inserted entries returns null.
    CalendarChange copy = new CalendarChange();
    int count = 0;
    if (operation==ChangeType.insert) {
      // Of the record's own fields, only calendarId is copied with an insert.
      copy.calendarId = calendarId;
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      count++;
    }

    // Reminders and attendees are copied only when inserted, with old and new value but no
    // operation; alerts are never copied.
    if (reminders!=null) {
      Reminder sub;
      for (Object item : reminders) {
        Reminder itm = (Reminder)item;
        if (itm.operation==ChangeType.insert) {
          sub = new Reminder();
          sub.oldValue = itm.oldValue;
          sub.value = itm.value;
          copy.addReminder(sub);
          count++;
        }
      }
    }
    if (attendees!=null) {
      Attendee sub;
      for (Object item : attendees) {
        Attendee itm = (Attendee)item;
        if (itm.operation==ChangeType.insert) {
          sub = new Attendee();
          sub.oldValue = itm.oldValue;
          sub.value = itm.value;
          copy.addAttendee(sub);
          count++;
        }
      }
    }

    // An update is kept only when it has inserted entries; for example, one new reminder gives a copy
    // with value set, one reminder and no operation.
    if (operation==ChangeType.update&&count>0) {
       copy.value = value;
    }
    if (count>0) return copy;
    else return null;
  }

  /**
   * append an entry into reminders.
   * @param reminder to stored
   */
  public void addReminder(Reminder reminder) {
    // Entry lists are created on the first add, so they stay null until something is appended.
    if (reminders==null) {
      reminders = new ArrayList();
    }
    reminders.add(reminder);
  }

  /**
   * append an entry into alerts.
   * @param alert to stored
   */
  public void addAlert(Alert alert) {
    if (alerts==null) {
      alerts = new ArrayList();
    }
    alerts.add(alert);
  }

  /**
   * append an entry into attendees.
   * @param attendee to stored
   */
  public void addAttendee(Attendee attendee) {
    if (attendees==null) {
      attendees = new ArrayList();
    }
    attendees.add(attendee);
  }
}
