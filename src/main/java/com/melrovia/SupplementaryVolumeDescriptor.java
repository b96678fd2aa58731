/*
 * Writes a supplementary volume descriptor in the primary descriptor's field order, changing only
 * what it overrides. The text-field writers send cdInfo strings straight to writeFixedString in
 * the chosen encoding, at the primary's widths, with no level check or name translation. The
 * two-argument constructor defaults the encoding to ASCII.
 */
package com.melrovia;

import java.io.IOException;

public class SupplementaryVolumeDescriptor extends PrimaryVolumeDescriptor {
	/**
	 * Supplementary volume descriptor. Writes the identifier fields in the
	 * given encoding; for "Unicode" the escape sequence "%/@" is written into
	 * the otherwise unused 32 byte field.
	 */

	private String encoding;

	public SupplementaryVolumeDescriptor(IsoImageWriter source,
			WriteOptions options) {
		this(source, "ASCII", options);
	}

	public SupplementaryVolumeDescriptor(IsoImageWriter source,
			String encoding, WriteOptions options) {
		super(source, options);
		// super(...) sets TYPE_PRIMARY, so the type is overwritten here. visit writes this value
		// as the first byte.
		this.type = TYPE_SUPPLEMENTARY;
		this.encoding = encoding;
	}

	public String toString() {
		return "Supplementary Volume Descriptor";
	}

	protected void writeVolumeSetName(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getAbstractFile(), encoding, 37);
	}

	protected void writePublisherId(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getApplication(), encoding, 128);
	}

	protected void writeDataPreparerId(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getBiblioFile(), encoding, 37);

	}

	protected void writeApplicationName(BinaryOutputWriter output)
			throws IOException {

		output.writeFixedString(super.source.cdInfo.getCopyrightFile(), encoding, 37);

	}

	/**
	 * "Unicode" is matched exactly and is case-sensitive. The three escape bytes plus 29 zeros
	 * fill the same 32 bytes that the inherited version writes as zeros.
	 */
	protected void writeUnusedPadding(BinaryOutputWriter output)
			throws IOException {
		if (encoding.equals("Unicode")) {
			output.writeByte(0x25);
			output.writeByte(0x2f);
			output.writeByte(0x40);
			output.writeRepeated(0, 29);
		} else {
			super.writeUnusedPadding(output);
		}
	}

	protected void writeBlockSize(BinaryOutputWriter output) throws IOException {
		output.writeIntLE(super.options.tree.getBlockSize());
	}

	protected void writePathTableSize(BinaryOutputWriter output)
			throws IOException {
		output.writeLongBE(super.options.tree.getPathTableSize());
	}

	protected void writeEscapeSequences(BinaryOutputWriter output)
			throws IOException {
		output.writeIntBoth(super.options.tree.getEscapeSequences());

	}

	protected void writeAbstractFile(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getPreparer(), encoding, 128);

	}

	protected void writeCopyrightFile(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getPublisher(), encoding, 128);
	}

	/**
	 * Encodes an empty string into 128 bytes, so the fill comes from writeFixedString in this
	 * encoding rather than the primary's 128 spaces.
	 */
	protected void writeReservedField(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString("", encoding, 128);
	}

	protected void writeSystemIdentifier(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(getSystemId(), encoding, 32);
	}

	/**
	 * Writes the volume name without the toIsoName conversion the primary applies below level 3.
	 */
	protected void writeVolumeIdentifier(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedString(super.source.cdInfo.getVolumeName(), encoding, 32);
	}
}
