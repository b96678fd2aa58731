/*
 * Drives the whole main window through its first start, using a temporary home and clicking dialog
 * buttons from polling threads. start runs once for the class and fills the static frame and pane,
 * which every test then shares. Tests must therefore put back any state they change, such as the
 * dirty flag and the look and feel. find walks showing windows depth-first for a component of a
 * given type and text, and press uses it to click a button whenever one appears. One test instead
 * starts a separate JVM through Answered and checks its exit code and saved preferences.
 */
package com.torlaria.melrovia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torlaria.splash.LookAndFeelMenu;

/**
 * The main window started as CDEveryWhere.main starts it, on a first start (no licence file, a
 * home of its own): the agreement and the licence prompt are answered as a user would, by their
 * buttons. Needs a display.
 */
public class MainWindowTest
{
    /**
     * Set only by start and shared by every test, so the tests run against one window.
     */
    static File home;
    static JFrame frame;
    static MainRootPane pane;

    @BeforeClass
    public static void start() throws Exception
    {
        // A false assumption here skips every test in the class, not just one.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // A new directory per run, so no licence or preferences file exists yet and the
        // first-start dialogs appear.
        home = Files.createTempDirectory("cdewhome").toFile();
        System.setProperty("user.home", home.getPath());
        // press only starts a thread and returns. It tries 300 times, 100 ms apart (about 30 s),
        // and clicks "I Agree" whenever a showing window offers it, even while the window below is
        // still being built.
        press("I Agree");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                frame = new JFrame(Messages.getGuiBundle().getString("AppName"));
                pane = new MainRootPane();
                frame.getContentPane().add(pane);
                pane.newDocument();
                frame.pack();
                pane.restoreDefaultPreferences();
                frame.show();
            }
        });
        // Started after the window is built. It clicks the licence prompt's "Not Yet" once that
        // prompt shows.
        press("Not Yet");
        LicenseManager.getInstance().checkLicensed(true);
        LicenseManager.getInstance().fireLicenseChanged();
        // the startup dialog that ChooserInitTask shows once the choosers are built
        for (int i = 0; i < 100 && find(null, AboutDialog.class, null) == null; i++)
            Thread.sleep(100);
        ((AboutDialog) find(null, AboutDialog.class, null)).dispose();
    }

    @Test
    public void firstStartEndsUnlicensed() throws Exception
    {
        // "Not Yet" keeps the unlicensed state and writes the key file without a key
        Properties key = new Properties();
        // The key file lands in the temporary home, because user.home was redirected before the
        // window was built.
        key.load(new FileInputStream(new File(home, ".cdew_license")));
        assertEquals("", key.getProperty("license.key"));
        // The text given to find is compared with the label's text, so this looks for a label that
        // already reads "Unregistered".
        assertEquals("Unregistered", ((JLabel) find(pane, JLabel.class, "Unregistered")).getText());
        assertEquals("Untitled - CDEveryWhere", frame.getTitle());
    }

    @Test
    public void closingTheSavePromptKeepsTheChangedLayout() throws Exception
    {
        final CDPropertiesPanel props = (CDPropertiesPanel) find(pane, CDPropertiesPanel.class, null);
        // A one-element array lets the runnable on the event thread hand canClose's result back to
        // the test thread.
        final boolean[] closes = new boolean[1];
        // the prompt's window closed by its close button once it shows
        Thread closer = new Thread() {
            public void run()
            {
                // Polls for up to about 30 s for a JOptionPane in any showing window.
                for (int i = 0; i < 300; i++) {
                    final Component prompt = find(null, JOptionPane.class, null);
                    if (prompt != null) {
                        // Queued on the event thread, where it runs while the modal prompt pumps
                        // events. Sending WINDOW_CLOSING copies the effect of the window's close
                        // button.
                        SwingUtilities.invokeLater(new Runnable() { public void run() {
                            Window w = SwingUtilities.getWindowAncestor(prompt);
                            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                        } });
                        return;
                    }
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        };
        // A daemon thread that is still polling does not keep the JVM alive after the tests end.
        closer.setDaemon(true);
        closer.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // The dirty flag makes canClose prompt. It is cleared again right after, so later
                // tests on the shared pane see no unsaved changes.
                props.setDirty(true);
                closes[0] = pane.canClose();
                props.setDirty(false);
            }
        });
        // Closing the prompt without choosing an answer must count as refusing to close.
        assertFalse(closes[0]);
    }

    @Test
    public void propertiesTabs()
    {
        JTabbedPane tabs = (JTabbedPane) find(pane, JTabbedPane.class, null);
        // The third tab, at index 2, must be titled "Platform".
        assertEquals(3, tabs.getTabCount());
        assertEquals("Platform", tabs.getTitleAt(2));
        for (int i = 0; i < tabs.getTabCount(); i++)
            assertTrue(tabs.isEnabledAt(i));
        CDPropertiesPanel props = (CDPropertiesPanel) find(pane, CDPropertiesPanel.class, null);
        // a new layout writes every file system; unlicensed, the HFS options are offered
        assertTrue(props.isoCheckBox.isSelected() && props.hfsCheckBox.isSelected());
        assertTrue(props.hfsOptionsButton.isVisible());
    }

    @Test
    public void helpMenu() throws Exception
    {
        JMenu help = menu("Help");
        // The last item of the Help menu is cast to JMenu and is expected to hold three entries.
        JMenu internet = (JMenu) help.getMenuComponent(help.getMenuComponentCount() - 1);
        assertEquals(3, internet.getItemCount());
        // About: the version in the dialog
        press("Close");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                ((AbstractButton) find(help.getPopupMenu(), AbstractButton.class, "About CDEveryWhere")).doClick();
            }
        });
        // Help contents: the help index in the browser, here the stand-in that the pom puts
        // first on the PATH (target/test-browser/xdg-open), which notes what it is given
        Path opened = com.torlaria.splash.LinkLabelTest.browserLog();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                ((AbstractButton) find(help.getPopupMenu(), AbstractButton.class, "Help contents")).doClick();
            }
        });
        // The external opener writes its log asynchronously, so this waits up to 5 s for the file
        // to appear.
        for (int i = 0; i < 50 && !Files.exists(opened); i++)
            Thread.sleep(100);
        String url = new String(Files.readAllBytes(opened)).trim();
        assertTrue(url, url.startsWith("file:") && url.endsWith("com/torlaria/melrovia/gui/help/index.html"));
    }

    @Test
    public void lookAndFeelChangeIsSavedAndRestored() throws Exception
    {
        final LookAndFeelMenu plaf = (LookAndFeelMenu) menu("Look and Feel");
        // The click is queued rather than awaited. The test then sleeps 2 s and checks that no
        // JOptionPane is showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                ((AbstractButton) find(plaf.getPopupMenu(), AbstractButton.class, "Nimbus")).doClick();
            }
        });
        Thread.sleep(2000);
        assertNull("error dialog", find(null, JOptionPane.class, null));
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());

        // Saves these bounds, moves the frame elsewhere, then restores from preferences. Only a
        // working save and restore puts the frame back at 30,40 with size 900x650.
        final Rectangle bounds = new Rectangle(30, 40, 900, 650);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                frame.setBounds(bounds);
                frame.validate();
                pane.savePreferences();
                frame.setBounds(0, 0, 500, 400);
                pane.restoreDefaultPreferences();
            }
        });
        // The stored look-and-feel value is the class name of the current look and feel, not its
        // display name.
        Hashtable prefs = MainRootPane.loadPreferences();
        assertEquals(UIManager.getLookAndFeel().getClass().getName(), prefs.get(MainRootPane.KEY_PLAF));
        // the X server may still report the geometry of the earlier setBounds for a moment
        for (int i = 0; i < 50 && !bounds.equals(frame.getBounds()); i++)
            Thread.sleep(100);
        assertEquals(bounds, frame.getBounds());
        // Switches back to Metal so the shared window does not keep Nimbus for the tests that
        // follow.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                ((AbstractButton) find(plaf.getPopupMenu(), AbstractButton.class, "Metal")).doClick();
            }
        });
    }

    @Test
    public void showAndExitSavesThePreferencesAndEnds0() throws Exception
    {
        // A separate fresh home, so the child process also goes through a first start and writes
        // its own files.
        File home2 = Files.createTempDirectory("cdewhome").toFile();
        // Runs the same java binary with the same class path. Output is discarded so a full pipe
        // cannot stall the child.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home2, "-cp", System.getProperty("java.class.path"),
                Answered.class.getName(), "-show-and-exit").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor returns false if the child has not ended within 60 s.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // The window-size key in .cdewrc_bin shows that preferences were saved before the process
        // ended.
        assertTrue(MainRootPane.readPreferences(new File(home2, ".cdewrc_bin")).containsKey(MainRootPane.KEY_WINSIZE));
    }

    /**
     * The program in a process of its own, its first-start dialogs answered by their buttons.
     */
    public static class Answered
    {
        public static void main(String[] args)
        {
            // Both polling threads are started before main, so each first-start dialog is answered
            // whenever it shows.
            press("I Agree");
            press("Not Yet");
            CDEveryWhere.main(args);
        }
    }

    /**
     * Matches on the exact menu text and returns null when no menu has it.
     */
    static JMenu menu(String name)
    {
        JMenuBar bar = pane.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(name))
                return bar.getMenu(i);
        return null;
    }

    /**
     * The first component of the type under the container (all showing windows for null) whose
     * text, if given, is this text.
     */
    static Component find(Container c, Class type, String text)
    {
        // With a null container the search starts from every window. Only at this top level are
        // windows skipped unless they are showing.
        Component[] children = c == null ? Window.getWindows() : c.getComponents();
        for (Component child : children) {
            if (c == null && !child.isShowing())
                continue;
            // Pass a text only when type is JLabel or a button type, because any other match is
            // read as an AbstractButton.
            if (type.isInstance(child) && (text == null
                    || text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText())))
                return child;
            // Searches depth-first, so the first match in component order wins.
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Presses the button with this text once a window shows it.
     */
    static void press(final String text)
    {
        // Tries up to 300 times, 100 ms apart. An interrupt ends the search without clicking.
        Thread t = new Thread() {
            public void run()
            {
                for (int i = 0; i < 300; i++) {
                    final AbstractButton b = (AbstractButton) find(null, AbstractButton.class, text);
                    if (b != null) {
                        // The click itself runs on the event thread, as Swing requires.
                        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
                        return;
                    }
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
