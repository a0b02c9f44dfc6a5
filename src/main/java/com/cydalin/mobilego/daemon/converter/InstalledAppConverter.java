package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.AppInfoType;
import com.cydalin.mobilego.daemon.target.ContactRecord;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * An installed app's {@code <installedappinfo>}. The desktop sends packagename, sourcedir (the apk
 * to install) and location (the install flag); the phone answers with what the record's type
 * holds: a list row, one app's details (with sizes and permissions), its icon, or the package
 * name alone (also for packageadd and packageremove pushes).
 */
public class InstalledAppConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return ContactRecord.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		ContactRecord app = (ContactRecord) source;
		AppInfoType type = app.photoInfo;
		writer.startNode("installedappinfo");
		if (type != null) {
			writer.addAttribute("type", type.name());
		}
		// the running app's package is held in title
		writeValue("packagename", type == AppInfoType.runningapp ? app.title : app.firstName, writer);
		// a record read from a package (a list row or details) always has its apk path
		if (app.email != null) {
			writeValue("name", app.title, writer);
			writeValue("versionname", app.nickname, writer);
			writeValue("versioncode", app.lastName, writer);
			writeValue("issystem", app.countryCode, writer);
			writeValue("sourcedir", app.email, writer);
			writeValue("location", app.typeCode, writer);
			writeValue("size", app.modifiedTime, writer);
			writeValue("time", app.createdTime, writer);
			writeValue("movable", app.flags, writer);
			if (type == AppInfoType.single) {
				writeValue("uid", app.version, writer);
				writeValue("cachesize", app.street, writer);
				writeValue("datasize", app.city, writer);
				for (Object permission : app.entries) {
					writeValue("permission", permission, writer);
				}
			}
		}
		if (type == AppInfoType.pic) {
			writeValue("icon", app.encodePhoto(), writer);
		}
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ContactRecord app = new ContactRecord();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("packagename".equals(name)) {
				app.firstName = reader.getValue();
			} else if ("sourcedir".equals(name)) {
				app.email = reader.getValue();
			} else if ("location".equals(name)) {
				app.phone = reader.getValue();
			}
			reader.moveUp();
		}
		return app;
	}
}
