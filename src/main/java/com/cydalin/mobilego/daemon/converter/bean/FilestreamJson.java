/*
 * Mirrors a file-stream request whose query carries a path, file mode, port, width, height and
 * media fields, all as strings.
 */
package com.cydalin.mobilego.daemon.converter.bean;

import com.google.gson.annotations.SerializedName;

public class FilestreamJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String action;
            public String path;
            public String fileMode;
            /**
             * Unlike the other fields, ns is read from and written to the JSON key -ns.
             */
            @SerializedName("-ns")
            public String ns;
            public String port;
            public String width;
            public String height;
            public String mediaid;
            public String mediatype;
        }
    }
}
