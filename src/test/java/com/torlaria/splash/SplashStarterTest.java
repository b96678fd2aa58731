/*
 * Tests the splash launchers. SplashStarter2, run in a separate headless JVM, must exit with code
 * 6 when the named class's main throws. SplashStarter must load its splash image and call the
 * named class's main with the given arguments. Target records into the static fields.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SplashStarterTest {

    static String[] received;
    static SplashFrame splash;

    /** The class the launcher starts: it notes its arguments and the splash showing then. */
    public static class Target {
        public static void main(String[] args) {
            received = args;
            for (Frame f : Frame.getFrames())
                if (f instanceof SplashFrame && f.isShowing()) splash = (SplashFrame) f;
        }
    }

    /** A class whose main fails. */
    public static class Failing {
        public static void main(String[] args) {
            throw new IllegalStateException("no disc");
        }
    }

    @Test(timeout = 60000)
    public void anErrorInTheClassEndsTheLaunchWithCode6() throws Exception {
        // The child uses this JVM's java binary and class path; its merged output is discarded, so
        // a full pipe cannot hold it up.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                SplashStarter2.class.getName(), "class=" + Failing.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The 50-second wait ends before the test's 60-second timeout, so a child that hangs fails
        // this assertion instead.
        assertTrue(p.waitFor(50, TimeUnit.SECONDS));
        assertEquals(6, p.exitValue());
    }

    @Test(timeout = 30000)
    public void startsTheClassOnceItsSplashImageHasLoaded() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SplashStarter.main(new String[] {"class=" + Target.class.getName(), "args=one two",
                "splash.enable=true", "splash.image=home.gif"});
        // main has already run Target by the time it returns, and "args=one two" arrives split at
        // the space into two arguments.
        assertArrayEquals(new String[] {"one", "two"}, received);
        ImageView view = (ImageView) Finder.find(splash, ImageView.class);
        assertTrue(view.getPreferredSize().width > 0);
        SplashStarter.showSplash();
        assertFalse(splash.isDisplayable());
    }
}
