package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.AppInfoType;
import com.cydalin.mobilego.daemon.target.InstalledApp;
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
		return InstalledApp.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		InstalledApp app = (InstalledApp) source;
		AppInfoType type = app.infoType;
		writer.startNode("installedappinfo");
		if (type != null) {
			writer.addAttribute("type", type.name());
		}
		// the running app's package is held in label
		writeValue("packagename", type == AppInfoType.runningapp ? app.label : app.packageName, writer);
		// a record read from a package (a list row or details) always has its apk path
		if (app.sourceDir != null) {
			writeValue("name", app.label, writer);
			writeValue("versionname", app.versionName, writer);
			writeValue("versioncode", app.versionCode, writer);
			writeValue("issystem", app.isSystem, writer);
			writeValue("sourcedir", app.sourceDir, writer);
			writeValue("location", app.location, writer);
			writeValue("size", app.size, writer);
			writeValue("time", app.createdTime, writer);
			writeValue("movable", app.movable, writer);
			if (type == AppInfoType.single) {
				writeValue("uid", app.uid, writer);
				writeValue("cachesize", app.cacheSize, writer);
				writeValue("datasize", app.dataSize, writer);
				for (Object permission : app.permissions) {
					writeValue("permission", permission, writer);
				}
			}
		}
		if (type == AppInfoType.pic) {
			writeValue("icon", app.encodeIcon(), writer);
		}
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		InstalledApp app = new InstalledApp();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("packagename".equals(name)) {
				app.packageName = reader.getValue();
			} else if ("sourcedir".equals(name)) {
				app.sourceDir = reader.getValue();
			} else if ("location".equals(name)) {
				app.installLocation = reader.getValue();
			}
			reader.moveUp();
		}
		return app;
	}
}
