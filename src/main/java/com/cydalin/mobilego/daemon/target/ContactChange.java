package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

public class ContactChange extends AccountInfo {
  /** contact names */
  public NameData nameDetail;
  /** contact phone numbers */
  public ArrayList phones;
  /** contact emails */
  public ArrayList emails;
  /** groups */
  public ArrayList groups;
  /** contact ims */
  public ArrayList ims;
  /** contact events */
  public ArrayList events;
  /** contact organizations */
  public ArrayList organizations;
  /** postal addresses */
  public ArrayList addresses;
  /** contact nicknames */
  public ArrayList nicknames;
  /** contact websites */
  public ArrayList websites;
  /** SIP addresses */
  public ArrayList sipAddresses;
  /** contact photo */
  public PhotoChange photo;

  /** contact id */
  public String contactId;
  /** custom ringtone */
  public String ringtone;
  /** starred */
  public String starred;
  /** notes */
  public ArrayList notes;

  /**
   * copy inserted items to <code>list</code>.
   * @param src items to copy from; the first item decides the item class
   * @param list copied list, null will be created if not set
   * @param counter count updated items into
   * @return updated list
   */
  private ArrayList copyTypedItems(ArrayList src, ArrayList list, CopyCounter counter) {
    if (src!=null) {
      int kind = 0;
      ChangeBase copy;
      for (Object itm : src) {
        // The class of the first item fixes the copy class for the whole list, so later items of
        // another class are copied as that class.
        if (kind==0) { // init kind as new entry
          Class<?> cls = itm.getClass();
          // Class equality is exact, so subclasses of these types count as unsupported.
          if (cls.equals(ContactDataItem.class)) {
            kind = 1;
          } else if (cls.equals(DataItem.class)) {
            kind = 2;
          } else if (cls.equals(PostalData.class)) {
            kind = 3;
          } else if (cls.equals(OrganizationData.class)) {
            kind = 4;
          } else {
            // An unsupported first item stops the scan; the list is returned unchanged and nothing
            // is counted.
            return list; // unsupported item class
          }
        }

        copy = null;
        ChangeBase item = ((ChangeBase)itm);
        if (item.operation==ChangeType.insert) {
          switch (kind) {
            case 1:
              copy = new ContactDataItem();
              break;
            case 2:
              copy = new DataItem();
              break;
            case 3:
              copy = new PostalData();
              break;
            case 4:
              copy = new OrganizationData();
              break;
          }
          if (copy!=null) {
            // Copies keep only the old and new value, not the operation.
            copy.oldValue = item.oldValue;
            copy.value = item.value;
            if (list==null) {
              list = new ArrayList();
            }
            list.add(copy);
            // The counter is shared by all lists of one compact call, so it gives a single total.
            counter.count++;
          }
        } // end of if (item.operation==ChangeType.insert)
      }
    }
    return list;
  }

  /**
   * copy inserted items, name and photo deletions and updates of this contact.
   * @return the copy, or null if nothing was copied.
   */
  public ContactChange compact() {
    ContactChange copy = new ContactChange();
    CopyCounter counter = new CopyCounter(this);
    counter.count = 0;

    // check-in contact first
    if (operation==ChangeType.insert) {
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      counter.count++;
    }

    if (nameDetail!=null&&nameDetail.operation!=null) {
      switch (nameDetail.operation) {
        case insert:
          copy.nameDetail = new NameData();
          if (nameDetail.name!=null) {
            copy.nameDetail.name = nameDetail.name;
          }
          copy.nameDetail.value = nameDetail.value;
          counter.count++;
          break;
        case delete:
          copy.nameDetail = new NameData();
          // A single dot value marks the name as deleted in the copy.
          copy.nameDetail.value = String.valueOf('.');
          counter.count++;
          break;
      } // end nameDetail.operation
    } // end nameDetail!=null

    if (photo!=null&&photo.operation!=null) {
      switch (photo.operation) {
        case insert:
          copy.photo = new PhotoChange();
          copy.photo.value = photo.value;
          counter.count++;
          break;
        case delete:
          copy.photo = new PhotoChange();
          // A photo deletion uses the same dot marker as a deleted name.
          copy.photo.value = String.valueOf('.');
          counter.count++;
          break;
      } // end photo.operation
    } // end photo!=null

    // Each call adds its own inserts to the shared counter.
    copy.phones = copyTypedItems(phones, copy.phones, counter);
    copy.emails = copyTypedItems(emails, copy.emails, counter);
    copy.ims = copyTypedItems(ims, copy.ims, counter);
    copy.events = copyTypedItems(events, copy.events, counter);
    copy.addresses = copyTypedItems(addresses, copy.addresses, counter);
    copy.organizations = copyTypedItems(organizations, copy.organizations, counter);
    copy.sipAddresses = copyTypedItems(sipAddresses, copy.sipAddresses, counter);
    copy.groups = copyTypedItems(groups, copy.groups, counter);
    copy.websites = copyTypedItems(websites, copy.websites, counter);
    copy.nicknames = copyTypedItems(nicknames, copy.nicknames, counter);
    copy.notes = copyTypedItems(notes, copy.notes, counter);

    // Type and account names are carried over but not counted, so on their own they never make the
    // result non-null.
    if (accountType!=null) {
      copy.accountType = accountType;
    }
    if (accountName!=null) {
      copy.accountName = accountName;
    }

    // An update always counts, so it is always returned. Because this runs last, it replaces any
    // name copied above with one that holds only the text.
    if (operation==ChangeType.update) {
      copy.value = value;
      counter.count++;
      if (nameDetail!=null&&nameDetail.name!=null) {
        copy.nameDetail = new NameData();
        copy.nameDetail.name = nameDetail.name;
      }
    }
    if (counter.count>0) return copy;
    else return null;
  }

  /**
   * Creates the list when it is null; callers must store the returned list.
   */
  public ArrayList appendItem(ArrayList list, ChangeBase item) {
    if (list==null) {
      list = new ArrayList();
    }
    list.add(item);
    return list;
  }
}
