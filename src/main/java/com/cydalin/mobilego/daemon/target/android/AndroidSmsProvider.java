/*
 * Reads and writes the device's SMS and MMS stores through the shared ContentResolver, turning
 * provider rows into MessageRecord, ThreadRecord and MessagePart objects and back into
 * ContentValues. Sending inserts a row into the Sent box first and then hands the divided body to
 * SmsManager, with a broadcast intent carrying that row's uri. An MMS is written as a message row
 * first, and its new id then keys the address rows and part rows written after it. Listings go
 * through SmsThreadReader, with SmsConversations as a fallback, or through SmsQuery, and are paged
 * or collected by the inherited readInBatches and readAll. Several entry points reassign the
 * inherited contentResolver field from the context before they use it.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.MessagePart;
import com.cydalin.mobilego.daemon.target.MmsHeader;
import com.cydalin.mobilego.daemon.target.MessageRecord;
import com.cydalin.mobilego.daemon.target.SendCallback;
import com.cydalin.mobilego.daemon.target.SmsProvider;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SmsProvider backed by the system Telephony SMS and MMS content providers. Context and
 * contentResolver come from CalendarProviderBase, and the SMS-only queries assume contentResolver
 * has already been set.
 */
@SuppressLint("NewApi")
public class AndroidSmsProvider extends CalendarProviderBase implements
		SmsProvider {
	/**
	 * The column order is fixed, because readMessage reads these columns by index 0 to 9; adding
	 * or moving a column means changing readMessage as well.
	 */
	final String[] smsProjection = { "_id", "type", "thread_id",
			"address", "person", "date", "read", "body", "locked", "subject" };

    final String[] contactProjection = { "raw_contact_id",
            "display_name", "data1", "data2", "data3" };

    List listedThreadIds = null;

	/**
	 * Base uri of the MMS message table, used for counting, listing by thread, inserting and bulk
	 * deletion; part rows live under the separate part uri below.
	 */
	private Uri mmsUri = Uri.parse("content://mms");
	private Uri mmsPartUri = Uri.parse("content://mms/part");

	public AndroidSmsProvider(Context context) {
		super(context);
	}

	/**
	 * Maps one row of smsProjection into the message fields: type to type, thread_id to
	 * threadId, address to address, person to personId, date to date, read to
	 * read, body to body, locked to locked and subject to subject. Returns
	 * null when the type column is null.
	 */
	MessageRecord readMessage(Cursor c) {
		MessageRecord message = new MessageRecord();
		message.setValue(c.getLong(0));
		message.type = c.getString(1);
		if(message.type == null) return null;
		message.threadId = c.getString(2);
		message.address = c.getString(3);
		// A row with no address takes the recipients of its thread, which costs one extra thread
		// query per such row. A row without a thread, or whose thread is gone, keeps no address.
		if(message.address == null && message.threadId != null) {
			ThreadRecord thread = new ThreadRecord();
			thread.value = message.threadId;
			thread = getThread(thread);
			if(thread != null) message.address = thread.recipients;
		}
		message.personId = c.getString(4);
		
		message.date = c.getString(5);
		message.read = c.getString(6);
		message.body = c.getString(7);
		
		message.locked = c.getString(8);
		message.subject = c.getString(9);
		
		return message;
	}

	/**
	 * Copies the record's SMS fields into insert or update values under the provider's column
	 * names. It is shared by insertSms and updateSms, so both apply the same type rule.
	 */
	private void putMessageValues(MessageRecord item, ContentValues values) {
		String type = item.type;
		// A type of "0" is stored as "1", the inbox type, so a record with type "0" is written as
		// an inbox message; every other value, null included, is passed on unchanged.
		if (item.type != null && item.type.equals("0")) {
			type = "1";
		}
		putValue(values, "type", type);
		putValue(values, "read", item.read);
		putValue(values, "address", item.address);
		putValue(values, "body", item.body);
		putValue(values, "thread_id", item.threadId);
		putValue(values, "person", item.personId);
		putValue(values, "date", item.date);
		putValue(values, "locked", item.locked);
		putValue(values, "subject", item.subject);
	}
	
	/**
	 * Adds a read row to the Sent box holding only the address and body, and leaves the other
	 * columns to the provider's defaults. The returned uri, or null on failure, identifies the row
	 * that sendMessage reports on.
	 */
	private Uri insertSentMessage(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("read", 1);
		return contentResolver.insert(android.provider.Telephony.Sms.Sent.CONTENT_URI, values);
	}

	/**
	 * Deletes every SMS row, then every MMS row and MMS part row, and returns the SMS and MMS row
	 * counts added together; deleted part rows are not counted.
	 */
	@Override
	public int deleteAllMessages() {
		// When both stores are already empty it returns 1 without deleting, so callers see a
		// non-zero result for an empty store.
		if(countMessages() + countMms() == 0) return 1;
		Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
		int smsDeleted = contentResolver.delete(uri, null, null);
		int mmsDeleted = contentResolver.delete(mmsUri, null, null);
		contentResolver.delete(mmsPartUri, null, null);//delete mms parts
		return smsDeleted + mmsDeleted;
	}

	@Override
	public int insertMessage(DataRecord record) {
		return insertSms((MessageRecord) record);
	}

	/**
	 * Thread value "0" stands for drafts without a thread; any other value deletes that thread's
	 * SMS rows. A null thread or thread value deletes nothing.
	 */
	@Override
	public int deleteThreadMessages(ThreadRecord thread) {
		Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
		int rec = 0;
		if (thread != null && thread.value != null) {
			if (!thread.value.equals("0")) {
				String selection = "thread_id=?";
				// A null or zero lockFlag keeps locked rows. For example, value "12" with lockFlag
				// "0" deletes with "thread_id=? AND locked<>1" and argument "12". A non-numeric
				// lockFlag throws NumberFormatException from parseInt.
				if(thread.lockFlag == null || (Integer.parseInt(thread.lockFlag) == 0))
					selection += " AND locked<>1";
				rec = contentResolver.delete(uri, selection, new String[] { thread.value });
			} else{ // draft
				String selection = "thread_id is null";
				
				String manufacturer = android.os.Build.MANUFACTURER;// 手机制造商
				int version = android.os.Build.VERSION.SDK_INT;
				// On one manufacturer's devices above API level 7, drafts are deleted through the
				// Draft uri with no selection rather than by a null thread_id.
				if (manufacturer.equalsIgnoreCase("HTC") && version > Build.VERSION_CODES.ECLAIR_MR1) {
					uri = android.provider.Telephony.Sms.Draft.CONTENT_URI;
					selection = null;
				}
				
				rec = contentResolver.delete(uri, selection, null);
			}
		}
		if (uri != null) {
			long id = ContentUris.parseId(uri);
			if (id == 0)
				rec = 0;
		}
		return rec;
	}

	public int insertMessages(MessageRecord[] messages) {
        return 0;
	}

	@Override
	public int insertMessageItems(DataRecord[] items) {
		return insertMessages((MessageRecord[]) items);
	}

    public MessagePart insertPart(MessagePart item, String msgId) {
        ContentValues values = new ContentValues();
        putValue(values, android.provider.Telephony.Mms.Part.MSG_ID, msgId);
        putValue(values, android.provider.Telephony.Mms.Part.CONTENT_TYPE, item.contentType);
        putValue(values, android.provider.Telephony.Mms.Part.NAME, item.name);
        putValue(values, android.provider.Telephony.Mms.Part.TEXT, item.text);
        putValue(values, android.provider.Telephony.Mms.Part.CONTENT_ID, item.contentId);
        putValue(values, android.provider.Telephony.Mms.Part.FILENAME, item.fileName);
        putValue(values, android.provider.Telephony.Mms.Part.CONTENT_LOCATION, item.contentLocation);
        putValue(values, android.provider.Telephony.Mms.Part.CHARSET, item.charset);

        try
        {
            if (values.size() > 0)
            {
                String path = "content://mms/" + msgId + "/part";
                Uri uri = contentResolver.insert(Uri.parse(path), values);
                if (uri != null)
                {
                    long id = ContentUris.parseId(uri);
                    item.id = String.valueOf(id);
                    if (item.data != null) {
                        updatePartData(item);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }

        return item;
    }

	/**
	 * Reads only the first row at the uri. It returns null for a null uri, a null or empty cursor,
	 * or a row whose type is null.
	 */
	@Override
	public MessageRecord queryMessage(Uri uri) {
		MessageRecord message = null;
		if (uri != null) {
			Cursor c = contentResolver.query(uri, smsProjection, null, null, null);
			if(c == null) return null;
			if (c.moveToFirst()) {
				message = readMessage(c);
			}
			c.close();
		}
		return message;
	}
	
	/**
	 * Finds the newest unread inbox row (type 1) whose address and body both match exactly,
	 * ordered by date descending. It returns null when nothing matches.
	 */
	@Override
	public MessageRecord findIncomingMessage(MessageRecord message){
		MessageRecord found = null;
		String address = message.address;
		Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
		String[] args = new String[] { address, message.body };
		Cursor c = contentResolver.query(uri, smsProjection, "address =? and TYPE =1 and read=0 and body =?", args, "date DESC");
		if (c == null) {
			return null;
		}
		if (c.moveToFirst()) {
			found = readMessage(c);
		}
		c.close();
		return found;
	}
	
	/**
	 * Splits the addresses on ';', drops empty entries and removes duplicates, then asks Telephony
	 * for the matching thread id, which creates the thread if none exists. For example,
	 * "123;;456;123" becomes the set {123, 456}.
	 */
	@Override
	public String getThreadId(String addresses){
		String[] parts = addresses.split(";");
		Set<String> recipients = new HashSet<String>();
		for(String address : parts){
			if(!TextUtils.isEmpty(address))
		    	recipients.add(address);
		}
		long threadId = android.provider.Telephony.Threads.getOrCreateThreadId(context, recipients);
		Log.d("bin", "str="+addresses + " threadid=" + threadId);
		return String.valueOf(threadId);
	}
	
	/**
	 * Writes the part's _data column to the part row with id item.id. Nothing happens unless both
	 * id and data are set, and the id must parse as a long.
	 */
	public void updatePartData(MessagePart item){
		if(item.id == null || item.data == null) return;
		long id = Long.parseLong(item.id);
		ContentValues values = new ContentValues();
		putValue(values, android.provider.Telephony.Mms.Part._DATA, item.data);

        try
        {
            if (values.size() > 0)
            {
                String path = "content://mms//part";
                contentResolver.update(ContentUris.withAppendedId(Uri.parse(path), id), values, null, null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    /**
     * Delivers all threads to the callback page by page. The resolver is taken fresh from the
     * context first, because the queries below use the field.
     */
    @Override
    public void loadAllMessages(PageCallback callback) {
        contentResolver = context.getContentResolver();
		SmsThreadReader loader = new SmsThreadReader(this);
        
		// If SmsThreadReader cannot open, SmsConversations is used instead. Only a reader that opened is
		// closed.
		if(loader.openCursors()){
			readInBatches(callback, loader, new ThreadRecord[0]);
			loader.closeCursors();
		}else{
			readInBatches(callback, new SmsConversations(this), new ThreadRecord[0]);
		}
    }

    /**
     * Pages the SMS rows of one box, with the box number passed to SmsQuery as boxType, to the
     * callback.
     */
    @Override
    public void loadMessagesByBox(PageCallback callback, int box){
		contentResolver = context.getContentResolver();
        SmsQuery loader=new SmsQuery(this);
        loader.boxType=box;
    	
        readInBatches(callback, loader, new MessageRecord[0]);
    }
    
    /**
     * Pages the SMS rows of one thread to the callback, with the thread given to SmsQuery.
     */
    @Override
    public void loadMessagesByThread(PageCallback callback, ThreadRecord thread){
    	contentResolver = context.getContentResolver();
        SmsQuery loader=new SmsQuery(this);
        loader.thread=thread;
        readInBatches(callback, loader, new MessageRecord[0]);
    }
    
	/**
	 * Adds the address row of type 151 carrying the real address. getMmsAddress returns this row
	 * when it reads the message back.
	 */
	public void insertMmsAddress(String msgId, String address){
		ContentValues values = new ContentValues();
		putValue(values, android.provider.Telephony.Mms.Addr.MSG_ID, msgId);
		putValue(values, "address", address);
		putValue(values, android.provider.Telephony.Mms.Addr.TYPE, "151");

        try
        {
            if (values.size() > 0)
            {
                String path = "content://mms/" + msgId + "/addr";
                Uri uri = contentResolver.insert(Uri.parse(path), values);
                if (uri != null)
                {
                    ContentUris.parseId(uri);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }        
		
	}
	
	/**
	 * Adds an address row of type 137 holding the placeholder token instead of a number.
	 * getMmsAddress skips exactly this pairing of type and token.
	 */
	public void insertMmsRecipient(String msgId, String address){
		ContentValues values = new ContentValues();
		putValue(values, android.provider.Telephony.Mms.Addr.MSG_ID, msgId);
		putValue(values, android.provider.Telephony.Mms.Addr.TYPE, "137");
		putValue(values, "address", "insert-address-token");

        try
        {
            if (values.size() > 0)
            {
                String path = "content://mms/" + msgId + "/addr";
                Uri uri = contentResolver.insert(Uri.parse(path), values);
                if (uri != null)
                {
                    ContentUris.parseId(uri);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }        
	}

	/**
	 * Moves the row at the uri to the given box type and records errorCode. Sent and outbox mark
	 * the row read, failed and queued mark it unread, and inbox and draft leave the read flag as
	 * it is.
	 */
	@Override
	public boolean updateStatus(Uri uri, int status, int errorCode){
        boolean read = false;
        // set for failed or queued messages, which are marked unread
        boolean seen = false;
        switch(status){
        case android.provider.Telephony.Sms.MESSAGE_TYPE_INBOX:
        case android.provider.Telephony.Sms.MESSAGE_TYPE_DRAFT:
        	break;
        case android.provider.Telephony.Sms.MESSAGE_TYPE_SENT:
        case android.provider.Telephony.Sms.MESSAGE_TYPE_OUTBOX:
            read = true;
            break;
        case android.provider.Telephony.Sms.MESSAGE_TYPE_FAILED:
        case android.provider.Telephony.Sms.MESSAGE_TYPE_QUEUED:
        	seen = true;
            break;
        // Any status outside the six box types returns false without touching the row.
        default:
            return false;
        }
        ContentValues values = new ContentValues(3);
        values.put(Telephony.Sms.TYPE, Integer.valueOf(status));
        
        
        if (seen) {
            values.put(Telephony.Sms.READ, Integer.valueOf(0));
        } else if (read) {
            values.put(Telephony.Sms.READ, Integer.valueOf(1));
        }
        
        values.put("error_code", Integer.valueOf(errorCode));
        
        int num = 0;
        // If the update with error_code throws, it is tried once more without that column. An
        // exception from the second try is not caught here.
        try {
        	num = contentResolver.update(uri, values, null, null);
        } catch(Exception e) {
        	values.remove("error_code");
        	num = contentResolver.update(uri, values, null, null);
        }
        // True only when exactly one row changed. A uri matching no row, or several rows, gives
        // false.
        return num == 1;
	}
	
	/**
	 * Sends a text SMS and records it. It returns false for a null address, a failed insert of the
	 * Sent row, or an exception from SmsManager. True means only that the send was handed off; the
	 * outcome arrives later as the broadcast.
	 */
	@Override
	public boolean sendMessage(MessageRecord message, SendCallback callback)
    {
		String address = message.address;
		if(address == null){
			Log.e("SendSms", "address is null");
			return false;
		}
		// The row is inserted before sending, because its uri goes into the broadcast intent and
		// its id becomes the request code of the PendingIntent.
		Uri uri = insertSentMessage(message.address, message.body);
        if (uri != null){
        	SmsManager sm = SmsManager.getDefault();
        	// divideMessage splits a body that is too long for one SMS. Every part gets the same
        	// one-shot PendingIntent, so the list has as many entries as there are parts.
        	ArrayList<String> msgs = sm.divideMessage(message.body);
        	int size = msgs.size();
        	Intent intent = new Intent("mobilego.sms_sent_received_action");
        	intent.putExtra("sms_uri", uri.toString());
        	// The row id is narrowed to int for the request code, so different rows give distinct
        	// PendingIntents. FLAG_ONE_SHOT lets the intent fire once.
        	PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) ContentUris.parseId(uri), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>(size);
            for(int i = 0; i < size; i++) sentPIList.add(sentPI);
            // The callback learns the action name before sending starts, so it can be listening
            // when the first broadcast arrives.
            if(callback != null) callback.onSendAction("mobilego.sms_sent_received_action");
            // When sending throws, the pending Sent row is deleted and the method returns false,
            // as it does for a null address or a failed insert.
            try{
                sm.sendMultipartTextMessage(message.address, null, msgs, sentPIList, null);
            }catch(Exception e){
            	Logger.error("SendSms:" + e.toString());
            	int n = 0;
            	try {
            		n = contentResolver.delete(uri, null, null);
            	} catch(Exception ex){
            		Logger.error("SendSms:" + ex.toString());
            	}
            	Logger.info("SendSms:Delete failed sms, ret:" + String.valueOf(n));
            	return false;
            }
        	return true;
        }
        Log.e("SendSms", "uri is null");
        return false;
    }
	
	/**
	 * Collects all SMS rows of one box at once through the same SmsQuery that loadMessagesByBox
	 * pages.
	 */
	@Override
	public MessageRecord[] getMessagesByBox(int box){
		
		contentResolver = context.getContentResolver();
        SmsQuery loader=new SmsQuery(this);
        loader.boxType=box;

        return (MessageRecord[]) readAll(loader, new MessageRecord[0]);
	}
	
	/**
	 * Builds one record per SmsMessage that Telephony extracts from the received intent, filling
	 * in address, body and timestamp in milliseconds. For a multipart message, each PDU becomes
	 * its own record.
	 */
	@Override
	public MessageRecord[] getMessagesFromIntent(Intent data) 
    {
		SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(data);
		MessageRecord[] m = new MessageRecord[msgs.length];
		for(int i = 0; i < msgs.length; i++) {
			SmsMessage sms = msgs[i];
			MessageRecord message = new MessageRecord();
        	message.address = sms.getOriginatingAddress();
            message.body = sms.getMessageBody();
            
        	message.date = String.valueOf(sms.getTimestampMillis());
    		
    		// Read, type and locked are filled in only on KitKat or later when this app is the
    		// default SMS app. Otherwise they are left as the MessageRecord constructor set them.
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDefaultSmsApp()){
    			message.read = "0";// read
    			message.type = "1";// type=inbox
        		message.locked = "0";// locked=0
    		}
        	
            m[i] = message;
        }
        
        return m;
    }

	
	 /**
	  * Counts all rows at the SMS uri. On the same manufacturer and API range as in
	  * deleteThreadMessages, the rows at the Draft uri are added to that count.
	  */
	 @Override
	 public int countMessages()
	    {	
	        Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
	        String projection[] = {
	            "_id", "thread_id"
	        };
	        Cursor c = contentResolver.query(uri, projection, null, null, null);
	        int count = 0;
	        if(c != null){
	        	count = c.getCount();
	        	c.close();
	        }
	        
	        String manufacturer = android.os.Build.MANUFACTURER;//手机制造商
	        int version = android.os.Build.VERSION.SDK_INT;// 手机版本
	        if(manufacturer.equalsIgnoreCase("HTC") && version > Build.VERSION_CODES.ECLAIR_MR1){
	        	uri = android.provider.Telephony.Sms.Draft.CONTENT_URI;
	        	c = contentResolver.query(uri, projection, null, null, null);
	        	if(c != null){
		        	count += c.getCount();
		        	c.close();
		        }
	        }
	        return count;
	    }
	 
	@Override
	public int updateMessage(DataRecord entry) {
		return updateSms((MessageRecord) entry);
	}

	/**
	 * Same lookup as findIncomingMessage, but it matches the date string instead of the body, with
	 * the same type 1 and unread filters. It returns null when no row matches.
	 */
	@Override
	public MessageRecord findSentMessage(MessageRecord message) {
		MessageRecord found = null;
		String address = message.address;
		Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
		String[] args = new String[] { address, message.date };
		Cursor c = contentResolver.query(uri, smsProjection, "address =? and TYPE =1 and read=0 and date =?", args, "date DESC");
		if (c == null) {
			return null;
		}
		if (c.moveToFirst()) {
			found = readMessage(c);
		}
		c.close();
		return found;
	}

	/**
	 * Looks up one thread by id and builds its record with SmsThreadReader. It returns null when
	 * the cursor is null or holds no row.
	 */
	@Override
	public ThreadRecord getThread(ThreadRecord thread) {
		contentResolver = context.getContentResolver();
		// The "simple" query parameter selects the lighter thread listing, which holds the columns
		// named just below.
		Uri uri = android.provider.Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		String[] columns = { "_id", "message_count", "snippet", "date", "recipient_ids", "read", "snippet_cs" };
		Cursor c = contentResolver.query(uri, columns, "_id = ?", new String[] { thread.value }, null);
		ThreadRecord found = null;
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			SmsThreadReader reader = new SmsThreadReader(this);
			// readThread depends on the reader's own cursors, so they are opened before it and
			// closed after it. The result of openCursors is not checked here.
			reader.openCursors();
			found = reader.readThread(c);
			reader.closeCursors();
		}
		if (c != null) c.close();
		return found;
	}

	/**
	 * Only code 0 has a description, the one for Android 4.4 when this app is not the default SMS
	 * app. Every other code returns null.
	 */
	@Override
	public String getErrorDescription(int code) {
		if (code != 0) {
			return null;
		}
		return "4.4 system,not set mobilego for default sms app";
	}

	/**
	 * Returns the thread_id of the first SMS row whose address equals the argument exactly, or
	 * null when no row matches.
	 */
	@Override
	public String getThreadIdByAddress(String address) {
		String selection = "address = ? ";
		String[] columns = { "thread_id"};
		Cursor c = contentResolver.query(Telephony.Sms.CONTENT_URI, columns, selection, new String[] { address }, null);
		if (c == null)
			return null;
		if (c.moveToFirst()) {
			if (c.getCount() > 0) {
				return c.getString(0);
			} 
		}
		c.close();
		return null;
	}

	@Override
	public int deleteMessage(DataRecord entry) {
		return deleteSms((MessageRecord) entry);
	}

	/**
	 * Finds the newest sent row (type 2) with the same address and body. When there is no match or
	 * no cursor, it returns the given message itself rather than null.
	 */
	@Override
	public MessageRecord findOutgoingMessage(MessageRecord message) {
		MessageRecord found = null;
		String address = message.address;
		Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
		String[] args = new String[] { address, message.body };
		Cursor c = contentResolver.query(uri, smsProjection, "address =? and TYPE =2 and body =?", args, "date DESC");
		if (c == null) {
			return message;
		}
		if (c.moveToFirst()) {
			found = readMessage(c);
		} else {
			found = message;
		}
		c.close();
		return found;
	}
	
	@Override
	public MessageRecord[] getMessagesByThread(ThreadRecord thread){
		contentResolver = context.getContentResolver();
        SmsQuery loader=new SmsQuery(this);
        loader.thread=thread;

        return (MessageRecord[]) readAll(loader, new MessageRecord[0]);
	}
	
	/**
	 * Despite taking a thread id, it reads the MMS table, not SMS. Every column is read by name,
	 * and each row costs one extra query for its address and another for its parts.
	 */
	@Override
	public MessageRecord[] getMessagesByThreadId(String threadId){
		List messages = new ArrayList();
		String selection = "thread_id = ? ";
		Cursor c = contentResolver.query(mmsUri, null, selection, new String[] { threadId }, null);
		if (c != null) {
	        if (c.getCount() > 0) {
	        	
	        	while (c.moveToNext()) {
	        		MessageRecord message = new MessageRecord();
	        		
	        		String _id = c.getString(c.getColumnIndex("_id"));
	    			message.setValue(Long.parseLong(_id));
	        		message.threadId = c.getString(c.getColumnIndex("thread_id"));
	        		message.date = c.getString(c.getColumnIndex("date"));
	        		message.read = c.getString(c.getColumnIndex("read"));
	        		// msg_box is the MMS column for the box, so it fills the same type field that
	        		// the SMS type column fills in readMessage.
	        		message.type = c.getString(c.getColumnIndex("msg_box"));
	        		message.locked = c.getString(c.getColumnIndex("locked"));

	        		// getMmsAddress returns only the first address row that is not the
	        		// placeholder, so a message with several addresses is reduced to one.
	        		message.address = getMmsAddress(_id);// mms only one recipient
	        		
	        		MmsHeader header = new MmsHeader();
	        		header.expiry = c.getString(c.getColumnIndex("exp"));
	        		header.contentType = c.getString(c.getColumnIndex("ct_t"));
	        		header.messageClass = c.getString(c.getColumnIndex("m_cls"));
	        		header.messageType = c.getString(c.getColumnIndex("m_type"));
	        		header.mmsVersion = c.getString(c.getColumnIndex("v"));
	        		header.messageSize = c.getString(c.getColumnIndex("m_size"));
	        		header.priority = c.getString(c.getColumnIndex("pri"));
	        		header.readReport = c.getString(c.getColumnIndex("rr"));
	        		header.deliveryReport = c.getString(c.getColumnIndex("d_rpt"));
	        		header.seen = c.getString(c.getColumnIndex("seen"));
	        		
	        		header.subjectCharset = c.getString(c.getColumnIndex("sub_cs"));
	        		
	        		// On two specific device models the subject is used as stored. On all others
	        		// it is decoded again, so a null subject leaves header.subject null.
	        		String model = android.os.Build.MODEL;//手机型号
	        		if(model.equalsIgnoreCase("SCH-I545") || model.equalsIgnoreCase("HTC_M8x")){
	        			header.subject = c.getString(c.getColumnIndex("sub"));
	        		} else{
		    			String subject = c.getString(c.getColumnIndex("sub"));
		    			if(subject != null){
		    				try {
								// The stored characters are turned back into bytes one per char
								// with ISO-8859-1 and then read as UTF-8. For example, the two
								// chars U+00C3 U+00A9 become the single char é.
								subject = new String(subject.getBytes("iso-8859-1"), "utf-8");
								header.subject = subject;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		    				
		    			}
	        		}
	        		
	        		message.header = header;
	        		message.parts = getMmsParts(_id);
	        		messages.add(message);
	        	}
	        }
	        c.close();
		}
        return (MessageRecord[]) messages.toArray(new MessageRecord[0]);
	}
	
	/**
	 * Counts only SMS rows of the thread, reading every column to get the row count.
	 */
	public int countThreadMessages(String threadId)
    {
		String selection = "thread_id = ? ";
        Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
        
        Cursor c = contentResolver.query(uri, null, selection, new String[] { threadId }, null);
        
        if (c == null) return 0;
        int count = c.getCount();
        c.close();
        return count;
    }
	
	/**
	 * Saves one record. A record with at least one part is routed to insertMms, and everything
	 * else becomes an SMS row. It returns 1 on success, after storing the new id and marking the
	 * operation as insert, and 0 otherwise.
	 */
	public int insertSms(MessageRecord message){
		ContentValues values = new ContentValues();
		
		Log.d("bin", "number="+message.address+ "  threadid="+message.threadId);
		int rec = 0;
		// A null or empty address is replaced with "0000" on the record itself before insertion,
		// so the caller's object changes as well.
		if(message.address == null || message.address.length() == 0)
			message.address = "0000";

		if ((message.parts != null) && (message.parts.size() > 0))
		{
			rec = insertMms(message);
			return rec;
		}
		
		putMessageValues(message, values);

        Uri uri = null;
        try
        {
            if (values.size() > 0)
            {
                uri = contentResolver.insert(Telephony.Sms.CONTENT_URI, values);
                if (uri != null)
                {
                    rec = 1;
                    long id = ContentUris.parseId(uri);
                    message.setValue(id);
                    message.operation = ChangeType.insert;
                    // A returned uri whose id is 0 is still counted as a failure, even though the
                    // row id was already written into the record.
                    if (id == 0)
                        rec = 0;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }

		// This also covers an exception thrown before the uri was assigned, which was only logged.
		if (uri == null)
			rec = 0;

		return rec;
	}
	
	/**
	 * Counts every MMS row in any box, using two small columns only to get the row count.
	 */
	@Override
	public int countMms(){
		String[] columns = { "_id", "thread_id" };
		Cursor c = contentResolver.query(mmsUri, columns, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}

		return count;
	}
	
	/**
	 * Lets the provider add up m_size across all MMS rows in one query. It returns 0 when no
	 * cursor comes back.
	 */
	@Override
	public long sumMmsSize(){
		Cursor c = contentResolver.query(mmsUri, new String[]{"sum(m_size) as total"}, null, null, null);
		long size = 0;
		if (c != null) {
			c.moveToFirst();
			size = c.getLong(0);
		}
		return size;
	}
	
	/**
	 * header must be non-null. The message row is inserted first because its id is needed
	 * for the addr and part uris. Address rows and parts that fail are only logged and do not
	 * change the result.
	 */
	public int insertMms(MessageRecord message){

		ContentValues values = new ContentValues();
		
		if(message.address == null || message.address.length() == 0)
			message.address = "0000";

		// Message-level columns come from the record; type fills the MMS box column.
		putValue(values, "thread_id", message.threadId);
		putValue(values, "date", message.date);
		putValue(values, "read", message.read);
		putValue(values, "locked", message.locked);
		putValue(values, android.provider.Telephony.Mms.MESSAGE_BOX, message.type);
		
		// Every header field after this point is read from message.header, which is why the header
		// must be non-null.
		putValue(values, android.provider.Telephony.Mms.CONTENT_TYPE, message.header.contentType);
		putValue(values, android.provider.Telephony.Mms.EXPIRY, message.header.expiry);
		putValue(values, android.provider.Telephony.Mms.MESSAGE_CLASS, message.header.messageClass);
		putValue(values, android.provider.Telephony.Mms.MESSAGE_TYPE, message.header.messageType);
		putValue(values, android.provider.Telephony.Mms.MMS_VERSION, message.header.mmsVersion);
		putValue(values, android.provider.Telephony.Mms.MESSAGE_SIZE, message.header.messageSize);
		putValue(values, android.provider.Telephony.Mms.PRIORITY, message.header.priority);
        putValue(values, android.provider.Telephony.Mms.READ_REPORT, message.header.readReport);
        putValue(values, android.provider.Telephony.Mms.DELIVERY_REPORT, message.header.deliveryReport);
        
		putValue(values, android.provider.Telephony.Mms.SEEN, message.header.seen);
		putValue(values, android.provider.Telephony.Mms.SUBJECT, message.header.subject);
		putValue(values, android.provider.Telephony.Mms.SUBJECT_CHARSET, message.header.subjectCharset);

        int rec = 0;
        Uri uri = null;
        try
        {
            if (values.size() > 0)
            {
                uri = contentResolver.insert(mmsUri, values);
                if (uri != null)
                {
                    rec = 1;
                    long id = ContentUris.parseId(uri);
                    message.setValue(id);
                    message.operation = ChangeType.insert;
                    
                    // Both address rows are written for every inserted message: the real address
                    // with type 151 and the placeholder with type 137. That is the pair
                    // getMmsAddress expects when it reads the message back.
                    insertMmsAddress(String.valueOf(id), message.address);
            		insertMmsRecipient(String.valueOf(id), message.address);
                    
                    // Each part is inserted under the new message id, in list order. insertPart
                    // handles its own failures, so one bad part does not stop the rest.
                    for( MessagePart item : (List<MessagePart>) message.parts){
                    	insertPart(item, String.valueOf(id));
                    }
                    if (id == 0)
                        rec = 0;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }
		
	
		if (uri == null)
			rec = 0;

		return rec;
	}
	
	/**
	 * Reads the address rows of one MMS and returns the first address that is not the type-137
	 * placeholder token, or null if no such row exists. The cursor is closed on both return paths.
	 */
	public String getMmsAddress(String id){
		
		String selection = "msg_id = ? ";
		Uri uri = Uri.parse((new StringBuilder("content://mms/")).append(id).append("/addr/").toString());
		Cursor c = contentResolver.query(uri, null, selection, new String[] { id }, null);
		
		if (c == null) return null;
		while(c.moveToNext()){	
			String type = c.getString(c.getColumnIndex("type"));
			String address = c.getString(c.getColumnIndex("address"));
			if(type.equals("137") && address.equalsIgnoreCase("insert-address-token")) continue;
			else { c.close(); return address; }
		}
		c.close();
		return null;
	}

	/**
	 * Reads every part row whose mid equals the message id into MessagePart objects, including the
	 * _data path. The list is empty, never null, when no parts exist or the cursor is null.
	 */
	public List getMmsParts(String id){
		List parts = new ArrayList();
		String selection = "mid = ? ";
		Uri uri = mmsPartUri;
		Cursor c = contentResolver.query(uri, null, selection, new String[] { id }, null);
		
		if (c == null) return parts;
		if(c.getCount() > 0){
			while(c.moveToNext()){
				MessagePart part = new MessagePart();
				part.id = c.getString(c.getColumnIndex("_id"));
				part.contentType = c.getString(c.getColumnIndex("ct"));
				part.name = c.getString(c.getColumnIndex("name"));
				part.text = c.getString(c.getColumnIndex("text"));
				part.data = c.getString(c.getColumnIndex("_data"));
				part.fileName = c.getString(c.getColumnIndex(Telephony.Mms.Part.FILENAME));
				part.contentId = c.getString(c.getColumnIndex(Telephony.Mms.Part.CONTENT_ID));
				part.contentLocation = c.getString(c.getColumnIndex(Telephony.Mms.Part.CONTENT_LOCATION));
				part.charset = c.getString(c.getColumnIndex(Telephony.Mms.Part.CHARSET));
				parts.add(part);
			}
		}
		c.close();
		return parts;
	}
	
	/**
	 * Returns all threads at once, using the same choice as loadAllMessages: SmsThreadReader when
	 * its cursors open, SmsConversations otherwise.
	 */
	@Override
	public ThreadRecord[] getThreads(){
		
		contentResolver = context.getContentResolver();
		SmsThreadReader loader = new SmsThreadReader(this);
		if(loader.openCursors()){
			ThreadRecord[] threads = (ThreadRecord[]) readAll(loader, new ThreadRecord[0]);
			loader.closeCursors();
			return threads;
		} else {
			return (ThreadRecord[]) readAll(new SmsConversations(this), new ThreadRecord[0]);
		}
	}
	
	/**
	 * Rewrites the SMS row with the record's id from its fields, with the same type "0" to "1"
	 * rule as insert. It returns the number of rows updated, or 0 when the record has no id.
	 */
	public int updateSms(MessageRecord message) {
		int rec = 0;
		Uri uri = null;
		if (message.getValue() != null) {
			long id = message.getValueAsLong();
			uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
			ContentValues values = new ContentValues();
			putMessageValues(message, values);
			if (values.size() > 0) {
				rec = contentResolver.update(uri, values, null, null);
			}
		}
		// The id parsed back from the uri equals the record's id, so a record with id 0 always
		// reports 0, even if a row was updated.
		if (uri != null) {
			long id = ContentUris.parseId(uri);
			if (id == 0)
				rec = 0;
		}
		return rec;
	}
	
    @Override
    public boolean isDefaultSmsApp(){
		// True only when the default SMS package equals this app's package name exactly. Since the
		// SMS role (Android 10) the old setting may be unset; the role holder is asked then.
		String defaultPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
		if (defaultPackage == null) defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        if (TextUtils.isEmpty(defaultPackage) || !defaultPackage.equals("com.cydalin.mobilego")) {
        	return false;
        }
    	return true;
    }
    
    /**
     * SMS and MMS ids are separate sequences, so an id names a row of one table only: a message
     * that carries an MMS header or parts (as an MMS is listed and added) is deleted from the MMS
     * table; a bare id deletes the SMS of that id, or the MMS when no SMS has it. The result is
     * the count deleted.
     */
    public int deleteSms(MessageRecord message){
        int n = 0;
        int m = 0;
        if(message.getValue() != null){
            long id = message.getValueAsLong();
            if(message.header == null && message.parts == null){
                Uri sms_uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
                n = contentResolver.delete(sms_uri, null, null);
            }
            // The MMS table is tried when no SMS delete was attempted, or when the attempt removed
            // nothing. For example, a bare id 7 with no SMS row 7 deletes MMS row 7 instead.
            if(n == 0){
                Uri mms_uri = ContentUris.withAppendedId(Uri.parse("content://mms"), id);
                m = contentResolver.delete(mms_uri, null, null);
            }
        }
        return m + n;
    }
}
