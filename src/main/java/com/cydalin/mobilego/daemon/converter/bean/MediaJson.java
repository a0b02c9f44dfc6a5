/*
 * Mirrors a media request whose query has only a namespace and a param, with no action field.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class MediaJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String param;
        }
    }
}
