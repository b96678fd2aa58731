package com.melrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

public class DemoEntityFactoryTest {

    @Test
    public void noticeFileIsAddedAtTheRootOnly() throws Exception {
        EntityFactory base = new MemoryFileEntityFactory("data", "file.txt");
        DemoEntityFactory demo = new DemoEntityFactory("For evaluation only", "demoonly.txt", base);
        PlatformContext context = new PlatformContext();
        assertArrayEquals(new String[] { "file.txt", "demoonly.txt" },
                          demo.listDirectories(EntityURI.getRoot2(), context));
        assertArrayEquals(new String[0], demo.listDirectories(EntityURI.getRoot2().resolve("dir"), context));
        StreamEntity notice = demo.getDirectory(EntityURI.getRoot2().resolve("demoonly.txt"), context);
        assertEquals(19, notice.getResourceSize());
        try (InputStream in = notice.openStream()) {
            assertEquals("For evaluation only", new String(in.readAllBytes()));
        }
        assertEquals(4, demo.getDirectory(EntityURI.getRoot2().resolve("file.txt"), context).getResourceSize());
    }
}
