/*
 * Mirrors a device-info request: the iq envelope whose query carries only a namespace and an
 * action, with no param or payload.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class DeviceinfoJson {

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
