package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;
import java.util.List;

/**
 * detected message changes.
 */
public class MessageRecord extends ChangeBase {
  public String locked;
  public String familyName;
  public String givenName;
  public String type;
  public String threadId;
  public String address;
  public String subject;
  public String personId;

  public String body;
  public String date;
  public String read;

  public MmsHeader header;
  /** {@link MessagePart parts} of an MMS */
  public List parts;

  /**
   * copy this change and the names of its parts only if it is an insert.
   * @return a copy, or null for any other operation.
   */
  public MessageRecord copyIfInsert() {
    if (operation==ChangeType.insert) {
      // Message fields such as body are not copied, only the base change fields.
      MessageRecord copy = new MessageRecord();
      copy.oldValue = oldValue;
      copy.value = value;
      copy.operation = operation;
      // An empty or missing part list stays null in the copy.
      if (parts!=null&&parts.size()>0) {
        copy.parts = new ArrayList();
        for (Object item : parts) {
          MessagePart itm = (MessagePart)item;
          // Only the name is copied from each part.
          MessagePart itemCopy = new MessagePart();
          itemCopy.name = itm.name;
          copy.parts.add(itemCopy);
        }
      }
      return copy;
    }
    return null;
  }
}
