package com.melrovia;

/** Resolves names for ISO-9660 conformance, optionally appending the version
";1" to stream entity names.
*/

public class VersionedNameResolver extends NameResolver {

private boolean appendVersion = true;

//-------------------------------------( NameResolver )
/** Makes an ISO-9960 resolver that appends versions.
@param encoder The encoder used to decide sorting semantics.
@param caseSensitive Passed as the resolver's upper-case flag.
@param dupHandling Passed to the primary tree.
@param shortNames Passed to the secondary tree.
 */

public VersionedNameResolver (EncodedText encoder, String badChars, boolean caseSensitive,
	boolean dupHandling, boolean shortNames) {
    // Versions are appended by default.
    this (encoder, badChars, true, caseSensitive, dupHandling, shortNames);
}

//-------------------------------------( NameResolver )
/** Makes an ISO-9960 resolver.
@param encoder The encoder used to decide sorting semantics.
@param appendVersion Whether stream entities must have a version appended.
@param caseSensitive Passed as the resolver's upper-case flag.
@param dupHandling Passed to the primary tree.
@param shortNames Passed to the secondary tree.
 */

public VersionedNameResolver (EncodedText encoder, String badChars, boolean appendVersion,
	boolean caseSensitive, boolean dupHandling, boolean shortNames) {
    // caseSensitive goes into the upper-case slot of the base resolver.
    super (encoder, badChars, caseSensitive, dupHandling, shortNames);
    this.appendVersion = appendVersion;
}

//---------------------------------( getAppendVersion )
/** Find out if this namer appends a version ";1"
*/

public boolean getAppendVersion () {
    return (appendVersion);
}

//-------------------------------------( resolve )
/** Resolves names, then appends the version ";1" to the names of stream
entities if versions are appended.
@param entries The entities being added to the volume tree.
  */

public void resolve (FsEntry[] entries) {

// Duplicates are resolved before ";1" is added, so the version takes no part in uniqueness checks.
super.resolve (entries);

if (appendVersion && entries != null)
    for (int i = 0; i < entries.length; i++) {
	FsEntry e = entries[i];

	// Added after sorting, so the tree order reflects the bare names without ";1".
	if (e instanceof StreamEntity) e.setName (e.getName() + ";1");
	}

}

//------------------------------( setAppendVersion )
/** To control appending or not a version number to the file name when
generating ISO filenames.
*/

public void setAppendVersion (boolean append)
{
// Affects only later resolve calls; names that already have ";1" keep it.
appendVersion = append;
}

}
