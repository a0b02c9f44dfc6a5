/*
 * Mirrors a request about one SMS thread: the query gives a namespace and an action and identifies
 * the thread only by its string id.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class SmsThreadJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public ThreadBean thread;

            public static class ThreadBean {
                public String id;
            }
        }
    }
}
