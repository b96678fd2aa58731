package com.torlaria.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * Filesystem implementation of NTFS-SFM type-creator retrieval
 * through colon-suffixed stream read/write. Applied when a
 * mounted Windows/SFM filesystem is recognized by its
 * "Network Trash Folder" directory.
 */

public class NTFS_SFM_Filesystem extends FilterFilesystem implements
	HFSFilesystem {

	protected static NTFS_SFM_URI					pwd = null;


	public NTFS_SFM_Filesystem(Filesystem fs) {

		super(fs);

	}


	public NTFS_SFM_Filesystem(Filesystem fs, URI base) {

		super(fs, new NTFS_SFM_URI(base.getPwd(), base.getIndepPath()));

	}


	public static Filesystem wrapIfPresent (Filesystem fs) {

		try {

			// Detect the "Network Trash Folder" used by NTFS-SFM
			// for Mac support.
			URI nnew = fs.getRootDirectory().
				resolve("Network Trash Folder");


			// Wrapping needs the marker folder to be both present and a directory; otherwise fs is
			// returned as is, and null on a remote failure.
			if (fs.exists(nnew)
				&&
				fs.isDirectory(nnew)) {

				return new NTFS_SFM_Filesystem(fs);

			}

			return fs;

		} catch (java.rmi.RemoteException e) { return null; }

	}


	protected byte[] readAfpInfo(URI path)
		throws IOException, RemoteException {

		InputStream in = null;
		byte[] type = new byte[32];

		try {

			in = openInput(getStreamUri(path, "AFP_AfpInfo"));
			// The 32 bytes kept are those at offset 16 of the AFP_AfpInfo stream, the same offset
			// writeAfpInfo writes back to.
			in.skip(16);
			in.read(type);

		} catch (FileNotFoundException f) {

			// A missing AFPInfo stream reads as 32 zero bytes instead of failing.
			int i = 0;

			// Create a dummy buffer over AFPInfo.
			do type[i] = (byte) 0; while (++i < type.length);

		} finally {

			if (in != null)

				try { in.close(); } catch (Exception ignore) { }
		}

		return type;

	}


	public long getAttributes(URI path) {

		try {

			long attributes =
				super.getAttributes(path);

			HFSFInfo info =
				new HFSFInfo(readAfpInfo(path));

			// When flag bit 0x4000 is set in the AFP info, bit 4 is ORed into the reported attributes;
			// readBytes reads that bit back as byte 8 bit 0x40.
			if ((info.getFlags() & 0x4000)
				!=
				0) attributes |= 4L;

			return attributes;

		} catch (IOException x) { return 0L; }

	}


	public String getCreator(URI path)
		throws IOException, RemoteException {

		HFSFInfo info = new HFSFInfo(readBytes(path));
		return info.getCreator();

	}


	public String describe() throws RemoteException {

		return "NTFS-SFM filesystem over " + super.describe();

	}

	public byte[] readBytes(URI path)
		throws IOException, RemoteException {

		byte[] type
			= readAfpInfo(path);

		// Mirrors getAttributes: a set attribute bit 4 restores flag bit 0x40 in byte 8 of the returned
		// info.
		if ((super.getAttributes(path) & 4L) != 0L) type[8] |= (byte) 0x40;
		return type;

	}

	/**
	 * @param path File path
	 * @param stream Hidden file
	 * @return Hidden file path
	 */

	protected URI getStreamUri(URI path, String stream) {

		// The root has no name to suffix, so it maps to itself.
		if (path.isRoot()) {

			return path;
		} else {
			String name = new StringBuffer(String.valueOf(
				path.getName())).append(":").append(stream)
				.toString();

			// Streams are addressed as "name:stream" in the parent directory, e.g. "a.txt" gives
			// "../a.txt:AFP_AfpInfo".
			return path.resolve("..").resolve(name);
		}

    }


	public InputStream openInputStream(URI path)
		throws IOException, RemoteException {

		if (isDirectory(path))

			throw
				new IOException(
				"Not a file: "
					+ path.getDepURI());

		else return
			openInput(getStreamUri(
				path, "AFP_Resource"));

	}

	public long getSize(URI path)
		throws IOException, RemoteException {

		try {

			if (isDirectory(path)) return 0L;
			else return
				length(getStreamUri(path,
					"AFP_Resource"));

		} catch (Exception notAFP) { return 0; }

	}


	public URI getRootDirectory() { return getCurrentDirectory().getRoot(); }


	public String getType(URI path)
		throws IOException, RemoteException {

		HFSFInfo info = new HFSFInfo(readBytes(path));
		return info.getType();

	}


	public URI getCurrentDirectory() {

		// pwd is static and created lazily, so every instance shares one current directory.
		if (pwd == null) pwd =
			new NTFS_SFM_URI("/", ".");

		return pwd;

	}


	public static void main(String[] arg) throws Exception {

		Filesystem lf = LocalFilesystem.getInstance();

		URI base = lf.parsePath(arg[0]);
		URI sfmBase =
			new NTFS_SFM_URI(
			base.getPwd(),
			base.getIndepPath());
		System.out.println("base=" + base.getDepURI());
		System.out.println("base.getPWD()=" + base.getPwd());
		System.out.println(
			"base.getIndependent()=" + base.getIndepPath());

		System.out.println("sfmBase=\"" + sfmBase.getDepURI() + "\"");

		NTFS_SFM_Filesystem sfm =
			new NTFS_SFM_Filesystem(lf, base);

		String[] dirs = sfm.listDirectories(sfm.getRootDirectory());
		String[] list = sfm.listFilesOnly(sfm.getRootDirectory());

		if (dirs != null) for (int i = 0; i < dirs.length; i++)

			System.out.println(dirs[i] + "\\");

		if (list != null) for (int i = 0; i < list.length; i++)

			System.out.println(list[i]);

	}


	protected String[] filterNames(URI base, String[] names) {

		// Names are rewritten in place, so the caller's array is changed.
		if (names != null) for (int i = 0; i < names.length; i++)

			names[i] = NTFS_SFM_URI.encodeNtfsName(names[i]);

		return names;

	}

	public void setCreator(URI path, String creator)
		throws IOException, RemoteException {

		byte[] bytes = readBytes(path);
		HFSFInfo info = new HFSFInfo(bytes);
		info.setCreator(creator);
		info.pack(bytes);
		writeAfpInfo(path, bytes);

	}

	public void writeAfpInfo(URI path, byte[] bytes)
		throws IOException, RemoteException {

		// The given bytes are stored at offset 16 of the AFPInfo stream

		URI Info = getStreamUri(
			path, "AFP_AfpInfo");

		OutputStream out = null;

		try {

			byte[] entire;
			InputStream in = null;
			try {

				// The buffer is at least 60 bytes, so 16 + 32 bytes of info always fit even when
				// the stream is shorter or absent.
				entire = new byte[
					Math.max((int) length(Info), 60)];

				try {
					in = openInput(Info);
					in.read(entire);
					in.close();
				} catch (FileNotFoundException absent) { }

			} finally {

				if (in != null) try {

					in.close();

				} catch (Exception ignore) { }

			}

			// Only the info bytes are replaced; the rest of the existing stream is written back
			// unchanged.
			System.arraycopy(bytes, 0, entire, 16, bytes.length);
			out = createOutput(Info);
			out.write(entire);

		} finally { if (out != null) try {

			out.close(); }

		catch (Exception ignore) { }}

	}

	public void setType(URI path, String type)
		throws IOException, RemoteException {

		byte[] bytes = readBytes(path);
		HFSFInfo info = new HFSFInfo(bytes);
		info.setType(type);
		info.pack(bytes);
		writeAfpInfo(path, bytes);

	}


	public URI parsePath(String path) {

        return getCurrentDirectory().resolve(path);

	}

}
