package com.melrovia;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommandHelp {

	/**
	 * The names a command's last, optional argument gives a platform by, in the order of the
	 * LayoutWriter.PLATFORM_ constants.
	 */
	static final String[] platforms = { "shared", "iso", "joliet", "hfs" };

	LayoutWriter commands;

	public CommandHelp() {
		commands = new LayoutWriter();
	}

	/**
	 * Carries out a script, one command a line, on the layout. Blank lines and lines that begin
	 * with '#' are skipped; a line that fails is reported with its number and the script goes on.
	 */
	public void processStream(InputStream input) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		int lineNumber = 0;
		try {
			for (String line; (line = reader.readLine()) != null; ) {
				lineNumber++;
				String[] args = split(line);
				if (args.length == 0 || args[0].startsWith("#"))
					continue;
				try {
					processCommand(args);
				} catch (Exception e) {
					report(lineNumber, e);
				}
			}
		} catch (IOException e) {
			report(lineNumber, e);
		}
	}

	/**
	 * Looks the command up in scripter.commands and carries out its op on the layout.
	 */
	void processCommand(String[] args) throws Exception {
		String op = null;
		StringTokenizer tokenizer = new StringTokenizer(Messages.getUiBundle()
				.getString("scripter.commands"), ", \t");
		while (op == null && tokenizer.hasMoreTokens())
			if (tokenizer.nextToken().equalsIgnoreCase(args[0]))
				op = Messages.getUiBundle().getString(
						"scripter.cmd." + args[0].toLowerCase() + ".op");
		if (op == null)
			throw error("scripter.error.command", args[0]);

		// Each <argument> of the usage is required, each [argument] optional.
		String usage = MessageFormat.format(Messages.getUiBundle().getString(
				"scripter." + op + ".usage"), new Object[] { args[0].toLowerCase() });
		int required = 0;
		for (int i = usage.indexOf('<'); i >= 0; i = usage.indexOf('<', i + 1))
			required++;
		if (args.length - 1 < required)
			throw error("scripter.error.arguments", usage);

		if (op.equals("printHelp"))
			printHelp();
		else if (op.equals("setInfo"))
			setInfo(args[1], args[2]);
		else if (op.equals("mountEntry"))
			commands.mountEntry(platform(args, 2), layoutPath(args[1]));
		else if (op.equals("addEntry"))
			commands.addEntry(platform(args, 2), layoutPath(args[1]));
		else if (op.equals("removeEntry"))
			commands.removeEntry(platform(args, 2), layoutPath(args[1]));
		else if (op.equals("addLocalPath"))
			commands.addLocalPath(platform(args, 3), layoutPath(args[1]), args[2]);
		else if (op.equals("dumpLayout"))
			commands.dumpLayout();
		else if (op.equals("writeImage"))
			writeImage(args[1]);
	}

	/**
	 * Sets the CDInfo property of that name (in any case) from a string, a number or true/false.
	 */
	void setInfo(String name, String value) throws Exception {
		PropertyDescriptor[] properties = Introspector.getBeanInfo(CDInfo.class)
				.getPropertyDescriptors();
		for (int i = 0; i < properties.length; i++) {
			if (!properties[i].getName().equalsIgnoreCase(name)
					|| properties[i].getWriteMethod() == null)
				continue;
			Class type = properties[i].getPropertyType();
			Object arg = type == String.class ? value
					: type == Integer.TYPE ? Integer.valueOf(value)
					: type == Boolean.TYPE ? Boolean.valueOf(value) : null;
			if (arg != null) {
				properties[i].getWriteMethod().invoke(commands.getInfo(), new Object[] { arg });
				return;
			}
		}
		throw error("scripter.error.setting", name);
	}

	void writeImage(String file) throws IOException {
		IsoImageWriter writer = commands.getRoot();
		FileOutputStream output = new FileOutputStream(file);
		try {
			writer.writeImage(output);
		} finally {
			output.close();
		}
	}

	/**
	 * The platform named by args[index], or the shared one when the line ends before it.
	 */
	static int platform(String[] args, int index) {
		if (args.length <= index)
			return LayoutWriter.PLATFORM_SHARED;
		for (int i = 0; i < platforms.length; i++)
			if (platforms[i].equalsIgnoreCase(args[index]))
				return i;
		throw error("scripter.error.platform", args[index]);
	}

	/**
	 * A layout path written with '/', taken from the root.
	 */
	static EntityURI layoutPath(String path) {
		return new EntityURI(("/" + path).replace('/', '\ue001'));
	}

	/**
	 * Splits a line at white space; a part in double quotes may hold spaces.
	 */
	static String[] split(String line) {
		Vector parts = new Vector();
		StringBuffer part = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && Character.isWhitespace(c)) {
				if (part != null)
					parts.addElement(part.toString());
				part = null;
				continue;
			}
			if (part == null)
				part = new StringBuffer();
			if (c != '"')
				part.append(c);
		}
		if (part != null)
			parts.addElement(part.toString());
		String[] args = new String[parts.size()];
		parts.copyInto(args);
		return args;
	}

	static IllegalArgumentException error(String key, String arg) {
		return new IllegalArgumentException(MessageFormat.format(Messages.getErrorBundle()
				.getString(key), new Object[] { arg }));
	}

	static void report(int lineNumber, Exception e) {
		System.err.println(MessageFormat.format(Messages.getErrorBundle().getString(
				"scripter.error.line"), new Object[] { Integer.toString(lineNumber),
				e.getMessage() != null ? e.getMessage() : e.toString() }));
	}

	public static void printHelp() {
		// The writer passed here is unused; printHelp writes to System.out directly.
		printHelp(new PrintWriter(System.out));
	}

	/**
	 * Each command key names an op key, whose description and usage text are printed; a missing
	 * key throws MissingResourceException.
	 */
	public static void printHelp(PrintWriter output) {
		StringTokenizer tokenizer = new StringTokenizer(Messages.getUiBundle()
				.getString("scripter.commands"), ", \t");
	    while (tokenizer.hasMoreElements()) {
		    String key = tokenizer.nextToken().toLowerCase();
		    String opKey = Messages.getUiBundle().getString(
				    "scripter.cmd." + key + ".op");
		    String description = Messages.getUiBundle().getString(
				    "scripter." + opKey + ".desc");
		    String usage = Messages.getUiBundle().getString(
				    "scripter." + opKey + ".usage");
		    // The usage pattern takes the command name as argument 0.
		    System.out.println(MessageFormat.format(usage, key));
		    System.out.print("    ");
		    System.out.println(description);
	    }
	}

}
