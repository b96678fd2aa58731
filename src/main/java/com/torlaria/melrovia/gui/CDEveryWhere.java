/*
 * Parses the command line into a CDInfo, system properties and mode flags, copies the debug flag
 * into many other classes and picks a Swing look and feel. It then takes one of three paths: run a
 * script and exit, write a single image from a directory, saved layout or FTP location and exit,
 * or build the main window. In that last path, a layout named on the command line is opened only
 * after the window is shown and the license check has run. logCursorOwners is a separate recursive
 * helper that prints which components carry a given cursor type.
 */
package com.torlaria.melrovia.gui;

import com.apple.mrj.MRJFileUtils;
import com.melrovia.CDInfo;
import com.melrovia.CommandHelp;
import com.melrovia.DescriptorSource;
import com.melrovia.EntityFactory;
import com.melrovia.FilesystemEntityFactory;
import com.melrovia.HfsAllocator;
import com.melrovia.HfsCatalog;
import com.melrovia.IsoImageWriter;
import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MacTypeCodes;
import com.melrovia.NameResolver;
import com.melrovia.PatternFileDecoder;
import com.melrovia.PlatformEntityFactory;
import com.melrovia.ProductInfo;
import com.melrovia.RockRidgeCatalog;
import com.melrovia.VerboseWriteListener;
import com.torlaria.fs.FSFile;
import com.torlaria.fs.FTPFilesystem;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.RemoteFileSystemView;
import com.torlaria.splash.ColumnSorter;
import com.torlaria.splash.SplashStarter;
import com.torlaria.net.FTP;
import com.torlaria.stream.TeeOutputStream;
import com.torlaria.util.LangArgs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Main class that starts the application.
 */
public final class CDEveryWhere {
	/**
	 * Debug flag is set to true on startup by one of the command line
	 * arguments.
	 */
	public static boolean debug;

	/**
	 * Show window and exit.
	 */
	public static boolean showAndExit;

