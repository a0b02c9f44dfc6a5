package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;
import java.util.List;

/**
 * detected name changes.
 */
public class NameChange extends ChangeBase {
  public String displayName;
  public String familyName;
  public String givenName;
  public String middleName;
  public String prefixTitle;
  public String suffixTitle;
  public String fileAs;
  public String nickname;

  public String phoneticMiddle;
  public String phoneticFamily;
  public String phoneticGiven;

  public MmsHeader postalAddress;
  /** {@link MembershipChange memberships changes} */
  public List items;

  /**
   * copy this change and the names of its items only if it is an insert.
   * @return a copy, or null for any other operation.
   */
  public NameChange copyIfInsert() {
    if (operation==ChangeType.insert) {
      // Name fields such as displayName are not copied, only the base change fields.
      NameChange copy = new NameChange();
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      // An empty or missing item list stays null in the copy.
      if (items!=null&&items.size()>0) {
        copy.items = new ArrayList();
        for (Object item : items) {
          MembershipChange itm = (MembershipChange)item;
          // Only the membership name is copied from each item.
          MembershipChange itemCopy = new MembershipChange();
          itemCopy.name = itm.name;
          copy.items.add(itemCopy);
        }
      }
      return copy;
    }
    return null;
  }
}
