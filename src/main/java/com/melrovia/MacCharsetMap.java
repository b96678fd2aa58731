/*
 * Picks, once when the class loads, a default text encoding name for new instances. The static
 * block fills a lookup from each listed host encoding to a partner encoding, then uses the
 * file.encoding system property to choose the default. The constructor copies that default into
 * encodingName and leaves the three structure fields null.
 */
package com.melrovia;

import java.util.Hashtable;

public class MacCharsetMap extends DirectoryEntry {

	/**
	 * A flat list read two at a time: each even index holds a host encoding name and the next
	 * index holds the name it maps to. An odd length would make the loop's loop + 1 read run past
	 * the end.
	 */
	private static final String ENCODING_PAIRS[] = { "ASCII", "MacRoman",
			"ISO8859_1", "MacRoman", "ISO8859_15_FDIS", "MacRoman", "Cp037",
			"MacRoman", "Cp1046", "MacRoman", "Cp1140", "MacRoman", "Cp1250",
			"MacRoman", "Cp1252", "MacRoman", "Cp280", "MacRoman", "Cp284",
			"MacRoman", "Cp285", "MacRoman", "Cp297", "MacRoman", "Cp437",
			"MacRoman", "Cp500", "MacRoman", "Cp850", "MacRoman", "Cp851",
			"MacRoman", "Cp858", "MacRoman", "Cp860", "MacRoman", "Cp863",
			"MacRoman", "Cp1256", "MacArabic", "Cp420", "MacArabic", "Cp864",
			"MacArabic", "Cp237", "MacCentralEurope", "Cp277",
			"MacCentralEurope", "Cp278", "MacCentralEurope", "Cp1025",
			"MacCyrillic", "Cp1251", "MacCyrillic", "Cp855", "MacCyrillic",
			"Cp1253", "MacGreek", "Cp737", "MacGreek", "Cp869", "MacGreek",
			"Cp875", "MacGreek", "Cp1255", "MacHebrew", "Cp424", "MacHebrew",
			"Cp862", "MacHebrew", "Cp861", "MacIceland", "Cp871", "MacIceland",
			"Cp838", "MacThai", "Cp874", "MacThai", "MS874", "MacThai",
			"Cp1026", "MacTurkish", "Cp1254", "MacTurkish", "Cp857",
			"MacTurkish", "Cp1124", "MacUkraine" };

	private static final Hashtable ENCODING_MAP = new Hashtable();
	private static String DEFAULT_ENCODING = "MacRoman";
	static {
		for (int loop = 0; loop < ENCODING_PAIRS.length; loop += 2) {
			ENCODING_MAP.put(ENCODING_PAIRS[loop], ENCODING_PAIRS[loop + 1]);
		}
		try {
			String encoding = System.getProperty("file.encoding",
					"ISO8859_1");
			// A property value that already starts with "Mac" is kept as it is. Any other value is
			// looked up, and an unlisted one such as UTF-8 falls back to MacRoman.
			if (encoding.startsWith("Mac")) {
				DEFAULT_ENCODING = encoding;
			} else {
				DEFAULT_ENCODING = (String) ENCODING_MAP.get(encoding);
				if (DEFAULT_ENCODING == null) {
					DEFAULT_ENCODING = "MacRoman";
				}
			}
			// This is a trial encode. If the runtime lacks the chosen charset, getBytes throws and
			// the catch switches to ASCII, so the default is always a name that has encoded a
			// string here.
			new String("X").getBytes(DEFAULT_ENCODING);
		} catch (Exception ignore) {
			DEFAULT_ENCODING = "ASCII";
		}

	}

	MasterDirectoryBlock tree;

	HfsCatalog fileSet;

	ExtentsOverflowFile catalog;

	String encodingName;

	public MacCharsetMap() {
		tree = null;
		fileSet = null;
		catalog = null;
		encodingName = DEFAULT_ENCODING;
	}

	public static String getDefaultEncoding() {
		return DEFAULT_ENCODING;
	}
}
