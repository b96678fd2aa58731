package com.melrovia;

import com.torlaria.util.BinarySearch;
import com.torlaria.util.RandomizedQuickSort;

/** Resolves duplicate file names by generating unique names.
<p>The resolver sorts lists of entities by (truncated) name and generates unique
names for duplicates.
@see SortedTextVector
@see RandomizedQuickSort
@see BinarySearch
*/

public class NameResolver {
/**
 * When set, each renamed duplicate is printed to standard error.
 */
public static boolean traceEnabled = false;

/**
 * One sorter instance is shared by all resolvers.
 */
protected static final RandomizedQuickSort sorter = new RandomizedQuickSort ();

protected SortedTextVector primaryTree;

/**
 * Only made when shortNames differs from dupHandling; otherwise it stays null.
 */
protected SortedTextVector secondaryTree;
protected EncodedText encoder;

protected boolean upperCase = true;
protected boolean dupHandling = false;
protected boolean shortNames = false;

//-------------------------------------( NameResolver )
/** Makes the resolver.
@param encoder The encoder used to decide sorting semantics, etc.
@param upperCase Passed to the sorted trees.
@param dupHandling Passed to the primary and secondary trees.
 */

public NameResolver (EncodedText encoder, String badChars, boolean upperCase, boolean dupHandling) {
    this (encoder, badChars, upperCase, dupHandling, dupHandling);
}

//-------------------------------------( NameResolver )
/** Makes the resolver.
@param encoder The encoder used to decide sorting semantics, etc.
@param badChars Passed to the sorted trees.
@param upperCase Passed to the sorted trees.
@param dupHandling Passed to the primary tree.
@param shortNames Passed to the secondary tree, which is only made when it
differs from dupHandling.
 */

public NameResolver (EncodedText encoder, String badChars, boolean upperCase, boolean dupHandling,
	boolean shortNames) {
    this.encoder = encoder;
    this.upperCase = upperCase;
    this.dupHandling = dupHandling;
    this.shortNames = shortNames;

    primaryTree = createTree (badChars, upperCase, dupHandling);
    if (dupHandling != shortNames) {
	secondaryTree = createTree (badChars, upperCase, shortNames);
	}
}

//-------------------------------------( NameResolver )
/** Makes the resolver.
@see #NameResolver(EncodedText,String,boolean,boolean)
@see SortedTextVector
@see VersionedNameResolver
@see #createTree
 */

public NameResolver (EncodedText encoder, boolean upperCase, boolean dupHandling) {
    this (encoder, upperCase, dupHandling, dupHandling);
}

//-------------------------------------( NameResolver )
/** Makes the resolver, passing "Unicode" as the tree string.
@see #NameResolver(EncodedText,String,boolean,boolean)
@see SortedTextVector
@see VersionedNameResolver
@see #createTree
 */

public NameResolver (EncodedText encoder, boolean upperCase, boolean dupHandling,
	boolean shortNames) {
    this (encoder, "Unicode", upperCase, dupHandling, shortNames);
}

//-------------------------------------( createTree )
/** Creates a sorted tree. The default implementation uses SortedTextVector.
Allows subclasses to override this and provide more complex mechanisms
@see #NameResolver(EncodedText, String, boolean, boolean)
@see SortedTextVector
 */

protected SortedTextVector createTree (String badChars, boolean upperCase, boolean dupHandling) {
    return (new SortedTextVector (badChars, upperCase, dupHandling));
}

//-------------------------------------( resolve )
/** Resolves duplicate names by making them unique. Names are truncated if
required by the character representation.
@param entries The entries to resolve.
 */

public void resolve (FsEntry[] entries) {
int i;

if (entries == null) return;
if (entries.length == 0) return;
// Loads the entries into the primary tree; the sorting and searching below go through this tree.
primaryTree.setItems(entries);

for (i = 0; i < entries.length; i++) {
    String truncated = entries[i].getName();
    // A count of 0 leaves the name unchanged in the base encoder, though subclasses may still cut
    // it here. Stream entities use the dot form.
    truncated = encoder.truncateName (truncated, 0, (entries[i] instanceof StreamEntity));
    if (!truncated.equals (entries[i].getName())) {
	entries[i].setName (truncated);
        }
    }

// Sorting puts duplicates next to each other, so one comparison with the successor finds them.
sorter.sort (primaryTree, 0, entries.length - 1);

// An entry equal to its successor gets numbered names until one is not found.
for (i = 0; i < entries.length - 1; ) {
    if (!primaryTree.sameAt (i, i + 1)) {
	i++;
	continue;
	}

    String sName = entries[i].getName();
    for (int cnt = 0; ;) {
	// Each try numbers the previous candidate rather than the original name.
	sName = encoder.truncateName (sName, (++cnt), (entries[i] instanceof StreamEntity));

	// -1 means the candidate is not among the entries; the loop ends only when such a free name is
	// found.
	int dupI = BinarySearch.binarySearch (sName, primaryTree, 0, entries.length - 1);

	if (dupI == -1) {
	    if (NameResolver.traceEnabled) System.err.println (("NameResolver: dup found "
		+entries[i].getName()+" -> "+sName));
	    break;
	    }
	}

    // i is not advanced: after the move, the entry now at i is compared with its successor again.
    placeName (entries, i, sName);
    }

// With equal flags no secondary tree exists, and the primary order is final.
if (dupHandling == shortNames) return;

secondaryTree.setItems(entries);
sorter.sort (secondaryTree, 0, entries.length - 1);
}

//-------------------------------------( placeName )
/** Renames the entry at the index provided and moves it to its sorted place.
@param entries The entities to resolve.
@param index The index of the entry to rename.
@param newName The new name to give it.
 */

protected void placeName (FsEntry[] entries, int index, String newName) {

    entries[index].setName (newName);
    // Updates the tree's key at index, then moves it left while out of order and then right, so
    // the tree stays sorted as in one insertion step.
    primaryTree.set (entries[index], index);

    for (; ; ) {
	if (index <= 0) break;
	if (!primaryTree.isOrderedAt (index, index - 1)) break;
	primaryTree.swap (index, index - 1);
	index--;
	}

    for (; ; ) {
	if (index >= entries.length - 1) break;
	if (!primaryTree.isOrderedAt (index + 1, index)) break;
	primaryTree.swap (index, index + 1);
	index++;
	}

}

}
