/*
 * Writes a primary volume descriptor as a run of fixed-width fields to a BinaryOutputWriter. visit
 * lets the base class write the type, identifier and version, then calls each field writer in
 * turn, so the call order is the byte layout. Text comes from source.cdInfo: at ISO level 3 or
 * above it is written as given, and below that it passes through a level-2 ASCII translator or
 * IsoImageWriter's name converters. Sizes and the root record come from options.tree. Subclasses
 * override single field writers to change one field while keeping the layout.
 */
package com.melrovia;

import java.io.IOException;

public class PrimaryVolumeDescriptor extends VolumeDescriptor implements
		Visitor {
	/**
	 * Primary volume descriptor. Holds information about the volume being
	 * written.
	 */

	IsoImageWriter source;

	WriteOptions options;

	/**
	 * Fixed at level 2 and not relaxed. The callers pass suffix 0, so truncateName always routes
	 * to translateLevel2, which keeps only D-characters and at most 31 of them.
	 */
	Iso9660NameTranslator asciiTranslator = new Iso9660NameTranslator("ASCII",
			2, false);

	public PrimaryVolumeDescriptor(IsoImageWriter source, WriteOptions options) {
		super(TYPE_PRIMARY);
		this.source = source;
		this.options = options;
	}

	protected String getSystemId() {
		return "CDEVERYWHERE";
	}

	public String toString() {
		return "Primary Volume Descriptor";
	}

	/**
	 * Each field writer must emit exactly its own width, because adding, dropping or reordering a
	 * call shifts every field after it. The final 653 zero bytes fill out the record after the
	 * application use area.
	 */
	public void visit(BinaryOutputWriter output) throws IOException {
		super.visit(output);
		writeUnusedFlag(output);
		writeSystemIdentifier(output);
		writeVolumeIdentifier(output);
		output.writeRepeated(0, 8);
		writeFileSetId(output);
		writeUnusedPadding(output);
		writeSequenceNumber(output);
		writeVolumeSetSize(output);
		writeVolumeSpaceSize(output);
		writeEscapeSequences(output);
		writeBlockSize(output);
		writeFirstPathTable(output);
		writePathTableSize(output);
		writeOptionalPathTable(output);
		writeRootRecord(output);
		writeReservedField(output);
		writeCopyrightFile(output);
		writeAbstractFile(output);
		writePublisherId(output);
		writeApplicationName(output);
		writeVolumeSetName(output);
		writeDataPreparerId(output);
		writeCreationDate(output);
		writeExpirationDate(output);
		writeEffectiveDate(output);
		writeModificationDate(output);
		writeFileStructureVersion(output);
		output.writeByte(0);
		// the application use area is 512 bytes long; longer data is cut
		// off and shorter data is padded with spaces.
		writeApplicationUseArea(output);
		output.writeRepeated(0, 653);
		return;
	}

	/**
	 * Puts cdInfo's abstract-file string into a 37-byte field. Below level 3 the string is first
	 * reduced to level-2 file-name form.
	 */
	protected void writeVolumeSetName(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getAbstractFile()
						: asciiTranslator.truncateName(source.cdInfo.getAbstractFile(), 0,
								true), 37);
	}

	/**
	 * Writes cdInfo's application string into 128 bytes. Below level 3 it goes through
	 * toJolietName first.
	 */
	protected void writePublisherId(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getApplication()
						: IsoImageWriter.toJolietName(source.cdInfo.getApplication()), 128);
	}

	protected void writeApplicationUseArea(BinaryOutputWriter output)
			throws IOException {

		// A null array leaves loopCount at 0, so 512 spaces are written. For example, 100 bytes of
		// data are followed by 412 spaces.
		byte[] applicationField = source.cdInfo.getApplicationUseData();
		int loopCount = 0;
		if (applicationField != null) {
			loopCount = Math.min(512, applicationField.length);
			output.write(applicationField, 0, loopCount);
		}
		if (loopCount < 512) {
			output.writeRepeated(32, 512 - loopCount);
		}

	}

	/**
	 * Writes the bibliographic-file string into 37 bytes, translated as in writeVolumeSetName
	 * below level 3.
	 */
	protected void writeDataPreparerId(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getBiblioFile()
						: asciiTranslator.truncateName(source.cdInfo.getBiblioFile(), 0,
								true), 37);

	}

	protected void writeVolumeSpaceSize(BinaryOutputWriter output)
			throws IOException {
		output.writeShortBoth(source.sectorSize);
	}

	protected void writeApplicationName(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getCopyrightFile()
						: asciiTranslator.truncateName(source.cdInfo.getCopyrightFile(), 0,
								true), 37);
	}

	protected void writeCreationDate(BinaryOutputWriter output)
			throws IOException {
		output.writeDate(source.startTime);
	}

	protected void writeModificationDate(BinaryOutputWriter output)
			throws IOException {
		output.writeDate(source.startTime);
	}

	/**
	 * Adds ten 365-day years in milliseconds. The int part 10*365*24*3600 = 315,360,000 fits in an
	 * int, and multiplying by 1000L widens the result to long, giving 315,360,000,000.
	 */
	protected void writeEffectiveDate(BinaryOutputWriter output)
			throws IOException {
		output.writeDate(source.startTime + 10 * 365 * 24 * 3600 * 1000L);
	}

	protected void writeUnusedFlag(BinaryOutputWriter output)
			throws IOException {
		output.writeByte(0);
	}

	protected void writeBlockSize(BinaryOutputWriter output) throws IOException {
		output.writeIntLE(options.tree.getBlockSize());
	}

	protected void writePathTableSize(BinaryOutputWriter output)
			throws IOException {
		output.writeLongBE(options.tree.getPathTableSize());
	}

	/**
	 * Writes the same start time used for creation and modification.
	 */
	protected void writeExpirationDate(BinaryOutputWriter output)
			throws IOException {
		output.writeDate(source.startTime);
	}

	protected void writeFirstPathTable(BinaryOutputWriter output)
			throws IOException {
		output.writeIntLE(0);
	}

	protected void writeOptionalPathTable(BinaryOutputWriter output)
			throws IOException {
		output.writeIntBE(0);
	}

	protected void writeEscapeSequences(BinaryOutputWriter output)
			throws IOException {
		output.writeIntBoth(options.tree.getEscapeSequences());
	}

	/**
	 * Writes the preparer string into 128 bytes, through toJolietName below level 3.
	 */
	protected void writeAbstractFile(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getPreparer()
						: IsoImageWriter.toJolietName(source.cdInfo.getPreparer()), 128);
	}

	/**
	 * Writes the publisher string into 128 bytes, through toJolietName below level 3.
	 */
	protected void writeCopyrightFile(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getPublisher()
						: IsoImageWriter.toJolietName(source.cdInfo.getPublisher()), 128);
	}

	protected void writeRootRecord(BinaryOutputWriter output)
			throws IOException {
		options.tree.writeRootRecord(output);
	}

	protected void writeVolumeSetSize(BinaryOutputWriter output)
			throws IOException {
		output.writeShortBoth(1);
	}

	/**
	 * Fills 128 bytes with spaces (32) rather than zeros.
	 */
	protected void writeReservedField(BinaryOutputWriter output)
			throws IOException {
		output.writeRepeated(32, 128);
	}

	protected void writeSequenceNumber(BinaryOutputWriter output)
			throws IOException {
		output.writeShortBoth(1);
	}

	/**
	 * Writes one more than the last block number, cast to int. For example, a last block of 999
	 * gives 1000.
	 */
	protected void writeFileSetId(BinaryOutputWriter output) throws IOException {
		output.writeIntBoth((int) (source.getLastBlock() + 1));
	}

	protected void writeUnusedPadding(BinaryOutputWriter output)
			throws IOException {
		output.writeRepeated(0, 32);
	}

	/**
	 * Writes the 32-byte system identifier, converted with toJolietName below level 3.
	 */
	protected void writeSystemIdentifier(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? getSystemId()
						: IsoImageWriter.toJolietName(getSystemId()), 32);
	}

	/**
	 * Below level 3 this field uses toIsoName rather than toJolietName, unlike the other 32- and
	 * 128-byte text fields.
	 */
	protected void writeVolumeIdentifier(BinaryOutputWriter output)
			throws IOException {
		output.writeFixedAscii(
				(source.cdInfo.getIsoLevel() >= 3)
						? source.cdInfo.getVolumeName()
						: IsoImageWriter.toIsoName(source.cdInfo.getVolumeName()), 32);
	}

	protected void writeFileStructureVersion(BinaryOutputWriter output)
			throws IOException {
		output.writeByte(1);
	}

}
