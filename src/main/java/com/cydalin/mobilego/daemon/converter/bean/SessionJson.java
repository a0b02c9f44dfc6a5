/*
 * Mirrors a session message carrying a connect mode, a product and a port.
 */
package com.cydalin.mobilego.daemon.converter.bean;

import com.google.gson.annotations.SerializedName;

import com.cydalin.mobilego.daemon.cmd.target.CommandType;

public class SessionJson {

    public SessionBean session;

    public static class SessionBean {
        @SerializedName("type")
        public String typeX = String.valueOf(CommandType.session.getValue());
        public String connectmode;
        public String product;
        public String port;
    }
}
