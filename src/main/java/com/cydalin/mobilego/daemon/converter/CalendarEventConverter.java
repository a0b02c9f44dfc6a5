/*
 * Converts CalendarEntity objects, used for both calendars and events, to and from XML. Scalar
 * fields map one to one onto child element names, and unmarshal gives each name the same field
 * that marshal writes under it, so renaming a field or an element means changing both sides.
 * Reminders, attendees and alerts are nested lists of item elements: each item is written with
 * oldid and id attributes and read back through readId. Empty lists are not written and come back
 * as null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.CalendarAlert;
import com.cydalin.mobilego.daemon.target.CalendarAttendee;
import com.cydalin.mobilego.daemon.target.CalendarEntity;
import com.cydalin.mobilego.daemon.target.CalendarReminder;

import java.util.ArrayList;
import java.util.Iterator;

public class CalendarEventConverter extends AbstractInfoConverter {
	/**
	 * Writes <name><item ...>value</item>...</name>, and an item with a null value becomes an
	 * empty element. Nothing at all is written for a null or empty list, so the container never
	 * appears empty.
	 */
	private void writeReminders(ArrayList<CalendarReminder> reminder, String name, HierarchicalStreamWriter writer) {
		if (reminder != null && reminder.size() != 0) {
			writer.startNode(name);
			Iterator iterator = reminder.iterator();

			while (iterator.hasNext()) {
				CalendarReminder item = (CalendarReminder) iterator.next();
				writer.startNode("item");
				this.writeOldId(item, writer);
				if (item.value != null) {
					writer.setValue(item.value);
				}

				writer.endNode();
			}

			writer.endNode();
		}

	}

	/**
	 * The reader must sit on the reminder container. Each item child yields one CalendarReminder
	 * with its id attribute and text, and non-item children are skipped.
	 */
	private ArrayList readReminders(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("item".equals(nodeName)) {
				CalendarReminder item = new CalendarReminder();
				readId(reader, item);
				item.value = reader.getValue();
				list.add(item);
			}

			reader.moveUp();
		}

		// An empty container yields null rather than an empty list, matching the write methods,
		// which write nothing for either.
		return list.size() == 0 ? null : list;
	}

	private void writeAttendees(ArrayList attendees, String name, HierarchicalStreamWriter writer) {
		if (attendees != null && attendees.size() != 0) {
			writer.startNode(name);
			Iterator iterator = attendees.iterator();

			while(iterator.hasNext()) {
				CalendarAttendee item = (CalendarAttendee)iterator.next();
				writer.startNode("item");
				this.writeOldId(item, writer);
				// A missing name or email is written as an empty attribute, so it reads back as an
				// empty string rather than null; an attendee with only an email of "x" gives
				// name="" email="x".
				if (item.name != null) {
					writer.addAttribute("name", item.name);
				} else {
					writer.addAttribute("name", "");
				}

				if (item.email != null) {
					writer.addAttribute("email", item.email);
				} else {
					writer.addAttribute("email", "");
				}

				writer.endNode();
			}

			writer.endNode();
		}

	}

	private ArrayList readAttendees(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("item".equals(nodeName)) {
				CalendarAttendee item = new CalendarAttendee();
				readId(reader, item);
				item.name = reader.getAttribute("name");
				item.email = reader.getAttribute("email");
				list.add(item);
			}

			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	private void writeAlerts(ArrayList<CalendarAlert> alerts, String name, HierarchicalStreamWriter writer) {
		if (alerts != null && alerts.size() != 0) {
			writer.startNode(name);
			Iterator iterator = alerts.iterator();

			while(iterator.hasNext()) {
				CalendarAlert item = (CalendarAlert)iterator.next();
				writer.startNode("item");
				this.writeOldId(item, writer);
				// A null alarm time is written as alarmtime="" and reads back as an empty string.
				if (item.alarmTime != null) {
					writer.addAttribute("alarmtime", item.alarmTime);
				} else {
					writer.addAttribute("alarmtime", "");
				}

				writer.endNode();
			}

			writer.endNode();
		}

	}

	private ArrayList readAlerts(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("item".equals(nodeName)) {
				CalendarAlert item = new CalendarAlert();
				readId(reader, item);
				item.alarmTime = reader.getAttribute("alarmtime");
				list.add(item);
			}

			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	@Override
	public boolean canConvert(Class type) {
		return CalendarEntity.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		CalendarEntity entity = new CalendarEntity();
		// The id and state attributes are read before moving down, since moveDown leaves the
		// element that carries them.
		readIdState(reader, entity);

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			// The text is read for every child; for the list containers it goes unused, and the
			// nested read methods walk their items instead.
			String value = reader.getValue();
			// An id child replaces the id attribute read above, because it is applied later.
			if ("id".equals(nodeName)) {
				entity.setId(reader.getValue());
			} else if ("accountname".equals(nodeName)) {
				entity.accountName = value;
			} else if ("accounttype".equals(nodeName)) {
				entity.accountType = value;
			} else if ("visible".equals(nodeName)) {
				entity.visible = value;
			} else if ("calendar_access_level".equals(nodeName)) {
				entity.accessLevel = value;
			} else if ("can_modify_timezone".equals(nodeName)) {
				entity.canModifyTimeZone = value;
			} else if ("can_organizer_respond".equals(nodeName)) {
				entity.canOrganizerRespond = value;
			} else if ("sync_events".equals(nodeName)) {
				entity.syncEvents = value;
			} else if ("ca_name".equals(nodeName)) {
				entity.name = value;
			} else if ("owner_account".equals(nodeName)) {
				entity.ownerAccount = value;
			} else if ("calendarid".equals(nodeName)) {
				entity.syncId = value;
			} else if ("calendarname".equals(nodeName)) {
				entity.displayName = value;
			} else if ("name".equals(nodeName)) {
				// Element names and field names do not line up by wording: name fills timeZone
				// here, and marshal writes timeZone under name, so the pairing holds both ways.
				entity.timeZone = value;
			} else if ("place".equals(nodeName)) {
				entity.color = value;
			} else if ("desc".equals(nodeName)) {
				entity.description = value;
			} else if ("starttime".equals(nodeName)) {
				entity.recurrenceRule = value;
			} else if ("endtime".equals(nodeName)) {
				entity.duration = value;
			} else if ("allday".equals(nodeName)) {
				entity.startTime = value;
			} else if ("status".equals(nodeName)) {
				entity.location = value;
			} else if ("visibility".equals(nodeName)) {
				entity.endTime = value;
			} else if ("hasalarm".equals(nodeName)) {
				entity.allDay = value;
			} else if ("rrule".equals(nodeName)) {
				entity.organizer = value;
			} else if ("originalid".equals(nodeName)) {
				entity.deleted = value;
			} else if ("originalinstancetime".equals(nodeName)) {
				entity.sourceKey = value;
			} else if ("duration".equals(nodeName)) {
				entity.eventId = value;
			} else if ("timezone".equals(nodeName)) {
				entity.lastSync = value;
			} else if ("reminder".equals(nodeName)) {
				entity.reminders = this.readReminders(reader);
			} else if ("attendees".equals(nodeName)) {
				entity.attendees = this.readAttendees(reader);
			} else if ("alert".equals(nodeName)) {
				entity.alerts = this.readAlerts(reader);
			} else if ("transparency".equals(nodeName)) {
				entity.reminder = value;
			}

			reader.moveUp();
		}

		return entity;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		CalendarEntity entity = (CalendarEntity)source;
		// Entries without a calendar id are calendars themselves, the rest are events
		if (entity.syncId == null) {
			writer.startNode("calendar");
		} else {
			writer.startNode("event");
		}

		// The oldid and id attributes go on the calendar or event element before any field is
		// written.
		this.writeIdState(entity, writer);
		this.writeField("accountname", entity.accountName, writer);
		this.writeField("accounttype", entity.accountType, writer);
		this.writeField("visible", entity.visible, writer);
		this.writeField("calendar_access_level", entity.accessLevel, writer);
		this.writeField("can_modify_timezone", entity.canModifyTimeZone, writer);
		this.writeField("can_organizer_respond", entity.canOrganizerRespond, writer);
		this.writeField("sync_events", entity.syncEvents, writer);
		this.writeField("ca_name", entity.name, writer);
		this.writeField("owner_account", entity.ownerAccount, writer);
		this.writeField("calendarid", entity.syncId, writer);
		this.writeField("calendarname", entity.displayName, writer);
		this.writeField("name", entity.timeZone, writer);
		this.writeField("place", entity.color, writer);
		this.writeField("desc", entity.description, writer);
		this.writeField("starttime", entity.recurrenceRule, writer);
		this.writeField("endtime", entity.duration, writer);
		this.writeField("allday", entity.startTime, writer);
		this.writeField("status", entity.location, writer);
		this.writeField("visibility", entity.endTime, writer);
		this.writeField("hasalarm", entity.allDay, writer);
		this.writeField("rrule", entity.organizer, writer);
		this.writeField("duration", entity.eventId, writer);
		this.writeField("timezone", entity.lastSync, writer);
		this.writeField("transparency", entity.reminder, writer);
		// syncid is written from the dirty field, but unmarshal has no branch for syncid, so dirty
		// is not filled when parsing.
		this.writeField("syncid", entity.dirty, writer);
		this.writeField("originalid", entity.deleted, writer);
		this.writeField("originalinstancetime", entity.sourceKey, writer);
		// The three lists go last, and each is skipped when null or empty.
		this.writeReminders(entity.reminders, "reminder", writer);
		this.writeAttendees(entity.attendees, "attendees", writer);
		this.writeAlerts(entity.alerts, "alert", writer);
		writer.endNode();
	}
}
