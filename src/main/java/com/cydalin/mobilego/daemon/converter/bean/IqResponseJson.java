/*
 * Mirrors an iq response; id, type and the response namespace map to JSON keys with a leading
 * dash, such as -id.
 */
package com.cydalin.mobilego.daemon.converter.bean;

import com.google.gson.annotations.SerializedName;

public class IqResponseJson {
	
	public IqBean iq;

	public static class IqBean {
		@SerializedName("-id")
		public String id;
		@SerializedName("-type")
		public String type;
		public ResponseBean response;

		public static class ResponseBean{
			@SerializedName("-ns")
			public String ns;
		}
	}
}
