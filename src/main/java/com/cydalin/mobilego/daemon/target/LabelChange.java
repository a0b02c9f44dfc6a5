package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

public class LabelChange extends ChangeBase {
  public String name;
  public ArrayList children;

  /**
   * copy inserted items.
   * for an update with copied children the current value is kept in 'value'.
   * @return a copy of inserted items, or null if there are none.
   */
  public LabelChange copyChanged() {
    LabelChange copy = new LabelChange();
    int count=0;

    if (operation==ChangeType.insert) {
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      count++;
    }

    if (children!=null) {
      PairChange entry;
      for (Object item : children) {
        PairChange itm = (PairChange)item;
        if (itm.operation==ChangeType.insert) {
          // Child copies carry only the old and new value, not the operation.
          entry = new PairChange();
          entry.oldValue = itm.oldValue;
          entry.value = itm.value;
          if (copy.children==null) {
            copy.children = new ArrayList();
          }
          copy.children.add(entry);
          count++;
        }
      }
    }

    // An update is only returned when it has inserted children; its operation and old value are
    // not copied.
    if (operation==ChangeType.update&&count>0) {
      copy.value = value;
    }

    if (count>0) return copy;
    else return null;
  }
}
