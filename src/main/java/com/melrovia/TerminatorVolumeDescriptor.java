package com.melrovia;

/**
 * Writes only the shared header with type 255, ending the descriptor list.
 */
public class TerminatorVolumeDescriptor extends VolumeDescriptor implements
		Visitor {
	/**
	 * Volume descriptor that terminates the descriptor set.
	 */

	public TerminatorVolumeDescriptor() {
		super(TYPE_TERMINATOR);
	}

	public String toString() {
		return "Terminating Volume Descriptor";
	}

}
