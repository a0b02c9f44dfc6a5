package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AccountInfo;
import com.cydalin.mobilego.daemon.target.Address;
import com.cydalin.mobilego.daemon.target.BaseEntity;
import com.cydalin.mobilego.daemon.target.Contact;
import com.cydalin.mobilego.daemon.target.ContactDataItem;
import com.cydalin.mobilego.daemon.target.ContactIcon;
import com.cydalin.mobilego.daemon.target.ContactName;
import com.cydalin.mobilego.daemon.target.ContactOrganization;
import com.cydalin.mobilego.daemon.target.ContactSimpleItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts a Contact to and from a node tree; the reader keeps its own tag set, which only partly
 * matches what the writer emits.
 */
public class ContactSerializer extends AbstractInfoConverter {
    /**
     * Writes flat "icon" and "icondata" fields rather than a wrapper node; nodeName is not used.
     * Icon data is left out when iconData is null, so an icon with an id only round-trips without
     * data.
     */
    private void writeIcon(ContactIcon icon, String nodeName, HierarchicalStreamWriter writer) {
        if (icon != null) {
            writeField("icon", icon.getId(), writer);
            if (icon.iconData != null) {
                writeField("icondata", icon.getIconDataString(), writer);
            }
        }
    }

    /**
     * Name parts go out as flat siblings of the contact fields, which is why the reader tells name
     * tags apart from other fields by their tag names. nodeName is not used.
     */
    private void writeName(ContactName name, String nodeName, HierarchicalStreamWriter writer) {
        if (name != null) {
            writeField("nameid", name.getId(), writer);
            writeField("familyname", name.familyName, writer);
            writeField("middlename", name.middleName, writer);
            writeField("givenname", name.givenName, writer);
            writeField("prefix", name.prefix, writer);
            writeField("name", name.displayName, writer);
            writeField("suffix", name.suffix, writer);
            writeField("phoneticfamily", name.phoneticFamily, writer);
            writeField("phoneticmiddle", name.phoneticMiddle, writer);
            writeField("phoneticgiven", name.phoneticGiven, writer);
        }
    }

    /**
     * Has no null check, so a null account fails here.
     */
    private void writeAccount(AccountInfo account, HierarchicalStreamWriter writer) {
        writeField("accountname", account.accountName, writer);
        writeField("accounttype", account.accountType, writer);
        writeField("sourceid", account.sourceId, writer);
        writeField("version", account.version, writer);
        writeField("dirty", account.dirty, writer);
    }

