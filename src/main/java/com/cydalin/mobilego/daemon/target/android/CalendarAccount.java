/*
 * Holds one calendar's sync account name, account type, calendar name, id and match flag, and
 * converts it to and from JSON keyed by the provider's column names. toString writes the same four
 * keys that parseJson reads, so its output parses back into an equal account, but calendarId is
 * not part of the JSON.
 */
package com.cydalin.mobilego.daemon.target.android;

import org.json.JSONException;
import org.json.JSONObject;

class CalendarAccount {

    public long calendarId;
    public String accountName;
    public String accountType;
    public String calendarName;
    /**
     * 1 when the sync account is registered on the device and 0 when it is not; parseJson sets 1
     * when the "account" key is absent.
     */
    public int matched;
    final CalendarTarget target;
    
    CalendarAccount(CalendarTarget target) {
        this.target = target;
    }
    
    public CalendarAccount copy() {
        CalendarAccount account = new CalendarAccount(target);
        account.calendarId = calendarId;
        account.accountName = accountName;
        account.accountType = accountType;
        account.calendarName = calendarName;
        account.matched = matched;        
        return account;
    }
    
    public boolean parseJson(String json) {
        boolean result = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws on a missing key, so the method returns false, yet fields assigned
            // before the failing key keep their new values.
            accountName = jsonObject.getString("_sync_account");
            accountType = jsonObject.getString("_sync_account_type");
            calendarName = jsonObject.getString("name");
            matched = jsonObject.optInt("account", 1);
        } catch (JSONException jsonexception) {
            result = false;
        }
        
        return result;        
    }
   
    @Override
    public Object clone() {
        return copy();
    }   
    
    @Override
    public String toString() {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_sync_account", accountName);
            jsonObject.put("_sync_account_type", accountType);
            jsonObject.put("name", calendarName);
            jsonObject.put("account", matched);
            result = jsonObject.toString();
        } catch (JSONException e) {          
        }
        return result;
    }
}
