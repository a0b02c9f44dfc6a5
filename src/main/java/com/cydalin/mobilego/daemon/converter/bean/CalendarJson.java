/*
 * Mirrors a calendar request in the same iq, query and param layout as the other beans here,
 * carrying one calendar record whose values are all strings.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class CalendarJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public CalendarBean calendar;

            public static class CalendarBean {
                public String id;
                public String accountname;
                public String accounttype;
                public String calendarname;
                /**
                 * Gson matches these double-underscore names literally, so the incoming keys must
                 * contain two underscores, unlike the single-underscore keys in CalendarEventJson.
                 */
                public String sync__events;
                public String calendar__access__level;
                public String ca__name;
                public String owner__account;
                public String can__modify__timezone;
                public String can__organizer__respond;
                public String visible;
            }
        }

    }
}
