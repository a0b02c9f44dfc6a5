package com.cydalin.mobilego.daemon.target;

public abstract class RatedChange extends ChangeBase {
  public Integer majorScore;
  public Integer minorScore;

  public static int compareByScore(RatedChange model, RatedChange other) {
    // Missing scores count as zero; the major score decides, and the minor score only breaks ties.
    int major = model.majorScore==null ? 0 : model.majorScore;
    int majorOther = other.majorScore==null ? 0 : other.majorScore;
    if (major>majorOther) {
      return 1;
    } else if (major<majorOther) {
      return -1;
    }
    // major scores are equal
    int minor = model.minorScore==null ? 0 : model.minorScore;
    int minorOther = other.minorScore==null ? 0 : other.minorScore;
    if (minor>minorOther) {
      return 1;
    } else if (minor<minorOther) {
      return -1;
    } else { // minor scores are equal
      return 0;
    }
  }

  /**
   * calculate total score of major and minor for display.
   * @return total score clamped to 0..2, as text.
   */
  public String getScoreText() {
    int major = majorScore==null ? 0 : majorScore;
    int minor = minorScore==null ? 0 : minorScore;
    int total = major+minor;
    // Clamp to 0..2: 3+0 gives "2", and -1+0 gives "0".
    if (total>2) {
      total = 2;
    } else if (total<0) {
      total = 0;
    }
    String text = String.valueOf(total);
    return text;
  }

  /**
   * parse originate string into major and minor scores.
   * @param origin to parsed into score attributes.
   */
  public void parseScore(String origin) {
    if (origin!=null) {
      try {
        int value = Integer.valueOf(origin);
        // Input 1 sets only majorScore, and 2 or more sets both to 1; zero, negatives and
        // non-numeric text leave the scores unchanged.
        if (value>=1) {
          majorScore = 1;
          if (value>=2) {
            minorScore = 1;
          }
        }
      } catch (NumberFormatException e) {
      }
    }
  }
}
