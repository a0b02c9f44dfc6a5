/*
 * Converts CalendarChange objects to and from one XML element. The element holds calendar or event
 * fields as child elements plus nested reminder, attendee and alert lists. marshal writes the id
 * attributes, then each scalar field through writeValue, then each non-empty list as a wrapper of
 * item elements. unmarshal reads the id and state attributes, then dispatches on each child
 * element's name and hands list wrappers to read helpers that walk their item children. Lists come
 * back as null when they contain no items, mirroring the write side, which emits nothing for a
 * null or empty list.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.Alert;
import com.cydalin.mobilego.daemon.target.Attendee;
import com.cydalin.mobilego.daemon.target.CalendarChange;
import com.cydalin.mobilego.daemon.target.Reminder;

import java.util.ArrayList;

/**
 * Carries calendar and event data in CalendarChange fields, so the
 * key-to-field tables in marshal and unmarshal must change together.
 */
public class CalendarConverter extends BaseConverter {
	/**
	 * Each reminder becomes an item element with its id attributes and its minutes as text. A null
	 * or empty list is skipped so no empty wrapper is written.
	 */
	private void writeReminders(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		// The cast is unchecked, so an element that is not a Reminder fails with
		// ClassCastException when the loop reaches it.
		for (Reminder reminder : (ArrayList<Reminder>)items) {
			writer.startNode("item");
			writeIds(reminder, writer);
			if (reminder.minutes != null)
				writer.setValue(reminder.minutes);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readReminders(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();
		while (reader.hasMoreChildren()) {
			// Every child is entered with moveDown and left with moveUp, so children not named
			// "item" are stepped over without being read.
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				Reminder item = new Reminder();
				readIdAndState(reader, item);
				item.minutes = reader.getValue();
				list.add(item);
			}
			reader.moveUp();
		}
		// An empty result becomes null, so a wrapper without items leaves the field as if the
		// element were absent.
		return list.size() == 0 ? null : list;
	}

	private void writeAttendees(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (Attendee item : (ArrayList<Attendee>)items) {
			writer.startNode("item");
			writeIds(item, writer);
			// Name and email are always written, with an empty string for null. A null name
			// therefore reads back as "" rather than null.
			writer.addAttribute("name", item.name != null ? item.name : "");
			if (item.email != null) {
				writer.addAttribute("email", item.email);
			} else {
				writer.addAttribute("email", "");
			}

			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readAttendees(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				Attendee item = new Attendee();
				readIdAndState(reader, item);
				item.name = reader.getAttribute("name");
				item.email = reader.getAttribute("email");
				list.add(item);
			}
			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	private void writeAlerts(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (Alert alert : (ArrayList<Alert>)items) {
			writer.startNode("item");
			writeIds(alert, writer);
			// As with attendees, a null alarm time is written as an empty attribute and reads back
			// as "".
			if (alert.alarmTime != null) {
				writer.addAttribute("alarmtime", alert.alarmTime);
			} else {
				writer.addAttribute("alarmtime", "");
			}

			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readAlerts(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				Alert alert = new Alert();
				// Alerts use readId, so the id goes to setId and no "state" attribute is read,
				// unlike reminders and attendees.
				readId(reader, alert);
				alert.alarmTime = reader.getAttribute("alarmtime");
				list.add(alert);
			}
			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	@Override
	public boolean canConvert(Class type) {
		// isAssignableFrom also accepts subclasses of CalendarChange.
		return CalendarChange.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext mc) {
		CalendarChange event = (CalendarChange) value;
		// Entries without a calendar id are calendars themselves, the rest are events
		writer.startNode(event.calendarId == null ? "calendar" : "event");
		// Id attributes must be added before the first child element of the calendar or event
		// node.
		writeIdWithOldId(event, writer);
		writeValue("accountname", event.accountName, writer);
		writeValue("accounttype", event.accountType, writer);
		writeValue("visible", event.visible, writer);
		writeValue("calendar_access_level", event.calendarAccessLevel, writer);
		writeValue("can_modify_timezone", event.canModifyTimeZone, writer);
		writeValue("can_organizer_respond", event.canOrganizerRespond, writer);
		writeValue("sync_events", event.syncEvents, writer);
		writeValue("ca_name", event.calendarName, writer);
		writeValue("owner_account", event.ownerAccount, writer);
		writeValue("calendarid", event.calendarId, writer);
		writeValue("calendarname", event.displayName, writer);
		writeValue("name", event.title, writer);
		writeValue("place", event.location, writer);
		writeValue("desc", event.description, writer);
		writeValue("starttime", event.startTime, writer);
		writeValue("endtime", event.endTime, writer);
		writeValue("allday", event.allDay, writer);
		writeValue("status", event.status, writer);
		writeValue("visibility", event.visibility, writer);
		writeValue("hasalarm", event.hasAlarm, writer);
		writeValue("rrule", event.recurrenceRule, writer);
		writeValue("duration", event.duration, writer);
		writeValue("timezone", event.timeZone, writer);
		writeValue("transparency", event.transparency, writer);
		writeValue("syncid", event.syncId, writer);

		writeValue("originalid", event.originalId, writer);
		writeValue("originalinstancetime", event.originalInstanceTime, writer);


		// These wrapper names must match the "reminder", "attendees" and "alert" keys checked in
		// unmarshal.
		writeReminders(event.reminders, "reminder", writer);
		writeAttendees(event.attendees, "attendees", writer);
		writeAlerts(event.alerts, "alert", writer);

		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext ec) {
		CalendarChange event = new CalendarChange();
		// Attributes are read while the reader is still on the root element, before moving into
		// any child.
		readIdAndState(reader, event);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			// The text is read for every child, but list wrappers ignore it and are parsed from
			// their own children.
			String text = reader.getValue();
			// An "id" child element is seen after the attribute, so it replaces the id taken from
			// the attribute.
			if ("id".equals(key)) {
				event.setValue(reader.getValue());
			} else if ("accountname".equals(key)) {
				event.accountName = text;
			} else if ("accounttype".equals(key)) {
				event.accountType = text;
			} else if ("visible".equals(key)) {
				event.visible = text;
			} else if ("calendar_access_level".equals(key)) {
				event.calendarAccessLevel = text;
			} else if ("can_modify_timezone".equals(key)) {
				event.canModifyTimeZone = text;
			} else if ("can_organizer_respond".equals(key)) {
				event.canOrganizerRespond = text;
			} else if ("sync_events".equals(key)) {
				event.syncEvents = text;
			} else if ("ca_name".equals(key)) {
				event.calendarName = text;
			} else if ("owner_account".equals(key)) {
				event.ownerAccount = text;
			} else if ("calendarid".equals(key)) {
				event.calendarId = text;
			} else if ("calendarname".equals(key)) {
				event.displayName = text;
			} else if ("name".equals(key)) {
				event.title = text;
			} else if ("place".equals(key)) {
				event.location = text;
			} else if ("desc".equals(key)) {
				event.description = text;
			} else if ("starttime".equals(key)) {
				event.startTime = text;
			} else if ("endtime".equals(key)) {
				event.endTime = text;
			} else if ("allday".equals(key)) {
				event.allDay = text;
			} else if ("status".equals(key)) {
				event.status = text;
			} else if ("visibility".equals(key)) {
				event.visibility = text;
			} else if ("hasalarm".equals(key)) {
				event.hasAlarm = text;
			} else if ("rrule".equals(key)) {
				event.recurrenceRule = text;
			} else if ("originalid".equals(key)) {
				event.originalId = text;
			} else if ("originalinstancetime".equals(key)) {
				event.originalInstanceTime = text;
			} else if ("duration".equals(key)) {
				event.duration = text;
			} else if ("timezone".equals(key)) {
				event.timeZone = text;
			} else if ("reminder".equals(key)) {
				// The list readers consume the wrapper's children and leave the reader on the
				// wrapper itself, which the moveUp below then leaves.
				event.reminders = readReminders(reader);
			} else if ("attendees".equals(key)) {
				event.attendees = readAttendees(reader);
			} else if ("alert".equals(key)) {
				event.alerts = readAlerts(reader);
			} else if ("transparency".equals(key)) {
				event.transparency = text;
			}
			// Children with unrecognised names fall through every branch and are skipped here.
			reader.moveUp();
		}
		return event;
	}
}
