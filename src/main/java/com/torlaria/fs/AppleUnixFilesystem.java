package com.torlaria.fs;

import com.torlaria.util.ByteCodec;
import com.torlaria.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Filesystem whose Finder info and resource forks are kept in AppleDouble files, the way the
 * Mac OS X archiver stores them in a ZIP archive: the AppleDouble file of "dir/name" is
 * "__MACOSX/dir/._name". The "__MACOSX" folder is left out of the listings.
 */
public class AppleUnixFilesystem extends FilterFilesystem implements HFSFilesystem {

	/** Folder at the root that holds the AppleDouble files. */
	public static final String DOUBLE_FOLDER = "__MACOSX";

	/** AppleDouble entry IDs. */
	protected static final int RESOURCE_FORK = 2, FINDER_INFO = 9;

	/**
	 * The wrapped fs answers every call this class does not override; the AppleDouble files are
	 * read through it.
	 */
	public AppleUnixFilesystem(Filesystem fs) {
		super(fs);
	}

	/**
	 * Returns fs wrapped when it holds the AppleDouble folder, else fs itself.
	 */
	public static Filesystem wrapIfHfs(Filesystem fs) {
		// A RemoteException is taken as "no AppleDouble folder", and fs comes back unwrapped.
		try {
			URI folder = fs.getRootDirectory().resolve(DOUBLE_FOLDER);
			if (fs.exists(folder) && fs.isDirectory(folder))
				return new AppleUnixFilesystem(fs);
		} catch (RemoteException e) { }
		return fs;
	}

	/**
	 * @return the path of the AppleDouble file of path
	 */
	protected URI getDoubleUri(URI path) {
		// For "/dir/name" this gives "/__MACOSX/dir/._name", the path the class comment describes.
		return path.getRoot().resolve(DOUBLE_FOLDER + path.getParent()).resolve("._" + path.getName());
	}

	/**
	 * @return the data of the AppleDouble entry id of path, or null if there is none
	 */
	protected byte[] readEntry(URI path, int id) throws IOException {
		URI doubleUri = getDoubleUri(path);
		// The root has no AppleDouble file, so it never has Finder info or a resource fork.
		if (path.isRoot() || !fs.exists(doubleUri))
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = fs.openInput(doubleUri);
		try {
			StreamUtils.copy(in, out);
		} finally {
			in.close();
		}
		byte[] b = out.toByteArray();

		// header: magic 0x00051607, version, 16 filler bytes, entry count; then 12-byte
		// descriptors of entry ID, offset and length
		if (b.length < 26 || ByteCodec.getInt(b, 0) != 0x00051607L)
			return null;
		// Descriptor i spans bytes 26 + 12i to 38 + 12i. The loop stops at the first one that
		// would not fit in b, even when the count at offset 24 is larger.
		for (int i = 0, n = ByteCodec.getShort(b, 24); i < n && 38 + 12 * i <= b.length; i++) {
			int d = 26 + 12 * i;
			if (ByteCodec.getInt(b, d) == id) {
				int offset = (int) ByteCodec.getInt(b, d + 4);
				return Arrays.copyOfRange(b, offset, offset + (int) ByteCodec.getInt(b, d + 8));
			}
		}
		return null;
	}

	public byte[] readBytes(URI path) throws IOException {
		byte[] info = readEntry(path, FINDER_INFO);
		// Arrays.copyOf pads a shorter entry with zeros and cuts a longer one, so HFSFInfo.unpack
		// always gets the 32 bytes it requires.
		return info == null ? null : Arrays.copyOf(info, 32);
	}

	public String getCreator(URI path) throws IOException {
		return new HFSFInfo(readBytes(path)).getCreator();
	}

	public String getType(URI path) throws IOException {
		return new HFSFInfo(readBytes(path)).getType();
	}

	public InputStream openInputStream(URI path) throws IOException {
		byte[] fork = readEntry(path, RESOURCE_FORK);
		// A file without a resource fork reads as an empty fork rather than a missing one.
		return new ByteArrayInputStream(fork == null ? new byte[0] : fork);
	}

	public long getSize(URI path) throws IOException {
		byte[] fork = readEntry(path, RESOURCE_FORK);
		return fork == null ? 0 : fork.length;
	}

	/**
	 * Adds bit 4 when the Finder invisible flag is set.
	 */
	public long getAttributes(URI path) throws RemoteException {
		long attributes = super.getAttributes(path);
		try {
			// 0x4000 is the Finder invisible flag. Bit 4 is the bit FSFile.isHidden tests. If the
			// info cannot be read, the wrapped attributes stay as they are.
			if ((new HFSFInfo(readBytes(path)).getFlags() & 0x4000) != 0)
				attributes |= 4L;
		} catch (IOException e) { }
		return attributes;
	}

	protected String[] filterNames(URI dir, String[] names) {
		// Only the root listing can hold the AppleDouble folder.
		if (names == null || !dir.isRoot())
			return names;
		Vector kept = new Vector();
		for (int i = 0; i < names.length; i++)
			if (!names[i].equals(DOUBLE_FOLDER))
				kept.addElement(names[i]);
		String[] list = new String[kept.size()];
		kept.copyInto(list);
		return list;
	}
}
