/*
 * Mirrors an iq error: id and type use dash-prefixed JSON keys, while the error's ns and content
 * use plain keys.
 */
package com.cydalin.mobilego.daemon.converter.bean;

import com.google.gson.annotations.SerializedName;

public class IqerrorJson {
	
	public IqBean iq;

	public static class IqBean {
		@SerializedName("-id")
		public String id;
		@SerializedName("-type")
		public String type;
		public ErrorBean error;

		public static class ErrorBean{
			public String ns;
			public String content;
		}
	}
}
