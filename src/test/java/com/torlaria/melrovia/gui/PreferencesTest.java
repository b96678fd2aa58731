/*
 * Checks MainRootPane.readPreferences. A stream of int tags, each followed by its value as an
 * object or an int and ended by TAG_END, comes back as a Hashtable keyed by the KEY_ constants. An
 * empty or absent file gives an empty table.
 */
package com.torlaria.melrovia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Reading the preferences file: the older tagged format as well as the table that
 * savePreferences writes (MainWindowTest), and files that hold none.
 */
public class PreferencesTest
{
    @Test
    public void readsTheOlderTaggedFormat() throws Exception
    {
        File f = File.createTempFile("cdewrc", ".bin");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
        // Each value follows its tag in the form the reader takes it: the window size and the
        // directory as objects, the divider position as a plain int.
        out.writeInt(MainRootPane.TAG_WINSIZE);
        out.writeObject(new Rectangle(1, 2, 300, 200));
        out.writeInt(MainRootPane.TAG_DIVIDER_SOURCE);
        out.writeInt(120);
        out.writeInt(42); // a tag of a later version is skipped
        out.writeObject("unknown");
        out.writeInt(MainRootPane.TAG_DIR_ISO);
        out.writeObject(new File("/tmp"));
        out.writeInt(MainRootPane.TAG_END);
        out.close();

        Hashtable prefs = MainRootPane.readPreferences(f);
        // Three entries, not four: the tag 42 and the string after it leave nothing in the table.
        assertEquals(3, prefs.size());
        assertEquals(new Rectangle(1, 2, 300, 200), prefs.get(MainRootPane.KEY_WINSIZE));
        assertEquals(Integer.valueOf(120), prefs.get(MainRootPane.KEY_DIVIDER_SOURCE));
        assertEquals(new File("/tmp"), prefs.get(MainRootPane.KEY_DIR_ISO));
        f.delete();
    }

    @Test
    public void noFileOrABrokenOneGivesNoPreferences() throws Exception
    {
        File f = File.createTempFile("cdewrc", ".bin");
        // createTempFile leaves the file empty, so this reads a zero-length file; after the delete
        // the same call reads one that is absent.
        assertTrue(MainRootPane.readPreferences(f).isEmpty());
        f.delete();
        assertTrue(MainRootPane.readPreferences(f).isEmpty());
    }
}
