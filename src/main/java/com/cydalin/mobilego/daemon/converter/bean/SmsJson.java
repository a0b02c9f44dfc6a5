/*
 * Mirrors an SMS request whose query may carry one conversation thread and a list of messages.
 * Each message keeps its address, body, date and flags as strings.
 */
package com.cydalin.mobilego.daemon.converter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmsJson {

    public IqBean iq;

    public static class IqBean {
        public String id;
        public String type;
        public QueryBean query;

        public static class QueryBean {
            public String ns;
            public String action;
            public ThreadBean thread;
            /**
             * Read from a JSON array under sms; Gson leaves it null when the key is absent.
             */
            public List<SmsBean> sms;

            public static class ThreadBean {
                public String id;
                public String number;
                public String time;
                public String read;
                public String state;
                public String address;
                public String snippet;
                public String dellock;
            }

            public static class SmsBean {
                /**
                 * The JSON key threadid maps to the camel-case field threadId; without the
                 * annotation, Gson would look for a key named threadId.
                 */
                @SerializedName("threadid")
                public String threadId;
                public String address;
                public String body;
                public String locked;
                public String subject;
                public String date;
                public String read;
                public String type;
                public String contactid;
                public String person_id;
                public String name;
            }
        }
    }
}