    /**
     * Writes a wrapper node holding one "item" per entry, with the label and primary flag as
     * attributes and the value as text. A null or empty list writes nothing at all, so the reader
     * never sees an empty wrapper from this writer.
     */
    private void writeDataItems(ArrayList items, String nodeName, HierarchicalStreamWriter writer) {
        if (items != null && items.size() != 0) {
            writer.startNode(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                // Every element must be a ContactDataItem, or the cast throws.
                ContactDataItem item = (ContactDataItem) it.next();
                writer.startNode("item");
                writeOldId(item, writer);
                if (item.label != null) {
                    writer.addAttribute("name", item.label);
                }
                String primary = item.getPrimary();
                if (primary != null) {
                    writer.addAttribute("primary", primary);
                }
                if (item.value != null) {
                    writer.setValue(item.value);
                }
                // Closes the "item"; the call after the loop closes the wrapper node.
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * Returns null rather than an empty list when no "item" children are found, matching the
     * writer, which skips empty lists. Children with other tags are stepped over.
     */
    private ArrayList readDataItems(HierarchicalStreamReader reader) {
        ArrayList items = new ArrayList();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("item".equals(reader.getNodeName())) {
                ContactDataItem item = new ContactDataItem();
                readId(reader, item);
                item.label = reader.getAttribute("name");
                item.setPrimary(reader.getAttribute("primary"));
                item.value = reader.getValue();
                items.add(item);
            }
            // Must run for every child, matched or not, so the reader stays in step with the tree.
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * Same layout as writeDataItems but without label or primary attributes.
     */
    private void writeTextItems(ArrayList items, String nodeName, HierarchicalStreamWriter writer) {
        if (items != null && items.size() != 0) {
            writer.startNode(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ContactSimpleItem item = (ContactSimpleItem) it.next();
                writer.startNode("item");
                writeOldId(item, writer);
                if (item.value != null) {
                    writer.setValue(item.value);
                }
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * Returns null for no items, like readDataItems.
     */
    private ArrayList readTextItems(HierarchicalStreamReader reader) {
        ArrayList items = new ArrayList();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("item".equals(reader.getNodeName())) {
                ContactSimpleItem item = new ContactSimpleItem();
                readId(reader, item);
                item.value = reader.getValue();
                items.add(item);
            }
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * Each address field is its own child element of "item", unlike data items, which keep their
     * value as text.
     */
    private void writeAddresses(ArrayList items, String nodeName, HierarchicalStreamWriter writer) {
        if (items != null && items.size() != 0) {
            writer.startNode(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                Address item = (Address) it.next();
                writer.startNode("item");
                writeOldId(item, writer);
                if (item.label != null) {
                    writer.addAttribute("name", item.label);
                }
                writeField("street", item.street, writer);
                writeField("city", item.city, writer);
                writeField("province", item.province, writer);
                writeField("country", item.country, writer);
                writeField("postcode", item.postcode, writer);
                writeField("address", item.formattedAddress, writer);
                writeField("pobox", item.poBox, writer);
                writeField("neighborhood", item.neighborhood, writer);
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * An item is kept only if it has an id, a label or at least one known field. Returns null when
     * nothing is kept.
     */
    private ArrayList readAddresses(HierarchicalStreamReader reader) {
        ArrayList items = new ArrayList();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("item".equals(reader.getNodeName())) {
                // counts the values found for this item; items without any are skipped
                int count = 0;
                Address item = new Address();
                readId(reader, item);
                if (item.getId() != null) {
                    count = 1;
                }
                item.label = reader.getAttribute("name");
                if (item.label != null) {
                    count++;
                }
                // Unknown child tags add nothing: the decrement here cancels the increment at the
                // end of the loop. For example, an id plus street and one unknown tag gives 1 + 1
                // + 0 = 2.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    String nodeName = reader.getNodeName();
                    String value = reader.getValue();
                    if ("street".equals(nodeName)) {
                        item.street = value;
                    } else if ("city".equals(nodeName)) {
                        item.city = value;
                    } else if ("province".equals(nodeName)) {
                        item.province = value;
                    } else if ("country".equals(nodeName)) {
                        item.country = value;
                    } else if ("postcode".equals(nodeName)) {
                        item.postcode = value;
                    } else if ("address".equals(nodeName)) {
                        item.formattedAddress = value;
                    } else if ("pobox".equals(nodeName)) {
                        item.poBox = value;
                    } else if ("neighborhood".equals(nodeName)) {
                        item.neighborhood = value;
                    } else {
                        count--;
                    }
                    reader.moveUp();
                    count++;
                }
                if (count > 0) {
                    items.add(item);
                }
            }
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * Same layout as writeAddresses, with organization fields as child elements.
     */
    private void writeOrganizations(ArrayList items, String nodeName, HierarchicalStreamWriter writer) {
        if (items != null && items.size() != 0) {
            writer.startNode(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ContactOrganization item = (ContactOrganization) it.next();
                writer.startNode("item");
                writeOldId(item, writer);
                if (item.label != null) {
                    writer.addAttribute("name", item.label);
                }
                writeField("company", item.company, writer);
                writeField("title", item.title, writer);
                writeField("department", item.department, writer);
                writeField("jobdescription", item.jobDescription, writer);
                writeField("symbol", item.symbol, writer);
                writeField("phoneticname", item.phoneticName, writer);
                writeField("officelocation", item.officeLocation, writer);
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * Same counting rule as readAddresses: an item with no id, no label and no known field is
     * dropped.
     */
    private ArrayList readOrganizations(HierarchicalStreamReader reader) {
        ArrayList items = new ArrayList();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("item".equals(reader.getNodeName())) {
                // counts the values found for this item; items without any are skipped
                int count = 0;
                ContactOrganization item = new ContactOrganization();
                readId(reader, item);
                if (item.getId() != null) {
                    count = 1;
                }
                item.label = reader.getAttribute("name");
                if (item.label != null) {
                    count++;
                }
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    String nodeName = reader.getNodeName();
                    String value = reader.getValue();
                    if ("company".equals(nodeName)) {
                        item.company = value;
                    } else if ("title".equals(nodeName)) {
                        item.title = value;
                    } else if ("department".equals(nodeName)) {
                        item.department = value;
                    } else if ("jobdescription".equals(nodeName)) {
                        item.jobDescription = value;
                    } else if ("symbol".equals(nodeName)) {
                        item.symbol = value;
                    } else if ("phoneticname".equals(nodeName)) {
                        item.phoneticName = value;
                    } else if ("officelocation".equals(nodeName)) {
                        item.officeLocation = value;
                    } else {
                        count--;
                    }
                    reader.moveUp();
                    count++;
                }
                if (count > 0) {
                    items.add(item);
                }
            }
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * Reads a contact from flat child tags. Name and icon objects are built up front and set back
     * to null at the end if none of their tags appeared.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Contact deviceContact = new Contact();
        readId(reader, deviceContact);
        deviceContact.name = new ContactName();
        deviceContact.icon = new ContactIcon();
        boolean hasNameInfo = false;
        boolean hasIconInfo = false;
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            // An "id" child, if present, overrides the id set by readId above.
            if ("id".equals(nodeName)) {
                deviceContact.setId(reader.getValue());
            } else if ("stared".equals(nodeName)) {
                deviceContact.starred = reader.getValue();
            } else if ("ringtone".equals(nodeName)) {
                deviceContact.ringtone = reader.getValue();
            } else if ("accountname".equals(nodeName)) {
                deviceContact.accountName = reader.getValue();
            } else if ("accounttype".equals(nodeName)) {
                deviceContact.accountType = reader.getValue();
            } else if ("sourceid".equals(nodeName)) {
                deviceContact.sourceId = reader.getValue();
            } else if ("version".equals(nodeName)) {
                deviceContact.version = reader.getValue();
            } else if ("dirty".equals(nodeName)) {
                deviceContact.dirty = reader.getValue();
            } else if ("nameid".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.setId(reader.getValue());

            } else if ("familyname".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.familyName = reader.getValue();

            } else if ("middlename".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.middleName = reader.getValue();
            } else if ("givenname".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.givenName = reader.getValue();
            } else if ("prefix".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.prefix = reader.getValue();
            } else if ("name".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.displayName = reader.getValue();
            } else if ("suffix".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.suffix = reader.getValue();
            } else if ("phoneticfamily".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.phoneticFamily = reader.getValue();
            } else if ("phoneticmiddle".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.phoneticMiddle = reader.getValue();
            } else if ("phoneticgiven".equals(nodeName)) {
                hasNameInfo = true;
                deviceContact.name.phoneticGiven = reader.getValue();
            } else if ("icon".equals(nodeName)) {
                hasIconInfo = true;
                deviceContact.icon.setId(reader.getValue());
            } else if ("icondata".equals(nodeName)) {
                hasIconInfo = true;
                deviceContact.icon.setIconDataString(reader.getValue());
            } else if ("number".equals(nodeName)) {
                deviceContact.numbers = readDataItems(reader);
            } else if ("email".equals(nodeName)) {
                deviceContact.emails = readDataItems(reader);
            } else if ("im".equals(nodeName)) {
                deviceContact.ims = readDataItems(reader);
            } else if ("date".equals(nodeName)) {
                deviceContact.dates = readDataItems(reader);
            } else if ("address".equals(nodeName)) {
                deviceContact.addresses = readAddresses(reader);
            } else if ("organization".equals(nodeName)) {
                deviceContact.organizations = readOrganizations(reader);
            } else if ("sip".equals(nodeName)) {
                deviceContact.sips = readTextItems(reader);
            } else if ("groups".equals(nodeName)) {
                deviceContact.groups = readTextItems(reader);
            } else if ("website".equals(nodeName)) {
                deviceContact.websites = readTextItems(reader);
            } else if ("nickname".equals(nodeName)) {
                deviceContact.nicknames = readTextItems(reader);
            } else if ("note".equals(nodeName)) {
                deviceContact.notes = readTextItems(reader);
            }
            // Closes the current child whatever its tag, including unknown ones.
            reader.moveUp();
        }
        if (!hasNameInfo) {
            deviceContact.name = null;
        }
        if (!hasIconInfo) {
            deviceContact.icon = null;
        }
        return deviceContact;
    }

    /**
     * Writes nothing at all for a null contact, not even an empty "contact" node. "contactid" is
     * written but not read back.
     */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        if (source != null) {
            Contact contact = (Contact) source;
            writer.startNode("contact");
            // Writes the id state before the old id. readId on the read side must match this.
            writeIdState((BaseEntity) contact, writer);
            writeOldId(contact, writer);
            writeField("contactid", contact.contactId, writer);
            writeField("stared", contact.starred, writer);
            writeField("ringtone", contact.ringtone, writer);
            writeName(contact.name, "name", writer);
            writeIcon(contact.icon, "icon", writer);
            writeDataItems(contact.numbers, "number", writer);
            writeDataItems(contact.emails, "email", writer);
            writeDataItems(contact.ims, "im", writer);
            writeDataItems(contact.dates, "date", writer);
            writeAddresses(contact.addresses, "address", writer);
            writeOrganizations(contact.organizations, "organization", writer);
            writeTextItems(contact.sips, "sip", writer);
            // The tag is "groups" in the plural, unlike the other list tags, and must match the
            // reader.
            writeTextItems(contact.groups, "groups", writer);
            writeTextItems(contact.websites, "website", writer);
            writeTextItems(contact.nicknames, "nickname", writer);
            writeTextItems(contact.notes, "note", writer);
            // Closes the "contact" node opened above.
            writer.endNode();
        }
    }

    @Override
    public boolean canConvert(Class type) {
        return Contact.class.isAssignableFrom(type);
    }
}
