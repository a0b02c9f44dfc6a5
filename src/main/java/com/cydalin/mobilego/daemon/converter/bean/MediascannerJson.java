/*
 * Mirrors a media-scanner request: the query has no action or param, only a namespace and one
 * entry giving a path and its MIME type.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class MediascannerJson {


    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public MediascannerBean mediascanner;

            public static class MediascannerBean {
                public String path;
                public String mimetype;
            }
        }
    }
}
