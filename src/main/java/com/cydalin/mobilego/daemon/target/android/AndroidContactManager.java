/*
 * Reads, writes and deletes Android contacts through the ContactsContract provider, turning
 * raw-contact rows and their data rows into Contact objects and back. One handler per data kind
 * (name, phone, email, event, address and so on) reads fields from a shared cursor layout and
 * builds insert or update work, and applyDataRow routes each data row to the right handler by its
 * MIME type. The bulk readers load raw contacts sorted by _id and walk a data cursor sorted by
 * raw_contact_id in step with them, so the cursor only moves forward. An insert collects its
 * data-row inserts into one provider batch and matches the results back to the entities by
 * position, while updates and deletes call the provider row by row. Account listing merges the
 * provider's settings table with the AccountManager accounts.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.AccountRecord;
import com.cydalin.mobilego.daemon.target.Address;
import com.cydalin.mobilego.daemon.target.BaseEntity;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.Contact;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ContactBatchSink;
import com.cydalin.mobilego.daemon.target.ContactDataItem;
import com.cydalin.mobilego.daemon.target.ContactIcon;
import com.cydalin.mobilego.daemon.target.ContactName;
import com.cydalin.mobilego.daemon.target.ContactOrganization;
import com.cydalin.mobilego.daemon.target.ContactPriority;
import com.cydalin.mobilego.daemon.target.ContactSimpleItem;
import com.cydalin.mobilego.daemon.target.ContactStore;

import java.util.ArrayList;

/**
 * ContactStore backed by the contacts provider. Each data-kind handler is built with this instance
 * and can reach the primary flag helpers through the static bridge methods below.
 */
public class AndroidContactManager extends CalendarProviderBase implements ContactStore {
    /**
     * SQL selection used by loadRawContacts and countRawContacts. It always excludes rows flagged
     * DELETED, and on two manufacturers it also excludes the raw contact with _id 1 of one account
     * type.
     */
    private String rawContactFilter;
    private NameHandler nameHandler;
    private ContactPhotoWriter photoHandler;
    private PhoneHandler phoneHandler;
    private EmailMapper emailHandler;
    private ImHandler imHandler;
    private EventMapper eventHandler;
    private PostalAddressMapper addressHandler;
    private OrganizationHandler organizationHandler;
    private GroupMembershipMapper groupHandler;
    private WebsiteHandler websiteHandler;
    private NicknameHandler nicknameHandler;
    private NoteHandler noteHandler;
    private CustomDataHandler customDataHandler;

    public AndroidContactManager(Context context) {
        super(context);

        // Account type placed in the exclusion clause. The second manufacturer branch replaces it
        // before building the filter.
        String marker = "DeviceOnly";
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HTC")) {
            rawContactFilter = "NOT (_id=1 AND account_type='" + marker
                    + "') AND " + ContactsContract.RawContacts.DELETED + "<>1";
        } else if (manufacturer.equalsIgnoreCase("Sony Ericsson")) {
            marker = "com.sonyericsson.localcontacts";
            rawContactFilter = "NOT (_id=1 AND account_type='" + marker
                    + "') AND " + ContactsContract.RawContacts.DELETED + "<>1";
        } else {
            // All other devices skip only the rows flagged as deleted.
            rawContactFilter = ContactsContract.RawContacts.DELETED + "<>1";
        }

        // The handlers are created once and reused for every read and write this manager performs.
        nameHandler = new NameHandler(this);
        photoHandler = new ContactPhotoWriter(this);
        phoneHandler = new PhoneHandler(this);
        emailHandler = new EmailMapper(this);
        imHandler = new ImHandler(this);
        eventHandler = new EventMapper(this);
        addressHandler = new PostalAddressMapper(this);
        organizationHandler = new OrganizationHandler(this);
        groupHandler = new GroupMembershipMapper(this);
        websiteHandler = new WebsiteHandler(this);
        nicknameHandler = new NicknameHandler(this);
        noteHandler = new NoteHandler(this);

