/*
 * Turns rows of the SMS threads table into ThreadRecord objects for a cursor-driven reader.
 * openCursors loads the canonical address table, and on one device model it also opens the SMS and
 * phone-contact cursors. readThread uses these to turn each thread's recipient ids into addresses.
 * It also counts unread messages, decodes the snippet text and records the thread id on the shared
 * provider. closeCursors releases the shared cursors, so openCursors has to run again before the
 * next pass.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Data;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import com.cydalin.mobilego.daemon.target.CursorReader;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

class SmsThreadReader implements CursorReader {
   /**
    * Holds rows of _id and address from the canonical address table, sorted by _id, and is scanned
    * once for each lookup.
    */
   private Cursor canonicalAddresses;
   private HashMap charsetMap;
   private Cursor contactCursor;
   private final int codeError;
   private final int codeFound;
   private final int codeNone;
   private final int codeOk;
   private final String defaultCharset = "iso-8859-1";
   final AndroidSmsProvider provider;
   private final String separator;
   /**
    * Holds SMS rows with columns type, thread_id, address, person and read, newest first.
    * findRecipientByThread reads it by column index.
    */
   private Cursor smsCursor;

   SmsThreadReader(AndroidSmsProvider provider) {
      this.provider = provider;
      this.codeFound = 1;
      this.codeNone = 0;
      this.codeOk = 0;
      this.codeError = -2;
      this.separator = String.valueOf(' ');
   }

   /**
    * Scans the SMS rows from the newest and takes the address of the first row in this thread
    * whose address is not null. It returns 1 when one is found and 0 otherwise. thread.value must
    * parse as a long.
    */
   private int findRecipientByThread(ThreadRecord thread) {
      int result = this.codeNone;
      if(this.smsCursor != null) {
         result = this.codeNone;
         if(this.smsCursor.moveToFirst()) {
            Long threadId = Long.valueOf(thread.value);

            do {
               if(this.smsCursor.getLong(1) == threadId.longValue() && !this.smsCursor.isNull(2)) {
                  thread.recipients = this.smsCursor.getString(2);
                  return this.codeFound;
               }
            } while(this.smsCursor.moveToNext());

            result = this.codeNone;
         }
      }

      return result;
   }

   /**
    * On the one model checked here, the SMS table is searched first, and a hit returns 1 at once.
    * Otherwise the id is mapped through the canonical addresses, and thread.recipients is left as
    * it was when the lookup returns null.
    */
   private int resolveRecipient(ThreadRecord thread, String recipient) {
      int result = 0;
      boolean isAsusA10;
      if(Build.MODEL.equals("Asus A10") == true) {
         isAsusA10 = true;
      } else {
         isAsusA10 = false;
      }

      // On this model the recipient is first looked up in the SMS table
      int status;
      if(isAsusA10) {
         status = this.findRecipientByThread(thread);
      } else {
         status = 0;
      }

      if(status != this.codeError) {
         switch(status) {
         case 0:
            recipient = this.lookupAddress(recipient);
            if(recipient != null) {
               thread.recipients = recipient;
            }
            break;
         case 1:
            return this.codeFound;
         default:
            return this.codeOk;
         }

         result = this.codeOk;
      } else {
         result = this.codeError;
      }

      return result;
   }

   /**
    * One scratch record is reused for every id. Ids with no address are skipped, so for ids 3 and
    * 7 where only 3 resolves, the result is just the address of 3. If none resolve, recipients
    * becomes null.
    */
   private int joinRecipients(ThreadRecord thread, String[] recipientIds) {
      RecipientJoiner joiner = new RecipientJoiner(this);
      ThreadRecord entry = new ThreadRecord();
      int count = recipientIds.length;

      for(int index = 0; index < count; ++index) {
         String recipientId = recipientIds[index];
         entry.recipients = this.lookupAddress(recipientId);
         if(entry.recipients != null) {
            joiner.add(entry);
         }
      }

      thread.recipients = joiner.joined;
      return this.codeOk;
   }

   /**
    * Rewinds to the first row on every call and compares ids as longs. A non-numeric or empty id,
    * or an id not in the table, gives null.
    */
   private String lookupAddress(String recipientId) {
      String address = null;

      try {
         if(this.canonicalAddresses != null && this.canonicalAddresses.moveToFirst()) {
            Long id = Long.valueOf(recipientId);

            do {
               if(this.canonicalAddresses.getLong(0) == id.longValue()) {
                  address = this.canonicalAddresses.getString(1);
                  break;
               }
            } while(this.canonicalAddresses.moveToNext());
         }
      } catch (NumberFormatException e) {
         ;
      }

      return address;
   }

   /**
    * The snippet arrives as one char per byte, so it is turned back into bytes with ISO-8859-1 and
    * decoded with the mapped charset. With code 106, the chars Ã© become é. A code of 0, an
    * unmapped code or an unsupported charset leaves the text unchanged.
    */
   private String decodeText(String text, int charsetCode) {
      if(text != null && text.length() > 0 && charsetCode != 0) {
         String charsetName = (String)this.charsetMap().get(Integer.valueOf(charsetCode));
         if(charsetName != null) {
            try {
               byte[] bytes = text.getBytes("iso-8859-1");
               text = new String(bytes, charsetName);
               return text;
            } catch (UnsupportedEncodingException e) {
               ;
            }
         }
      }

      return text;
   }

   /**
    * A failed query is swallowed and leaves the cursor null. On the one named model the method
    * goes on and reports success even without canonical addresses. The result of opening the SMS
    * and contact cursors does not change the return value.
    */
   final boolean openCursors() {
      Uri uri = Uri.parse("content://mms-sms/canonical-addresses");
      String[] projection = new String[2];
      projection[0] = "_id";
      projection[1] = "address";

      try {
         this.canonicalAddresses = this.provider.contentResolver.query(uri, projection, null, null, "_id");
      } catch (Exception e) {
         ;
      }

      boolean opened;
      if(this.canonicalAddresses != null) {
         opened = true;
      } else {
         opened = false;
      }

      boolean result = opened;
      if(Build.MODEL.equals("Asus A10") == true) {
         result = true;
      }

      if(result) {
         this.openSmsAndContacts();
      }

      return result;
   }

   /**
    * A cursor already open is kept, so repeated calls do not query again. The contact query is
    * limited to phone-number rows ordered by raw_contact_id and uses the provider's projection.
    */
   private boolean openSmsAndContacts() {
      if(this.smsCursor == null) {
         Uri smsUri = Sms.CONTENT_URI;
         String[] projection = new String[]{"type", "thread_id", "address", "person", "read"};
         String selection = null;

         try {
            this.smsCursor = this.provider.contentResolver.query(smsUri, projection, selection, null, "date DESC");
         } catch (Exception e) {
            ;
         }
      }

      if(this.contactCursor == null) {
         Uri dataUri = Data.CONTENT_URI;
         String[] projection = this.provider.contactProjection;
         String selection = "mimetype='" + "vnd.android.cursor.item/phone_v2" + "'";

         try {
            this.contactCursor = this.provider.contentResolver.query(dataUri, projection, selection, null, "raw_contact_id");
         } catch (Exception e) {
            ;
         }
      }

      boolean opened;
      if(this.smsCursor != null && this.contactCursor != null) {
         opened = true;
      } else {
         opened = false;
      }

      return opened;
   }

   /**
    * Each cursor is closed and set to null, so the next openCursors queries afresh.
    */
   final void closeCursors() {
      if(this.canonicalAddresses != null) {
         this.canonicalAddresses.close();
         this.canonicalAddresses = null;
      }

      if(this.smsCursor != null) {
         this.smsCursor.close();
         this.smsCursor = null;
      }

      if(this.contactCursor != null) {
         this.contactCursor.close();
         this.contactCursor = null;
      }

   }

   // Maps charset codes from the snippet_cs column to Java charset names
   private HashMap charsetMap() {
      // The map is built on first use and reused afterwards.
      if(this.charsetMap == null) {
         this.charsetMap = new HashMap(15);
         this.charsetMap.put(Integer.valueOf(106), "utf-8");
         this.charsetMap.put(Integer.valueOf(3), "us-ascii");
         this.charsetMap.put(Integer.valueOf(4), "iso-8859-1");
         this.charsetMap.put(Integer.valueOf(5), "iso-8859-2");
         this.charsetMap.put(Integer.valueOf(6), "iso-8859-3");
         this.charsetMap.put(Integer.valueOf(7), "iso-8859-4");
         this.charsetMap.put(Integer.valueOf(8), "iso-8859-5");
         this.charsetMap.put(Integer.valueOf(9), "iso-8859-6");
         this.charsetMap.put(Integer.valueOf(10), "iso-8859-7");
         this.charsetMap.put(Integer.valueOf(11), "iso-8859-8");
         this.charsetMap.put(Integer.valueOf(12), "iso-8859-9");
         this.charsetMap.put(Integer.valueOf(17), "shift_JIS");
         this.charsetMap.put(Integer.valueOf(2026), "big5");
         this.charsetMap.put(Integer.valueOf(1000), "iso-10646-ucs-2");
         this.charsetMap.put(Integer.valueOf(1015), "utf-16");
      }

      return this.charsetMap;
   }

   @Override
   public Cursor openCursor() {
      // Asks for the simple thread list, only ids above 0, newest first. readThread reads these
      // columns by their position in this projection.
      Uri uri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
      String[] projection = new String[]{"_id", "message_count", "snippet", "date", "recipient_ids", "read", "snippet_cs"};
      return this.provider.contentResolver.query(uri, projection, "_id >0", null, "date DESC");
   }

   @Override
   public DataRecord readRecord(Cursor cursor) {
      return this.readThread(cursor);
   }

   /**
    * The thread's own message_count column is not read; the count comes from the provider instead.
    */
   public ThreadRecord readThread(Cursor cursor) {
      ThreadRecord thread = new ThreadRecord();
      thread.value = cursor.getString(0);
      thread.messageCount = String.valueOf(this.provider.countThreadMessages(thread.value));
      thread.snippet = cursor.getString(2);
      thread.date = cursor.getString(3);
      thread.read = String.valueOf(cursor.getInt(5));
      int charsetCode = cursor.getInt(6);
      thread.snippet = this.decodeText(thread.snippet, charsetCode);
      // Unread count is the number of SMS rows in this thread with read 0 and type 1. It stays
      // unset if that query returns null.
      String selection = "thread_id = " + thread.value + " and " + "read = 0" + " and " + "type = 1";
      String[] projection = new String[]{"thread_id", "read", "type"};
      Cursor unreadCursor = this.provider.contentResolver.query(Sms.CONTENT_URI, projection, selection, null, null);
      if(unreadCursor != null) {
         thread.unreadCount = String.valueOf(unreadCursor.getCount());
         unreadCursor.close();
      }

      String recipientIds = cursor.getString(4);
      if(recipientIds != null) {
         // Ids are split on single spaces, so "5" resolves one recipient and "5 9" joins two. An
         // empty string still gives one id, which resolves to nothing.
         String[] ids = recipientIds.split(this.separator);
         if(ids.length == 1) {
            int status = this.resolveRecipient(thread, ids[0]);
            if(status == this.codeError) {
               return null;
            }
         } else {
            this.joinRecipients(thread, ids);
         }
      }

      // Every returned thread's id is appended to the provider's list, which is created on first
      // use.
      if(this.provider.listedThreadIds == null) {
         this.provider.listedThreadIds = new ArrayList();
      }

      this.provider.listedThreadIds.add(thread.value);
      return thread;
   }
}
