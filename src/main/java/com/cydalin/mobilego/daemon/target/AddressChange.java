package com.cydalin.mobilego.daemon.target;

public class AddressChange extends AccountInfo {
  public String street;
  public String city;
  public String postalCode;

  /**
   * copy this change only if it is an insert.
   * @return a copy, or null for any other operation.
   */
  public AddressChange copyIfInsert() {
    // Only the base change fields are copied; street, city and postalCode stay null in the copy.
    if (operation==ChangeType.insert) {
      AddressChange copy = new AddressChange();
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      return copy;
    }
    return null;
  }
}
