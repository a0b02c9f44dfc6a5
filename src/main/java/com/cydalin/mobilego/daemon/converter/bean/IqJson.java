/*
 * Mirrors the plain iq envelope with only namespace, action and param in its query, and no record
 * attached.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class IqJson {


    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
        }
    }
}
