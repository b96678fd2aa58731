package com.torlaria.fs;

/*******************************************************************
 * PosixModeConstants is an enumeration of the POSIX inode mode bits.
 */
public interface PosixModeConstants
{
	// Permission bits.

	public static final int userRead		= 0400,				// 256
							userWrite		= 0200,				// 128
							userExec		= 0100,				// 64
							groupRead		= 0040,				// 32
							groupWrite		= 0020,				// 16
							groupExec		= 0010,				// 8
							otherRead		= 0004,				// 4
							otherWrite		= 0002,				// 2
							otherExec		= 0001,				// 1
							setUid			= 0x0800,			// 2048
							setGid			= 0x0400,			// 1024
							setGidMask		= 0x0400,			// 1024
							sticky			= 0x0200;			// 512

	// Mode bits indicating the type of inode.

	public static final int fileTypeMask	= 0170000,
							socketType		= 0140000,
							symlinkType		= 0120000,
							regularFileType	= 0100000,
							blockDeviceType	= 0060000,
							charDeviceType	= 0020000,
							directoryType	= 0040000,
							fifoType		= 0010000;
}
