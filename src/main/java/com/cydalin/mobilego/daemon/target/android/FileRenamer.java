package com.cydalin.mobilego.daemon.target.android;

import java.io.File;

/**
 * Renames the files that go with a media file, those beside it with the same base name and another
 * extension (lyrics, subtitles), to a new base name. The media file itself is left to its caller.
 */
class FileRenamer {
	int rename(String oldPath, String newBaseName) {
		File file = new File(oldPath);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
		int renamed = 0;
		if (siblings != null) {
			for (File sibling : siblings) {
				String other = sibling.getName();
				if (!other.equals(name) && other.startsWith(base + ".")
						&& sibling.renameTo(new File(sibling.getParent(), newBaseName + other.substring(base.length())))) {
					renamed++;
				}
			}
		}
		return renamed;
	}
}
