package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.Alert;
import com.cydalin.mobilego.daemon.target.Attendee;
import com.cydalin.mobilego.daemon.target.DetailedContactChange;
import com.cydalin.mobilego.daemon.target.Reminder;

import java.util.ArrayList;

/**
 * Carries calendar and event data in DetailedContactChange fields named for contact data, so the
 * key-to-field tables in marshal and unmarshal must change together.
 */
public class CalendarConverter extends BaseConverter {
	/**
	 * A null or empty list writes no wrapper element, which matches the readers returning null
	 * rather than an empty list.
	 */
	private void writeReminders(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (Reminder reminder : (ArrayList<Reminder>)items) {
			writer.startNode("item");
			writeIds(reminder, writer);
			if (reminder.minutes != null)
				writer.setValue(reminder.minutes);
			writer.endNode();
		}
		writer.endNode();
	}

	/**
	 * Children not named item are skipped, and a wrapper without items yields null, not an empty
	 * list.
	 */
	private ArrayList readReminders(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();
		while (reader.hasMoreChildren()) {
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
			// name and email are always written, as empty strings when null, so reading back gives
			// "" rather than null.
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
			// alarmtime is always present; a null goes out as "" and reads back as "".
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
		return DetailedContactChange.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext mc) {
		DetailedContactChange event = (DetailedContactChange) value;
		// Entries without a calendar id are calendars themselves, the rest are events
		writer.startNode(event.lastName == null ? "calendar" : "event");
		writeIdWithOldId(event, writer);
		writeValue("accountname", event.title, writer);
		writeValue("accounttype", event.firstName, writer);
		writeValue("visible", event.suffix, writer);
		writeValue("calendar_access_level", event.company, writer);
		writeValue("can_modify_timezone", event.phoneticFirst, writer);
		writeValue("can_organizer_respond", event.phoneticLast, writer);
		writeValue("sync_events", event.department, writer);
		writeValue("ca_name", event.jobTitle, writer);
		writeValue("owner_account", event.street, writer);
		writeValue("calendarid", event.lastName, writer);
		writeValue("calendarname", event.middleName, writer);
		writeValue("name", event.city, writer);
		writeValue("place", event.region, writer);
		writeValue("desc", event.postalCode, writer);
		writeValue("starttime", event.phone, writer);
		writeValue("endtime", event.fax, writer);
		writeValue("allday", event.email, writer);
		writeValue("status", event.country, writer);
		writeValue("visibility", event.website, writer);
		writeValue("hasalarm", event.birthday, writer);
		writeValue("rrule", event.anniversary, writer);
		writeValue("duration", event.nicknameAlt, writer);
		writeValue("timezone", event.imAddress, writer);
		writeValue("transparency", event.note, writer);
		writeValue("syncid", event.sipAddress, writer);

		writeValue("originalid", event.photoUrl, writer);
		writeValue("originalinstancetime", event.uid, writer);


		// These wrapper names (reminder, attendees, alert) must match the keys tested in
		// unmarshal.
		writeReminders(event.phoneEntries, "reminder", writer);
		writeAttendees(event.emailEntries, "attendees", writer);
		writeAlerts(event.urlEntries, "alert", writer);

		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext ec) {
		DetailedContactChange event = new DetailedContactChange();
		// The id and state attributes are read before walking the children.
		readIdAndState(reader, event);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			// Text is read once for the scalar keys; list keys parse their own children through
			// the sub-readers.
			String text = reader.getValue();
			// A child id element overrides the id attribute read above.
			if ("id".equals(key)) {
				event.setValue(reader.getValue());
			} else if ("accountname".equals(key)) {
				event.title = text;
			} else if ("accounttype".equals(key)) {
				event.firstName = text;
			} else if ("visible".equals(key)) {
				event.suffix = text;
			} else if ("calendar_access_level".equals(key)) {
				event.company = text;
			} else if ("can_modify_timezone".equals(key)) {
				event.phoneticFirst = text;
			} else if ("can_organizer_respond".equals(key)) {
				event.phoneticLast = text;
			} else if ("sync_events".equals(key)) {
				event.department = text;
			} else if ("ca_name".equals(key)) {
				event.jobTitle = text;
			} else if ("owner_account".equals(key)) {
				event.street = text;
			} else if ("calendarid".equals(key)) {
				event.lastName = text;
			} else if ("calendarname".equals(key)) {
				event.middleName = text;
			} else if ("name".equals(key)) {
				event.city = text;
			} else if ("place".equals(key)) {
				event.region = text;
			} else if ("desc".equals(key)) {
				event.postalCode = text;
			} else if ("starttime".equals(key)) {
				event.phone = text;
			} else if ("endtime".equals(key)) {
				event.fax = text;
			} else if ("allday".equals(key)) {
				event.email = text;
			} else if ("status".equals(key)) {
				event.country = text;
			} else if ("visibility".equals(key)) {
				event.website = text;
			} else if ("hasalarm".equals(key)) {
				event.birthday = text;
			} else if ("rrule".equals(key)) {
				event.anniversary = text;
			} else if ("originalid".equals(key)) {
				event.photoUrl = text;
			} else if ("originalinstancetime".equals(key)) {
				event.uid = text;
			} else if ("duration".equals(key)) {
				event.nicknameAlt = text;
			} else if ("timezone".equals(key)) {
				event.imAddress = text;
			} else if ("reminder".equals(key)) {
				event.phoneEntries = readReminders(reader);
			} else if ("attendees".equals(key)) {
				event.emailEntries = readAttendees(reader);
			} else if ("alert".equals(key)) {
				event.urlEntries = readAlerts(reader);
			} else if ("transparency".equals(key)) {
				event.note = text;
			}
			// No branch moves the reader up itself, so this one moveUp balances the moveDown, and
			// unknown keys are skipped the same way.
			reader.moveUp();
		}
		return event;
	}
}
