/*
 * Mirrors an iq request whose query carries only a namespace and an action, with no SMS payload.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class SmsSetJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
        }
    }
}
