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

public class AndroidContactTarget
  extends CalendarProviderBase
  implements ContactStore
{
  /**
   * Readers use positions: 0 is the row id, 1 is data1, 11 raw_contact_id, 12 mimetype, 13 and 14
   * the primary flags, 15 the photo blob. Reordering breaks every cursor reader in this class.
   */
  private final String[] dataProjection = new String[] { "_id", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "raw_contact_id", "mimetype", "is_primary", "is_super_primary", "data15" };
  
  private EmailMapper emailHelper;
  private EventMapper eventHelper;
  private WebsiteDataHandler websiteHelper;
  private GroupMembershipMapper groupHelper;
  private ImHelper imHelper;
  private OrganizationDataHandler organizationHelper;
  private SipAddressDataHandler extensionHelper;
  private PhoneDataHandler phoneHelper;
  private NameHelper nameHelper;
  private NicknameHelper nicknameHelper;
  private NoteHelper noteHelper;
  private ContactDataWriter2 photoHelper;
  private PostalAddressMapper postalHelper;
  private final String[] photoProjection = { "_id", "data15", "is_primary", "is_super_primary" };
  /**
   * Read by position, so indices 1 to 3 (contact_id, starred, custom_ringtone) land in contactId,
   * starred and ringtone. insertRawContact and updateRawContact write starred back as starred and
   * ringtone as custom_ringtone.
   */
  private final String[] rawProjection = { "_id", "contact_id", "starred", "custom_ringtone", "account_name", "account_type", "sourceid", "version", "dirty" };
  private String rawContactFilter;
  
  public AndroidContactTarget(Context paramContext)
  {
    super(paramContext);
    String manufacturer = Build.MANUFACTURER;
    // Some vendors keep a built-in "owner" raw contact with _id 1 that must not be listed
    if (manufacturer.equalsIgnoreCase("HTC")) {
      // Every filter excludes rows with deleted set. countRawContacts uses the same filter, so its
      // count matches what loadRawContacts lists.
      this.rawContactFilter = ("NOT (_id=1 AND account_type='" + "DeviceOnly" + "') AND " + "deleted" + "<>1");
    } else if (!manufacturer.equalsIgnoreCase("Sony Ericsson")) {
      this.rawContactFilter = ("deleted<>1");
    } else {
      this.rawContactFilter = ("NOT (_id=1 AND account_type='" + "com.sonyericsson.localcontacts" + "') AND " + "deleted" + "<>1");
    }
    this.nameHelper = new NameHelper(this);
    this.photoHelper = new ContactDataWriter2(this);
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
    // The extension helper exists only on SDK 9 and later, and every use checks it for null.
    if (this.sdkVersion >= 9) {
      this.extensionHelper = new SipAddressDataHandler(this);
    }
  }
  
  /**
   * True when the list is null or empty, or when the item at index 0 scores lower than the
   * candidate by compareByScore.
   */
  private boolean isPrimaryCandidate(ArrayList paramArrayList, RatedChange paramRatedChange)
  {
    boolean bool = true;
    if ((paramArrayList != null) && (paramArrayList.size() > 0))
    {
      if (RatedChange.compareByScore((RatedChange)paramArrayList.get(0), paramRatedChange) < 0) {
        return true;
      }
      bool = false;
    }
    return bool;
  }
  
  private ArrayList<ContactChange> loadRawContacts()
  {
    // Sorted by _id, which the merge in streamContacts and readAllContacts relies on. Returns
    // null, not an empty list, when nothing matches.
    Cursor cursor = this.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, this.rawProjection, this.rawContactFilter, null, "_id");
    ArrayList<ContactChange> contacts;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      contacts = new ArrayList<>(cursor.getCount());
      do
      {
        long l = cursor.getLong(0);
        ContactChange localContactChange = new ContactChange();
        localContactChange.setValue(l);
        localContactChange.contactId = cursor.getString(1);
        localContactChange.starred = cursor.getString(2);
        localContactChange.ringtone = cursor.getString(3);
        localContactChange.accountName = cursor.getString(4);
        localContactChange.accountType = cursor.getString(5);
        localContactChange.sourceId = cursor.getString(6);
        localContactChange.version = cursor.getString(7);
        localContactChange.dirty = cursor.getString(8);
        contacts.add(localContactChange);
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
   * nickname in nicknames, note in notes, and the extension helper's mimetype in sipAddresses.
   * insertRawContact and updateRawContact read the same lists back, so a change here must be
   * matched there. A null mimetype row is ignored.
   */
  private void readDataRow(Cursor paramCursor, ContactChange paramContactChange, String paramString, boolean paramBoolean)
  {
    if (paramString == null) {
      return;
    }
    long l2 = paramCursor.getLong(0);
    if ("vnd.android.cursor.item/name".equals(paramString))
    {
      NameData name = this.nameHelper.readFromCursor(paramCursor, l2);
      // A later name row replaces the kept one only if it scores strictly higher; on a tie the row
      // read first stays.
      if ((paramContactChange.nameDetail != null) && (RatedChange.compareByScore(paramContactChange.nameDetail, name) >= 0)) {
        return;
      }
      paramContactChange.nameDetail = name;
      return;
    }
    if ("vnd.android.cursor.item/photo".equals(paramString))
    {
      PhotoChange photo = new PhotoChange();
      photo.setValue(l2);
      readBaseFields(paramCursor, photo);
      // Flags are read before the blob, so a losing photo row never loads its data. In light mode
      // the kept photo has an id and flags but no data.
      if ((paramContactChange.photo != null) && (RatedChange.compareByScore(paramContactChange.photo, photo) >= 0)) {
        return;
      }
      if (!paramBoolean) {
        photo.data = paramCursor.getBlob(15);
      }
      paramContactChange.photo = photo;
      return;
    }
    if ("vnd.android.cursor.item/group_membership".equals(paramString))
    {
      DataItem group = this.groupHelper.readFromCursor(paramCursor, l2);
      if (group != null) {
        paramContactChange.groups = paramContactChange.appendItem(paramContactChange.groups, group);
      }
      return;
    }
    if (paramBoolean)
    {
      // Light mode: keep only the best-ranked phone, email and event, plus the first nickname
      if ("vnd.android.cursor.item/phone_v2".equals(paramString))
      {
        ContactDataItem phone = this.phoneHelper.readFromCursor(paramCursor, l2);
        // Accepted when the list is still empty or the new row outranks the item at index 0.
        if (!isPrimaryCandidate(paramContactChange.phones, phone)) {
          return;
        }
        paramContactChange.phones = paramContactChange.appendItem(paramContactChange.phones, phone);
        return;
      }
      if ("vnd.android.cursor.item/email_v2".equals(paramString))
      {
        ContactDataItem email = this.emailHelper.readFromCursor(paramCursor, l2);
        if (!isPrimaryCandidate(paramContactChange.emails, email)) {
          return;
        }
        paramContactChange.emails = paramContactChange.appendItem(paramContactChange.emails, email);
        return;
      }
      if ("vnd.android.cursor.item/contact_event".equals(paramString))
      {
        ContactDataItem event = this.eventHelper.readFromCursor(paramCursor, l2);
        if (!this.eventHelper.isValid(event)) {
          return;
        }
        // Only events that pass isValid are kept, and each later one overwrites index 0, so the
        // last valid event read wins.
        if ((paramContactChange.events != null) && (paramContactChange.events.size() > 0))
        {
          paramContactChange.events.set(0, event);
          return;
        }
        paramContactChange.events = paramContactChange.appendItem(paramContactChange.events, event);
        return;
      }
      // Only the first nickname is kept; any other mimetype is dropped in light mode.
      if ((!"vnd.android.cursor.item/nickname".equals(paramString)) || ((paramContactChange.nicknames != null) && (paramContactChange.nicknames.size() != 0))) {
        return;
      }
      DataItem nickname = this.nicknameHelper.readFromCursor(paramCursor, l2);
      paramContactChange.nicknames = paramContactChange.appendItem(paramContactChange.nicknames, nickname);
      return;
    }
    if ("vnd.android.cursor.item/phone_v2".equals(paramString))
    {
      ContactDataItem phone = this.phoneHelper.readFromCursor(paramCursor, l2);
      paramContactChange.phones = paramContactChange.appendItem(paramContactChange.phones, phone);
      return;
    }
    if ("vnd.android.cursor.item/email_v2".equals(paramString))
    {
      ContactDataItem email = this.emailHelper.readFromCursor(paramCursor, l2);
      paramContactChange.emails = paramContactChange.appendItem(paramContactChange.emails, email);
      return;
    }
    if ("vnd.android.cursor.item/im".equals(paramString))
    {
      ContactDataItem im = this.imHelper.readFromCursor(paramCursor, l2);
      paramContactChange.ims = paramContactChange.appendItem(paramContactChange.ims, im);
      return;
    }
    if ("vnd.android.cursor.item/contact_event".equals(paramString))
    {
      ContactDataItem event = this.eventHelper.readFromCursor(paramCursor, l2);
      paramContactChange.events = paramContactChange.appendItem(paramContactChange.events, event);
      return;
    }
    if ("vnd.android.cursor.item/postal-address_v2".equals(paramString))
    {
      PostalData postal = this.postalHelper.readFromCursor(paramCursor, l2);
      paramContactChange.addresses = paramContactChange.appendItem(paramContactChange.addresses, postal);
      return;
    }
    if ("vnd.android.cursor.item/organization".equals(paramString))
    {
      OrganizationData organization = this.organizationHelper.readFromCursor(paramCursor, l2);
      paramContactChange.organizations = paramContactChange.appendItem(paramContactChange.organizations, organization);
      return;
    }
    if ("vnd.android.cursor.item/website".equals(paramString))
    {
      DataItem website = this.websiteHelper.readFromCursor(paramCursor, l2);
      paramContactChange.websites = paramContactChange.appendItem(paramContactChange.websites, website);
      return;
    }
    if ("vnd.android.cursor.item/nickname".equals(paramString))
    {
      DataItem nickname = this.nicknameHelper.readFromCursor(paramCursor, l2);
      paramContactChange.nicknames = paramContactChange.appendItem(paramContactChange.nicknames, nickname);
      return;
    }
    if ("vnd.android.cursor.item/note".equals(paramString))
    {
      DataItem note = this.noteHelper.readFromCursor(paramCursor, l2);
      paramContactChange.notes = paramContactChange.appendItem(paramContactChange.notes, note);
      return;
    }
    if ((this.extensionHelper != null) && (this.extensionHelper.getMimeType().equals(paramString)))
    {
      DataItem extension = this.extensionHelper.readFromCursor(paramCursor, l2);
      paramContactChange.sipAddresses = paramContactChange.appendItem(paramContactChange.sipAddresses, extension);
    }
  }
  
  void readBaseFields(Cursor paramCursor, RatedChange paramRatedChange)
  {
    // Columns 13 and 14 are is_primary and is_super_primary in dataProjection.
    paramRatedChange.primary = paramCursor.getInt(13);
    paramRatedChange.superPrimary = paramCursor.getInt(14);
  }
  
  void writeBaseFields(RatedChange paramRatedChange, ContentValues paramContentValues)
  {
    // Only scores that are set are written, so an update leaves an unset flag as it is in the
    // provider.
    if (paramRatedChange.primary != null) {
      paramContentValues.put("is_primary", paramRatedChange.primary);
    }
    if (paramRatedChange.superPrimary != null) {
      paramContentValues.put("is_super_primary", paramRatedChange.superPrimary);
    }
  }
  
  @Override
  public int countRawContacts()
  {
    this.contentResolver = this.context.getContentResolver();
    ContentResolver resolver = this.contentResolver;
    Uri localUri = ContactsContract.RawContacts.CONTENT_URI;
    String[] arrayOfString = new String[1];
    int i = 0;
    arrayOfString[0] = "_id";
    Cursor cursor = resolver.query(localUri, arrayOfString, this.rawContactFilter, null, null);
    if (cursor != null)
    {
      i = cursor.getCount();
      cursor.close();
    }
    return i;
  }
  
  @Override
  public int deleteAllRawContacts()
  {
    this.contentResolver = this.context.getContentResolver();
    return this.contentResolver.delete(Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + "?caller_is_syncadapter=true"), "_id > 0", null);
  }
  
  @Override
  public int deleteContact(DataRecord paramDataRecord)
  {
    return deleteRawContact((ContactChange)paramDataRecord);
  }
  
  public int deleteRawContact(ContactChange paramContactChange)
  {
    this.contentResolver = this.context.getContentResolver();
    long l = paramContactChange.getValueAsLong();
    Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, l);
    ContentValues values = new ContentValues();
    values.put("deleted", Integer.valueOf(1));
    // Marked deleted first. Data rows and the aggregate are only touched when that update matched
    // a row. The return value adds up rows from all three steps, and operation is set to delete
    // even when nothing matched.
    int i = this.contentResolver.update(rawContactUri, values, null, null);
    if (i > 0)
    {
      i += this.contentResolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id" + "=" + l, null);
      String[] arrayOfString = new String[1];
      boolean hasLiveRawContact = false;
      arrayOfString[0] = "contact_id";
      Cursor cursor = this.contentResolver.query(rawContactUri, arrayOfString, null, null, null);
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
            i += this.contentResolver.delete(contactUri, null, null);
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    paramContactChange.operation = ChangeType.delete;
    return i;
  }
  
  public int deleteRawContacts(ContactChange[] paramArrayOfContactChange)
  {
    if ((paramArrayOfContactChange == null) || (paramArrayOfContactChange.length == 0)) {
      return 0;
    }
    this.contentResolver = this.context.getContentResolver();
    String ids = "";
    int k = paramArrayOfContactChange.length;
    int j = 0;
    while (j < k)
    {
      ids = ids + String.valueOf(paramArrayOfContactChange[j].getValueAsLong()) + ",";
      j += 1;
    }
    // Drops the trailing comma, so ids 4 and 7 give "_id in (4,7)". The empty case returned above,
    // so the list is never empty. No aggregate check is done on this path.
    String selection = "_id in (" + ids.substring(0, ids.length() - 1) + ")";
    Uri localUri = ContactsContract.RawContacts.CONTENT_URI;
    
    return this.contentResolver.delete(localUri, selection, null);
  }
  
  @Override
  public int deleteRawContacts(DataRecord[] paramArrayOfDataRecord)
  {
    return deleteRawContacts((ContactChange[])paramArrayOfDataRecord);
  }
  
  @Override
  public int insertContact(DataRecord paramDataRecord)
  {
    return insertRawContact((ContactChange)paramDataRecord);
  }
  
  public int insertRawContact(ContactChange paramContactChange)
  {
    ContentValues localContentValues = new ContentValues();
    ArrayList<ContentProviderOperation> localArrayList1 = new ArrayList<>();
    ArrayList localArrayList2 = new ArrayList<>();
    putValue(localContentValues, "starred", paramContactChange.starred);
    putValue(localContentValues, "custom_ringtone", paramContactChange.ringtone);
    putAccountIfSet(paramContactChange, localContentValues);
    localContentValues.put("aggregation_mode", Integer.valueOf(3));
    this.contentResolver = this.context.getContentResolver();
    Uri rawContactUri = this.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, localContentValues);
    // Returns 1 only when the raw contact was created and the batch did not throw. If the raw
    // insert fails, the batch is still applied with no operations.
    int i = 1;
    if (rawContactUri != null)
    {
      long l = ContentUris.parseId(rawContactUri);
      paramContactChange.setValue(l);
      if ((paramContactChange.nameDetail != null) && (!this.nameHelper.isEmpty(paramContactChange.nameDetail)))
      {
        // This model stores the whole name in a single field
        if (Build.MODEL.equalsIgnoreCase("GT-S5570"))
        {
          String fullName = "";
          if (paramContactChange.nameDetail.givenName != null) {
            fullName = paramContactChange.nameDetail.givenName + " ";
          }
          if (paramContactChange.nameDetail.familyName != null) {
            fullName = fullName + paramContactChange.nameDetail.familyName + " ";
          }
          // Example: given "Ann", family "Lee" and no full name give "Ann Lee " with a trailing
          // space; with full name "X" the result is "Ann Lee X". Given and family names are
          // cleared so only the combined value is written.
          String combined = paramContactChange.nameDetail.name != null ? fullName + paramContactChange.nameDetail.name : fullName;
          paramContactChange.nameDetail.givenName = null;
          paramContactChange.nameDetail.familyName = null;
          paramContactChange.nameDetail.name = combined;
        }
        this.nameHelper.addInsertOperations(l, paramContactChange.nameDetail, localContentValues, localArrayList1, localArrayList2);
      }
      this.phoneHelper.addInsertOperations(l, paramContactChange.phones, localArrayList1, localArrayList2);
      this.emailHelper.addInsertOperations(l, paramContactChange.emails, localArrayList1, localArrayList2);
      this.imHelper.addInsertOperations(l, paramContactChange.ims, localArrayList1, localArrayList2);
      this.eventHelper.addInsertOperations(l, paramContactChange.events, localArrayList1, localArrayList2);
      this.postalHelper.addInsertOperations(l, paramContactChange.addresses, localArrayList1, localArrayList2);
      this.organizationHelper.addInsertOperations(l, paramContactChange.organizations, localArrayList1, localArrayList2);
      this.groupHelper.addInsertOperations(l, paramContactChange.groups, localArrayList1, localArrayList2);
      this.websiteHelper.addInsertOperations(l, paramContactChange.websites, localArrayList1, localArrayList2);
      this.nicknameHelper.addInsertOperations(l, paramContactChange.nicknames, localArrayList1, localArrayList2);
      this.noteHelper.addInsertOperations(l, paramContactChange.notes, localArrayList1, localArrayList2);
      if (this.extensionHelper != null) {
        this.extensionHelper.addInsertOperations(l, paramContactChange.sipAddresses, localArrayList1, localArrayList2);
      }
      if ((paramContactChange.photo != null) && (paramContactChange.photo.data != null))
      {
        // The photo item is added before its operation so both lists stay aligned at the same
        // index.
        localArrayList2.add(paramContactChange.photo);
        paramContactChange.photo.operation = ChangeType.insert;
        // Cleared because the same values object was handed to the name helper above.
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("mimetype", "vnd.android.cursor.item/photo");
        localContentValues.put("is_super_primary", Integer.valueOf(1));
        localContentValues.put("data15", paramContactChange.photo.data);
        localArrayList1.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(localContentValues).build());
      }
      paramContactChange.operation = ChangeType.insert;
    }
    else
    {
      i = 0;
    }
    try
    {
      // Each queued operation needs a matching item at the same index in the second list, because
      // result j's new id is written to item j. A helper that queues an operation without
      // recording its item shifts every later id. If the batch throws, the raw contact inserted
      // above stays in place but 0 is returned.
      ContentProviderResult[] results = this.contentResolver.applyBatch("com.android.contacts", localArrayList1);
      // Results come back in the order the items were queued
      for (int j = 0; j < results.length; j++)
      {
        long id = ContentUris.parseId(results[j].uri);
        ((ChangeBase)localArrayList2.get(j)).setValue(id);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      i = 0;
    }
    return i;
  }
  
  @Override
  public ContactChange loadContact(ContactChange paramContactChange)
  {
    this.contentResolver = this.context.getContentResolver();
    long l = paramContactChange.getValueAsLong();
    Uri localUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, l);
    Cursor cursor = this.contentResolver.query(localUri, this.rawProjection, null, null, null);
    ContactChange contact;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      contact = new ContactChange();
      contact.setValue(l);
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
      String selection = "raw_contact_id" + "=" + l;
      cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, selection, null, "_id");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        // prepare and release bracket every readDataRow loop, since any of them may read group
        // membership rows.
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
  public ContactChange loadPhoto(ContactChange paramContactChange)
  {
    // Returns null only when the change has no id. Otherwise a contact is returned, with photo
    // left unset when no photo row exists.
    String str = paramContactChange.getValue();
    if (str != null)
    {
      ContactChange contact = new ContactChange();
      contact.setValue(str);
      String[] selectionArgs = { str, "vnd.android.cursor.item/photo" };
      // Ordered by is_super_primary descending, so a super-primary photo is the one read. Any
      // other photo rows are ignored.
      Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.photoProjection, "raw_contact_id=? AND mimetype=?", selectionArgs, "is_super_primary DESC");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        long l = cursor.getLong(0);
        PhotoChange localPhotoChange = new PhotoChange();
        localPhotoChange.setValue(l);
        localPhotoChange.data = cursor.getBlob(1);
        localPhotoChange.primary = cursor.getInt(2);
        localPhotoChange.superPrimary = cursor.getInt(3);
        contact.photo = localPhotoChange;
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
    String str2 = Build.MODEL;
    String str3 = Build.MANUFACTURER;
    ArrayList<ContactAccount> localArrayList = new ArrayList<>();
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
          if (((!str2.equalsIgnoreCase("Liquid MT")) || (!info.accountType.equalsIgnoreCase("com.android.contacts.mycard"))) && ((!str3.equalsIgnoreCase("Samsung")) || (!info.accountType.equalsIgnoreCase("vnd.sec.contact.sim"))))
          {
            boolean found = false;
            Iterator<ContactAccount> localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
              // Accounts are de-duplicated by name only. The first entry seen wins, so settings
              // rows take precedence over AccountManager accounts with the same name.
              if (localIterator.next().accountName.equals(info.accountName))
              {
                found = true;
                break;
              }
            }
            if (!found) {
              localArrayList.add(info);
            }
          }
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      // Only reached when the settings query returned a cursor. Accounts found only here get
      // shouldSync 0.
      for (Account localAccount : AccountManager.get(this.context).getAccounts()) {
        if ((!localAccount.type.equalsIgnoreCase("com.htc.sync.provider.weather")) && (!localAccount.type.equalsIgnoreCase("com.htc.android.Stock")) && (!localAccount.type.equalsIgnoreCase("com.htc.stock")) && (!localAccount.type.equalsIgnoreCase("com.htc.showme")) && (!localAccount.type.equalsIgnoreCase("com.htc.newsreader")) && ((!str2.equalsIgnoreCase("Liquid MT")) || (!localAccount.type.equalsIgnoreCase("com.android.contacts.mycard"))))
        {
          boolean found = false;
          Iterator<ContactAccount> localIterator = localArrayList.iterator();
          while (localIterator.hasNext()) {
            if (localIterator.next().accountName.equals(localAccount.name))
            {
              found = true;
              break;
            }
          }
          if (!found)
          {
            ContactAccount info = new ContactAccount();
            info.accountName = localAccount.name;
            info.accountType = localAccount.type;
            info.shouldSync = 0;
            localArrayList.add(info);
          }
        }
      }
    }
    // An empty result is reported as null, not as an empty array.
    if (localArrayList.isEmpty()) {
      return null;
    }
    return localArrayList.toArray(new ContactAccount[0]);
  }
  
  @Override
  public void streamContacts(PageCallback paramAppListCallback, boolean paramBoolean)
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
      int pageCount = paramAppListCallback.pageCount(total);
      int pageSize = paramAppListCallback.pageSize();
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
          ContactChange localContactChange = rawContacts.get(0);
          long l = localContactChange.getValueAsLong();
          // The data cursor is shared by all raw contacts and only moves forward. Rows whose
          // raw_contact_id is below the current id belong to raw contacts the filter left out and
          // are skipped. A higher id stops the scan without advancing, so that row is read for the
          // next contact. Once the cursor passes its last row its position equals count, and the
          // remaining contacts are added with no data rows.
          while (cursor.getPosition() < count)
          {
            long l2 = cursor.getLong(11);
            if (l == l2) {
              readDataRow(cursor, localContactChange, cursor.getString(12), paramBoolean);
            } else if (l < l2) {
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          page.add(localContactChange);
          rawContacts.remove(0);
          if (page.size() >= pageSize)
          {
            paramAppListCallback.sendPage(pageIndex, pageCount, page.toArray(new ContactChange[0]));
            page.clear();
            // Stops after pageCount full pages, and any contacts still queued then are not sent.
            // Example: total 25, page size 10 and page count 3 send pages 0 and 1 here and the
            // last 5 below as page 2.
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
          // A partial last page is always reported as index pageCount - 1, whatever pageIndex
          // reached.
          paramAppListCallback.sendPage(pageCount - 1, pageCount, page.toArray(new ContactChange[0]));
          page.clear();
        }
        return;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    // Reached when there are no raw contacts or the data query gave no rows. A single raw contact
    // is then still reported, without data; with more than one, the callback gets page 0 of 0 with
    // null.
    if (total == 1)
    {
      paramAppListCallback.sendPage(0, 1, new ContactChange[] { rawContacts.get(0) });
      return;
    }
    paramAppListCallback.sendPage(0, 0, null);
  }
  
  @Override
  public ContactChange[] readAllContacts(boolean paramBoolean)
  {
    this.contentResolver = this.context.getContentResolver();
    ArrayList<ContactChange> rawContacts = loadRawContacts();
    int i;
    if (rawContacts == null) {
      i = 0;
    } else {
      i = rawContacts.size();
    }
    if (i > 0)
    {
      Cursor cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, null, null, "raw_contact_id");
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        this.groupHelper.prepare();
        ArrayList<ContactChange> localArrayList = new ArrayList<>(i);
        int count = cursor.getCount();
        // Raw contacts and data rows are both sorted by raw contact id, so they are merged in one pass
        while (rawContacts.size() > 0)
        {
          ContactChange localContactChange = rawContacts.get(0);
          long l = localContactChange.getValueAsLong();
          // Same forward-only merge as in streamContacts: rows with a lower raw_contact_id are
          // skipped, and a higher one is left in place for the next contact.
          while (cursor.getPosition() < count)
          {
            long l2 = cursor.getLong(11);
            if (l == l2) {
              readDataRow(cursor, localContactChange, cursor.getString(12), paramBoolean);
            } else if (l < l2) {
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          localArrayList.add(localContactChange);
          rawContacts.remove(0);
        }
        if (cursor != null) {
          cursor.close();
        }
        this.groupHelper.release();
        if (localArrayList.size() > 0)
        {
          ContactChange[] contacts = localArrayList.toArray(new ContactChange[0]);
          localArrayList.clear();
          return contacts;
        }
        return null;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    // Same rule as in streamContacts: without data rows only a single raw contact is returned,
    // otherwise null.
    if (i == 1) {
      return new ContactChange[] { rawContacts.get(0) };
    }
    return null;
  }
  
  @Override
  public int updateContact(DataRecord paramDataRecord)
  {
    return updateRawContact((ContactChange)paramDataRecord);
  }
  
  public int updateRawContact(ContactChange paramContactChange)
  {
    long l = paramContactChange.getValueAsLong();
    this.contentResolver = this.context.getContentResolver();
    ContentValues values = new ContentValues();
    putValue(values, "starred", paramContactChange.starred);
    if ((paramContactChange != null) && (paramContactChange.ringtone != null))
    {
      String ringtone = paramContactChange.ringtone;
      Logger.debug("ContactManager:update, custom_ringtone: " + ringtone);
      Uri localUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      // A bare file name is turned into a media store uri; a full uri is kept as it is
      putValue(values, "custom_ringtone", (ringtone.length() > 0) && (Uri.parse(ringtone).getScheme() == null) ? localUri.toString() + "/" + ringtone : ringtone);
    }
    putAccount(paramContactChange, values);
    int i = 0;
    // The raw contact row is only updated when some column was set.
    if (values.size() > 0)
    {
      Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, l);
      i = 0 + this.contentResolver.update(rawContactUri, values, null, null);
    }
    if (paramContactChange.nameDetail != null)
    {
      // An empty name deletes the stored name row.
      if (this.nameHelper.isEmpty(paramContactChange.nameDetail))
      {
        i += this.nameHelper.delete(paramContactChange.nameDetail);
      }
      else
      {
        String nameId = paramContactChange.nameDetail.getValue();
        // A null id or "0" means the name row is not stored yet, so it is inserted rather than
        // updated.
        if ((nameId == null) || (nameId.equals("0")))
        {
          if (this.nameHelper.insert(l, paramContactChange.nameDetail, values) != null) {
            i++;
          }
        }
        else
        {
          i += this.nameHelper.update(paramContactChange.nameDetail, values);
        }
      }
    }
    // Each helper gets the same values object as scratch, and the counts add up the rows changed.
    // The list for each helper matches the pairing in readDataRow.
    int j = i + this.phoneHelper.updateItems(l, paramContactChange.phones, values) + this.emailHelper.updateItems(l, paramContactChange.emails, values) + this.imHelper.updateItems(l, paramContactChange.ims, values)
        + this.eventHelper.updateItems(l, paramContactChange.events, values) + this.postalHelper.updateItems(l, paramContactChange.addresses, values) + this.organizationHelper.updateItems(l, paramContactChange.organizations, values) + this.groupHelper.updateItems(l, paramContactChange.groups, values)
        + this.websiteHelper.updateItems(l, paramContactChange.websites, values) + this.nicknameHelper.updateItems(l, paramContactChange.nicknames, values) + this.noteHelper.updateItems(l, paramContactChange.notes, values);
    if (this.extensionHelper != null) {
      j += this.extensionHelper.updateItems(l, paramContactChange.sipAddresses, values);
    }
    if (paramContactChange.photo != null)
    {
      // No data deletes the stored photo; no id means a new photo row.
      if (paramContactChange.photo.data == null)
      {
        j += this.photoHelper.delete(paramContactChange.photo);
      }
      else if (paramContactChange.photo.getValue() == null)
      {
        if (this.photoHelper.insert(l, paramContactChange.photo, values) != null) {
          j++;
        }
      }
      else
      {
        // Fall back to inserting when the stored photo row no longer exists
        int updated = this.photoHelper.update(paramContactChange.photo, values);
        // Counts 1 when the fallback insert succeeds, otherwise the number of rows updated, which
        // is 0 if both fail.
        j += (updated == 0) && (this.photoHelper.insert(l, paramContactChange.photo, values) != null) ? 1 : updated;
      }
    }
    Cursor cursor;
    if (paramContactChange.nameDetail != null)
    {
      // Reads data1 of the name row, which the platform uses for the display name.
      Uri nameUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, paramContactChange.nameDetail.getValueAsLong());
      cursor = this.contentResolver.query(nameUri, this.dataProjection, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        String displayName = cursor.getString(1);
        paramContactChange.nameDetail.name = displayName;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    else
    {
      // Without a name, data1 of the first data row returned for this raw contact is taken as the
      // display name.
      cursor = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, this.dataProjection, "raw_contact_id" + " = " + paramContactChange.getValueAsLong(), null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        String displayName = cursor.getString(1);
        paramContactChange.nameDetail = new NameData();
        paramContactChange.nameDetail.name = displayName;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    paramContactChange.operation = ChangeType.update;
    return j;
  }
}
