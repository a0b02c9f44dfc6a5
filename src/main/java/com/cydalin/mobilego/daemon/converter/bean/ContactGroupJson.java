/*
 * Mirrors a contact-group request in the shared iq envelope, with a query carrying namespace,
 * action, param and one group record. Every field, including version and dirty, is a string, so no
 * numeric parsing happens during deserialization.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class ContactGroupJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public ContactgroupBean contactgroup;

            public static class ContactgroupBean {
                public String id;
                public String accountname;
                public String accounttype;
                public String name;
                public String version;
                public String dirty;
                public String note;
                public String sourceid;
                public String systemid;
            }
        }
    }
}
