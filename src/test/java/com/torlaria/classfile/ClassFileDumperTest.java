/*
 * Runs ClassFileDumper's main on the compiled Counter class, and on a text file followed by that
 * class, and checks what it prints. Stdout and stderr are swapped for buffers before each test and
 * restored after it, so assertions read the dump and the error report separately.
 */
package com.torlaria.classfile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torlaria.indexer.Counter;

public class ClassFileDumperTest
{
	/**
	 * Each test gets a new temporary folder, deleted after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream oldOut, oldErr;

	/**
	 * Runs before every test; the old streams are kept so restore can put them back.
	 */
	@Before public void capture()
	{
		oldOut = System.out; oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After public void restore()
	{
		System.setOut(oldOut); System.setErr(oldErr);
	}

	// Counter is one of the project's own classes; its serialVersionUID is a long constant.
	private static String counterClassFile() throws Exception
	{
		// Converting the resource URL to a File works only when Counter.class is a plain file on
		// the class path, not an entry inside a jar.
		return new File(Counter.class.getResource("Counter.class").toURI()).getPath();
	}

	@Test public void dumpsProjectClassWithLongConstant() throws Exception
	{
		ClassFileDumper.main(new String[] { counterClassFile() });
		String s = out.toString();
		// The long constant must show up in its decoded form, and the class, field, Code and
		// LineNumberTable entries at their indentation levels.
		assertTrue(s, s.contains("Long value=-3234921533278844128"));
		assertTrue(s, s.contains("  Class com/torlaria/indexer/Counter\n"));
		assertTrue(s, s.contains("    name=serialVersionUID, static, final\n"));
		assertTrue(s, s.contains("      name=Code\n        count="));
		assertTrue(s, s.contains("        name=LineNumberTable, length="));
		// A valid class file must produce no error output.
		assertTrue(err.toString(), err.size() == 0);
	}

	@Test public void reportsFileThatIsNotAClassFileAndGoesOn() throws Exception
	{
		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "not a class file\n".getBytes("US-ASCII"));
		// The text file comes first, so the dumper must report it and still dump the class file
		// after it.
		ClassFileDumper.main(new String[] { text.getPath(), counterClassFile() });
		assertTrue(err.toString(), err.toString().contains("Error reading file " + text.getPath()));
		// The bad file gets no "File:" heading on stdout.
		assertFalse(out.toString().contains("File: " + text.getPath()));
		assertTrue(out.toString().contains("File: " + counterClassFile()));
	}
} //ClassFileDumperTest
