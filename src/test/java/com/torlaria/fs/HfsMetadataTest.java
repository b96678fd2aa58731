/*
 * Checks how NTFS_SFM_Filesystem reads and writes Mac Finder info kept beside a file in an
 * AFP_AfpInfo sidecar, and how HFSFInfo unpacks and packs those 32 bytes. The helpers build a
 * temporary folder with one typed file, its info sidecar and a resource sidecar. The tests then
 * read that folder through the filesystem's own main, through its getters and setters, and through
 * the entities FilesystemEntityFactory makes. A file without a sidecar reads as all-zero Finder
 * info, and setting a type on it creates a sidecar.
 */
package com.torlaria.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrovia.FileInfoEntity;
import com.melrovia.FilesystemEntityFactory;
import com.melrovia.HfsEntry;
import com.melrovia.PlatformContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HfsMetadataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a 32-byte Finder info block with the type bytes at offset 0, the creator at 4, the
     * flags as a big-endian short at 8 and the rest zero. For ("TEXT", "ttxt", 0x4000), bytes 8
     * and 9 are 0x40 and 0x00. The offsets hold only when type and creator are four bytes each.
     */
    static byte[] finderInfo(String type, String creator, int flags) {
        ByteBuffer b = ByteBuffer.allocate(32);
        b.put(type.getBytes()).put(creator.getBytes()).putShort((short) flags);
        return b.array();
    }

    /** An AFP_AfpInfo stream: magic, version, file ID, backup date, Finder info, ProDOS info. */
    static void writeAfpInfo(File file, byte[] info) throws IOException {
        // The four header fields fill 16 bytes and the Finder info 32, so 48 of the 60 bytes are
        // written and the last 12 stay zero.
        ByteBuffer b = ByteBuffer.allocate(60);
        b.put("AFP\0".getBytes()).putInt(0x00010000).putInt(7).putInt(0).put(info);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
    }

    /** A folder with a sub-folder and a file Letter of type TEXT, creator ttxt, invisible. */
    private File sfmFolder() throws IOException {
        File dir = tmp.getRoot();
        new File(dir, "Folder").mkdir();
        LocalFilesystemTest.write(new File(dir, "Letter"), "text");
        // The sidecars are named after the file plus a colon and a stream name, and are created in
        // the same folder as Letter.
        writeAfpInfo(new File(dir, "Letter:AFP_AfpInfo"), finderInfo("TEXT", "ttxt", 0x4000));
        LocalFilesystemTest.write(new File(dir, "Letter:AFP_Resource"), "fork");
        return dir;
    }

    @Test
    public void sfmMainListsAFolderWithItsMacTypes() throws Exception {
        File dir = sfmFolder();

        // System.out is swapped for a buffer so that main's listing can be checked. The finally
        // block puts it back even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            NTFS_SFM_Filesystem.main(new String[] { dir.getPath() });
        } finally {
            System.setOut(out);
        }
        // The listing puts each name on a line of its own and marks a folder with a trailing
        // backslash.
        assertTrue(buf.toString(), buf.toString().contains("Folder\\\n") && buf.toString().contains("\nLetter\n"));

        Filesystem lf = LocalFilesystem.getInstance();
        NTFS_SFM_Filesystem sfm = new NTFS_SFM_Filesystem(lf, lf.parsePath(dir.getPath()));
        URI letter = sfm.getRootDirectory().resolve("Letter");
        assertEquals("TEXT", sfm.getType(letter));
        assertEquals("ttxt", sfm.getCreator(letter));
        assertEquals(4, sfm.getSize(letter));
        // The attribute bit 4 is set for Letter, whose Finder flags are 0x4000. A later test shows
        // the same bit clear for a file with no sidecar.
        assertEquals(4, sfm.getAttributes(letter) & 4);
        // readBytes returns the raw 32-byte Finder info, which HFSFInfo parses here.
        assertEquals(0x4000, new HFSFInfo(sfm.readBytes(letter)).getFlags());

        // Changing the type rewrites only the type bytes, so the creator read back afterwards is
        // still ttxt.
        sfm.setType(letter, "ttro");
        assertEquals("ttro", sfm.getType(letter));
        assertEquals("ttxt", sfm.getCreator(letter));
    }

    @Test
    public void finderInfoReachesTheHfsEntities() throws Exception {
        Filesystem lf = LocalFilesystem.getInstance();
        NTFS_SFM_Filesystem sfm = new NTFS_SFM_Filesystem(lf, lf.parsePath(sfmFolder().getPath()));
        FilesystemEntityFactory factory = new FilesystemEntityFactory(sfm, sfm.getRootDirectory());
        URI letter = sfm.getRootDirectory().resolve("Letter");
        FileInfoEntity entity = (FileInfoEntity) factory.getDirectory(letter, new PlatformContext());
        // As these assertions show, on this entity getName2 yields the creator, getSize2 yields
        // the Finder flags and getKind yields a four-character value.
        assertEquals("ttxt", entity.getName2());
        assertEquals(0x4000, entity.getSize2());
        assertEquals(4, entity.getKind().getLength());
        assertEquals(0x4000, ((HfsEntry) factory.getEntity(letter, new PlatformContext())).getFinderInfo().getFlags());
    }

    @Test
    public void missingAfpInfoReadsAsEmptyFinderInfo() throws Exception {
        LocalFilesystemTest.write(new File(tmp.getRoot(), "plain"), "x");
        Filesystem lf = LocalFilesystem.getInstance();
        NTFS_SFM_Filesystem sfm = new NTFS_SFM_Filesystem(lf, lf.parsePath(tmp.getRoot().getPath()));
        URI plain = sfm.getRootDirectory().resolve("plain");
        // With no sidecar, the Finder info comes back as 32 zero bytes rather than null or an
        // exception.
        assertArrayEquals(new byte[32], sfm.readBytes(plain));
        assertEquals(0, sfm.getAttributes(plain) & 4);
    }

    @Test
    public void macTypesAreWrittenToAFileWithoutAfpInfo() throws Exception {
        LocalFilesystemTest.write(new File(tmp.getRoot(), "plain"), "x");
        Filesystem lf = LocalFilesystem.getInstance();
        NTFS_SFM_Filesystem sfm = new NTFS_SFM_Filesystem(lf, lf.parsePath(tmp.getRoot().getPath()));
        URI plain = sfm.getRootDirectory().resolve("plain");
        sfm.setType(plain, "TEXT");
        assertEquals("TEXT", sfm.getType(plain));
        // Setting a type on such a file creates its sidecar, at the same 60-byte size that
        // writeAfpInfo writes.
        assertEquals(60, new File(tmp.getRoot(), "plain:AFP_AfpInfo").length());
    }

    @Test
    public void finderInfoPacksBigEndianAndKeepsTheReservedBytes() {
        byte[] raw = finderInfo("APPL", "MACS", 0x2100);
        // Bytes 10-11 and 14-15 both hold 0xFFFE. getLocVertical reads it as the signed -2 and
        // getFolder as the unsigned 65534. Byte 20 is set so the test can show that pack keeps
        // bytes it does not model.
        raw[10] = (byte) 0xFF;
        raw[11] = (byte) 0xFE;
        raw[14] = (byte) 0xFF;
        raw[15] = (byte) 0xFE;
        raw[20] = 9;
        // Byte 25 is read as the extended flags and byte 31 as the put-away value.
        raw[25] = (byte) 0x80;
        raw[31] = 5;
        HFSFInfo info = new HFSFInfo(raw);
        assertEquals("APPL", info.getType());
        assertEquals("MACS", info.getCreator());
        assertEquals(0x2100, info.getFlags());
        assertEquals(-2, info.getLocVertical());
        assertEquals(0xFFFE, info.getFolder());
        assertEquals((byte) 0x80, info.getExtendedFlags());
        assertEquals(5, info.getPutAway());

        // Trace: "AB" is packed zero-padded to four bytes. The flags go from 0x2100 | 0x4000 =
        // 0x6100 to 0x6000 once 0x0100 is cleared, packed as 0x60 0x00. Clearing 0x80 zeroes byte
        // 25.
        info.setType("AB");
        info.addFlags(0x4000);
        info.clearFlags(0x0100);
        info.clearExtendedFlags((byte) 0x80);
        // pack writes into a copy of raw, so byte 20 still holds 9 only if pack leaves it
        // untouched.
        byte[] packed = raw.clone();
        info.pack(packed);
        assertArrayEquals(new byte[] { 'A', 'B', 0, 0, 'M', 'A', 'C', 'S', 0x60, 0 }, java.util.Arrays.copyOf(packed, 10));
        assertEquals(9, packed[20]);
        assertEquals(0, packed[25]);

        HFSFInfo unchanged = new HFSFInfo(raw);
        // unpack ignores a null or too-short array, so the type parsed from raw stays APPL.
        unchanged.unpack(null);
        unchanged.unpack(new byte[10]);
        assertEquals("APPL", unchanged.getType());
    }
}
