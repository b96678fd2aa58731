/*
 * Runs the demo mains of both labels, clicks each label and reads the addresses that a small
 * xdg-open shell script appended to its log file. browserLog writes that script and clears the
 * log.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** HyperlinkLabel (Swing) and LinkLabel (AWT): a click opens the label's address in the browser. */
public class LinkLabelTest {

    /**
     * The pom puts target/test-browser first on the PATH: its xdg-open notes what it is given in
     * the file returned, which starts out absent.
     */
    public static Path browserLog() throws java.io.IOException {
        Path bin = Paths.get("target", "test-browser");
        Files.createDirectories(bin);
        // The log path is made absolute because it is written into the script, which may run in
        // another working directory.
        Path opened = bin.resolve("opened").toAbsolutePath();
        // Deleting the log keeps lines from an earlier run out of the count of two.
        Files.deleteIfExists(opened);
        Path browser = bin.resolve("xdg-open");
        Files.write(browser, ("#!/bin/sh\necho \"$1\" >> '" + opened + "'\n").getBytes("ASCII"));
        browser.toFile().setExecutable(true);
        return opened;
    }

    @Test
    public void aClickOpensTheAddressInTheBrowser() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final Path opened = browserLog();
        SwingUtilities.invokeAndWait(() -> {
            HyperlinkLabel.main(new String[0]);
            LinkLabel.main(new String[0]);
        });
        for (Class type : new Class[] {HyperlinkLabel.class, LinkLabel.class}) {
            Window frame = Finder.windowWith(type);
            Component label = Finder.find(frame, type);
            // The click is dispatched straight to the label, at (5, 5) inside it, with a click
            // count of one.
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            frame.dispose();
        }
        // Files.exists is checked first, so readAllLines is not called before the log has been
        // created.
        waitFor(() -> Files.exists(opened) && Files.readAllLines(opened).size() == 2);
        List<String> urls = Files.readAllLines(opened);
        // Sorted because the two addresses may be logged in either order.
        Collections.sort(urls);
        assertEquals(Arrays.asList("http://www.demo-site.example", "http://www.sample.example"), urls);
    }
}
