/*
 * Supplies the match and order tests for a sortable list whose elements are keys into
 * owner.sectionToEntity; every test looks up the mapped entities first. Entities are grouped by
 * HfsAllocator.typeRank, lower rank first. Within a rank, FsEntry values are ordered by the mode
 * in owner.sectionFlags, read on each call, and other objects by hashCode.
 */
package com.melrovia;

import java.util.Vector;

class ReferenceComparator extends com.torlaria.util.AbstractSortableList {
	private final HfsAllocator owner;

	public ReferenceComparator(HfsAllocator owner, Vector m_csaVector) {
		super(m_csaVector);
		this.owner = owner;
	}

	/**
	 * An item with no mapped entity never matches.
	 */
	public boolean matchesAt(Object item, int index) throws ArrayIndexOutOfBoundsException {
		Object me = owner.sectionToEntity.get(item);
		if (me == null)
			return false;
		Object other = owner.sectionToEntity.get(getElement(index));
		if (HfsAllocator.typeRank(me) != HfsAllocator.typeRank(other)) {
			return false;
		}
		if (me instanceof FsEntry) {
			FsEntry meF = (FsEntry) me, otherF = (FsEntry) other;
			// Equality follows the same modes as shouldShift: 4/5 compare timestamps, 2/3 compare
			// data lengths, and every other mode, including 1, compares file names.
			switch (owner.sectionFlags) {
			case 4:
			case 5:
				return meF.getTimestamp() == otherF.getTimestamp();
			case 2:
			case 3: {
				// For size modes, non-stream entries count as equal to each other, since they have
				// no data length to compare.
				if (!(meF instanceof StreamEntity && otherF instanceof StreamEntity))
					return true;
				return ((StreamEntity) meF).getDataLength() == ((StreamEntity) otherF).getDataLength();
			}
			default:
				return meF.getFileName().compareTo(otherF.getFileName()) == 0;
			}
		} else
			return me.hashCode() == other.hashCode();
	}

	/**
	 * An item with no mapped entity returns true, so it is treated as sorting before every element
	 * it is tested against.
	 */
	public boolean shouldShift(Object item, int index) throws ArrayIndexOutOfBoundsException {
		Object me = owner.sectionToEntity.get(item);
		if (me == null)
			return true;
		Object other = owner.sectionToEntity.get(getElement(index));
		int meRank = HfsAllocator.typeRank(me), otherRank = HfsAllocator.typeRank(other);
		if (meRank != otherRank) {
			return meRank < otherRank;
		}
		if (me instanceof FsEntry) {
			FsEntry meF = (FsEntry) me;
			FsEntry otherF = (FsEntry) other;
			// 1: name descending, 2/3: data length, 4/5: timestamp, otherwise name ascending
			switch (owner.sectionFlags) {
			case 1:
				return meF.getFileName().compareTo(otherF.getFileName()) > 0;
			// In both size modes a pair that is not made of two StreamEntity values never sorts
			// earlier, which agrees with matchesAt treating such pairs as equal.
			case 3:
				if (!(meF instanceof StreamEntity && otherF instanceof StreamEntity))
					return false;
				return ((StreamEntity) meF).getDataLength() > ((StreamEntity) otherF).getDataLength();
			case 2:
				if (!(meF instanceof StreamEntity && otherF instanceof StreamEntity))
					return false;
				return ((StreamEntity) meF).getDataLength() < ((StreamEntity) otherF).getDataLength();
			case 5:
				return meF.getTimestamp() > otherF.getTimestamp();
			case 4:
				return meF.getTimestamp() < otherF.getTimestamp();
			default:
				return meF.getFileName().compareTo(otherF.getFileName()) < 0;
			}
		} else
			return me.hashCode() < other.hashCode();
	}
}
