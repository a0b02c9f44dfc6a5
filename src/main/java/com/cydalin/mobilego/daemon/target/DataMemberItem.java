package com.cydalin.mobilego.daemon.target;

/**
 * detected changes of a data member item.
 *
 */
public class DataMemberItem extends ChangeBase {
  public TargetType kind;
  public String label;
  public String code;
  protected String rawKind;

  /**
   * set kind of this item change; an unknown kind is kept as raw text.
   * @param kind of this item
   */
  public void setKind(String kind) {
    if (kind!=null) {
      try {
        // Enum valueOf throws for a name with no constant; the previous kind is then kept and the
        // text is saved in rawKind.
        this.kind = TargetType.valueOf(kind);
        rawKind = null;
      } catch (RuntimeException e) {
        rawKind = kind;
      }
    }
  }
}
