/*
 * Writes a StorageStatus either as a media element holding only the media state, or as a
 * storageinfo element with memory and card sizes, paths and per-path write access. Before writing,
 * a status whose primary path starts with a removable card prefix is rebuilt with the primary and
 * extension values swapped, so the other storage is reported as path. Parsing returns null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.StorageStatus;

public class StorageInfoConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return StorageStatus.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return null;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		StorageStatus info = (StorageStatus) source;
		StorageStatus swapped = new StorageStatus();
		// A removable card reported as the primary path: swap primary and extension values
		if (info.path != null && info.sdExtPath != null && (info.path.startsWith("/storage/extSdCard") || info.path.startsWith("/storage/external_SD") || info.path.startsWith("/storage/sdcard1"))) {
			swapped.mediaState = info.mediaState;
			swapped.memAvailable = info.memAvailable;
			swapped.memTotal = info.memTotal;
			swapped.state = info.state;
			swapped.sdAvailable = info.sdExtAvailable;
			swapped.sdExtAvailable = info.sdAvailable;
			swapped.sdExtPath = info.path;
			swapped.sdExtTotal = info.sdTotal;
			swapped.path = info.sdExtPath;
			swapped.sdTotal = info.sdExtTotal;
			// The copy replaces info, so in this branch the write-access updates below change the
			// copy and not the caller's object.
			info = swapped;
		}

		if (info.mediaState != null) {
			writer.startNode("media");
			this.writeValue("state", info.mediaState.name(), writer);
		} else {
			writer.startNode("storageinfo");
			this.writeValue("memavailable", String.valueOf(info.memAvailable), writer);
			this.writeValue("memtotal", String.valueOf(info.memTotal), writer);
			this.writeValue("isshared", String.valueOf(info.isShared), writer);
			this.writeValue("sdavailable", String.valueOf(info.sdAvailable), writer);
			this.writeValue("sdtotal", String.valueOf(info.sdTotal), writer);
			if (info.path != null) {
				this.writeValue("state", String.valueOf(info.state), writer);
				this.writeValue("path", info.path, writer);
				// pathCanWrite is stored on info and then overwritten by the extension check, so
				// after marshal it holds the result for the last path tested.
				info.pathCanWrite = this.isPathWritable(info.path);
				this.writeValue("pathcanwrite", info.pathCanWrite, writer);
			}

			if (info.sdExtPath != null) {
				this.writeValue("sdextpath", info.sdExtPath, writer);
				this.writeValue("sdextavail", String.valueOf(info.sdExtAvailable), writer);
				this.writeValue("sdexttotal", String.valueOf(info.sdExtTotal), writer);
				info.pathCanWrite = this.isPathWritable(info.sdExtPath);
				this.writeValue("sdextpathcanwrite", info.pathCanWrite, writer);
			}
		}

		writer.endNode();
	}

	// Below API 19 every path counts as writable; from then on removable card paths do not
	public boolean isPathWritable(String path) {
		// Callers pass only non-null paths. On API 19 and later, /storage/ext_sd/a gives false and
		// /storage/emulated/0 gives true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !path.startsWith("/storage/extSdCard") && !path.startsWith("/storage/sdcard1") && !path.startsWith("/storage/external_SD") && !path.startsWith("/storage/ext_sd");
	}
}
