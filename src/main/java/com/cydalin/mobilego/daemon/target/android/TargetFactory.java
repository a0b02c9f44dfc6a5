/*
 * Creates each content target lazily on first request and returns the same instance afterwards.
 * One factory therefore yields a single group, contact, SMS and calendar target, all sharing its
 * DataMemberManager.
 */
package com.cydalin.mobilego.daemon.target.android;

class TargetFactory {
    
    final DataMemberManager provider;
    
    private CalendarTarget calendarTarget;    
    private ContentTarget smsTarget;
    private ContentTarget contactTarget;
    private ContentTarget groupTarget;
    
    TargetFactory(DataMemberManager provider) {
        this.provider = provider;
    }
    
    public ContentTarget getGroupTarget() {
        if (groupTarget == null) {
            groupTarget = new GroupTarget(this);
        }        
        return groupTarget;
    }
    
    public ContentTarget getContactTarget() {
        if (contactTarget == null) {
            contactTarget = new ContactTarget(this);
        }        
        return contactTarget;
    }    

    public ContentTarget getSmsTarget() {
        if (smsTarget == null) {
            smsTarget = new SmsTarget(this);
        }        
        return smsTarget;
    }    
    
    public CalendarTarget getCalendarTarget() {
        if (calendarTarget == null) {
            // CalendarTarget takes the manager directly, while the other targets receive the
            // factory and read its provider.
            calendarTarget = new CalendarTarget(provider);
        }        
        return calendarTarget;
    }       
 }
