package com.melrovia;

/** Resolves names for ISO-9660 conformance. This handles sorting and truncation etc.
Names go through an IsoFileNameText encoder and are sorted in a byte sorted tree.
*/

public class Iso9660NameResolver extends NameResolver {

/** Contructs an ISO-9660 conformant name resolver.
@param badChars Entry name must not have any of the "bad" characters.
*/

public Iso9660NameResolver (String badChars) {
    // Names are not upper-cased and duplicates are handled; since both flags are true, no
    // secondary tree is made.
    super (new IsoFileNameText(), badChars, false, true, true);
}

//-------------------------------------( createTree )
/** Returns a Byte sorted tree to ensure the sort is in ISO-conformant order.
@param badChars The chars NOT allowed.
@see NameResolver#createTree
@see ByteSortedTextVector
 */

protected SortedTextVector createTree (String badChars, boolean upperCase, boolean dupHandling) {
    // Byte order rather than text order, so entries compare by their encoded bytes.
    return (new ByteSortedTextVector (badChars, upperCase, dupHandling));
}

}
