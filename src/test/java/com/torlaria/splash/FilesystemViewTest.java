/*
 * Checks the detail table of a FilesystemView over a local folder that holds one 3000-byte file
 * with a set modification time. It tests the three column names and the name, size and day in the
 * one row.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torlaria.fs.LocalFilesystem;

public class FilesystemViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new java.io.File("target")); // not /tmp, whose other entries come and go while it is listed

    @Test
    public void detailTableShowsNameSizeAndDate() throws Exception {
        File file = folder.newFile("data.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[3000]);
        out.close();
        file.setLastModified(1000000000000L);
        LocalFilesystem.getInstance().refresh();

        FilesystemView view = new FilesystemView(LocalFilesystem.getInstance(), folder.getRoot().getPath());
        assertSame(LocalFilesystem.getInstance(), view.getFilesystem());
        final JTable table = view.getTable();
        assertEquals("Name Size Modified",
                table.getColumnName(0) + " " + table.getColumnName(1) + " " + table.getColumnName(2));
        // the row may be counted before its node is filled in
        waitFor(() -> table.getRowCount() == 1 && table.getValueAt(0, 0) != null);
        assertEquals("data.bin", table.getValueAt(0, 0).toString());
        // The boxed 3000L is a Long, so the cell must hold a Long, not an Integer.
        assertEquals(3000L, table.getValueAt(0, 1));
        // The local listing gives the day of an older file.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Both sides are formatted as a day in the default time zone, so the listing only has to
        // be right to the day.
        assertEquals(day.format(new Date(1000000000000L)), day.format(table.getValueAt(0, 2)));
    }
}
