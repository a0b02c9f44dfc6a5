package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.RecommendInfo;

public class RecommendConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return RecommendInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		// Reading is not supported, so any recommend node becomes null.
		return null;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		// Anything that is not a RecommendInfo writes nothing at all, not even a wrapper node.
		if (source instanceof RecommendInfo) {
			this.writeField("recommend", ((RecommendInfo)source).recommend, writer);
		}

	}
}
