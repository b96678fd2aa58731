package com.torlaria.splash;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and the files whose name ends with an extension
 * (".iso", ".iso.gz") or, where a Mac file type is given, the files of that type (and creator,
 * if one is given too).
 */
public class MacFileFilter extends FileFilter {

	private final String description;
	private final String extension;
	private final MRJOSType creator;
	private final MRJOSType type;

	/**
	 * @param creator the Mac creator code, or null
	 * @param type the Mac file type, or null to go by the extension alone
	 */
	public MacFileFilter(String description, String extension, MRJOSType creator, MRJOSType type) {
		this.description = description;
		// Lowercased once so accept matches any case: "A.ISO" matches ".iso". A null extension
		// throws here.
		this.extension = extension.toLowerCase();
		this.creator = creator;
		this.type = type;
	}

	public boolean accept(File f) {
		// Folders always pass so the chooser can browse into them. A matching extension passes
		// whatever the type.
		if (f.isDirectory() || f.getName().toLowerCase().endsWith(extension)) {
			return true;
		}
		if (type == null) {
			return false;
		}
		// Type and creator codes are only to be had on a Mac; elsewhere MRJ fails or has none.
		try {
			return type.equals(MRJFileUtils.getFileType(f))
					&& (creator == null || creator.equals(MRJFileUtils.getFileCreator(f)));
		} catch (Throwable t) {
			return false;
		}
	}

	public String getDescription() {
		return description;
	}

}
