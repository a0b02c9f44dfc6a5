/*
 * Resolves which device calendar an incoming event belongs to, and fills in the calendar and
 * parent-event columns for event and reminder rows. An event names its calendar with a JSON
 * account string, and findCalendarId matches that string against the selected calendars. Where the
 * string allows it, the lookup falls back to the first selected calendar whose sync account is not
 * registered on the device. That fallback is kept in fallbackAccount, which loadCalendars and
 * findDefaultAccount share. Each resolved id is cached in calendarIds under the incoming calendar
 * id.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.DataMemberChange;
import com.cydalin.mobilego.daemon.target.DataMemberItem;
import com.cydalin.mobilego.daemon.target.TargetType;

import java.util.HashMap;

class CalendarTarget extends ContentTarget {
    
    private final String accountTag = "account"; 
    private final String localAccount = "local";
    final DataMemberManager owner;    
    private final String[] projection;
    private final String selectionClause;
    private CalendarAccount fallbackAccount;
    /**
     * Maps an incoming calendar id string to the resolved provider id as a Long; addValues creates
     * it on first use.
     */
    private HashMap calendarIds;
    
    final Uri calendarUri;
    final Uri eventUri;
    final Uri reminderUri;
    
    public CalendarTarget(DataMemberManager manager) {
        super(manager);
        owner = manager; 
        calendarUri = Uri.parse("content://" + CalendarProviderBase.calendarAuthority + "/calendars");
        eventUri = Uri.parse("content://" + CalendarProviderBase.calendarAuthority + "/events");
        reminderUri = Uri.parse("content://" + CalendarProviderBase.calendarAuthority + "/reminders");
        projection = new String[] {
            "_id",
            "_sync_account",
            "_sync_account_type",
            "name"
        };
        // Every calendar query in this class is limited to rows the provider marks as selected.
        selectionClause = "selected=1";
    }
   
    /**
     * Returns the provider _id of the calendar that accountStr describes, or null. Example:
     * {"_sync_account":"a","_sync_account_type":"t","name":"n","account":0} with no matching
     * selected row sets useDefault and returns the fallback calendar's id. The same string with
     * "account":1, or JSON that does not parse, returns null.
     */
    final Long findCalendarId(Uri queryUri, String accountStr) {
        Cursor c;
        Long calendarId = null;
        boolean useDefault = false;
        // The literal "local" skips the lookup and goes straight to the fallback calendar.
        if (!localAccount.equals(accountStr)) {
            CalendarAccount account = new CalendarAccount(this);
            if (account.parseJson(accountStr)) {
                String[] columns = new String[] {
                    "_id"
                };
                String[] args = new String[] {
                    account.accountName,
                    account.accountType,
                    account.calendarName
                };                
                // The three arguments bind in order to the placeholders for account name, account
                // type and calendar name.
                c = owner.contentResolver.query(queryUri, columns, selectionClause
                        + " AND _sync_account=? AND _sync_account_type=? "
                        + "AND name=? ", args, null);                
                if (c != null) {
                    if (c.moveToFirst()) {
                        calendarId = c.getLong(0);
                    }
                    else {
                        // Only an account string that marks itself as unregistered (0) may fall
                        // back.
                        useDefault = account.matched == 0;
                    }                    
                    c.close();
                }   
            }
            // This point is also reached when parsing failed or the cursor is null; useDefault is
            // still false then, so null is returned.
            if (calendarId != null || !useDefault) {
                return calendarId;
            }            
        } 
        
        CalendarAccount defaultAccount = findDefaultAccount(queryUri);        
        if (defaultAccount != null) {
            calendarId = defaultAccount.calendarId;
        }        
        return calendarId;
    }
    
    /**
     * Builds a map from calendar _id (Long) to that calendar's JSON string, setting matched when a
     * device account has the same name and type. Returns null if the cursor is null or has no
     * rows. Rows are sorted by _id, so the first unmatched row becomes fallbackAccount when none
     * is set yet.
     */
    private HashMap loadCalendars(Uri queryUri) {
        HashMap calendars = null;
        Cursor c;
        CalendarAccount calendarAccount;
        
        Account accounts[] = AccountManager.get(owner.context).getAccounts();
        c = owner.contentResolver.query(queryUri, projection,
                selectionClause, null, "_id");
        if (c != null) {
            if (c.moveToFirst()) {
                calendars = new HashMap(c.getCount());                
                // A single instance is reused for every row, and toString takes a snapshot of it
                // into the map.
                calendarAccount = new CalendarAccount(this);                
                do {                
                    calendarAccount.calendarId = c.getLong(0);
                    calendarAccount.accountName = c.getString(1);
                    calendarAccount.accountType = c.getString(2);
                    calendarAccount.calendarName = c.getString(3);
                    calendarAccount.matched = 0;                    
                    for (int i = 0, len = accounts.length; i < len; i++)
                        if (accounts[i].name.equals(calendarAccount.accountName)
                                && accounts[i].type
                                        .equals(calendarAccount.accountType)) {
                            calendarAccount.matched = 1;
                            break;
                        }                    
                    calendars.put(Long.valueOf(calendarAccount.calendarId),
                            calendarAccount.toString());
                    // copy() is needed because calendarAccount is overwritten by the next row.
                    if (calendarAccount.matched == 0 && fallbackAccount == null)
                        fallbackAccount = calendarAccount.copy();                    
                } while (c.moveToNext());
            }
            c.close();
        }
        
        return calendars;
    }
      
    // Picks the first selected calendar whose sync account is not registered on the device.
    private CalendarAccount findDefaultAccount(Uri queryUri) {
        // Once fallbackAccount is set, by this method or by loadCalendars, it is returned without
        // a query.
        Account accounts[];
        Cursor c;
        Account account;
        CalendarAccount calendarAccount;     
        if (fallbackAccount == null) {
            accounts = AccountManager.get(owner.context).getAccounts();
            c = owner.contentResolver.query(queryUri, projection,
                    selectionClause, null, "_id");
            if (c != null) {
                if (c.moveToFirst()) {                    
                    calendarAccount = new CalendarAccount(this);
                    
                    // Rows are walked in _id order until one has an account not found on the
                    // device; id and name are read only for that row.
                    while (true) {
                        calendarAccount.accountName = c.getString(1);
                        calendarAccount.accountType = c.getString(2);                       
                        boolean registered = false;
                        for (int i = 0, len = accounts.length; i < len; i++) {
                            account = accounts[i];
                            if (account.name.equals(calendarAccount.accountName)
                                    && account.type.equals(calendarAccount.accountType)) {
                                registered = true;
                                break;
                            }
                        }
                        
                        if (!registered) {
                            calendarAccount.calendarId = c.getLong(0);
                            calendarAccount.calendarName = c.getString(3);
                            fallbackAccount = calendarAccount;
                            break;
                        }
                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }
                // When no row qualifies, fallbackAccount stays null, so the next call queries
                // again.
                c.close();
            }
        }
        
        return fallbackAccount;
    }
    
    @Override
    protected Uri getUri(TargetType targetKind) {
        // Any kind other than calander, event or reminder gets null.
        Uri uri = null;
        switch(targetKind) {
        case calander:
            uri = calendarUri;            
            break;
        case event:
            uri = eventUri;            
            break;
        case reminder:
            uri = reminderUri;            
            break;
        }
        return uri;
    }
    
    @Override
    protected void addValues(DataMemberItem member, ContentValues values, Long parentId) {
        try {
            switch(member.kind) {
            case event:
                // For an event, pText holds the calendar account JSON and pid holds the incoming
                // calendar id, which is rewritten here.
                DataMemberChange data = (DataMemberChange)member;            
                if (data.pText != null) {
                    Long id;
                    // A cached id replaces pid without another provider query.
                    if (data.pid != null && calendarIds != null && 
                            (id = (Long)calendarIds.get(data.pid)) != null) {
                        data.pid = String.valueOf(id);                    
                    } else {
                        // Example: pid "7" resolving to 12 caches "7"→12 and rewrites pid to "12",
                        // so the row gets calendar_id "12". The next event with pid "7" then takes
                        // the cached path.
                        id = findCalendarId(getUri(TargetType.calander), data.pText);                    
                        if (id == null) {
                            // The plain Exception is checked; the catch below rethrows it
                            // unchanged through sneakyThrow.
                            throw new Exception("Calendar is not find.");
                        }                   
                        if (calendarIds == null) {
                            calendarIds = new HashMap();
                        }                        
                        calendarIds.put(data.pid, id);                    
                        String s = String.valueOf(id);
                        if (!s.equals(data.pid)) {                        
                            data.pid = s;
                        }
                    }                                    
                }
                
                // An event without pText keeps its pid as calendar_id; a null pid leaves the
                // column unset.
                if (data.pid != null)
                    values.put("calendar_id", data.pid);
                break;            
            case reminder:
                if (parentId != null) {
                    // Links the reminder row to the id of its parent event.
                    values.put("event_id", parentId);
                }
                break;
            default:
                break;            
            }        
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only ends the method without a return
            // path.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
