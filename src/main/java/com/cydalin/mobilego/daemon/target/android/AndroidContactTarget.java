/*
 * Adapts the Android contacts provider to the ContactStore interface by reading and writing raw
 * contacts and their data rows. Reads query the raw contacts table with rawContactFilter, then
 * walk the data table and pass each row through readDataRow to the per-mimetype helpers built in
 * the constructor, which fill the lists of a ContactChange. Inserts create the raw contact row
 * first and then send one batch of data-row inserts, whose result ids are written back into the
 * queued items. Updates go item by item through each helper's updateItems. Most public methods
 * reassign contentResolver from the context before use; loadPhoto and listAccounts use whatever
 * value it already holds.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.ContactAccount;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.ContactChange;
import com.cydalin.mobilego.daemon.target.ContactDataItem;
import com.cydalin.mobilego.daemon.target.ContactStore;
import com.cydalin.mobilego.daemon.target.DataItem;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.OrganizationData;
import com.cydalin.mobilego.daemon.target.PostalData;
import com.cydalin.mobilego.daemon.target.NameData;
import com.cydalin.mobilego.daemon.target.PhotoChange;
import com.cydalin.mobilego.daemon.target.RatedChange;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * contentResolver, context, sdkVersion, putValue, putAccount and putAccountIfSet are used here but
 * not declared in this class, so they come from CalendarProviderBase.
 */