	/**
	 * Main method that starts the CD Everywhere application.  There are
	 * many private System properties used to control the application.
	 * Only a few will be useful to users.
	 *
	 * <p/>
	 * The first argument, if present, is a layout file, a directory or an
	 * ftp:// location.  The second argument, if present, is the name of
	 * the image file to write.
	 *
	 * @param args The command line arguments.
	 */
	public static void main(String[] args) {
		try {
			// Error output goes to standard output from the start, so a later -log option captures
			// both streams.
			System.setErr(System.out);
			String[] lang = args;
			lang = LangArgs.withoutLangArgs(lang);

			if(debug) {
				System.err.println("CDEveryWhere.main started");
			}

			MRJFileUtils
					.setDefaultFileCreator(MacTypeCodes.appCreator);

			// Command line initialization
			String inFile = null;
			String outFile = null;
			boolean noGUI = false;
			CDInfo info = new CDInfo();
			String scriptFile = null;
			Properties props = System.getProperties();

			// Options may appear in any order. Non-option arguments are positional: the first is
			// the input and the second is the output.
			for(int i = 0; i < lang.length; i++ ) {
				try {
					// - prefix may mean an option
					if(lang[i].startsWith("-")) {
						if(lang[i].equals("-nogui")) {
							noGUI = true;
						} else if(lang[i].equals("-debug")) {
							debug = true;
						} else if(lang[i].equals("-show-and-exit")) {
							showAndExit = true;
						} else if(lang[i].startsWith("-script")) {
							if(lang[i].startsWith("-script=")
									&& lang[i].length() > 8) {
								scriptFile = lang[i].substring(8);
							} else {
								scriptFile = "-";
							}
						} else if(lang[i].startsWith("-hfs.alloc=")) {
							// For "-hfs.alloc=4096", substring(11) skips the 11-character prefix
							// and stores "4096".
							props.put("hfs.allocsize",
									lang[i].substring(11));
						} else if(lang[i].startsWith("-iso.gensysuse")) {
							props.put("iso.gensysuse", "true");
						} else if(lang[i].startsWith("-cdew.nofiles")) {
							props.put("cdew.nofiles", "true");
						} else if(lang[i].startsWith("-log=")) {
							FileOutputStream fos = new FileOutputStream(
									lang[i].substring(5), true);
							System.setOut(new PrintStream(
									new TeeOutputStream(fos, System.out)));
							System.setErr(System.out);
						} else if(lang[i].startsWith("-fsfile.sepchar=")) {
							FSFile.SEP_CHAR =
									lang[i].charAt(16);
						} else if(lang[i].startsWith("-fs=")) {
							// Reset the filesystems information
							info.setIsoEnabled(false);
							// All filesystems are cleared first, so only the ones listed in this
							// option end up enabled. Unknown tokens are ignored.
							info.setIsoLevel(1);
							info.setRockRidgeEnabled(false);
							info.setJolietEnabled(false);
							info.setMacHFSEnabled(false);

							StringTokenizer tkz = new StringTokenizer(lang[i]
									.substring(4), ",");
							while(tkz.hasMoreElements()) {
								String fstype = tkz.nextToken().toLowerCase();
								if(fstype.startsWith("iso")) {
									info.setIsoEnabled(true);
									// For example, "iso2" sets level 2 and plain "iso" sets level
									// 1. A non-numeric suffix such as "isox" throws
									// NumberFormatException, which leads to "Bad parameter".
									if(fstype.length() > 3) {
										info.setIsoLevel(Integer.parseInt(fstype
												.substring(3)));
									} else {
										info.setIsoLevel(1);
									}
								} else if(fstype.equals("rrip")) {
									// Rock Ridge and Joliet both turn ISO on as well, since they
									// are enabled together with it.
									info.setIsoEnabled(true);
									info.setRockRidgeEnabled(true);
								} else if(fstype.equals("joliet")) {
									info.setIsoEnabled(true);
									info.setJolietEnabled(true);
								} else if(fstype.equals("hfs")) {
									info.setMacHFSEnabled(true);
								}
							}
						} else if(lang[i].startsWith("-hfs.autostart=")) {
							info.setHfsAutorun(lang[i].substring(15));
						} else if(lang[i]
								.startsWith("-joliet.autorun=")) {
							info.setJolietAutorun(lang[i].substring(16));
						} else if(lang[i]
								.startsWith("-link.importdest=")) {
							// Boolean.valueOf gives true only for "true" in any case. Any other
							// text sets false.
							info.setImportSymlinkDest(Boolean.valueOf(
									lang[i].substring(17)).booleanValue());
						} else if(lang[i]
								.startsWith("-link.dups=")) {
							info.setLinkDuplicates(Boolean.valueOf(
									lang[i].substring(11)).booleanValue());
						} else if(lang[i].startsWith("-sort=")) {
							String sortBy;
							boolean ascend = true;
							// For example, "-sort=date,descend" splits at the comma into "date"
							// and descending, which gives order 5. Any second word other than
							// "descend" keeps ascending order.
							int index = lang[i].indexOf(',');
							if(index == -1) {
								sortBy = lang[i].substring(6).toLowerCase();
								// Keep ascending = true
							} else {
								sortBy = lang[i].substring(6, index)
										.toLowerCase();
								ascend = !lang[i]
										.substring(index + 1)
										.toLowerCase().equals("descend");
							}
							// Orders come in pairs: name is 0/1, size is 2/3 and date is 4/5, with
							// the odd value meaning descending. An unknown key leaves the order
							// unchanged.
							if(sortBy.equals("name")) {
								if(ascend) {
									info.setSortOrder(0);
								} else {
									info.setSortOrder(1);
								}
							} else if(sortBy.equals("date")) {
								if(ascend) {
									info.setSortOrder(4);
								} else {
									info.setSortOrder(5);
								}
							} else if(sortBy.equals("size")) {
								if(ascend) {
									info.setSortOrder(2);
								} else {
									info.setSortOrder(3);
								}
							}
						} else {
							// Any unrecognised dash option reaches here, and so do -help and
							// -helpx, which print usage on purpose.
							System.out
									.println(
											"Usage: com.torlaria.melrovia.gui.CDEveryWhere [options] [cde input file | directory] [ISO output file]");
							System.out.println(
									"    -help                     This message"
							);
							System.out.println(
									"    -lang=language[,region]   Set language and region to two letter ISO639 code"
							);
							System.out.println(
									"    -nogui                    Don't display any GUI"
							);
							System.out.println(
									"    -fs=iso<1|2|3>,rrip,joliet,hfs"
							);
							System.out.println(
									"        Set filesystems to write when specifying a directory."
							);
							System.out.println(
									"    -joliet.autorun=filename  Set Joliet Autorun filename"
							);
							System.out.println(
									"    -hfs.autostart=filename   Set HFS AutoStart filename"
							);
							System.out.println(
									"    -log=filename             Log output to a file"
							);
							System.out.println(
									"    -sort=<name,date,size>,[ascend|descend]"
							);
							System.out.println("                              Set sorting order of files on CD");
							if(lang[i].startsWith("-helpx")) {
								System.out.println("    -debug                    Turn on debug messages");
								System.out.println("    -hfs.alloc=X              Set HFS allocation size to X");
								System.out.println("    -iso.gensysuse            Generate sysuse data for ISO");
								System.out.println("    -cdew.nofiles             Stops writing at first file");
								System.out.println("    -fsfile.sepchar=x         Sets file chooser separator");
								System.out.println(
										"    -link.importdest=true|false Include link destination automatically"
								);
								System.out.println(
										"    -link.dups=true|false     Create symlinks for duplicate files"
								);
							}
							// "-helpx" also starts with "-help", so both exit with 0. Only a
							// genuinely unknown option falls through to exit code 500.
							if(lang[i].startsWith("-help")) {
								System.exit(0);
							}
							System.out.println();
							System.out
									.println("Invalid argument: " + lang[i]);
							System.exit(500);
						}
					} else if(inFile == null) {
						inFile = lang[i];
					} else if(outFile == null) {
						outFile = lang[i];
					} else {
						System.out.println();
						System.out.println("Invalid argument: " + lang[i]);
						System.exit(500);
					}
				} catch(Exception e) {
					// This catches failures from parsing, such as bad numbers, a short
					// -fsfile.sepchar or an unopenable -log file, and stops with code 500.
					System.err.println("Bad parameter " + lang[i]);
					System.exit(500);
				}
			}

			System.setProperties(props);

			// The debug flag is copied into every listed class only after all arguments are
			// parsed, so "-debug" takes effect wherever it appears on the line.
			HfsCatalog.debug = debug;
			HfsAllocator.verbose = debug;
			DescriptorSource.debug = debug;
			NameResolver.traceEnabled = debug;
			IsoImageWriter.verbose = debug;
			RockRidgeCatalog.debug = debug;
			MainRootPane.debugLogging = debug;
			FilesPane.debug = debug;
			ColumnSorter.debug = debug;
			RemoteFileSystemView.debug = debug;
			ImageWriter.debug = debug;

			// Set the look and feel
			if(!noGUI) {
				try {
					// Register the Macintosh LAF if available
					Class.forName("com.sun.java.swing.plaf.mac.MacLookAndFeel");
					UIManager.installLookAndFeel("Macintosh",
							"com.sun.java.swing.plaf.mac.MacLookAndFeel");
				} catch(Exception e) {
				}

				try {
					// Register the MacOS LAF if available
					Class.forName(
							"com.sun.java.swing.plaf.macos.MacOSLookAndFeel");
					UIManager.installLookAndFeel("MacOS",
							"com.sun.java.swing.plaf.macos.MacOSLookAndFeel");
				} catch(Exception e) {
				}

				java.util.Hashtable prop = MainRootPane.loadPreferences();
				String plaf = (String)prop.get("plaf");

				// A saved preference is applied only when it differs from the current look and
				// feel. Without a preference, the system one is used.
				if(plaf != null) {
					try {
						// See if plaf is already set
						String oldPlaf = UIManager.getLookAndFeel().getClass().getName();

						if(!oldPlaf.equals(plaf)) {
							UIManager.setLookAndFeel(plaf);
						}
					} catch(Exception e) {
					}
				} else {
					// No saved L&F, use the system one
					try {
						plaf = UIManager.getSystemLookAndFeelClassName();
						UIManager.setLookAndFeel(plaf);
					} catch(Exception e) {
					}
				}
			}

			// Both batch paths, an input with an output or a script, require the check on feature
			// 9 to pass. Otherwise the program stops with 510.
			if((inFile != null && outFile != null) || scriptFile != null) {
				if(!IsoFeatureFlags.isSupported(9)) {
					System.out.println("You must have a standard or professional license to use the command line functions.");
					System.exit(510);
				}
			}

			if(scriptFile != null) {
				SplashStarter.showSplash();
				System.out.println(ProductInfo.instance.getBanner());

				CommandHelp script = new CommandHelp();
				if(scriptFile.equals("-")) {
					// The program exits with 0 after the script whether or not reading it failed,
					// so the GUI is never built in script mode.
					script.processStream(System.in);
				} else {
					try {
						FileInputStream fis = new FileInputStream(scriptFile);
						script.processStream(fis);
						fis.close();
					} catch(IOException e) {
						System.out.println(
								"Error opening/reading script "
										+ scriptFile
						);
					}
				}

				System.exit(0);
			}

			// If input and output are specified, write the image and exit
			if(inFile != null && outFile != null) {
				if(debug) {
					System.err.println("Write image and exit");
				}
				SplashStarter.showSplash();
				System.out.println(ProductInfo.instance.getBanner());

				try {
					EntityFactory rf = null; // source of files
					File iFile = new FSFile(inFile);
					if(iFile.exists()) {
						if(iFile.isDirectory()) {
							System.out.println(
									"Writing directory "
											+ iFile.getAbsolutePath()
							);
							Filesystem fs = LocalFilesystem.getInstance();
							rf = new PlatformEntityFactory(
									new MacHFSEntityFactory(
											new FilesystemEntityFactory(
													fs,
													fs.parsePath(inFile)
											),
											new PatternFileDecoder(true)
									));
						} else {
							System.out.println(
									"Writing layout from "
											+ iFile.getAbsolutePath()
							);
							System.out.println(Messages
									.getGuiBundle().getString(
											"CDEveryWhere.CmdLine.ReadingLayout"
									)
											+ inFile);
							ObjectInputStream ois = new ObjectInputStream(
									new FileInputStream(inFile));
							// The filter is installed before the first readObject so that it
							// governs the whole stream.
							ois.setObjectInputFilter(MainRootPane.LAYOUT_FILTER);
							// The layout must hold a CDInfo followed by an EntityFactory in this
							// order. It replaces the info built from -fs, -sort and similar
							// options, so those options have no effect on layouts.
							info = (CDInfo)ois.readObject();
							rf = (EntityFactory)ois.readObject();
							ois.close();
						}
					} else if(inFile.startsWith("ftp://")) {
						URL url;
						String user = null;
						String pass = null;
						try {
							// Split user:password@ from the location
							int sep = inFile.indexOf('@');
							if(sep != -1) {
								sep = inFile.indexOf(':', 6);

								user = inFile.substring(6, sep);
								pass = inFile.substring(sep + 1, sep = inFile.indexOf('@'));
								inFile = "ftp://" + inFile.substring(sep + 1);
							}

							url = new URL(inFile);
							String dir = "/" + url.getFile();

							System.out.println(
									"Writing FTP directory " + url);

							Filesystem fs = new FTPFilesystem(
									user == null ? new FTP(
											url) : new FTP(
											url,
											user,
											pass
									)
							);
							rf = new PlatformEntityFactory(
									new MacHFSEntityFactory(
											new FilesystemEntityFactory(
													fs,
													fs.parsePath(dir)
											),
											new PatternFileDecoder(true)
									));
						} catch(Exception e) {
							System.err.println(
									"Bad FTP location: " + inFile);
							System.exit(504);
						}
					} else {
						System.err.println(inFile + " not found");
						System.exit(503);
					}

					IsoImageWriter writer = new IsoImageWriter(info,
							rf);
					if(noGUI) {
						if(!IsoFeatureFlags
								.isSupported(9)) {
							System.out.println("You must have a valid license to use the command line only functions.");
							System.exit(510);
						}

						System.out.println(
								Messages.getGuiBundle().getString(
										"CDEveryWhere.CmdLine.WritingImage"
								)
										+ outFile);
						try {
							final java.io.OutputStream fos;

							final File oFile = new FSFile(outFile);
							// An output whose file name is "$$$" runs the whole write but discards
							// the bytes. Otherwise a real file is created and given the ISO Mac
							// file type.
							if(oFile.getName().equals("$$$")) {
								// Discard the output
								fos = new com.torlaria.stream.NullOutputStream();
							} else
							// Create the file with the correct type
							{
								fos = new FileOutputStream(oFile);
								MRJFileUtils.setFileType(
										oFile, MacTypeCodes.isoType);
							}
							writer.addListener(
									new VerboseWriteListener(debug)
							);

							writer.writeImage(fos);
							fos.close();
						} catch(IOException e) {
							e.printStackTrace();
							System.exit(500);
						}
					} else {
						System.out.println(
										Messages.getGuiBundle()
												.getString(
														"CDEveryWhere.CmdLine.WritingImage"
												)
												+ outFile
						);
						// In GUI mode the write is handed to MainRootPane, with this output file
						// and a final flag of true.
						MainRootPane.startImageTask(
								null, writer, new FSFile(outFile),
								true
						);
					}
				} catch(IOException e) {
					// An unreadable input or layout stream gets the localised "Open" message,
					// followed by the exception text.
					System.err
							.println(java.text.MessageFormat.format(
									Messages.getErrorBundle()
											.getString(
													"CDEveryWhere.CmdLine.Open"
											),
									new Object[]{
											inFile}));
					System.err.println(e.toString());
				} catch(ClassNotFoundException e) {
					// ClassNotFoundException means the layout refers to a class that cannot be
					// loaded here, so it gets the "Compatible" message instead.
					System.err
							.println(java.text.MessageFormat.format(
									Messages.getErrorBundle()
											.getString(
													"CDEveryWhere.CmdLine.Compatible"
											),
									new Object[]{
											inFile}));
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Every outcome of the image path that does not exit earlier ends here with code
				// 0, so the main window is not built.
				System.exit(0);
			}

			if(debug) {
				System.err.println("Create main frame");
			}

			// Tooltips appear after 250 ms and, with the maximum delay, stay up until the pointer
			// leaves.
			ToolTipManager.sharedInstance().setInitialDelay(250);
			ToolTipManager.sharedInstance().setDismissDelay(
					Integer.MAX_VALUE);

			// Create the application frame
			javax.swing.JFrame frame = new javax.swing.JFrame(
					Messages.getGuiBundle().getString(
							"AppName"
					));
			// The frame ignores the close box itself, and WindowCloseAdapter decides what closing
			// does through the content pane.
			frame.setDefaultCloseOperation(
					javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			try {
				frame.setIconImage(MainRootPane.imageLoader
						.getImage("images/icon16.gif"));
			} catch(Throwable e) {
			}

			final MainRootPane content = new MainRootPane();
			content.setFtpListenerEnabled(true);
			frame.addWindowListener(
					new WindowCloseAdapter(
							content));

			// Set the frame's contents to the main root panel
			frame.getContentPane().add(content);

			if(debug) {
				System.err.println("Creating new layout");
			}
			// A new empty layout is created before preferences are restored and before any
			// command-line layout is loaded.
			content.newDocument();

			if(debug) {
				System.err.println("Read preferences");
			}
			// Packed before the saved bounds are applied, so they are not packed over
			frame.pack();
			if(!content.restoreDefaultPreferences()) {
				if(debug) {
					System.err
							.println("  Using default preferences");
				}
			}

			if(debug) {
				System.err.println("Close splash screen");
			}
			SplashStarter.showSplash();

			if(debug) {
				System.err.println("Show main window");
			}

			frame.show();

			LicenseManager.getInstance().checkLicensed(true);

			LicenseManager.getInstance().fireLicenseChanged();

			// Open the layout given on the command line
			if(inFile != null) {
				// A layout given without an output file is opened in the window only when feature
				// 5 is supported. Otherwise it is silently skipped.
				if(IsoFeatureFlags
						.isSupported(5)) {
					if(debug) {
						System.err
								.println("Open file " + inFile);
					}
					content.loadLayout(new FSFile(inFile));
				}
			}

			if(showAndExit) {
				// With -show-and-exit, the application exits right after the window has been shown
				// and the layout loaded.
				content.exitApplication();
			}
		} catch(Throwable e) {
			// Any Throwable escaping startup, including errors during argument parsing, is passed
			// to ErrorReporter with no parent component.
			new ErrorReporter().reportError(null, e);
		}
	}


	/**
	 * Prints the parent chain of every component in the tree whose cursor
	 * has the given type.
	 */
	public static void logCursorOwners(java.awt.Component comp, int type) {
		java.awt.Cursor c = comp.getCursor();
		if(c != null
				&& c.getType() == type) {
			// The chain is built by prepending each ancestor, so a button in a panel in a frame
			// prints as "class …JFrame => class …JPanel => class …JButton has the cursor". The
			// chain always runs up to the top ancestor, not only to the component this call
			// started from.
			StringBuffer buf = new StringBuffer();
			java.awt.Component owner = comp;
			do {
				buf.insert(0, owner.getClass()
						.toString());
				// The do-while(false) acts as a block that break can leave, so no " => " is added
				// once the top ancestor has been reached.
				do {
					owner = owner.getParent();
					if(owner == null) {
						break;
					}
					buf.insert(0, " => ");
				} while(false);
			} while(owner != null);
			buf.append(" has the cursor");
			System.out.println(buf);
		}

		// Recursion covers every descendant, so each matching component in the subtree is printed
		// with its own full chain.
		if(comp instanceof java.awt.Container) {
			java.awt.Component[] comps = ((java.awt.Container)comp)
					.getComponents();
			if(comps != null) {
				for(int i = 0; i < comps.length; i++ ) {
					logCursorOwners(comps[i], type);
				}
			}
		}
	}
}
