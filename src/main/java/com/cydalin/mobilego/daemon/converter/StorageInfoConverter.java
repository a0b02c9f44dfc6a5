package com.cydalin.mobilego.daemon.converter;

import android.os.Build;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.ClearResult;

public class StorageInfoConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return ClearResult.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		return null;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		ClearResult info = (ClearResult) source;
		ClearResult swapped = new ClearResult();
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
			// isShared and pathCanWrite are not copied, so in the swapped case they keep the new
			// object's defaults.
			info = swapped;
		}

		// When a media state is set, only that state is written under "media", and every size
		// field is left out.
		if (info.mediaState != null) {
			writer.a("media");
			this.writeField("state", info.mediaState.name(), writer);
		} else {
			writer.a("storageinfo");
			this.writeField("memavailable", String.valueOf(info.memAvailable), writer);
			this.writeField("memtotal", String.valueOf(info.memTotal), writer);
			this.writeField("isshared", String.valueOf(info.isShared), writer);
			this.writeField("sdavailable", String.valueOf(info.sdAvailable), writer);
			this.writeField("sdtotal", String.valueOf(info.sdTotal), writer);
			if (info.path != null) {
				this.writeField("state", String.valueOf(info.state), writer);
				this.writeField("path", info.path, writer);
				// The pathCanWrite field is overwritten during output, so writing the object
				// changes the source too.
				info.pathCanWrite = this.isPathWritable(info.path);
				this.writeField("pathcanwrite", info.pathCanWrite, writer);
			}

			if (info.sdExtPath != null) {
				this.writeField("sdextpath", info.sdExtPath, writer);
				this.writeField("sdextavail", String.valueOf(info.sdExtAvailable), writer);
				this.writeField("sdexttotal", String.valueOf(info.sdExtTotal), writer);
				// The same field is reused for the extension path, so after writing it holds the
				// result for the extension path.
				info.pathCanWrite = this.isPathWritable(info.sdExtPath);
				this.writeField("sdextpathcanwrite", info.pathCanWrite, writer);
			}
		}

		writer.a();
	}

	// Below API 19 every path counts as writable; from then on removable card paths do not
	public boolean isPathWritable(String path) {
		// The list here also has /storage/ext_sd, which the swap check above does not test for.
		return Build.VERSION.SDK_INT < 19 || !path.startsWith("/storage/extSdCard") && !path.startsWith("/storage/sdcard1") && !path.startsWith("/storage/external_SD") && !path.startsWith("/storage/ext_sd");
	}
}
