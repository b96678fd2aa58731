package com.torlaria.melrovia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * The program started from its command line in a process of its own.
 */
public class CDEveryWhereTest
{
    @Test
    public void helpPrintsTheUsageAndExits0() throws Exception
    {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                CDEveryWhere.class.getName(), "-help").redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        for (int c; (c = in.read()) != -1;)
            out.write(c);
        assertEquals(0, p.waitFor());
        assertTrue(out.toString(), out.toString().startsWith("Usage: com.torlaria.melrovia.gui.CDEveryWhere"));
    }
}