        // Below SysSDK 9 this stays null, so every later use of customDataHandler is guarded by a
        // null check.
        if (SysSDK >= 9) {
            customDataHandler = new CustomDataHandler(this);
        }
    }

    /**
     * Column order matters because loadRawContacts and getRawContact read indexes 0 through 8 by
     * position.
     */
    private final String[] rawContactProjection = new String[]{
            ContactsContract.RawContacts._ID,ContactsContract.RawContacts.CONTACT_ID,
             ContactsContract.RawContacts.STARRED, ContactsContract.RawContacts.CUSTOM_RINGTONE,
            ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts.VERSION,
            ContactsContract.RawContacts.DIRTY
    };

    /**
     * Positional layout shared by applyDataRow and the handlers: 0 is _id, 1 to 10 are DATA1 to
     * DATA10, 11 is RAW_CONTACT_ID, 12 is MIMETYPE, 13 and 14 are the primary flags, and 15 is
     * DATA15. Reordering it would break readPrimaryFlags (13, 14), the photo blob (15) and the
     * merge loops (11, 12).
     */
    private final String[] dataProjection = new String[]{
            ContactsContract.Data._ID, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6, ContactsContract.Data.DATA7, ContactsContract.Data.DATA8,
            ContactsContract.Data.DATA9, ContactsContract.Data.DATA10,
            ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.IS_SUPER_PRIMARY,
            ContactsContract.Data.DATA15
    };

    /**
     * Used only by loadPhoto, which reads its own indexes 0 to 3 instead of the dataProjection
     * positions.
     */
    private final String[] photoProjection = new String[]{
            ContactsContract.Data._ID, ContactsContract.Data.DATA15,
            ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.IS_SUPER_PRIMARY
    };

    /**
     * Maps the current data row onto contact by MIME type. Name and photo keep a single value, and
     * a new row replaces the held one only when ContactPriority.compare ranks the held one below
     * it. Group memberships are appended unless the handler returns null. When skipPhoto is true,
     * only the best phone, email and event and the first nickname are kept, and rows of the other
     * kinds are ignored. Otherwise every row of each kind is appended.
     */
    private void applyDataRow(Cursor cursor, Contact contact, String mimeType, boolean skipPhoto) {
        if (mimeType == null) {
            return;
        }

        // Column 0 is the data row's _id. Each handler receives it as the item's id.
        long rowId = cursor.getLong(0);

        if ("vnd.android.cursor.item/name".equals(mimeType)) {
            ContactName name = this.nameHandler.readName(cursor, rowId);
            // A compare result of 0 or more keeps the existing name, so on a tie the row seen
            // first wins.
            if ((contact.name != null) &&
                    (ContactPriority.compare(contact.name, name) >= 0)) {
                return;
            }

            contact.name = name;

            return;

        }
        if ("vnd.android.cursor.item/photo".equals(mimeType)) {
            ContactIcon photo = new ContactIcon();
            photo.setId(rowId);
            // The flags are filled in before the comparison that uses this object.
            readPrimaryFlags(cursor, photo);

            if ((contact.photo != null) &&
                    (ContactPriority.compare(contact.photo, photo) >= 0)) {
                return;
            }

            // The blob in column 15 is loaded only when photos are wanted. With skipPhoto set, the
            // icon still carries its id and flags but no data, and loadPhoto can fetch the data
            // later.
            if (!(skipPhoto)) {
                photo.data = cursor.getBlob(15);
            }

            contact.photo = photo;

            return;

        }
        if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
            ContactSimpleItem group = this.groupHandler.readMembership(cursor, rowId);

            if (group == null) {
                return;
            }

            contact.groups = contact.addItem(contact.groups, group);

            return;

        }

        // Light mode, used for exports that leave out photos: at most one representative item is
        // kept for the kinds below.
        if (skipPhoto) {
            if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                ContactDataItem phone = this.phoneHandler.readPhone(cursor, rowId);

                // shouldAddCandidate compares only against element 0. The candidate is added when
                // the list is empty or when element 0 ranks below it.
                if (shouldAddCandidate(contact.phones, phone)) {
                    contact.phones = contact.addItem(contact.phones, phone);
                }

            } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                ContactDataItem email = this.emailHandler.readEmail(cursor, rowId);

                if (shouldAddCandidate(contact.emails, email)) {
                    contact.emails = contact.addItem(contact.emails, email);
                }

            } else if ("vnd.android.cursor.item/contact_event".equals(mimeType)) {
                ContactDataItem event = this.eventHandler.readEvent(cursor, rowId);

                // Only events the mapper calls preferred are kept, as a single element. The first
                // one is appended and later ones overwrite index 0, so the last preferred event
                // read wins.
                if (EventMapper.isPreferredEvent(eventHandler, event)) {
                    if ((contact.events == null) || (contact.events.size() <= 0)) {
                        contact.events = contact.addItem(contact.events, event);
                    } else {
                        contact.events.set(0, event);
                    }

                }

            } else if ("vnd.android.cursor.item/nickname".equals(mimeType) &&
                    ((contact.nicknames == null) || (contact.nicknames.size() == 0))) {
                // Reached only while no nickname is held, so in this mode only the first nickname
                // row read is stored.
                ContactSimpleItem nickname = this.nicknameHandler.readNickname(cursor, rowId);
                contact.nicknames = contact.addItem(contact.nicknames, nickname);
            }


        } else {
            // Full mode appends every row of each recognised kind in cursor order.
            if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                ContactDataItem phone = this.phoneHandler.readPhone(cursor, rowId);
                contact.phones = contact.addItem(contact.phones, phone);

            } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                ContactDataItem email = this.emailHandler.readEmail(cursor, rowId);
                contact.emails = contact.addItem(contact.emails, email);

            } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
                ContactDataItem im = this.imHandler.readIm(cursor, rowId);
                contact.ims = contact.addItem(contact.ims, im);

            } else if ("vnd.android.cursor.item/contact_event".equals(mimeType)) {
                ContactDataItem event = this.eventHandler.readEvent(cursor, rowId);
                contact.events = contact.addItem(contact.events, event);

            } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
                Address address = this.addressHandler.readAddress(cursor, rowId);
                contact.addresses = contact.addItem(contact.addresses, address);

            } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
                ContactOrganization org = this.organizationHandler.readOrganization(
                        cursor, rowId);
                contact.organizations = contact.addItem(contact.organizations, org);

            } else if ("vnd.android.cursor.item/website".equals(mimeType)) {
                ContactSimpleItem website = this.websiteHandler.readWebsite(cursor, rowId);
                contact.websites = contact.addItem(contact.websites, website);

            } else if ("vnd.android.cursor.item/nickname".equals(mimeType)) {
                ContactSimpleItem nickname = this.nicknameHandler.readNickname(cursor, rowId);
                contact.nicknames = contact.addItem(contact.nicknames, nickname);
            } else if ("vnd.android.cursor.item/note".equals(mimeType)) {
                ContactSimpleItem note = this.noteHandler.readNote(cursor, rowId);
                contact.notes = contact.addItem(contact.notes, note);

            } else if ((this.customDataHandler != null) && (this.customDataHandler.getMimeType().equals(mimeType))) {
                // Custom rows match by the handler's own MIME type, and this is checked only when
                // the handler exists.
                ContactSimpleItem customData = this.customDataHandler.readCustomData(cursor, rowId);
                contact.customItems = contact.addItem(contact.customItems, customData);
            }

        }
    }

    /**
     * Reads columns 13 and 14 of dataProjection. Any cursor passed here must use that layout,
     * which is why loadPhoto sets the flags from its own indexes instead.
     */
    private void readPrimaryFlags(Cursor cursor, ContactPriority priority) {
        priority.isPrimary = cursor.getInt(13);
        priority.isSuperPrimary = cursor.getInt(14);
    }

    // Gives the data handlers access to the primary flag helpers.
    static void loadPrimaryFlags(AndroidContactManager manager, Cursor cursor, ContactPriority priority) {
        manager.readPrimaryFlags(cursor, priority);
    }

    /**
     * Static bridge that lets the handlers write the flags into their ContentValues.
     */
    static void storePrimaryFlags(AndroidContactManager manager, ContactPriority priority, ContentValues value) {
        manager.writePrimaryFlags(priority, value);
    }

    /**
     * A null flag is left out of values, so an update leaves that column as stored and an insert
     * gets the provider's default.
     */
    private void writePrimaryFlags(ContactPriority priority, ContentValues value) {
        if (priority.isPrimary != null)
            value.put(ContactsContract.Data.IS_PRIMARY, priority.isPrimary);
        if (priority.isSuperPrimary != null)
            value.put(ContactsContract.Data.IS_SUPER_PRIMARY, priority.isSuperPrimary);
    }

    /**
     * Returns true for a null or empty list. Otherwise it returns true only when element 0, cast
     * to ContactPriority, ranks below the candidate.
     */
    private boolean shouldAddCandidate(ArrayList items, ContactPriority candidate) {
        if ((items == null) || (items.size() <= 0)){
            return true;
        }
        return (ContactPriority.compare((ContactPriority)items.get(0), candidate) < 0);
    }

    /**
     * Queries the raw contacts that pass rawContactFilter, ordered by _id ascending, which is the
     * order the merge loops rely on. Returns null rather than an empty list when no row matches.
     */
    private ArrayList loadRawContacts() {
        ArrayList rawContacts = null;
        Cursor cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, rawContactProjection, rawContactFilter, null, "_id");
        if (cursor.moveToFirst()) {
            rawContacts = new ArrayList(cursor.getCount());
            do {
                long rawContactId = cursor.getLong(0);
				Contact c  = new Contact();
                c.setId(rawContactId);
                c.contactId = cursor.getString(1);
                c.starred = cursor.getString(2);
                c.customRingtone = cursor.getString(3);
                c.accountName = cursor.getString(4);
                c.accountType = cursor.getString(5);
                c.syncSourceId = cursor.getString(6);
                c.version = cursor.getString(7);
                c.dirty = cursor.getString(8);

                rawContacts.add(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rawContacts;
    }

    /**
     * Sends caller_is_syncadapter=true, under which the provider removes the rows instead of only
     * flagging them deleted. The "_id > 0" selection covers every raw contact, and the method
     * returns the provider's count.
     */
    @Override
    public int deleteAllRawContacts() {
        // Most methods refresh the resolver from the context before using it. loadPhoto and
        // getAccounts2 use the field as it stands.
        contentResolver = context.getContentResolver();
        return this.contentResolver.delete(
                Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString()
                        + "?caller_is_syncadapter=true"), "_id > 0", null);
    }

    @Override
    public int insertContact(DataRecord c) {
        // The cast requires a Contact, and any other DataRecord throws ClassCastException.
        return insertRawContact((Contact) c);
    }

    /**
     * Deletes the given raw contacts in one call, using a selection such as "_id in (3,7)". For
     * ids 3 and 7, condition becomes "3,7," and substring drops the trailing comma. A null array
     * returns 0. Unlike deleteRawContact, this sends no sync-adapter flag and does not touch the
     * data rows or the aggregate itself.
     */
    public int deleteContacts(Contact[] contacts) {
    	int result = 0;
    	if(contacts != null){
    		contentResolver = context.getContentResolver();
    		String condition = "";
    		for(Contact c : contacts){
    			condition += String.valueOf(c.getId()) + ",";
    		}
    		String where = ContactsContract.RawContacts._ID + " in (" + condition.substring(0, condition.length() -1)+ ")";
    		Uri raw_uri = ContactsContract.RawContacts.CONTENT_URI;
    		result = contentResolver.delete(raw_uri, where, null);
    	}
    	
    	return result;
    }

    @Override
    public int deleteContactEntities(DataRecord[] contacts) {
        // The array cast needs an array created as Contact[], not just a DataRecord[] holding
        // contacts.
        return deleteContacts((Contact[]) contacts);
    }

    /**
     * Loads one raw contact by c.getId() and then all of its data rows ordered by _id, passing
     * each through applyDataRow with photos included. Returns null when the raw row is not found.
     * rawContactFilter is not applied here, so a raw contact flagged deleted is still returned.
     */
    @Override
    public Contact getRawContact(Contact c) {
        Contact contact = null;

        contentResolver = context.getContentResolver();

        long contactId = c.getId();

        Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);


        Cursor cursor = contentResolver.query(rawContactUri, rawContactProjection, null, null, null);
        if (cursor.moveToFirst()) {
            contact = new Contact();
            contact.setId(contactId);
            contact.contactId = cursor.getString(1);
            contact.starred = cursor.getString(2);
            contact.customRingtone = cursor.getString(3);
            contact.accountName = cursor.getString(4);
            contact.accountType = cursor.getString(5);
            contact.syncSourceId = cursor.getString(6);
            contact.version = cursor.getString(7);
            contact.dirty = cursor.getString(8);
            // The first cursor is closed here before the variable is reused. The close after the
            // block then releases either the data cursor or, when no raw row was found, the first
            // cursor.
            cursor.close();

            String filter = ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId;
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, dataProjection, filter, null, ContactsContract.Data._ID);

            if (cursor.moveToFirst()) {
                // The group handler's setup call runs before the row loop and closeGroupIds runs
                // after it. The same pairing appears in both bulk readers.
                this.groupHandler.isMotorolaDevice();
                do {
                    String mimeType = cursor.getString(12);
                    applyDataRow(cursor, contact, mimeType, false);
                }
                while (cursor.moveToNext());

                this.groupHandler.closeGroupIds();
            }
        }
        cursor.close();

        return contact;
    }

    /**
     * Merges two sorted streams, raw contacts by _id and data rows by RAW_CONTACT_ID. For each
     * contact, rows with a matching id are applied, rows with a lower id are skipped, and the
     * first higher id stops the inner loop without moving the cursor, so that row waits for the
     * next contact. Finished contacts are grouped into batches of sink.getBatchSize() and passed
     * to writeBatch with their batch index and nBatches.
     */
    @Override
    public void exportContacts(ContactBatchSink sink, boolean skipPhoto)
    {
        this.contentResolver = context.getContentResolver();
        ArrayList rawContacts = loadRawContacts();

        int nContacts = 0;

        if (rawContacts != null) {
            nContacts = rawContacts.size();
        }

        if (nContacts > 0) {
            int nBatches = sink.computeBatchCount(nContacts);
            int batchSize = sink.getBatchSize();

            // The data query has no selection, so it also returns rows of raw contacts excluded by
            // rawContactFilter. The merge skips those because their ids never match a loaded
            // contact.
            Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, dataProjection, null, null, ContactsContract.Data.RAW_CONTACT_ID);

            if (cursor.moveToFirst()) {
                this.groupHandler.isMotorolaDevice();
                ArrayList array = new ArrayList(batchSize);

                int maxPosition = cursor.getCount();
                int currentBatchIndex = 0;

                while (rawContacts.size() > 0) {
                    Contact contact = (Contact) rawContacts.get(0);
                    long contactId = contact.getId();

                    // Example: contacts 5 and 8, data rows with raw ids 3, 5, 5 and 8. For contact
                    // 5, row 3 is skipped, both rows 5 are applied, and row 8 ends the inner loop.
                    // Contact 8 then applies row 8, and moveToNext fails.
                    while (cursor.getPosition() < maxPosition) {
                        long rawContactId = cursor.getLong(11);
                        if (contactId == rawContactId) {
                            applyDataRow(cursor, contact, cursor.getString(12), skipPhoto);
                        }
                        else if (contactId <= rawContactId) {
                            if (contactId < rawContactId) {
                                break;
                            }
                        }
                        // When moveToNext fails, the cursor sits past the last row, at position
                        // maxPosition. Every remaining contact then skips the inner loop and is
                        // added without data rows.
                        if (!(cursor.moveToNext()))
                            break;
                    }
                    array.add(contact);
                    rawContacts.remove(0);

                    // A full batch is written and cleared. Once currentBatchIndex reaches nBatches
                    // the outer loop stops, even if contacts remain in rawContacts.
                    if (array.size() >= batchSize) {
                        sink.writeBatch(currentBatchIndex, nBatches, (Contact[]) array.toArray(new Contact[0]));

                        array.clear();

                        currentBatchIndex++;

                        if (currentBatchIndex >= nBatches)
                            break;
                    }
                }
                cursor.close();

                this.groupHandler.closeGroupIds();

                // Any leftover partial batch is sent with index nBatches - 1, as the final batch.
                // Example: for 25 contacts and a batch size of 10, if computeBatchCount returns 3,
                // batches 0 and 1 go out full and the last 5 contacts go out as batch 2.
                if (array.size() > 0) {
                    sink.writeBatch(nBatches - 1, nBatches, (Contact[]) array.toArray(new Contact[0]));
                    array.clear();
                }
                return;
            }

            // Reached only when the data query returns no rows.
            cursor.close();
        }

        // Without data rows, a single raw contact is still sent, with its raw columns only. With
        // no contacts, or with two or more contacts but no data rows, writeBatch(0, 0, null) is
        // called.
        if (nContacts == 1)
            sink.writeBatch(0, 1, new Contact[]{(Contact) rawContacts.get(0)});
        else
            sink.writeBatch(0, 0, null);
    }

    /**
     * Runs the same forward-only merge as exportContacts but collects every contact into one
     * array. Returns null when there are no raw contacts.
     */
    @Override
    public Contact[] getAllRawContacts(boolean skipPhoto) {
        Contact[] result = null;
        this.contentResolver = context.getContentResolver();
        ArrayList rawContacts = loadRawContacts();

        int nContacts = 0;
        if (rawContacts != null) {
            nContacts = rawContacts.size();
        }

        if (nContacts > 0) {
            Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, dataProjection, null, null, ContactsContract.Data.RAW_CONTACT_ID);

            if (cursor.moveToFirst()) {
                this.groupHandler.isMotorolaDevice();
                ArrayList array = new ArrayList(nContacts);

                int maxPosition = cursor.getCount();

                while (rawContacts.size() > 0) {
                    Contact contact = (Contact) rawContacts.get(0);
                    long contactId = contact.getId();

                    while (cursor.getPosition() < maxPosition) {
                        long rawContactId = cursor.getLong(11);
                        if (contactId == rawContactId)
                            applyDataRow(cursor, contact, cursor.getString(12), skipPhoto);
                        else if (contactId <= rawContactId) {
                            if (contactId < rawContactId)
                                break;
                        }
                        if (!(cursor.moveToNext()))
                            break;
                    }
                    array.add(contact);
                    rawContacts.remove(0);
                }
                cursor.close();

                this.groupHandler.closeGroupIds();

                if (array.size() > 0) {
                    result = (Contact[]) array.toArray(new Contact[0]);
                    array.clear();
                }
                return result;
            }

            cursor.close();
        }

        // As in exportContacts, when the data query is empty a lone raw contact is still returned.
        // With two or more contacts and no data rows, the result stays null.
        if (nContacts == 1)
            result = new Contact[]{(Contact) rawContacts.get(0)};

        return result;
    }

    /**
     * Uses the same rawContactFilter as loadRawContacts, so the count matches the number of
     * contacts the bulk readers load. A null cursor gives 0.
     */
    @Override
    public int countRawContacts() {
        int count = 0;
        this.contentResolver = context.getContentResolver();
        Cursor cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                ContactsContract.RawContacts._ID}, rawContactFilter, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @Override
    public int updateContact(DataRecord c) {
        // The cast requires a Contact, as in insertContact.
        return updateRawContact((Contact) c);
    }

    /**
     * Uses the requested contact's source id as the raw_contact_id in the filter. The result is a
     * new Contact carrying only that source id and, when a photo row exists, the super-primary one
     * first because of the descending sort. Returns null when the source id is null.
     */
    @Override
    public Contact loadPhoto(Contact requested) {
        Contact contact = null;
        String sourceId = requested.getSourceId();
        if (sourceId != null) {
            contact = new Contact();
            contact.setSourceId(sourceId);
            String[] filterValues = new String[]{sourceId, "vnd.android.cursor.item/photo"};
            Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, photoProjection, "raw_contact_id=? AND mimetype=?", filterValues, "is_super_primary DESC");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                ContactIcon photo = new ContactIcon();
                photo.setId(id);
                photo.data = cursor.getBlob(1);
                photo.isPrimary = cursor.getInt(2);
                photo.isSuperPrimary = cursor.getInt(3);
                contact.photo = photo;
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * Inserts the raw contact row first to obtain its id, then collects data-row inserts from each
     * handler into operations, keeping entities as a parallel list. One applyBatch runs them all,
     * and the new ids are assigned back by index. For this to work, every operation must have
     * exactly one entity at the same position, as the photo insert below keeps. Returns 1 on
     * success and 0 when the raw insert yields no URI or the batch throws.
     */
    public int insertRawContact(Contact contact) {
        int result = 0;
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>();

        updateColumn(values, ContactsContract.RawContacts.STARRED, contact.starred);
        updateColumn(values, ContactsContract.RawContacts.CUSTOM_RINGTONE, contact.customRingtone);
        updateContactSyncColumns(contact, values);
        // Disabled aggregation stops the provider from joining this raw contact with others into
        // one aggregate contact.
        values.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
        contentResolver = context.getContentResolver();
        Uri contactUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);

        if(contactUri != null){
            long contactId = ContentUris.parseId(contactUri);
            contact.setId(contactId);

            if ((contact.name != null) && (!this.nameHandler.isEmptyName(contact.name))) {
                String model = Build.MODEL;
                // For one specific Build.MODEL, the name parts are joined into familyName and the
                // given and middle names are cleared. Example: "Ann", "B" and "Lee" become
                // familyName "Ann B Lee". This changes the caller's contact.name as well.
                if (model.equalsIgnoreCase("GT-S5570")) {
                    String displayName = "";
                    if (contact.name.givenName != null) {
                        displayName = displayName + contact.name.givenName + " ";
                    }
                    if (contact.name.middleName != null) {
                        displayName = displayName + contact.name.middleName + " ";
                    }
                    if (contact.name.familyName != null) {
                        displayName = displayName + contact.name.familyName;
                    }
                    contact.name.givenName = null;
                    contact.name.middleName = null;
                    contact.name.familyName = displayName;
                }
                this.nameHandler.addInsertOperation(contactId, contact.name, values, operations, entities);
            }

            this.phoneHandler.addInsertOperations(contactId, contact.phones, operations, entities);
            this.emailHandler.addInsertOperations(contactId, contact.emails, operations, entities);
            this.imHandler.addInsertOperations(contactId, contact.ims, operations, entities);
            this.eventHandler.addInsertOperations(contactId, contact.events, operations, entities);
            this.addressHandler.addInsertOperations(contactId, contact.addresses, operations, entities);
            this.organizationHandler.addInsertOperations(contactId, contact.organizations, operations, entities);
            this.groupHandler.addInsertOperations(contactId, contact.groups, operations, entities);
            this.websiteHandler.addInsertOperations(contactId, contact.websites, operations, entities);
            this.nicknameHandler.addInsertOperations(contactId, contact.nicknames, operations, entities);
            this.noteHandler.addInsertOperations(contactId, contact.notes, operations, entities);

            if (this.customDataHandler != null) {
                this.customDataHandler.addInsertOperations(contactId, contact.customItems, operations, entities);
            }
            // The photo is inserted only when it has data, and always as super primary. Its entity
            // is added in the same step as its operation so the positions stay aligned.
            if ((contact.photo != null) && (contact.photo.data != null)) {
                entities.add(contact.photo);
                contact.photo.changeType = ChangeType.insert;
                // values still holds the raw contact columns, so it is cleared before being reused
                // for the photo row.
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/photo");
                values.put(ContactsContract.Data.IS_SUPER_PRIMARY, Integer.valueOf(1));
                values.put(ContactsContract.Data.DATA15, contact.photo.data);

                ContentProviderOperation operation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
                operations.add(operation);
            }
            contact.changeType = ChangeType.insert;
            result = 1;
        }
		
		
		// When the raw insert failed, operations is empty and the batch is applied with nothing in
		// it, leaving result at 0.
		try
		{
			ContentProviderResult[] cpr = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
			for(int i = 0;i < cpr.length;i++){
				ContentProviderResult result2 = cpr[i];
				// Each result URI ends with the new data row's id, which goes to the entity at the
				// same index.
				long contactId = ContentUris.parseId(result2.uri);
				
				entities.get(i).setId(contactId);
			}
		}catch(Exception ex){
			// Any failure resets result to 0 and prints the stack trace, and entities whose ids
			// were not reached keep their previous ids.
			result = 0;
			ex.printStackTrace();
		}
		

        return result;
    }

    @Override
    public int deleteContact(DataRecord contactBase) {
        return deleteRawContact((Contact) contactBase);
    }

    /**
     * Lists accounts from the provider's settings table first, keeping its should_sync value, and
     * then adds AccountManager accounts not already listed. Duplicates are judged by account name
     * only, so two types sharing a name yield one record. Returns null when nothing was collected
     * or the settings cursor is null.
     */
    @Override
    public AccountRecord[] getAccounts2() {
        AccountRecord[] records = null;
        String[] filter = new String[]{"account_name", "account_type", "should_sync"};
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        ArrayList records2 = new ArrayList();
        AccountRecord account = null;

        Cursor cursor = this.contentResolver.query(ContactsContract.Settings.CONTENT_URI, filter, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    account = new AccountRecord();
                    account.accountName = cursor.getString(0);
                    account.accountType = cursor.getString(1);
                    account.shouldSync = cursor.getInt(2);

                    // The first test drops one account type on one model, and the second drops
                    // another type on one manufacturer.
                    if ((!(model.equalsIgnoreCase("Liquid MT"))) || (!(account.accountType.equalsIgnoreCase("com.android.contacts.mycard")))) {
                        if ((!(manufacturer.equalsIgnoreCase("Samsung"))) || (!(account.accountType.equalsIgnoreCase("vnd.sec.contact.sim")))) {
                            boolean hasAccount = false;
                            // The first settings row seen for an account name is the one kept.
                            for (AccountRecord account2 : (ArrayList<AccountRecord>) records2) {
                                if (account2.accountName.equals(account.accountName)) {
                                    hasAccount = true;
                                    break;
                                }
                            }

                            if (hasAccount == false) {
                                records2.add(account);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // AccountManager is consulted only inside the non-null cursor branch.
            AccountManager accountManager = AccountManager.get(context);

            Account[] accounts = accountManager.getAccounts();
            for (Account account1 : accounts) {
                // Five listed account types are never reported.
                if ((account1.type.equalsIgnoreCase("com.htc.sync.provider.weather"))
                        || (account1.type.equalsIgnoreCase("com.htc.android.Stock"))
                        || (account1.type.equalsIgnoreCase("com.htc.stock"))
                        || (account1.type.equalsIgnoreCase("com.htc.showme"))
                        || (account1.type.equalsIgnoreCase("com.htc.newsreader"))) {
                    continue;
                }
                if ((model.equalsIgnoreCase("Liquid MT")) && (account1.type.equalsIgnoreCase("com.android.contacts.mycard"))) {
                    continue;
                }

                boolean hasAccount2 = false;
                for (AccountRecord account3 : (ArrayList<AccountRecord>) records2) {
                    if (account3.accountName.equals(account1.name)) {
                        hasAccount2 = true;
                        break;
                    }

                }

                if (hasAccount2 == false) {
                    AccountRecord accountRecord = new AccountRecord();
                    accountRecord.accountName = account1.name;
                    accountRecord.accountType = account1.type;
                    // Accounts found only through AccountManager get shouldSync 0.
                    accountRecord.shouldSync = 0;
                    records2.add(accountRecord);
                }
            }
        }
        if (!records2.isEmpty()) {
            records = (AccountRecord[]) records2.toArray(new AccountRecord[0]);
        }

        return records;
    }

    /**
     * Updates the raw contact's columns, then each data kind, and sums the counts the handlers
     * return. A name that is empty is deleted. A name with a source id other than null or "0" is
     * updated, and any other name is inserted. The method then reads the first data column back
     * into name.displayName and marks the contact as updated.
     */
    public int updateRawContact(Contact contact) {
        long contactId = contact.getId();
        contentResolver = context.getContentResolver();

        int result = 0;

        ContentValues values = new ContentValues();
        updateColumn(values, ContactsContract.RawContacts.STARRED, contact.starred);
        
        if(contact != null && contact.customRingtone != null){
        	String ringtone = contact.customRingtone;
        	Logger.d("ContactManager:update, custom_ringtone: " + ringtone);
        	
        	Uri defaultUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            
            // An empty ringtone is stored as is. A value without a scheme gets the external audio
            // URI as a prefix: "42" becomes ".../media/42".
            if(ringtone.length() > 0){            	
                if(Uri.parse(ringtone).getScheme() != null){
                	// Already a full URI, used as is.
                }else{
                	// A bare ringtone id gets the external audio URI as prefix.
                	ringtone = defaultUri.toString() + "/" + ringtone;
                }
            }

            updateColumn(values, ContactsContract.RawContacts.CUSTOM_RINGTONE, ringtone);
        }

        // The raw contact row is updated only when at least one column was put into values.
        // Otherwise result stays 0 at this point.
        updateContactAccount(contact, values);

        if (values.size() > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
            result += contentResolver.update(uri, values, null, null);
        }

        if (contact.name != null) {
            if (this.nameHandler.isEmptyName(contact.name)) {
                result += this.nameHandler.deleteName(contact.name);
            } else {

                String sourceId = contact.name.getSourceId();
                // A source id of "0" is treated like a missing one, so the name row is inserted
                // instead of updated.
                if ((sourceId != null) && (!(sourceId.equals("0")))) {
                    result += this.nameHandler.updateName(contact.name, values);
                } else if (this.nameHandler.insertName(contactId, contact.name, values) != null) {
                    result += 1;
                }
            }

        }

        // Each handler gets the raw contact id and its list and returns its own count, which is
        // added to result.
        result += this.phoneHandler.updateItems(contactId, contact.phones, values);
        result += this.emailHandler.updateItems(contactId, contact.emails, values);
        result += this.imHandler.updateItems(contactId, contact.ims, values);
        result += this.eventHandler.updateItems(contactId, contact.events, values);
        result += this.addressHandler.updateItems(contactId, contact.addresses, values);
        result += this.organizationHandler.updateItems(contactId, contact.organizations, values);
        result += this.groupHandler.updateItems(contactId, contact.groups, values);
        result += this.websiteHandler.updateItems(contactId, contact.websites, values);
        result += this.nicknameHandler.updateItems(contactId, contact.nicknames, values);
        result += this.noteHandler.updateItems(contactId, contact.notes, values);
        if (this.customDataHandler != null) {
            result += this.customDataHandler.updateItems(contactId, contact.customItems, values);
        }

        // For the photo, null data deletes the stored photo and a missing source id inserts a new
        // one. Otherwise it updates the stored photo and falls back to inserting when the update
        // changes no rows. A successful insert adds 1.
        if (contact.photo != null) {
            if (contact.photo.data == null) {
                result += this.photoHandler.deletePhoto(contact.photo);
            } else if (contact.photo.getSourceId() == null) {
                if (this.photoHandler.insertPhoto(contactId, contact.photo, values) != null)
                    result += 1;
            } else {
                int count = this.photoHandler.updatePhoto(contact.photo, values);

                // Because of the short-circuit, insertPhoto runs only when the update count is 0.
                // Example: if the count is 0 and the insert returns a URI, result gains 1. If the
                // count is 2, result gains 2 and nothing is inserted.
                if ((count != 0) || (this.photoHandler.insertPhoto(contactId, contact.photo, values) == null))
                    result += count;
                else {
                    result += 1;
                }
            }
        }

        // read back the first data column of the stored row
        if (contact.name != null) {
            // The lookup uses the name item's id, so displayName receives DATA1 of that name row.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contact.name.getId());
            Cursor cursor = contentResolver.query(uri, dataProjection, null, null, null);
            if (cursor.moveToFirst()) {
                String str = cursor.getString(1);
                contact.name.displayName = str;
            }
            cursor.close();
        } else {
            // Without a name, the first data row the provider returns for this raw contact is
            // used, whatever its MIME type. The new ContactName holds only that displayName.
            String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + contact.getId();
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, dataProjection, where, null, null);
            if (cursor.moveToFirst()) {
                String str2 = cursor.getString(1);
                contact.name = new ContactName();
                contact.name.displayName = str2;
            }
            cursor.close();
        }
        contact.changeType = ChangeType.update;

        return result;
    }

    /**
     * Flags the raw contact as deleted and removes its data rows. If no other non-deleted raw
     * contact shares its aggregate, the aggregate contact is deleted too. The returned count sums
     * all three steps and stays 0 when the flag update changes nothing.
     */
    public int deleteRawContact(Contact contact) {
        int result = 0;
        contentResolver = context.getContentResolver();
        long contactId = contact.getId();
        Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);

        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, Integer.valueOf(1));
        result = contentResolver.update(uri, values, null, null);
        if (result > 0) {
            String filter = ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId;
            // The data rows are deleted only after the flag update reports a changed row.
            result += this.contentResolver.delete(ContactsContract.Data.CONTENT_URI, filter, null);

            String[] columns = {ContactsContract.RawContacts.CONTACT_ID};
            Cursor cursor = contentResolver.query(uri, columns, null, null, null);
            if (cursor.moveToFirst()) {
                long rawContactId = cursor.getLong(0);
                cursor.close();

                String where = ContactsContract.RawContacts.CONTACT_ID + "=" + rawContactId;
                columns = new String[]{ContactsContract.RawContacts.DELETED};
                boolean nonDeletedExists = false;
                cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, columns, where, null, null);
                if (cursor.moveToFirst()) {
                    // With a single raw row, this one, nonDeletedExists stays false and the
                    // aggregate is deleted. With several rows, any row still showing DELETED 0
                    // keeps the aggregate, and the just-flagged row reads 1.
                    if (cursor.getCount() > 1) {
                        do {
                            int deleted = cursor.getInt(0);
                            if (deleted == 0) {
                                nonDeletedExists = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    if (!(nonDeletedExists)) {
                        // rawContactId holds the aggregate CONTACT_ID read above.
                        uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);
                        result += this.contentResolver.delete(uri, null, null);
                    }
                }

            }
            cursor.close();
        }
        // The change type is set to delete even when the provider changed no rows.
        contact.changeType = ChangeType.delete;

        return result;
    }
}
