/*
 * Builds one semicolon-separated recipient string for a thread out of several records, one add
 * call at a time.
 */
package com.cydalin.mobilego.daemon.target.android;

import com.cydalin.mobilego.daemon.target.ThreadRecord;

class RecipientJoiner {
   String joined;
   private final char separator;
   private final String separatorString;
   final SmsThreadReader reader;
   private final String escapedSeparator;

   RecipientJoiner(SmsThreadReader reader) {
      this.reader = reader;
      this.separator = 59;
      this.separatorString = String.valueOf(';');
      this.escapedSeparator = "&" + String.valueOf(Integer.valueOf(59));
   }

   final void add(ThreadRecord thread) {
      if(thread.recipients != null) {
         String value;
         if(this.joined == null) {
            value = thread.recipients;
         } else {
            // The first value is stored as is. Later ones have each ';' replaced by '&' and 59
            // before being appended, so adding a and then b;c gives a;b&59c. Records with null
            // recipients are ignored.
            value = this.joined + ";" + thread.recipients.replace(this.separatorString, this.escapedSeparator);
         }

         this.joined = value;
      }
   }
}
