/*
 * Holds photo bytes and converts them to and from Base64 text; decoding an empty string clears the
 * bytes and marks the change as a delete.
 */
package com.cydalin.mobilego.daemon.target;

import android.util.Base64;

public class PhotoChange extends RatedChange {
  public byte[] data;

  public String encodeData() {
    if (data==null||data.length==0) return null;
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  public void decodeData(String base64) {
    // isBlank is true only for a non-null empty string, so null input leaves data and operation
    // unchanged.
    if (isBlank(base64)) { // blank length
      data = null;
      operation = ChangeType.delete;
    } else if (base64!=null&&base64.length()>0) { // not empty
      data = Base64.decode(base64, Base64.DEFAULT);
    }
  }
}
