package com.melrovia;

import java.io.IOException;

public class VolumeDescriptor implements Visitor {
	/**
	 * Base volume descriptor. A volume descriptor defines the standard type of
	 * the volume and its version. Standard extends may also include other
	 * descriptors, like the primary & supplementary volume descriptors.
	 */

	public static final int TYPE_BOOT_RECORD = 0;

	public static final int TYPE_PRIMARY = 1;

	public static final int TYPE_SUPPLEMENTARY = 2;

	public static final int TYPE_PARTITION = 3;

	/**
	 * Terminator type code; it must close the descriptor set.
	 */
	public static final int TYPE_TERMINATOR = 255;

	int type;

	public VolumeDescriptor(int type) {
		this.type = type;
	}

	public String toString() {
		return "Volume Descriptor";
	}

	/**
	 * Common descriptor header: type byte, the "CD001" standard identifier, then version 1.
	 * Subclasses call this first so the header always leads.
	 */
	public void visit(BinaryOutputWriter output) throws IOException {
		output.writeByte(type);
		writeStandardIdentifier(output);
		writeVersion(output);
		return;
	}

	protected void writeVersion(BinaryOutputWriter output) throws IOException {
		output.writeByte(1);
	}

	protected void writeStandardIdentifier(BinaryOutputWriter output) throws IOException {
		output.writeAscii("CD001");
	}

}
