/*
 * Runs LicenseEngine as a separate process to create a context, issue keys, verify them and run
 * its loopback mode. Each step is checked by its printed text and exit code.
 */
package com.torlaria.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private int exit;

    /** Runs the engine in its own JVM, with the stdin text given, and returns what it printed. */
    private String run(String stdin, String... args) throws Exception {
        // The child uses the same JVM and class path, with an English US locale so that printed
        // messages match the strings checked.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.language=en", "-Duser.country=US",
                "-cp", System.getProperty("java.class.path"), LicenseEngine.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout so that one read gets both.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        if (stdin != null) {
            // Input is written after a short wait. stdin is always closed, so the engine sees the
            // end of its input.
            Thread.sleep(500);
            in.write(stdin.getBytes(StandardCharsets.ISO_8859_1));
        }
        in.close();
        // All output is read before waitFor, so a full pipe cannot block the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        exit = p.waitFor();
        return out;
    }

    private String keyOf(String printed) {
        // Skips the 5 characters of "Key: " and takes the rest of that line.
        int at = printed.indexOf("Key: ") + 5;
        return printed.substring(at, printed.indexOf('\n', at)).trim();
    }

    @Test
    public void contextLicenseVerifyAndLoopback() throws Exception {
        String made = run(null, "context", "app=Other", "ver=1", "file=" + new File(tmp.getRoot(), "other.ser"));
        assertEquals(0, exit);
        assertTrue(made, made.contains("License context created for Other 1"));

        String file = "file=" + new TestContext(tmp.getRoot()).file;
        String key = keyOf(run(null, "license", file, "name=Ann Lee", "org=Acme", "type=3"));
        // Verification ignores the case of name and organisation, but changing one letter makes
        // the key invalid.
        assertTrue(run(null, "verify", file, "name=ann lee", "org=ACME", "key=" + key).contains("License key is valid"));
        assertTrue(run(null, "verify", file, "name=Ann Lea", "org=Acme", "key=" + key).contains("License key is invalid"));

        // A key dated 1/1/01 has expired, so it verifies as invalid.
        String old = keyOf(run(null, "license", file, "name=Ann Lee", "org=Acme", "type=3", "date=1/1/01"));
        assertTrue(run(null, "verify", file, "name=Ann Lee", "org=Acme", "key=" + old).contains("License key is invalid"));

        // "stop" is the line sent to loopback; the test expects exit 0 and no Failed line.
        String loop = run("stop\n", "loopback", file, "name=Ann Lee", "org=Acme", "type=5");
        assertEquals(0, exit);
        assertTrue(loop, loop.contains("Test run "));
        assertFalse(loop, loop.contains("Failed"));
    }
}
