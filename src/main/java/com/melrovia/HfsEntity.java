package com.melrovia;

import com.torlaria.fs.HFSFInfo;

/**
 * A StreamSource that carries HFS Finder info.
 */
public abstract class HfsEntity extends StreamSource {
	protected String name = null;
	
	/**
	 * Each entity owns its own Finder info, which all accessors below read and write.
	 */
	HFSFInfo info = new HFSFInfo();

    /**
     * The argument is passed to info.clearFlags.
     */
    public void setFileType(int fileInfo) {
        info.clearFlags(fileInfo);
	}

    /**
     * The argument is passed to info.clearExtendedFlags.
     */
    public void setVersion(byte version) {
        info.clearExtendedFlags(version);
	}
	
	public int getCreator() {
        return info.getComment();
	}

	public String getType() {
        return info.getCreator();
    }

    public HFSFInfo getFinderInfo() {
        return info;
	}

	public int getFlags() {
        return info.getFlags();
    }

	public int getLocationV() {
        return info.getFolder();
	}

	public int getLocationH() {
        return info.getIconID();
	}

	public short getFolderId() {
        return info.getLocHorizontal();
	}

	public short getIconId() {
        return info.getLocVertical();
	}

	public String getName() {
		return name;
	}

	public int getAttributes() {
        return info.getPutAway();
	}

	/**
	 * Return a resource fork accessor for this entity.
	 */
	public abstract ResourceFork getFileInfo();

	public byte getHeaderFlags() {
        return info.getScript();
	}

	public String getComment() {
        return info.getType();
	}
	
	public byte getState() {
        return info.getExtendedFlags();
	}

	/**
	 * If this entity's invisible flag (0x4000) is set.
	 */
	public boolean isHidden() {
        // Reads bit 0x4000 of the Finder flags, e.g. flags 0x4100 report hidden.
        return (info.getFlags() & 0x4000) != 0;
	}

    /**
     * The argument is passed to info.addFlags, not stored as-is.
     */
    public void setFlags(int flags) {
        info.addFlags(flags);
	}
		
	/**
	 * The argument is passed to info.addExtendedFlags, not stored as-is.
	 */
	public void setState(byte arg0) {
        info.addExtendedFlags(arg0);
	}
}
