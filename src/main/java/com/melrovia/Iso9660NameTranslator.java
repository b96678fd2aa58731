package com.melrovia;

public class Iso9660NameTranslator extends EncodedText {
	/**
	 * ISO 9660 filename translator. The translator is used to convert arbitrary
	 * filenames to a format suitable for use on an ISO 9660 volume. Methods of
	 * the translator provide specific translations for each supported
	 * interchange level, as well as a relaxed mode that changes the length
	 * limit for level 3 file names.
	 *
	 * Finally, there is one method, "truncateName" which acts as an interface
	 * for all the other name manipulation and translation functions. It's
	 * usually best to use the the "truncateName" method to manage filenames.
	 */

	private static final String D_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_";
	private static final String D_CHARS_DOT = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_.";
	private static final String A_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_ !\"%&'()*+,-./:;<=>?";
	/**
	 * Built once in the static block: every control character below 32 plus the separators level 3
	 * names may not contain.
	 */
	private static String ILLEGAL_CHARS;
	static {
		StringBuffer temp = new StringBuffer();
		for (char c = 0; c < 32; c++) {
			temp.append(c);
		}
		temp.append("*/:;?\\");
		ILLEGAL_CHARS = temp.toString();
	}
	private int level;
	private boolean relaxed = true;

	/**
	 * Indexed by level (1 to 3), so slot 0 is never read; the file limit used when a suffixed name
	 * is truncated.
	 */
	private int[] levelOneLengths = { 0, 12, 31, 128 };
	/**
	 * Directory limit for suffixed names, indexed by level like the file table.
	 */
	private int[] levelTwoLengths = { 0, 8, 31, 128 };

	public Iso9660NameTranslator(String encoding, int level) {
		this(encoding, level, true);
	}

	/**
	 * Levels outside 1..3 are clamped, so the length tables are always indexed in range here;
	 * setLevel does not clamp.
	 */
	public Iso9660NameTranslator(String encoding, int level, boolean relaxed) {
		super(encoding);
		if (level < 1) {
			level = 1;
		}
		if (level > 3) {
			level = 3;
		}
		this.level = level;
		this.relaxed = relaxed;
	}

	public boolean isRelaxed() {
		return relaxed;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Level 1 form: up to 8 D characters, a dot, up to 3 for files. Example: "report.final.txt"
	 * gives "REPORTFI.TXT" if keepChars drops lowercase-mapped letters per its rules.
	 */
	protected String translateLevel1(String nameString, boolean isFile) {

		if (nameString == null) {
			return null;
		}

		if (nameString.equals(".") || nameString.equals("..")) {
			return nameString;
		}

		// An empty name maps to "." rather than to an empty identifier.
		if (nameString.length() == 0) {
			return ".";
		}

		StringBuffer buffer = new StringBuffer();
		if (!isFile) {
			buffer.append(truncateToLimit(keepChars(nameString, D_CHARS), 8));
		} else {
			int dotPosition = nameString.lastIndexOf('.');

			// A trailing dot is treated as no extension, so "abc." yields the name part plus a
			// single dot.
			if (dotPosition == -1 || dotPosition == (nameString.length() - 1)) {
				buffer.append(truncateToLimit(keepChars(nameString, D_CHARS),
						8));
				buffer.append('.');
			} else {
				buffer.append(truncateToLimit(keepChars(nameString.substring(0,
						dotPosition), D_CHARS), 8));
				buffer.append('.');
				buffer.append(truncateToLimit(keepChars(nameString
						.substring(dotPosition + 1), D_CHARS), 3));
			}
		}
		// A name whose characters were all dropped becomes "_", and a lone dot becomes ".001", so
		// no result is empty.
		if (buffer.length() == 0) {
			buffer.append('_');
		} else if (buffer.length() == 1) {
			if (buffer.charAt(0) == '.') {
				buffer.append("001");
			}
		}
		return buffer.toString();
	}

	/**
	 * Level 2 keeps 31 characters in total; the base gets at most 30 so the dot always fits, and
	 * the extension gets what is left.
	 */
	protected String translateLevel2(String nameString, boolean isFile) {

		if (nameString == null) {
			return null;
		}

		if (nameString.equals(".") || nameString.equals("..")) {
			return nameString;
		}

		if (nameString.length() == 0) {
			return ".";
		}

		StringBuffer buffer = new StringBuffer();

		if (!isFile) {
			buffer.append(truncateToLimit(keepChars(nameString, D_CHARS), 31));
		} else {
			int dotPosition = nameString.lastIndexOf('.');

			if (dotPosition == -1) {
				buffer.append(truncateToLimit(keepChars(nameString, D_CHARS),
						31));
			} else {

				// append main portion of the string
				buffer.append(truncateToLimit(keepChars(nameString.substring(0,
						dotPosition), D_CHARS), 30));
				buffer.append('.');

				// append extension
				if (buffer.length() < 31 && dotPosition < nameString.length()-1) {
					buffer.append(truncateToLimit(keepChars(nameString
							.substring(dotPosition + 1), D_CHARS),
							(31 - buffer.length())));
				}
			}
		}
		if (buffer.length() == 0) {
			buffer.append('_');
		} else if (buffer.length() == 1) {
			if (buffer.charAt(0) == '.') {
				buffer.append("001");
			}
		}
		return buffer.toString();
	}

	/**
	 * Level 3 only strips illegal characters; relaxed files are cut to 126 rather than 128.
	 */
	protected String translateLevel3(String nameString, boolean isFile) {

		if (nameString == null) {
			return null;
		}

		if (nameString.equals(".") || nameString.equals("..")) {
			return nameString;
		}

		if (nameString.length() == 0) {
			return ".";
		}
		StringBuffer buffer = new StringBuffer(truncateToLimit(stripChars(
				nameString, ILLEGAL_CHARS), (isFile && relaxed) ? 126 : 128));
		if (buffer.length() == 0) {
			buffer.append('_');
		} else if (buffer.length() == 1) {
			if (buffer.charAt(0) == '.') {
				buffer.append("001");
			}
		}
		return buffer.toString();
	}

	/**
	 * Translates a filename for the current level, or appends the numeric
	 * suffix and truncates the result to the level's length limit.
	 *
	 */

	public String truncateName(String nameString, int suffix, boolean isFile) {

		if (nameString == null) {
			return null;
		}
		if (nameString.length() == 0) {
			return nameString;
		}

		// A positive suffix bypasses per-level translation: the name is suffixed and cut to the
		// table limit for the current level.
		if (suffix > 0) {
			nameString = appendNumericSuffix(nameString, suffix, isFile);
			return truncateToLimit(nameString,
					(isFile) ? levelOneLengths[level] : levelTwoLengths[level]);

		} else {
			switch (level) {
			case 1:
				return translateLevel1(nameString, isFile);
			case 2:
				return translateLevel2(nameString, isFile);
			case 3:
			default:
				return translateLevel3(nameString, isFile);
			}
		}
	}

	public void setRelaxed(boolean relaxed) {
		this.relaxed = relaxed;
	}

	/**
	 * Not clamped like the constructor; a value above 3 would index past the length tables in
	 * truncateName.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Suffix 0 returns the name unchanged instead of delegating.
	 */
	public String appendNumericSuffix(String suffixable, int suffix, boolean isFile) {
		if (suffix == 0) {
			return suffixable;
		}

		return super.appendNumericSuffix(suffixable, suffix, isFile);
	}

}
