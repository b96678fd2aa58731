/*
 * Checks TypeMapper, which picks a TypeDef for a StreamEntity first by its name and then, only
 * when content checks are enabled, by magic patterns in its data. Types come either from the
 * shipped hfs/types.txt resource or from rows parsed by load, and a clone carries its own content
 * options. Required magic must match for a type to apply, and a malformed row fails load with an
 * IOException naming the row's line.
 */
package com.melrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.junit.Test;

public class TypeMapperTest {

    /**
     * ISO-8859-1 turns each char of the content, such as the octal escapes of the PNG signature,
     * into exactly one byte.
     */
    static StreamEntity file(String name, String content) throws IOException {
        return new StreamEntity(EntityURI.getRoot2().resolve(name),
                                new ByteArraySource(content.getBytes("ISO-8859-1")));
    }

    static TypeMapper shipped() throws IOException {
        TypeMapper mapper = new TypeMapper();
        // The resource path is relative to TypeMapper's package on the class path.
        mapper.load(new InputStreamReader(TypeMapper.class.getResourceAsStream("hfs/types.txt"), "ISO-8859-1"));
        return mapper;
    }

    @Test
    public void shippedTypesTypeFilesByNameThenContent() throws IOException {
        TypeMapper mapper = shipped();
        // Content checks are off by default and must be turned on for the magic patterns to be
        // used.
        mapper.contentOptions.setCheckContent(true);
        TypeDef pdf = mapper.findType(file("report.pdf", ""));
        assertEquals("PDF /CARO", pdf.getType() + "/" + pdf.getCreator());
        assertEquals("PNG image", mapper.findType(file("picture", "\211PNG\r\n\032\n")).getName());
        assertEquals("JPEG image", mapper.findType(file("photo", "\377\330\377\340")).getName());
        // the name wins over the content
        assertEquals("Text", mapper.findType(file("notes.txt", "%PDF-1.4")).getName());
        // With no name match and "%PDF-" only further into the content, the file falls back to
        // Plain text.
        assertEquals("Plain text", mapper.findType(file("data", "no magic here %PDF-")).getName());
    }

    @Test
    public void contentIsCheckedOnlyWhenAskedFor() throws IOException {
        TypeMapper mapper = shipped();
        // With content checks off, the same PDF header leaves an unknown name as Plain text.
        assertEquals("Plain text", mapper.findType(file("paper", "%PDF-1.4")).getName());
        // Enabling checks on the clone must leave the original's options alone, which the last
        // assertion proves.
        TypeMapper copy = (TypeMapper) mapper.clone();
        copy.contentOptions.setCheckContent(true);
        assertEquals("PDF document", copy.findType(file("paper", "%PDF-1.4")).getName());
        assertEquals("Plain text", mapper.findType(file("paper", "%PDF-1.4")).getName());
    }

    @Test
    public void requiredMagicMustMatch() throws IOException {
        TypeMapper mapper = new TypeMapper();
        // A type row gives name, type and creator, and each magic row adds a pattern to that type;
        // the "required" marker makes that pattern mandatory.
        mapper.load(new StringReader("type Archive ARCH Arcv\nmagic ^AR\nmagic ^..V2 required\n"));
        mapper.contentOptions.setCheckContent(true);
        assertEquals("Archive", mapper.findType(file("a", "ARV2")).getName());
        // "ARV1" matches the optional ^AR but not the required ^..V2, so no type is found and the
        // result is null.
        assertEquals(null, mapper.findType(file("b", "ARV1")));
    }

    @Test
    public void requiredMagicAddedToATypeMustMatch() {
        // The same rule through the TypeDef API: the second Magic, created with true, is required.
        TypeDef archive = new TypeDef("Archive", "ARCH", "Arcv");
        archive.addMagic(new Magic("^AR", false));
        archive.addMagic(new Magic("^..V2", true));
        assertTrue(archive.matchesStream(new ByteArrayInputStream("ARV2".getBytes())));
        assertFalse(archive.matchesStream(new ByteArrayInputStream("ARV1".getBytes())));
    }

    @Test
    public void badRowIsReportedWithItsLine() {
        try {
            new TypeMapper().load(new StringReader("# types\ntype Text TEXT ttxt\n\nmagic\n"));
            fail("a magic row without a regex must fail");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("line 4"));
        }
    }
}
