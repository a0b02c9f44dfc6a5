package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

public class PlaylistChange extends ChangeBase {
  public String name;
  public ArrayList members;

  /**
   * copy inserted items.
   * for an update with copied members the current value is kept in 'value'.
   * @return a copy of inserted items, or null if there are none.
   */
  public PlaylistChange copyChanged() {
    PlaylistChange copy = new PlaylistChange();
    int count=0;

    if (operation==ChangeType.insert) {
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      count++;
    }

    if (members!=null) {
      PlaylistItem entry;
      for (Object item : members) {
        PlaylistItem itm = (PlaylistItem)item;
        if (itm.operation==ChangeType.insert) {
          // Member copies carry only the old and new value, not the operation.
          entry = new PlaylistItem();
          entry.oldValue = itm.oldValue;
          entry.value = itm.value;
          if (copy.members==null) {
            copy.members = new ArrayList();
          }
          copy.members.add(entry);
          count++;
        }
      }
    }

    // An update is only returned when it has inserted members; its operation and old value are
    // not copied.
    if (operation==ChangeType.update&&count>0) {
      copy.value = value;
    }

    if (count>0) return copy;
    else return null;
  }
}
