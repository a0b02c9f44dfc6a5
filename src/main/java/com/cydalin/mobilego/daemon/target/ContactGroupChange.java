package com.cydalin.mobilego.daemon.target;

public class ContactGroupChange extends AccountInfo {
  public String title;
  public String notes;
  public String systemId;

  /**
   * copy this change only if it is an insert.
   * @return a copy, or null for any other operation.
   */
  public ContactGroupChange copyIfInsert() {
    // Only the base change fields are copied; title, notes and systemId stay null in the copy.
    if (operation==ChangeType.insert) {
      ContactGroupChange copy = new ContactGroupChange();
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      return copy;
    }
    return null;
  }
}
