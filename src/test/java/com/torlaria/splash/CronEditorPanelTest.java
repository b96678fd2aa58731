/*
 * Tests CronEditorPanel, whose per-field boxes are set from cron strings or CronSchedule objects
 * and read back, and whose JList previews upcoming run times.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import com.torlaria.util.CronSchedule;

import org.junit.Test;

public class CronEditorPanelTest {

    @Test
    public void cronStringRoundTrip() {
        CronEditorPanel editor = new CronEditorPanel();
        editor.setFromCronString("0,30 9,17 * * 1,2,3,4,5");
        // toCronString ends each field with a space, the last one included.
        assertEquals("0,30 9,17 * * 1,2,3,4,5 ", editor.toCronString());
        // The minute box kept on while the panel clears stays off if the new string lacks it.
        editor.setFromExpression(new CronSchedule("15 0 1,15 7,12 *"));
        assertEquals("15 0 1,15 7,12 *", editor.toCronExpression().getExpression());
    }

    @Test
    public void aNewEditorDisablesTheBoxesItsEveryBoxesCover() {
        CronEditorPanel editor = new CronEditorPanel();
        // A new editor holds "0 * * * *", and each field given as * leaves its single-value boxes
        // disabled.
        assertEquals("0 * * * * ", editor.toCronString());
        assertFalse(editor.hourBoxes[9].isEnabled());
        assertFalse(editor.dateBoxes[0].isEnabled());
        assertFalse(editor.monthBoxes[0].isEnabled());
        assertFalse(editor.weekdayBoxes[1].isEnabled());
    }

    @Test
    public void previewListsTheNextRunTimes() throws Exception {
        final CronEditorPanel editor = new CronEditorPanel();
        final ListModel preview = ((JList) Finder.find(editor, JList.class)).getModel();
        // The editor is set on the event thread; the preview is then awaited, since its ten
        // entries fill in later.
        SwingUtilities.invokeAndWait(() -> editor.setFromCronString("0 12 13 * 5"));
        waitFor(() -> preview.getSize() == 10);
        // The expected first entry is worked out here from the current time with the same
        // schedule, formatted as a full date with a short time.
        long next = new CronSchedule("0 12 13 * 5").nextTime(System.currentTimeMillis());
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(new Date(next)),
                preview.getElementAt(0));
        // A schedule that never runs shows no times.
        SwingUtilities.invokeAndWait(() -> editor.setFromCronString("0 0 31 2 *"));
        waitFor(() -> preview.getSize() == 0);
    }
}
