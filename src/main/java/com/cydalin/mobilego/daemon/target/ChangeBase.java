package com.cydalin.mobilego.daemon.target;

/**
 * {@link ChangeBase base class} of all detected changes.<br/>
 * <br/>
 *
 */
public abstract class ChangeBase implements DataRecord, SyncableItem {
  /** changed or appended value */
  public String value;
  /** previous value */
  public String oldValue;
  /** log operation */
  public ChangeType operation;

  /**
   * keep the current value as previous value and set a numeric value.
   * @param value new value.
   */
  public void setValue(long value) {
    // The current value becomes the old value: with value "3", setValue(5) gives oldValue "3" and
    // value "5".
    oldValue = this.value;
    this.value = String.valueOf(value);
  }

  /**
   * set the value; an unset operation becomes none.
   * @param value new value.
   */
  public void setValue(String value) {
    // Unlike the numeric setter, this leaves oldValue unchanged.
    this.value = value;
    if (operation==null) {
      operation = ChangeType.none;
    }
  }

  public String getValue() {
    return value;
  }

  public String getOldValue() {
    return oldValue;
  }

  public String getId() {
    return value;
  }

  public void setId(String id) {
    setValue(id);
  }

  public String getOldId() {
    return oldValue;
  }
  /**
   * parse operation from its first char: '+' insert, '-' delete, '=' update.
   * an operation of none becomes update.
   * @param operation one char text.
   */
  public void setOperation(String operation) {
    if (operation!=null&&operation.length()>0) {
      switch (operation.charAt(0)) {
        case '+':
          this.operation = ChangeType.insert;
          break;
        case '-':
          this.operation = ChangeType.delete;
          break;
        case '=':
          this.operation = ChangeType.update;
          break;
      }
    }
    // Runs even for null or unknown text, so an operation of none, for example one set by
    // setValue(String), becomes update.
    if (this.operation==ChangeType.none) {
      this.operation = ChangeType.update;
    }
  }

  public long getValueAsLong() {
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      // Null or non-numeric values give -1, which cannot be told apart from a stored -1.
      return -1L;
    }
  }

  /**
   * check if a string is blank.
   * @param c char sequence to be checked.
   * @return true if this string has zero length.
   */
  protected boolean isBlank(String c) {
    // Null and whitespace are not blank; only a zero-length string is.
    return (c!=null && c.length()==0);
  }
}
