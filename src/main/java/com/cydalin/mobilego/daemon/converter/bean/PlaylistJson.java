/*
 * Mirrors a playlist request holding one playlist with an id and a name.
 */
package com.cydalin.mobilego.daemon.converter.bean;

public class PlaylistJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public PlaylistBean playlist;

            public static class PlaylistBean {
                public String id;
                public String name;
                /**
                 * As an Object, members accepts any JSON shape, and Gson turns it into generic
                 * maps or lists.
                 */
                public Object members;
            }
        }
    }
}
