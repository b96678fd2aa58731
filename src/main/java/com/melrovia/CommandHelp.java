package com.melrovia;

import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.StringTokenizer;

public class CommandHelp {

	LayoutWriter commands;

	public CommandHelp() {
		commands = new LayoutWriter();
	}

	public void processStream(InputStream input) {
		System.out.println("Stream process called.");
		return;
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
