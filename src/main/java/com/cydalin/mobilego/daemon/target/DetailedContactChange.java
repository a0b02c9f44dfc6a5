package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

/**
 * detected contact changes.
 */
public class DetailedContactChange extends ChangeBase {
  /** unique id */
  public String uid;
  /** first name */
  public String firstName;
  /** middle name */
  public String middleName;
  /** last name */
  public String lastName;
  /** name suffix */
  public String suffix;
  /** title prefix */
  public String title;
  /** nickname alternative */
  public String nicknameAlt;
  /** phonetic first name */
  public String phoneticFirst;
  /** phonetic last name */
  public String phoneticLast;
  /** birthday in string format */
  public String birthday;
  /** photo URL */
  public String photoUrl;
  /** anniversary date */
  public String anniversary;

  /** company name */
  public String company;
  /** department */
  public String department;
  /** job title */
  public String jobTitle;
  /** street address */
  public String street;
  /** region or state */
  public String region;
  /** postal code */
  public String postalCode;
  /** city name */
  public String city;
  /** country name */
  public String country;
  /** phone number */
  public String phone;
  /** fax number */
  public String fax;
  /** IM address */
  public String imAddress;
  /** SIP address */
  public String sipAddress;
  /** email address */
  public String email;
  /** start page */
  public String website;

  /** {@link Reminder} entries */
  public ArrayList phoneEntries;
  /** {@link Attendee} entries */
  public ArrayList emailEntries;
  /** {@link Alert} entries */
  public ArrayList urlEntries;

  /** notes */
  public String note;

  /**
   * copy an insert of this change and inserted phone and email entries.
   * @return the copy, or null if nothing was copied.
   */
  public DetailedContactChange copyIfInsert() {
    // Count starts at zero, so a plain update or delete with no inserted entries returns null.
    DetailedContactChange copy = new DetailedContactChange();
    int count = 0;
    if (operation==ChangeType.insert) {
      // Of the name fields, only lastName is copied with an insert.
      copy.lastName = lastName;
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      count++;
    }

    // Phone and email entries are copied only when inserted, with old and new value but no
    // operation; urlEntries are never copied.
    if (phoneEntries!=null) {
      Reminder sub;
      for (Object item : phoneEntries) {
        Reminder itm = (Reminder)item;
        if (itm.operation==ChangeType.insert) {
          sub = new Reminder();
          sub.oldValue = itm.oldValue;
          sub.value = itm.value;
          copy.addPhone(sub);
          count++;
        }
      }
    }
    if (emailEntries!=null) {
      Attendee sub;
      for (Object item : emailEntries) {
        Attendee itm = (Attendee)item;
        if (itm.operation==ChangeType.insert) {
          sub = new Attendee();
          sub.oldValue = itm.oldValue;
          sub.value = itm.value;
          copy.addEmail(sub);
          count++;
        }
      }
    }

    // An update is kept only when it has inserted entries; for example, one new phone gives a copy
    // with value set, one phone and no operation.
    if (operation==ChangeType.update&&count>0) {
       copy.value = value;
    }
    if (count>0) return copy;
    else return null;
  }

  /**
   * append an entry into phoneEntries.
   * @param item to stored
   */
  public void addPhone(Reminder item) {
    // Entry lists are created on the first add, so they stay null until something is appended.
    if (phoneEntries==null) {
      phoneEntries = new ArrayList();
    }
    phoneEntries.add(item);
  }

  /**
   * append an entry into urlEntries.
   * @param url to stored
   */
  public void addUrl(Alert url) {
    if (urlEntries==null) {
      urlEntries = new ArrayList();
    }
    urlEntries.add(url);
  }

  /**
   * append an entry into emailEntries.
   * @param email to stored
   */
  public void addEmail(Attendee email) {
    if (emailEntries==null) {
      emailEntries = new ArrayList();
    }
    emailEntries.add(email);
  }
}
