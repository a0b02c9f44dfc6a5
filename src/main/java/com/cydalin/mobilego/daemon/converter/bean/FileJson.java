/*
 * Mirrors a file request whose query gives an action, a path, an isdir flag kept as a string, and
 * a namespace.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class FileJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String action;
            public String path;
            public String isdir;
            public String ns;
        }
    }
}
