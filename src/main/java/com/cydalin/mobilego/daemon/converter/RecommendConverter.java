/*
 * Writes the recommend value of a RecommendInfo as a single recommend element, left out when null
 * or blank, with no wrapping element of its own. Any other source writes nothing, and parsing
 * returns null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.RecommendInfo;

public class RecommendConverter extends AbstractInfoConverter {
	@Override
	public boolean canConvert(Class type) {
		return RecommendInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return null;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		if (source instanceof RecommendInfo) {
			this.writeField("recommend", ((RecommendInfo)source).recommend, writer);
		}

	}
}