public class AndroidContactTarget
  extends CalendarProviderBase
  implements ContactStore
{
  /**
   * readDataRow, readPrimaryFlags and the merge loops read these columns by position: 0 is the row
   * id, 11 raw_contact_id, 12 mimetype, 13 and 14 the primary flags and 15 the photo blob.
   * Inserting a column here shifts every later index.
   */
  private final String[] dataProjection = new String[] { "_id", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "raw_contact_id", "mimetype", "is_primary", "is_super_primary", "data15" };
  
  /**
   * There is one helper per data kind, each constructed with this target. readDataRow uses them to
   * parse rows, and insertRawContact and updateRawContact use them to write rows of their kind.
   */
  private EmailMapper emailHelper;
  private EventMapper eventHelper;
  private WebsiteDataHandler websiteHelper;
  private GroupMembershipMapper groupHelper;
  private ImHelper imHelper;
  private OrganizationDataHandler organizationHelper;
  private SipAddressDataHandler sipHelper;
  private PhoneDataHandler phoneHelper;
  private NameHelper nameHelper;
  private NicknameHelper nicknameHelper;
  private NoteHelper noteHelper;
  private ContactPhotoWriter photoHelper;
  private PostalAddressMapper postalHelper;
  /**
   * Only loadPhoto uses this projection, and it reads the four columns by position: row id, blob,
   * primary flag and super-primary flag.
   */
  private final String[] photoProjection = { "_id", "data15", "is_primary", "is_super_primary" };
  /**
   * Read by position, so indices 1 to 3 (contact_id, starred, custom_ringtone) land in contactId,
   * starred and ringtone. insertRawContact and updateRawContact write starred back as starred and
   * ringtone as custom_ringtone.
   */
  private final String[] rawProjection = { "_id", "contact_id", "starred", "custom_ringtone", "account_name", "account_type", "sourceid", "version", "dirty" };
  /**
   * This is the SQL selection used by loadRawContacts and countRawContacts. Every branch of the
   * constructor excludes rows flagged deleted, and two manufacturer branches also exclude one
   * built-in row.
   */
  private String rawContactFilter;
  
  /**
   * Chooses the raw contact filter from Build.MANUFACTURER and builds every helper. sdkVersion is
   * read at the end, so the superclass constructor must already have set it.
   */
  public AndroidContactTarget(Context context)
  {
    super(context);
    String manufacturer = Build.MANUFACTURER;
    // Some vendors keep a built-in "owner" raw contact with _id 1 that must not be listed
    if (manufacturer.equalsIgnoreCase("HTC")) {
      this.rawContactFilter = ("NOT (_id=1 AND account_type='" + "DeviceOnly" + "') AND " + "deleted" + "<>1");
    } else if (!manufacturer.equalsIgnoreCase("Sony Ericsson")) {
      this.rawContactFilter = ("deleted<>1");
    } else {
      this.rawContactFilter = ("NOT (_id=1 AND account_type='" + "com.sonyericsson.localcontacts" + "') AND " + "deleted" + "<>1");
    }
    this.nameHelper = new NameHelper(this);
    this.photoHelper = new ContactPhotoWriter(this);
    this.phoneHelper = new PhoneDataHandler(this);
    this.emailHelper = new EmailMapper(this);
    this.imHelper = new ImHelper(this);
    this.eventHelper = new EventMapper(this);
    this.postalHelper = new PostalAddressMapper(this);
    this.organizationHelper = new OrganizationDataHandler(this);
    this.groupHelper = new GroupMembershipMapper(this);
    this.websiteHelper = new WebsiteDataHandler(this);
    this.nicknameHelper = new NicknameHelper(this);
    this.noteHelper = new NoteHelper(this);
    // The SIP helper exists only on SDK 9 and later, and every use checks it for null.
    if (this.sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
      this.sipHelper = new SipAddressDataHandler(this);
    }
  }
  
  /**
   * Decides whether a light-mode candidate joins the list. It returns true when the list is null
   * or empty, or when compareByScore of the list's first item against the candidate is negative. A
   * tie or a positive result returns false. Only index 0 is compared, whatever else the list
   * holds.
   */
  private boolean isPrimaryCandidate(ArrayList items, RatedChange candidate)
  {
    boolean result = true;
    if ((items != null) && (items.size() > 0))
    {
      if (RatedChange.compareByScore((RatedChange)items.get(0), candidate) < 0) {
        return true;
      }
      result = false;
    }
    return result;
  }
  
  /**
   * Returns one ContactChange per raw contact that passes rawContactFilter, sorted by _id
   * ascending, with only the raw contact columns filled. It returns null, not an empty list, when
   * the query fails or yields no rows. The _id order is what lets streamContacts and
   * readAllContacts merge the result with data rows sorted by raw_contact_id.
   */
  private ArrayList<ContactChange> loadRawContacts()
  {
    Cursor cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, this.rawProjection, this.rawContactFilter, null, "_id");
    ArrayList<ContactChange> contacts;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      contacts = new ArrayList<>(cursor.getCount());
      do
      {
        long rawContactId = cursor.getLong(0);
        ContactChange contact = new ContactChange();
        // The raw contact id is held as the change's value, and every later lookup through
        // getValueAsLong depends on it.
        contact.setValue(rawContactId);
        contact.contactId = cursor.getString(1);
        contact.starred = cursor.getString(2);
        contact.ringtone = cursor.getString(3);
        contact.accountName = cursor.getString(4);
        contact.accountType = cursor.getString(5);
        contact.sourceId = cursor.getString(6);
        contact.version = cursor.getString(7);
        contact.dirty = cursor.getString(8);
        contacts.add(contact);
      } while (cursor.moveToNext());
      if (cursor != null) {
        cursor.close();
      }
    }
    else
    {
      contacts = null;
      if (cursor != null) {
        cursor.close();
      }
    }
    return contacts;
  }
  
  /**
   * Each mimetype goes to a fixed list: phones in phones, emails in emails, im in ims,
   * postal in addresses, organization in organizations, group membership in groups, website in websites,
   * nickname in nicknames, note in notes, and the SIP helper's mimetype in sipAddresses.
   * insertRawContact and updateRawContact read the same lists back, so a change here must be
   * matched there. A null mimetype row is ignored.
   */
  private void readDataRow(Cursor cursor, ContactChange contact, String mimeType, boolean light)
  {
    if (mimeType == null) {
      return;
    }
    long id = cursor.getLong(0);
    if ("vnd.android.cursor.item/name".equals(mimeType))
    {
      NameData name = this.nameHelper.readFromCursor(cursor, id);
      // A stored name is replaced only when compareByScore of the stored name against the new row
      // is negative, so on a tie the row read first stays. The photo branch below follows the same
      // rule.
      if ((contact.nameDetail != null) && (RatedChange.compareByScore(contact.nameDetail, name) >= 0)) {
        return;
      }
      contact.nameDetail = name;
      return;
    }
    if ("vnd.android.cursor.item/photo".equals(mimeType))
    {
      PhotoChange photo = new PhotoChange();
      photo.setValue(id);
      readPrimaryFlags(cursor, photo);
      if ((contact.photo != null) && (RatedChange.compareByScore(contact.photo, photo) >= 0)) {
        return;
      }
      // In light mode the blob in column 15 is not assigned to photo.data, so only the id and
      // flags are carried; loadPhoto can fetch the bytes separately.
      if (!light) {
        photo.data = cursor.getBlob(15);
      }
      contact.photo = photo;
      return;
    }
    if ("vnd.android.cursor.item/group_membership".equals(mimeType))
    {
      // Group membership rows are read in both modes. A null result from the helper is skipped
      // rather than appended.
      DataItem group = this.groupHelper.readFromCursor(cursor, id);
      if (group != null) {
        contact.groups = contact.appendItem(contact.groups, group);
      }
      return;
    }
    if (light)
    {
      // Light mode: keep only the best-ranked phone, email and event, plus the first nickname
      if ("vnd.android.cursor.item/phone_v2".equals(mimeType))
      {
        ContactDataItem phone = this.phoneHelper.readFromCursor(cursor, id);
        if (!isPrimaryCandidate(contact.phones, phone)) {
          return;
        }
        contact.phones = contact.appendItem(contact.phones, phone);
        return;
      }
      if ("vnd.android.cursor.item/email_v2".equals(mimeType))
      {
        ContactDataItem email = this.emailHelper.readFromCursor(cursor, id);
        if (!isPrimaryCandidate(contact.emails, email)) {
          return;
        }
        contact.emails = contact.appendItem(contact.emails, email);
        return;
      }
      if ("vnd.android.cursor.item/contact_event".equals(mimeType))
      {
        ContactDataItem event = this.eventHelper.readFromCursor(cursor, id);
        // In light mode, events that isBirthday rejects are dropped.
        if (!this.eventHelper.isBirthday(event)) {
          return;
        }
        // Only birthdays are kept, and each later one overwrites index 0, so the last birthday read
        // wins.
        if ((contact.events != null) && (contact.events.size() > 0))
        {
          contact.events.set(0, event);
          return;
        }
        contact.events = contact.appendItem(contact.events, event);
        return;
      }
      // In light mode this drops any other mimetype and any nickname after the first. As a result,
      // ims, addresses, organizations, websites, notes and SIP addresses are never read in light
      // mode.
      if ((!"vnd.android.cursor.item/nickname".equals(mimeType)) || ((contact.nicknames != null) && (contact.nicknames.size() != 0))) {
        return;
      }
      DataItem nickname = this.nicknameHelper.readFromCursor(cursor, id);
      contact.nicknames = contact.appendItem(contact.nicknames, nickname);
      return;
    }
    // Full mode appends every row of each kind in the order the cursor delivers it.
    if ("vnd.android.cursor.item/phone_v2".equals(mimeType))
    {
      ContactDataItem phone = this.phoneHelper.readFromCursor(cursor, id);
      contact.phones = contact.appendItem(contact.phones, phone);
      return;
    }
    if ("vnd.android.cursor.item/email_v2".equals(mimeType))
    {
      ContactDataItem email = this.emailHelper.readFromCursor(cursor, id);
      contact.emails = contact.appendItem(contact.emails, email);
      return;
    }
    if ("vnd.android.cursor.item/im".equals(mimeType))
    {
      ContactDataItem im = this.imHelper.readFromCursor(cursor, id);
      contact.ims = contact.appendItem(contact.ims, im);
      return;
    }
    if ("vnd.android.cursor.item/contact_event".equals(mimeType))
    {
      ContactDataItem event = this.eventHelper.readFromCursor(cursor, id);
      contact.events = contact.appendItem(contact.events, event);
      return;
    }
    if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType))
    {
      PostalData postal = this.postalHelper.readFromCursor(cursor, id);
      contact.addresses = contact.appendItem(contact.addresses, postal);
      return;
    }
    if ("vnd.android.cursor.item/organization".equals(mimeType))
    {
      OrganizationData organization = this.organizationHelper.readFromCursor(cursor, id);
      contact.organizations = contact.appendItem(contact.organizations, organization);
      return;
    }
    if ("vnd.android.cursor.item/website".equals(mimeType))
    {
      DataItem website = this.websiteHelper.readFromCursor(cursor, id);
      contact.websites = contact.appendItem(contact.websites, website);
      return;
    }
    if ("vnd.android.cursor.item/nickname".equals(mimeType))
    {
      DataItem nickname = this.nicknameHelper.readFromCursor(cursor, id);
      contact.nicknames = contact.appendItem(contact.nicknames, nickname);
      return;
    }
    if ("vnd.android.cursor.item/note".equals(mimeType))
    {
      DataItem note = this.noteHelper.readFromCursor(cursor, id);
      contact.notes = contact.appendItem(contact.notes, note);
      return;
    }
    // The SIP mimetype is asked of the helper itself. The null check covers SDK levels below 9,
    // where no helper was built.
    if ((this.sipHelper != null) && (this.sipHelper.getMimeType().equals(mimeType)))
    {
      DataItem sip = this.sipHelper.readFromCursor(cursor, id);
      contact.sipAddresses = contact.appendItem(contact.sipAddresses, sip);
    }
  }
  
  /**
   * Copies columns 13 and 14 of dataProjection into the item, so the cursor must come from a query
   * that uses that projection. Photo rows read through photoProjection carry the flags at
   * positions 2 and 3 instead.
   */
  void readPrimaryFlags(Cursor cursor, RatedChange item)
  {
    item.primary = cursor.getInt(13);
    item.superPrimary = cursor.getInt(14);
  }
  
  /**
   * Each flag is put only when non-null, so an item whose flags are unset leaves those columns out
   * of values entirely.
   */
  void writePrimaryFlags(RatedChange item, ContentValues values)
  {
    if (item.primary != null) {
      values.put("is_primary", item.primary);
    }
    if (item.superPrimary != null) {
      values.put("is_super_primary", item.superPrimary);
    }
  }
  
  @Override
  public int countRawContacts()
  {
    this.contentResolver = this.context.getContentResolver();
    ContentResolver resolver = this.contentResolver;
    Uri uri = ContactsContract.RawContacts.CONTENT_URI;
    String[] projection = new String[1];
    int count = 0;
    projection[0] = "_id";
    Cursor cursor = resolver.query(uri, projection, this.rawContactFilter, null, null);
    if (cursor != null)
    {
      count = cursor.getCount();
      cursor.close();
    }
    return count;
  }
  
  @Override
  public int deleteAllRawContacts()
  {
    this.contentResolver = this.context.getContentResolver();
    return this.contentResolver.delete(Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + "?caller_is_syncadapter=true"), "_id > 0", null);
  }
  
  @Override
  public int deleteContact(DataRecord contact)
  {
    return deleteRawContact((ContactChange)contact);
  }
  
  /**
   * Soft-deletes first by setting deleted=1. Only if that update touched a row does it go on to
   * remove the raw contact's data rows, and then the aggregate contact when no sibling raw contact
   * is still live. The result adds the counts of all these steps, so it can exceed 1. The change
   * is marked delete whatever the counts were.
   */
  public int deleteRawContact(ContactChange contact)
  {
    this.contentResolver = this.context.getContentResolver();
    long rawContactId = contact.getValueAsLong();
    Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
    ContentValues values = new ContentValues();
    values.put("deleted", Integer.valueOf(1));
    int result = this.contentResolver.update(rawContactUri, values, null, null);
    if (result > 0)
    {
      result += this.contentResolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id" + "=" + rawContactId, null);
      String[] projection = new String[1];
      boolean hasLiveRawContact = false;
      projection[0] = "contact_id";
      // contact_id is looked up after the update to find the aggregate that owned this raw
      // contact.
      Cursor cursor = this.contentResolver.query(rawContactUri, projection, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        long contactId = cursor.getLong(0);
        if (cursor != null) {
          cursor.close();
        }
        String selection = "contact_id" + "=" + contactId;
        String[] deletedProjection = { "deleted" };
        cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, deletedProjection, selection, null, null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          // The aggregate contact is removed only when no other raw contact of it is still alive
          if (cursor.getCount() > 1) {
            // With a single matching row this loop is skipped and the aggregate is deleted. For
            // example, sibling rows with deleted values 1 and 0 set hasLiveRawContact at the
            // second row, and the aggregate is kept.
            do
            {
              if (cursor.getInt(0) == 0)
              {
                hasLiveRawContact = true;
                break;
              }
            } while (cursor.moveToNext());
          }
          if (cursor != null) {
            cursor.close();
          }
          if (!hasLiveRawContact)
          {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            result += this.contentResolver.delete(contactUri, null, null);
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    contact.operation = ChangeType.delete;
    return result;
  }
  
  /**
   * Builds one comma-separated id list and deletes all of them in a single call; for example, ids
   * 4 and 9 give the selection _id in (4,9) once substring cuts the trailing comma. Null or empty
   * input returns 0 without touching the provider. Unlike deleteRawContact, it does not touch data
   * rows or aggregate contacts.
   */
  public int deleteRawContacts(ContactChange[] contacts)
  {
    if ((contacts == null) || (contacts.length == 0)) {
      return 0;
    }
    this.contentResolver = this.context.getContentResolver();
    String ids = "";
    int count = contacts.length;
    int i = 0;
    while (i < count)
    {
      ids = ids + String.valueOf(contacts[i].getValueAsLong()) + ",";
      i += 1;
    }
    String selection = "_id in (" + ids.substring(0, ids.length() - 1) + ")";
    Uri uri = ContactsContract.RawContacts.CONTENT_URI;
    
    return this.contentResolver.delete(uri, selection, null);
  }
  
  @Override
  public int deleteRawContacts(DataRecord[] contacts)
  {
    // The cast succeeds only when the array was created as a ContactChange[]; a DataRecord[] that
    // merely holds ContactChange elements throws ClassCastException.
    return deleteRawContacts((ContactChange[])contacts);
  }
  
  @Override
  public int insertContact(DataRecord contact)
  {
    return insertRawContact((ContactChange)contact);
  }
  
  /**
   * Inserts the raw contact row on its own first, because every data row needs its new id. The
   * helpers then queue data-row inserts into operations, each adding the matching item to items in
   * the same order, and everything is sent as one batch. Returns 1 on success and 0 when the raw
   * insert returns null or the batch throws. In the null case the batch is still applied, with no
   * operations.
   */
  public int insertRawContact(ContactChange contact)
  {
    ContentValues values = new ContentValues();
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    ArrayList items = new ArrayList<>();
    putValue(values, "starred", contact.starred);
    putValue(values, "custom_ringtone", contact.ringtone);
    putAccountIfSet(contact, values);
    // With aggregation disabled, the provider does not merge this raw contact into an existing
    // aggregate contact.
    values.put("aggregation_mode", ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
    this.contentResolver = this.context.getContentResolver();
    Uri rawContactUri = this.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
    int result = 1;
    if (rawContactUri != null)
    {
      // The new id is stored back on the contact so the caller can address the row later.
      long rawContactId = ContentUris.parseId(rawContactUri);
      contact.setValue(rawContactId);
      if ((contact.nameDetail != null) && (!this.nameHelper.isEmpty(contact.nameDetail)))
      {
        // This model stores the whole name in a single field
        if (Build.MODEL.equalsIgnoreCase("GT-S5570"))
        {
          // For example, given name X, family name Y and a null name become the name "X Y " with a
          // trailing space; with name Z the result is "X Y Z". The given and family names are then
          // cleared, so only the combined name is written.
          String fullName = "";
          if (contact.nameDetail.givenName != null) {
            fullName = contact.nameDetail.givenName + " ";
          }
          if (contact.nameDetail.familyName != null) {
            fullName = fullName + contact.nameDetail.familyName + " ";
          }
          String combined = contact.nameDetail.name != null ? fullName + contact.nameDetail.name : fullName;
          contact.nameDetail.givenName = null;
          contact.nameDetail.familyName = null;
          contact.nameDetail.name = combined;
        }
        this.nameHelper.addInsertOperations(rawContactId, contact.nameDetail, values, operations, items);
      }
      this.phoneHelper.addInsertOperations(rawContactId, contact.phones, operations, items);
      this.emailHelper.addInsertOperations(rawContactId, contact.emails, operations, items);
      this.imHelper.addInsertOperations(rawContactId, contact.ims, operations, items);
      this.eventHelper.addInsertOperations(rawContactId, contact.events, operations, items);
      this.postalHelper.addInsertOperations(rawContactId, contact.addresses, operations, items);
      this.organizationHelper.addInsertOperations(rawContactId, contact.organizations, operations, items);
      this.groupHelper.addInsertOperations(rawContactId, contact.groups, operations, items);
      this.websiteHelper.addInsertOperations(rawContactId, contact.websites, operations, items);
      this.nicknameHelper.addInsertOperations(rawContactId, contact.nicknames, operations, items);
      this.noteHelper.addInsertOperations(rawContactId, contact.notes, operations, items);
      if (this.sipHelper != null) {
        this.sipHelper.addInsertOperations(rawContactId, contact.sipAddresses, operations, items);
      }
      // A photo without bytes is not inserted. Otherwise it is marked insert and appended to items
      // at the same position as its operation, so the id loop below assigns it the new row id.
      // is_super_primary=1 makes it the contact's main photo.
      if ((contact.photo != null) && (contact.photo.data != null))
      {
        items.add(contact.photo);
        contact.photo.operation = ChangeType.insert;
        // values still holds the raw contact columns and was passed to the name helper, so it is
        // cleared before the photo row is built.
        values.clear();
        values.put("raw_contact_id", Long.valueOf(rawContactId));
        values.put("mimetype", "vnd.android.cursor.item/photo");
        values.put("is_super_primary", Integer.valueOf(1));
        values.put("data15", contact.photo.data);
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
      }
      contact.operation = ChangeType.insert;
    }
    else
    {
      result = 0;
    }
    try
    {
      // "com.android.contacts" is the contacts provider authority, as required by applyBatch.
      ContentProviderResult[] results = this.contentResolver.applyBatch("com.android.contacts", operations);
      // Results come back in the order the items were queued
      for (int j = 0; j < results.length; j++)
      {
        // parseId reads the trailing id of each result uri. This depends on every queued operation
        // being an insert that is paired one-to-one with an entry in items.
        long id = ContentUris.parseId(results[j].uri);
        ((ChangeBase)items.get(j)).setValue(id);
      }
    }
    catch (Exception e)
    {
      // Any failure of the batch makes the method return 0, while the raw contact row inserted
      // above stays in place.
      e.printStackTrace();
      result = 0;
    }
    return result;
  }
  
  @Override
  public ContactChange loadContact(ContactChange requested)
  {
    this.contentResolver = this.context.getContentResolver();
    long rawContactId = requested.getValueAsLong();
    Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
    Cursor cursor = this.contentResolver.query(uri, this.rawProjection, null, null, null);
    ContactChange contact;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      contact = new ContactChange();
      contact.setValue(rawContactId);
      contact.contactId = cursor.getString(1);
      contact.starred = cursor.getString(2);
      contact.ringtone = cursor.getString(3);
      contact.accountName = cursor.getString(4);
      contact.accountType = cursor.getString(5);
      contact.sourceId = cursor.getString(6);
      contact.version = cursor.getString(7);
      contact.dirty = cursor.getString(8);
      if (cursor != null) {
        cursor.close();
      }
      String selection = "raw_contact_id" + "=" + rawContactId;
      cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, selection, null, "_id");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        // Here, as in streamContacts and readAllContacts, the group branch of readDataRow is
        // reached only between prepare and release.
        this.groupHelper.prepare();
        do
        {
          readDataRow(cursor, contact, cursor.getString(12), false);
        } while (cursor.moveToNext());
        this.groupHelper.release();
      }
    }
    else
    {
      contact = null;
    }
    if (cursor != null) {
      cursor.close();
    }
    return contact;
  }
  
  @Override
  public ContactChange loadPhoto(ContactChange requested)
  {
    String rawContactId = requested.getValue();
    if (rawContactId != null)
    {
      ContactChange contact = new ContactChange();
      contact.setValue(rawContactId);
      String[] selectionArgs = { rawContactId, "vnd.android.cursor.item/photo" };
      Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.photoProjection, "raw_contact_id=? AND mimetype=?", selectionArgs, "is_super_primary DESC");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        long photoId = cursor.getLong(0);
        PhotoChange photo = new PhotoChange();
        photo.setValue(photoId);
        photo.data = cursor.getBlob(1);
        photo.primary = cursor.getInt(2);
        photo.superPrimary = cursor.getInt(3);
        contact.photo = photo;
      }
      if (cursor != null) {
        cursor.close();
      }
      return contact;
    }
    return null;
  }
  
  @Override
  public ContactAccount[] listAccounts()
  {
    String[] projection = { "account_name", "account_type", "should_sync" };
    String model = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;
    ArrayList<ContactAccount> accounts = new ArrayList<>();
    Cursor cursor = this.contentResolver.query(ContactsContract.Settings.CONTENT_URI, projection, null, null, null);
    if (cursor != null)
    {
      if (cursor.moveToFirst()) {
        do
        {
          ContactAccount info = new ContactAccount();
          info.accountName = cursor.getString(0);
          info.accountType = cursor.getString(1);
          info.shouldSync = cursor.getInt(2);
          // Skip device-specific pseudo accounts
          if (((!model.equalsIgnoreCase("Liquid MT")) || (!info.accountType.equalsIgnoreCase("com.android.contacts.mycard"))) && ((!manufacturer.equalsIgnoreCase("Samsung")) || (!info.accountType.equalsIgnoreCase("vnd.sec.contact.sim"))))
          {
            boolean found = false;
            Iterator<ContactAccount> iterator = accounts.iterator();
            while (iterator.hasNext()) {
              if (iterator.next().accountName.equals(info.accountName))
              {
                found = true;
                break;
              }
            }
            if (!found) {
              accounts.add(info);
            }
          }
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      for (Account account : AccountManager.get(this.context).getAccounts()) {
        // These account types belong to services that do not hold contacts, so they are left out
        // of the list.
        if ((!account.type.equalsIgnoreCase("com.htc.sync.provider.weather")) && (!account.type.equalsIgnoreCase("com.htc.android.Stock")) && (!account.type.equalsIgnoreCase("com.htc.stock")) && (!account.type.equalsIgnoreCase("com.htc.showme")) && (!account.type.equalsIgnoreCase("com.htc.newsreader")) && ((!model.equalsIgnoreCase("Liquid MT")) || (!account.type.equalsIgnoreCase("com.android.contacts.mycard"))))
        {
          boolean found = false;
          Iterator<ContactAccount> iterator = accounts.iterator();
          while (iterator.hasNext()) {
            if (iterator.next().accountName.equals(account.name))
            {
              found = true;
              break;
            }
          }
          if (!found)
          {
            ContactAccount info = new ContactAccount();
            info.accountName = account.name;
            info.accountType = account.type;
            info.shouldSync = 0;
            accounts.add(info);
          }
        }
      }
    }
    if (accounts.isEmpty()) {
      return null;
    }
    return accounts.toArray(new ContactAccount[0]);
  }
  
  @Override
  public void streamContacts(PageCallback callback, boolean light)
  {
    this.contentResolver = this.context.getContentResolver();
    ArrayList<ContactChange> rawContacts = loadRawContacts();
    int total;
    if (rawContacts == null) {
      total = 0;
    } else {
      total = rawContacts.size();
    }
    if (total > 0)
    {
      int pageCount = callback.pageCount(total);
      int pageSize = callback.pageSize();
      Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, null, null, "raw_contact_id");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        this.groupHelper.prepare();
        ArrayList<ContactChange> page = new ArrayList<>(pageSize);
        int count = cursor.getCount();
        int pageIndex = 0;
        // Raw contacts and data rows are both sorted by raw contact id, so they are merged in one pass
        while (rawContacts.size() > 0)
        {
          ContactChange contact = rawContacts.get(0);
          long rawContactId = contact.getValueAsLong();
          // Rows with a lower raw id belong to no listed raw contact and are skipped. The loop
          // stops on the first row with a higher id without advancing, so that row is examined
          // again for the next contact. For example, with contacts 3 and 5 and rows 3, 4, 5: row 3
          // is read for contact 3, row 4 ends that pass, and for contact 5 row 4 is skipped and
          // row 5 read.
          while (cursor.getPosition() < count)
          {
            long rowRawContactId = cursor.getLong(11);
            if (rawContactId == rowRawContactId) {
              readDataRow(cursor, contact, cursor.getString(12), light);
            } else if (rawContactId < rowRawContactId) {
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          page.add(contact);
          rawContacts.remove(0);
          if (page.size() >= pageSize)
          {
            callback.sendPage(pageIndex, pageCount, page.toArray(new ContactChange[0]));
            page.clear();
            if (++pageIndex >= pageCount) {
              break;
            }
          }
        }
        if (cursor != null) {
          cursor.close();
        }
        this.groupHelper.release();
        if (page.size() > 0)
        {
          // For example, with pageSize 10, pageCount 3 and 25 contacts, pages 0 and 1 go out full
          // inside the loop, and the remaining 5 contacts go out here as page 2.
          callback.sendPage(pageCount - 1, pageCount, page.toArray(new ContactChange[0]));
          page.clear();
        }
        return;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    // This is reached when there are no raw contacts or the data query failed. A lone raw contact
    // is still sent, with only its raw columns filled; more than one falls through to the empty
    // signal.
    if (total == 1)
    {
      callback.sendPage(0, 1, new ContactChange[] { rawContacts.get(0) });
      return;
    }
    callback.sendPage(0, 0, null);
  }
  
  @Override
  public ContactChange[] readAllContacts(boolean light)
  {
    this.contentResolver = this.context.getContentResolver();
    ArrayList<ContactChange> rawContacts = loadRawContacts();
    int total;
    if (rawContacts == null) {
      total = 0;
    } else {
      total = rawContacts.size();
    }
    if (total > 0)
    {
      Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, null, null, "raw_contact_id");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        this.groupHelper.prepare();
        ArrayList<ContactChange> list = new ArrayList<>(total);
        int count = cursor.getCount();
        // Raw contacts and data rows are both sorted by raw contact id, so they are merged in one pass
        while (rawContacts.size() > 0)
        {
          ContactChange contact = rawContacts.get(0);
          long rawContactId = contact.getValueAsLong();
          while (cursor.getPosition() < count)
          {
            long rowRawContactId = cursor.getLong(11);
            if (rawContactId == rowRawContactId) {
              readDataRow(cursor, contact, cursor.getString(12), light);
            } else if (rawContactId < rowRawContactId) {
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          list.add(contact);
          rawContacts.remove(0);
        }
        if (cursor != null) {
          cursor.close();
        }
        this.groupHelper.release();
        if (list.size() > 0)
        {
          ContactChange[] contacts = list.toArray(new ContactChange[0]);
          list.clear();
          return contacts;
        }
        return null;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    if (total == 1) {
      return new ContactChange[] { rawContacts.get(0) };
    }
    return null;
  }
  
  @Override
  public int updateContact(DataRecord contact)
  {
    return updateRawContact((ContactChange)contact);
  }
  
  public int updateRawContact(ContactChange contact)
  {
    long rawContactId = contact.getValueAsLong();
    this.contentResolver = this.context.getContentResolver();
    ContentValues values = new ContentValues();
    putValue(values, "starred", contact.starred);
    if ((contact != null) && (contact.ringtone != null))
    {
      String ringtone = contact.ringtone;
      Logger.debug("ContactManager:update, custom_ringtone: " + ringtone);
      Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      // A bare file name is turned into a media store uri; a full uri is kept as it is
      putValue(values, "custom_ringtone", (ringtone.length() > 0) && (Uri.parse(ringtone).getScheme() == null) ? audioUri.toString() + "/" + ringtone : ringtone);
    }
    putAccount(contact, values);
    int count = 0;
    // The raw row is updated only when some column was put, so a change that carries none of those
    // columns skips the call.
    if (values.size() > 0)
    {
      Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
      count = 0 + this.contentResolver.update(rawContactUri, values, null, null);
    }
    if (contact.nameDetail != null)
    {
      if (this.nameHelper.isEmpty(contact.nameDetail))
      {
        count += this.nameHelper.delete(contact.nameDetail);
      }
      else
      {
        String nameId = contact.nameDetail.getValue();
        // An id of null or "0" marks a name that was never stored, so it is inserted, and it
        // counts 1 when the helper returns non-null. A name the helper reports as empty is deleted
        // instead.
        if ((nameId == null) || (nameId.equals("0")))
        {
          if (this.nameHelper.insert(rawContactId, contact.nameDetail, values) != null) {
            count++;
          }
        }
        else
        {
          count += this.nameHelper.update(contact.nameDetail, values);
        }
      }
    }
    // Each helper's updateItems count is added to the total. values is passed to every helper, so
    // what one helper leaves in it is what the next one receives.
    int result = count + this.phoneHelper.updateItems(rawContactId, contact.phones, values) + this.emailHelper.updateItems(rawContactId, contact.emails, values) + this.imHelper.updateItems(rawContactId, contact.ims, values)
        + this.eventHelper.updateItems(rawContactId, contact.events, values) + this.postalHelper.updateItems(rawContactId, contact.addresses, values) + this.organizationHelper.updateItems(rawContactId, contact.organizations, values) + this.groupHelper.updateItems(rawContactId, contact.groups, values)
        + this.websiteHelper.updateItems(rawContactId, contact.websites, values) + this.nicknameHelper.updateItems(rawContactId, contact.nicknames, values) + this.noteHelper.updateItems(rawContactId, contact.notes, values);
    if (this.sipHelper != null) {
      result += this.sipHelper.updateItems(rawContactId, contact.sipAddresses, values);
    }
    if (contact.photo != null)
    {
      // A photo with no bytes means removal, one with bytes but no id is new, and otherwise the
      // stored row is updated.
      if (contact.photo.data == null)
      {
        result += this.photoHelper.delete(contact.photo);
      }
      else if (contact.photo.getValue() == null)
      {
        if (this.photoHelper.insert(rawContactId, contact.photo, values) != null) {
          result++;
        }
      }
      else
      {
        // Fall back to inserting when the stored photo row no longer exists
        int updated = this.photoHelper.update(contact.photo, values);
        // For example, if update returns 0 and insert succeeds, 1 is added; if update returns 0
        // and insert fails, 0 is added; if update returns 2, 2 is added and no insert is tried.
        result += (updated == 0) && (this.photoHelper.insert(rawContactId, contact.photo, values) != null) ? 1 : updated;
      }
    }
    Cursor cursor;
    if (contact.nameDetail != null)
    {
      // data1 of a structured name row holds its display name, and that value replaces the name
      // sent in the change.
      Uri nameUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contact.nameDetail.getValueAsLong());
      cursor = this.contentResolver.query(nameUri, this.dataProjection, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        String displayName = cursor.getString(1);
        contact.nameDetail.name = displayName;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    else
    {
      // Without a name in the change, a NameData is created from data1 of the first data row
      // returned for this raw contact, whatever its mimetype, since no sort order is requested.
      cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, "raw_contact_id" + " = " + contact.getValueAsLong(), null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        String displayName = cursor.getString(1);
        contact.nameDetail = new NameData();
        contact.nameDetail.name = displayName;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    contact.operation = ChangeType.update;
    return result;
  }
}
