package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

/**
 * detected changes of a data member with child items.
 */
public class DataMemberChange extends DataMemberItem {
  /** title */
  public String title;
  /** sub title */
  public String subtitle;
  /** the row's columns, as a JSON object */
  public String source;
  /** the parent row's id, and its text (for an event, its calendar and account) */
  public String pid;
  public String pText;
  /** list of child change entries */
  public ArrayList items;

  /**
   * copy inserts whose value changed and errors of this data member and its items;
   * other operations are left out.
   * @return the copy, or null if nothing was copied.
   */
  public DataMemberChange compact() {
    // Starts at one so that an error data member or a changed insert is returned even without items; the
    // branches below reset it to zero otherwise.
    int count=1;
    DataMemberChange copy = new DataMemberChange();

    if (operation==ChangeType.insert) {
      // An insert whose value equals the old value is not a change; value must be non-null here.
      if (value.equals(oldValue)) {
        count = 0;
      } else {
        copy.oldValue = oldValue;
        copy.value = value;
        copy.operation = operation;
      }
    } else if (operation!=ChangeType.error) {
      count = 0;
    } else {
      // Errors keep value and code but not the old value.
      copy.value = value;
      copy.code = code;
      copy.operation = operation;
    }

    if (items!=null) {
      DataMemberItem sub;
      for (Object item : items) {
        DataMemberItem itm = (DataMemberItem)item;
        if (itm.operation==ChangeType.insert) {
          if (!itm.value.equals(itm.oldValue)) {
            sub = new DataMemberItem();
            sub.oldValue = itm.oldValue;
            sub.value = itm.value;
            sub.operation = itm.operation;
            copy.addItem(sub);
            count++;
          }
        } else if (itm.operation==ChangeType.error) {
          sub = new DataMemberItem();
          sub.value = itm.value;
          sub.code = itm.code;
          sub.operation = itm.operation;
          copy.addItem(sub);
          count++;
        }
      }
    }

    if (count>0) {
      return copy;
    } else {
      return null;
    }
  }

  /**
   * add an sub item into this data member.
   * @param itm to appended
   */
  public void addItem(DataMemberItem itm) {
    if (items==null) {
      items = new ArrayList();
    }
    items.add(itm);
  }
}
