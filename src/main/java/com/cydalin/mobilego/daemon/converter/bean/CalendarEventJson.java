/*
 * Mirrors the nested shape of a calendar-event request. The iq object carries an id, a type and a
 * query; the query names a namespace, an action and a param and holds one event. All event values,
 * including times and flags, are strings, so callers parse numbers or booleans themselves.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class CalendarEventJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public EventBean event;

            public static class EventBean {
                public String id;
                public String originalid;
                public String calendarid;
                public String name;
                public String accountname;
                public String accounttype;
                public String desc;
                public String starttime;
                public String endtime;
                public String place;
                public String visibility;
                public String allday;
                public String rrule;
                public String timezone;
                public String duration;
                public String status;
                public String transparency;
                public String visible;
                public String hasalarm;
                public String calendarname;
                public String ca_name;
                public String owner_account;
                public String sync_events;
                public String can_modify_timezone;
                public String can_organizer_respond;
                public String oldid;
                public String originalinstancetime;
                public String calendar_access_level;
                /**
                 * Typed as Object because no fixed shape is declared for them; Gson fills them
                 * with generic maps, lists or primitives, depending on the input.
                 */
                public Object attendees;
                public Object reminder;
            }
        }

    }
}
