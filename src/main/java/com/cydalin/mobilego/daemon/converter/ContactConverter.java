/*
 * Converts ContactChange objects to and from a contact element. marshal writes id attributes,
 * account fields, the structured name and photo as flat children of contact, then each list under
 * its own wrapper of item elements. unmarshal dispatches on child names and fills a NameData and a
 * PhotoChange created up front, which it drops at the end when no matching child was seen. Address
 * and organization items are kept only if they carry at least one recognised attribute or child,
 * while other lists keep every item. Lists with no items read back as null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AccountInfo;
import com.cydalin.mobilego.daemon.target.ContactChange;
import com.cydalin.mobilego.daemon.target.ContactDataItem;
import com.cydalin.mobilego.daemon.target.DataItem;
import com.cydalin.mobilego.daemon.target.OrganizationData;
import com.cydalin.mobilego.daemon.target.PostalData;
import com.cydalin.mobilego.daemon.target.NameData;
import com.cydalin.mobilego.daemon.target.PhotoChange;

import java.util.ArrayList;

/**
 * Each list field is written under a fixed element name and read back from that same name in
 * unmarshal, for example phones under "number". Both tables must change together.
 */
public class ContactConverter extends BaseConverter {
	/**
	 * The photo's value goes in "icon", and the data is encoded by encodeData into "icondata" only
	 * when present.
	 */
	private void writeIcon(PhotoChange value, String name, HierarchicalStreamWriter writer) {
		if (value == null)
			return;
		writeValue("icon", value.getValue(), writer);
		if (value.data != null)
			writeValue("icondata", value.encodeData(), writer);
	}

	/**
	 * The name parts are written directly under contact, not in a nested element. unmarshal
	 * recognises them by these same keys at the top level.
	 */
	private void writeStructuredName(NameData value, String name, HierarchicalStreamWriter writer) {
		if (value == null)
			return;
		writeValue("nameid", value.getValue(), writer);
		writeValue("familyname", value.familyName, writer);
		writeValue("middlename", value.middleName, writer);
		writeValue("givenname", value.givenName, writer);
		writeValue("prefix", value.prefix, writer);
		writeValue("name", value.name, writer);
		writeValue("suffix", value.suffix, writer);
		writeValue("phoneticfamily", value.phoneticFamily, writer);
		writeValue("phoneticmiddle", value.phoneticMiddle, writer);
		writeValue("phoneticgiven", value.phoneticGiven, writer);
	}

	/**
	 * marshal passes the contact itself, already checked for null, as the AccountInfo.
	 */
	private void writeAccountInfo(AccountInfo value, HierarchicalStreamWriter writer) {
		writeValue("accountname", value.accountName, writer);
		writeValue("accounttype", value.accountType, writer);
		writeValue("sourceid", value.sourceId, writer);
		writeValue("version", value.version, writer);
		writeValue("dirty", value.dirty, writer);
	}

	/**
	 * Each item carries its type as the "name" attribute, its score text as "primary" and its data
	 * as element text.
	 */
	private void writeLabeledValues(ArrayList items, String name,
			HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (ContactDataItem item : (ArrayList<ContactDataItem>)items) {
			writer.startNode("item");
			writeIdWithOldId(item, writer);
			if (item.type != null)
				writer.addAttribute("name", item.type);
			String primary = item.getScoreText();
			if (primary != null)
				writer.addAttribute("primary", primary);
			if (item.data != null)
				writer.setValue(item.data);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readLabeledValues(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				ContactDataItem item = new ContactDataItem();
				readIdAndState(reader, item);
				item.type = reader.getAttribute("name");
				// The raw attribute is passed through, so parseScore also receives null when
				// "primary" is absent.
				item.parseScore(reader.getAttribute("primary"));
				item.data = reader.getValue();
				list.add(item);
			}
			reader.moveUp();
		}
		return list.size() == 0 ? null : list;
	}

