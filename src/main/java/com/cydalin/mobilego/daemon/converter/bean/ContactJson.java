/*
 * Mirrors a contact request in the shared iq envelope, with a query carrying namespace, action,
 * param and one contact record. The record holds id, contact_id and nameid, all as strings that
 * Gson maps by exact field name.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class ContactJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public ContactBean contact;

            public static class ContactBean {
                public String id;
                public String accountname;
                public String accounttype;
                public String dirty;
                public String starred;
                public String ringtone;
                public String version;
                public String nameid;
                public String contact_id;
                public String sourceid;
            }
        }
    }
}
