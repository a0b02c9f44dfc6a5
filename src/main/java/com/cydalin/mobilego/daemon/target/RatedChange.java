package com.cydalin.mobilego.daemon.target;

public abstract class RatedChange extends ChangeBase {
  public Integer primary;
  public Integer superPrimary;

  public static int compareByScore(RatedChange model, RatedChange other) {
    // Missing flags count as zero; primary decides, and superPrimary only breaks ties.
    int major = model.primary==null ? 0 : model.primary;
    int majorOther = other.primary==null ? 0 : other.primary;
    if (major>majorOther) {
      return 1;
    } else if (major<majorOther) {
      return -1;
    }
    // primary flags are equal
    int minor = model.superPrimary==null ? 0 : model.superPrimary;
    int minorOther = other.superPrimary==null ? 0 : other.superPrimary;
    if (minor>minorOther) {
      return 1;
    } else if (minor<minorOther) {
      return -1;
    } else { // superPrimary flags are equal
      return 0;
    }
  }

  /**
   * calculate total score of primary and superPrimary for display.
   * @return total score clamped to 0..2, as text.
   */
  public String getScoreText() {
    int major = primary==null ? 0 : primary;
    int minor = superPrimary==null ? 0 : superPrimary;
    int total = major+minor;
    // Clamp to 0..2: 3+0 gives "2", and -1+0 gives "0".
    if (total>2) {
      total = 2;
    } else if (total<0) {
      total = 0;
    }
    return String.valueOf(total);
  }

  /**
   * parse originate string into primary and superPrimary.
   * @param origin to parsed into score attributes.
   */
  public void parseScore(String origin) {
    if (origin!=null) {
      try {
        int value = Integer.valueOf(origin);
        // Input 1 sets only primary, and 2 or more sets both to 1; zero, negatives and
        // non-numeric text leave the flags unchanged.
        if (value>=1) {
          primary = 1;
          if (value>=2) {
            superPrimary = 1;
          }
        }
      } catch (NumberFormatException e) {
      }
    }
  }
}