	/**
	 * Plain items carry only their id attributes and their data as text.
	 */
	private void writeTextValues(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (DataItem item : (ArrayList<DataItem>)items) {
			writer.startNode("item");
			writeIds(item, writer);
			if (item.data != null)
				writer.setValue(item.data);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readTextValues(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				DataItem item = new DataItem();
				readIdAndState(reader, item);
				item.data = reader.getValue();
				list.add(item);
			}
			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	private void writeAddresses(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (PostalData item : (ArrayList<PostalData>)items) {
			writer.startNode("item");
			writeIdWithOldId(item, writer);
			if (item.type != null)
				writer.addAttribute("name", item.type);
			writeValue("street", item.street, writer);
			writeValue("city", item.city, writer);
			writeValue("province", item.region, writer);
			writeValue("country", item.country, writer);
			writeValue("postcode", item.postcode, writer);
			writeValue("address", item.formattedAddress, writer);
			writeValue("pobox", item.poBox, writer);
			writeValue("neighborhood", item.neighborhood, writer);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readAddresses(HierarchicalStreamReader reader) {
		ArrayList list = new ArrayList();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				// counts the recognised parts; items without any are dropped
				int count = 0;
				PostalData item = new PostalData();
				readIdAndState(reader, item);
				if (item.getValue() != null)
					count++;
				item.type = reader.getAttribute("name");
				if (item.type != null)
					count++;
				// The inner loop walks the item's own children, one level below the list wrapper.
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					String key = reader.getNodeName();
					String text = reader.getValue();
					if ("street".equals(key)) {
						item.street = text;
					} else if ("city".equals(key)) {
						item.city = text;
					} else if ("province".equals(key)) {
						item.region = text;
					} else if ("country".equals(key)) {
						item.country = text;
					} else if ("postcode".equals(key)) {
						item.postcode = text;
					} else if ("address".equals(key)) {
						item.formattedAddress = text;
					} else if ("pobox".equals(key)) {
						item.poBox = text;
					} else if ("neighborhood".equals(key)) {
						item.neighborhood = text;
					} else {
						// The decrement cancels the increment after moveUp, so unknown children
						// add nothing. For example, an id attribute plus street plus an unknown
						// child gives 2 and is kept, while only unknown children give 0 and the
						// item is dropped.
						count--;
					}
					reader.moveUp();
					count++;
				}
				if (count > 0)
					list.add(item);
			}
			reader.moveUp();
		}

		return list.size() == 0 ? null : list;
	}

	private void writeOrganizations(ArrayList items, String name, HierarchicalStreamWriter writer) {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		writer.startNode(name);
		for (OrganizationData item : (ArrayList<OrganizationData>)items) {
			writer.startNode("item");
			writeIdWithOldId(item, writer);
			if (item.type != null)
				writer.addAttribute("name", item.type);
			writeValue("company", item.company, writer);
			writeValue("title", item.title, writer);
			writeValue("department", item.department, writer);
			writeValue("jobdescription", item.jobDescription, writer);
			writeValue("symbol", item.symbol, writer);
			writeValue("phoneticname", item.phoneticName, writer);
			writeValue("officelocation", item.officeLocation, writer);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readOrganizations(HierarchicalStreamReader reader) {
        int count = 0;
		ArrayList list = new ArrayList();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("item".equals(name)) {
				// The counter is declared outside the loop but reset for each item, so earlier
				// items do not keep a later one alive.
				count = 0;
				OrganizationData item = new OrganizationData();
				readIdAndState(reader, item);
				if (item.getValue() != null)
					count++;
				item.type = reader.getAttribute("name");
				if (item.type != null)
					count++;
                while (reader.hasMoreChildren()) {
                    String text;
                    reader.moveDown();
                    String key = reader.getNodeName();
                    text = reader.getValue();
                   if ("company".equals(key)) {
                        item.company = text;
                    } else if ("title".equals(key)) {
                        item.title = text;
                    } else if ("department".equals(key)) {
                        item.department = text;
                    } else if ("jobdescription".equals(key)) {
                        item.jobDescription = text;
                    } else if ("symbol".equals(key)) {
                        item.symbol = text;
                    } else if ("phoneticname".equals(key)) {
                        item.phoneticName = text;
                    } else if ("officelocation".equals(key)) {
                        item.officeLocation = text;
                    } else {
                        // Same counting as in readAddresses: an unknown child nets zero after the
                        // increment below.
                        count--;
                    }
                    reader.moveUp();
                    count++;
                }
				if (count > 0)
					list.add(item);
			}
			reader.moveUp();
		}
		return list.size() == 0 ? null : list;
	}

	@Override
	public boolean canConvert(Class type) {
		// isAssignableFrom also accepts subclasses of ContactChange.
		return ContactChange.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext mc) {
		// A null contact writes nothing, not even an empty contact element.
		if (value == null)
			return;
		ContactChange contact = (ContactChange) value;
		writer.startNode("contact");
		writeIdWithOldId(contact, writer);
		writeAccountInfo(contact, writer);
		writeValue("contactid", contact.contactId, writer);
		writeValue("stared", contact.starred, writer);
		writeValue("ringtone", contact.ringtone, writer);
		writeStructuredName(contact.nameDetail, "name", writer);
		writeIcon(contact.photo, "icon", writer);
		// These wrapper names must match the keys in unmarshal. For example, phones go under
		// "number" and events under "date".
		writeLabeledValues(contact.phones, "number", writer);
		writeLabeledValues(contact.emails, "email", writer);
		writeLabeledValues(contact.ims, "im", writer);
		writeLabeledValues(contact.events, "date", writer);
		writeAddresses(contact.addresses, "address", writer);
		writeOrganizations(contact.organizations, "organization", writer);
		writeTextValues(contact.sipAddresses, "sip", writer);
		writeTextValues(contact.groups, "groups", writer);
		writeTextValues(contact.websites, "website", writer);
		writeTextValues(contact.nicknames, "nickname", writer);
		writeTextValues(contact.notes, "note", writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext ec) {
		ContactChange contact = new ContactChange();
		readIdAndState(reader, contact);
		// Both holders exist before the loop so name and photo children can arrive in any order
		// and in any mix.
		contact.nameDetail = new NameData();
		contact.photo = new PhotoChange();
		boolean hasName = false, hasIcon = false;
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			// An "id" child element replaces the id read from the attribute.
			if ("id".equals(key)) {
				contact.setValue(reader.getValue());
			} else if ("stared".equals(key)) {
				contact.starred = reader.getValue();
			} else if ("ringtone".equals(key)) {
				contact.ringtone = reader.getValue();
			} else if ("accountname".equals(key)) {
				contact.accountName = reader.getValue();
			} else if ("accounttype".equals(key)) {
				contact.accountType = reader.getValue();
			} else if ("sourceid".equals(key)) {
				contact.sourceId = reader.getValue();
			} else if ("version".equals(key)) {
				contact.version = reader.getValue();
			} else if ("dirty".equals(key)) {
				contact.dirty = reader.getValue();
			} else if ("nameid".equals(key)) {
				contact.nameDetail.setValue(reader.getValue());
				hasName = true;
			} else if ("familyname".equals(key)) {
				contact.nameDetail.familyName = reader.getValue();
				hasName = true;
			} else if ("middlename".equals(key)) {
				contact.nameDetail.middleName = reader.getValue();
				hasName = true;
			} else if ("givenname".equals(key)) {
				contact.nameDetail.givenName = reader.getValue();
				hasName = true;
			} else if ("prefix".equals(key)) {
				contact.nameDetail.prefix = reader.getValue();
				hasName = true;
			} else if ("name".equals(key)) {
				// The "name" key fills the structured name's name field, matching what
				// writeStructuredName emits.
				contact.nameDetail.name = reader.getValue();
				hasName = true;
			} else if ("suffix".equals(key)) {
				contact.nameDetail.suffix = reader.getValue();
				hasName = true;
			} else if ("phoneticfamily".equals(key)) {
				contact.nameDetail.phoneticFamily = reader.getValue();
				hasName = true;
			} else if ("phoneticmiddle".equals(key)) {
				contact.nameDetail.phoneticMiddle = reader.getValue();
				hasName = true;
			} else if ("phoneticgiven".equals(key)) {
				contact.nameDetail.phoneticGiven = reader.getValue();
				hasName = true;
			} else if ("icon".equals(key)) {
				contact.photo.setValue(reader.getValue());
				hasIcon = true;
			} else if ("icondata".equals(key)) {
				contact.photo.decodeData(reader.getValue());
				hasIcon = true;
			} else if ("number".equals(key)) {
				// The list readers consume the wrapper's children. The moveUp below then leaves
				// the wrapper.
				contact.phones = readLabeledValues(reader);
			} else if ("email".equals(key)) {
				contact.emails = readLabeledValues(reader);
			} else if ("im".equals(key)) {
				contact.ims = readLabeledValues(reader);
			} else if ("date".equals(key)) {
				contact.events = readLabeledValues(reader);
			} else if ("address".equals(key)) {
				contact.addresses = readAddresses(reader);
			} else if ("organization".equals(key)) {
				contact.organizations = readOrganizations(reader);
			} else if ("sip".equals(key)) {
				contact.sipAddresses = readTextValues(reader);
			} else if ("groups".equals(key)) {
				contact.groups = readTextValues(reader);
			} else if ("website".equals(key)) {
				contact.websites = readTextValues(reader);
			} else if ("nickname".equals(key)) {
				contact.nicknames = readTextValues(reader);
			} else if ("note".equals(key)) {
				contact.notes = readTextValues(reader);
			}
			reader.moveUp();
		}

		// A contact whose children are only list wrappers ends with both nameDetail and photo null
		// rather than empty objects.
		if (!hasName)
			contact.nameDetail = null;
		if (!hasIcon)
			contact.photo = null;
		return contact;
	}
}
