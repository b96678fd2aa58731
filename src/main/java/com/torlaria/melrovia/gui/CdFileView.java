/*
 * Supplies file-chooser icons and type descriptions for disc images and archives. getIcon and
 * getTypeDescription use the same two-step test: first the Mac OS creator and type codes read
 * through MRJFileUtils, and only if that lookup throws or the creator is not the application's,
 * the file-name extension from getExtension. Name, description and traversal return null, leaving
 * those to the chooser's default behaviour.
 */
package com.torlaria.melrovia.gui;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.melrovia.MacTypeCodes;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * Identifies ISO and CDE files on file chooser.
 */
public class CdFileView extends FileView {

	/**
	 * Icons and descriptions are looked up once when the class loads and shared by every instance.
	 */
	private static final Icon iconIso = IconRegistry.getIcon("type.iso.16");
	private static final Icon iconCde = IconRegistry.getIcon("type.cde.16");
	private static final Icon iconArchive = IconRegistry.getIcon("src.zip");

	private static final String descIso = Messages.getGuiBundle().getString(
			"CDEveryWhere.ViewDesc.iso");
	private static final String descCde = Messages.getGuiBundle().getString(
			"CDEveryWhere.ViewDesc.cde");
	private static final String descArchive = Messages.getGuiBundle()
			.getString("CDEveryWhere.ViewDesc.archive");

	public String getDescription(File f) {
		return null;
	}

	private String getExtension(File f) {
		if (f == null)
			return null;
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		// A dot at index 0, as in .iso, or at the very end yields no extension, so null is
		// returned.
		if (i > 0 && (i < s.length() - 1)) {
			ext = s.substring(i + 1).toLowerCase();
			// For compressed names the extension reaches back one more dot: disk.iso.gz gives
			// iso.gz, while backup.gz with no earlier dot keeps gz.
			if (ext.equals("gz") || ext.equals("zip")) {
				int i2 = s.lastIndexOf('.', i - 1);
				if (i2 > 0 && (i2 < s.length() - 1))
					ext = s.substring(i2 + 1).toLowerCase();

			}
		}
		return ext;
	}

	public Icon getIcon(File f) {
		if (f == null) {
			return null;
		}
		try {
			MRJOSType cr = MRJFileUtils.getFileCreator(f);
			// A file with the application's creator is decided by its type code alone; if that
			// code is neither CDE nor ISO no icon is given and the extension is not consulted.
			if (cr != null && cr.equals(MacTypeCodes.appCreator)) {
				MRJOSType ty = MRJFileUtils.getFileType(f);
				if (ty != null) {
					if (ty.equals(MacTypeCodes.cdeType)) {
						return iconCde;
					} else if (ty.equals(MacTypeCodes.isoType)) {
						return iconIso;
					}
				}
				return null;
			}
		} catch (Throwable mt) {
			// fall back to the file extension
		}
		Icon retval = null;
		String ext = getExtension(f);
		if (ext != null) {
			if ((ext.equals("iso"))
					|| (ext.equals("iso.gz"))
					|| ext.equals("iso.zip")) {
				retval = iconIso;
			} else if (ext.equals("cde")) {
				retval = iconCde;
			} else if (ext.endsWith("zip") || ext.endsWith("gz")) {
				retval = iconArchive;
			}
		}
		return retval;
	}

	public String getName(File f) {
		return null; // let the filesystem use default behavior
	}

	public String getTypeDescription(File f) {
		if (f == null) {
			return null;
		}
		try {
			MRJOSType cr = MRJFileUtils.getFileCreator(f);
			// Same lookup as getIcon, returning the matching description instead of an icon.
			if (cr != null && cr.equals(MacTypeCodes.appCreator)) {
				MRJOSType ty = MRJFileUtils.getFileType(f);
				if (ty != null) {
					if (ty.equals(MacTypeCodes.cdeType)) {
						return descCde;
					} else if (ty.equals(MacTypeCodes.isoType)) {
						return descIso;
					}
				}
				return null;
			}
		} catch (Throwable mt) {
			// fall back to the file extension
		}
		String retval = null;
		String ext = getExtension(f);
		if (ext != null) {
			if ((ext.equals("iso"))
					|| (ext.equals("iso.gz"))
					|| ext.equals("iso.zip")) {
				retval = descIso;
			} else if (ext.equals("cde")) {
				retval = descCde;
			} else if (ext.endsWith("zip") || ext.endsWith("gz")) {
				retval = descArchive;
			}
		}
		return retval;
	}

	/**
	 * Null leaves traversal to the chooser.
	 */
	public Boolean isTraversable(File f) {
		return null;
	}
}
