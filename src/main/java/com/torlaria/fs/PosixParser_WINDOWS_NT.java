package com.torlaria.fs;

/**
 * A listing parser that always grants read and execute permission to everyone.
 */
public class PosixParser_WINDOWS_NT extends PosixParser_UNIX implements PosixModeConstants {
	// r-xr-xr-x
	private static final int defaultMode = 365;
	
	
	/** 
	 * Parses the line like the UNIX parser and adds read and execute permission for everyone.
	 */
	public PosixInode parseLine(URI url, String line) {
		PosixInode node = super.parseLine(url, line);
		if(node != null) node.mode |= defaultMode;
		return node;
	}
}
