/*
 * Mirrors a call-log request: the iq envelope with id and type, and a query naming namespace,
 * action and param, plus one call-log entry whose number, duration, type and time are all kept as
 * strings.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class CalllogJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public CalllogBean calllog;

            public static class CalllogBean {
                public String id;
                public String number;
                public String duration;
                public String type;
                public String name;
                public String geocoded_location;
                public String time;
                public String country_iso;
                public String normalized_number;
            }
        }

    }
}
