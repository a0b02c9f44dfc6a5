/*
 * Mirrors a request about installed apps. The query adds an issystem flag as a string and may hold
 * one app record giving its package name, source directory and location.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class InstalledappinfoJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public String param;
            public String issystem;
            public InstalledappinfoBean installedappinfo;

            public static class InstalledappinfoBean {
                public String sourcedir;
                public String location;
                public String packagename;
            }
        }
    }
}
