package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.FtpTarget;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The FTP server's {@code <ftp>}: ports and password in, running out.
 */
public class FtpConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return FtpTarget.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FtpTarget ftp = (FtpTarget) source;
		writer.startNode("ftp");
		writeValue("running", ftp.running, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FtpTarget ftp = new FtpTarget();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("cmdport".equals(name)) {
				ftp.cmdPort = reader.getValue();
			} else if ("dataport".equals(name)) {
				ftp.dataPort = reader.getValue();
			} else if ("password".equals(name)) {
				ftp.password = reader.getValue();
			}
			reader.moveUp();
		}
		return ftp;
	}
}
