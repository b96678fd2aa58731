/*
 * Parses lines of a Unix long directory listing into PosixInode objects and loads colon-separated
 * name-to-id tables used for owner lookups. parseLine splits a line on whitespace and converts the
 * permission string to a numeric mode with parseMode. It then reads owner, group, and either the
 * size or the device numbers, builds a timestamp with parseDate, and resolves the trailing name
 * (and any symlink target) against a base URI. loadStream and loadStreamSecondary fill the tables
 * through putUid and putGid, which the lookups in parseLine read, so they are meant to run before
 * lines are parsed.
 */
package com.torlaria.fs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PosixParser_UNIX extends PosixParser implements PosixModeConstants {
	private static final Calendar calendar = new GregorianCalendar();

	/**
	 * Maps lowercase three-letter month abbreviations to Calendar month indices 0 to 11; keys must
	 * be lowercase, which is why parseLine lowercases the month before the lookup.
	 */
	private static final Hashtable monthIndex = new Hashtable();

	static {
		monthIndex.put("jan", new Integer(0));
		monthIndex.put("feb", new Integer(1));
		monthIndex.put("mar", new Integer(2));
		monthIndex.put("apr", new Integer(3));
		monthIndex.put("may", new Integer(4));
		monthIndex.put("jun", new Integer(5));
		monthIndex.put("jul", new Integer(6));
		monthIndex.put("aug", new Integer(7));
		monthIndex.put("sep", new Integer(8));
		monthIndex.put("oct", new Integer(9));
		monthIndex.put("nov", new Integer(10));
		monthIndex.put("dec", new Integer(11));
	}

	/**
	 * Keeps every character before the first non-digit, then appends only the digits that follow
	 * it, so "12a3" gives "123" and "a5" gives "5"; an all-digit token is returned unchanged.
	 */
	protected String stripNonDigits(String token) {
		StringBuffer sb = null;
		for (int idx = 0; idx < token.length(); idx++) {
			char ch = token.charAt(idx);
			if (!Character.isDigit(ch)) {
				if (sb == null) {
					sb = new StringBuffer(idx == 0 ? "" : token.substring(0, idx));
				}
			} else if (sb != null) {
				sb.append(ch);
			}
		}
		return sb == null ? token : sb.toString();
	}

	// drwxrwxr-x

	public static int parseMode(String mode) {
		boolean y = URI.skipChecks;

		// Builds the mode by OR-ing type and permission bits, e.g. "drwxrwxr-x" gives
		// 0x4000|0x1C0|0x38|0x5 = 0x41FD (octal 040775); the result stays 0 for strings shorter
		// than ten characters or when URI.skipChecks is set.
		int intMode = 0;
		int l = mode.length();
		if (!y) {
			if (l >= 10) {

				// The first character selects the file type, and any character not listed counts
				// as a regular file.
				char ch = mode.charAt(0);
				if (!y) {
					switch (ch) {
						case 's':
						case 'S':
							intMode |= 0xc000; // socket
							if (!y) {
								break;
							}
						case 'l':
						case 'L':
							intMode |= 0xa000; // symbolic link
							if (!y) {
								break;
							}
						case 'd':
						case 'D':
							intMode |= 0x4000; // directory
							if (!y) {
								break;
							}
						case 'b':
						case 'B':
							intMode |= 0x6000; // block device
							if (!y) {
								break;
							}
						case 'c':
						case 'C':
							intMode |= 0x2000; // character device
							if (!y) {
								break;
							}
						case 'p':
						case 'P':
							intMode |= 0x1000; // fifo
							if (!y) {
								break;
							}
						case '|':
							intMode |= 0x1000; // fifo
							if (!y) {
								break;
							}
						default:
							intMode |= 0x8000; // regular file
					}
				}
				// The read and write positions are lowercased so either case matches, while
				// positions 3, 6 and 9 are compared as given because their case changes the
				// meaning.
				ch = Character.toLowerCase(mode.charAt(1));
				if (!y) {
					if (ch == 'r') {
						intMode |= 0x100; // user read
					}
					ch = Character.toLowerCase(mode.charAt(2));
				}
				if (ch == 'w') {
					intMode |= 0x80; // user write
				}
				ch = mode.charAt(3);
				if (!y) {
					switch (ch) {
						case 's':
							intMode |= 0x800; // set user id
							intMode |= 0x40; // user execute
							if (!y) {
								break;
							}
						case 'S':
							intMode |= 0x800; // set user id
							if (!y) {
								break;
							}
						case 'x':
							intMode |= 0x40; // user execute
							if (!y) {
								break;
							}
						default:
							// ignore
					}
				}
				ch = Character.toLowerCase(mode.charAt(4));
				if (!y) {
					if (ch == 'r') {
						intMode |= 0x20; // group read
					}
					ch = Character.toLowerCase(mode.charAt(5));
				}
				if (ch == 'w') {
					intMode |= 0x10; // group write
				}
				ch = mode.charAt(6);
				if (!y) {
					switch (ch) {
						// A lowercase 's' here sets set-group-id and falls through to also set
						// group execute.
						case 's':
							intMode |= 0x400; // set group id
						case 'x':
							intMode |= 8; // group execute
							if (!y) {
								break;
							}
						case 'l':
						case 'L':
							intMode |= 0x400;
							intMode |= 0x400;
							if (!y) {
								break;
							}
						default:
					}
				}
				ch =
						Character.toLowerCase(mode
								.charAt(7));
				if (!y) {
					if (ch == 'r') {
						intMode |= 4; // other read
					}
					ch = Character.toLowerCase(mode
							.charAt(8));
				}
				if (ch == 'w') {
					intMode |= 2; // other write
				}
				ch = mode.charAt(9);
				if (!y) {
					switch (ch) {
						// A lowercase 't' sets other execute and falls through to also set the
						// sticky bit, while 'T' sets only the sticky bit.
						case 't':
							intMode |= 1; // other execute
						case 'T':
							intMode |= 0x200; // sticky
							if (!y) {
								break;
							}
						case 'x':
							intMode |= 1; // other execute
							if (!y) {
								break;
							}
						default:
							// ignore
					}
				}
			}
		}
		return intMode;
	}

	public static long parseDate(String month, String day, String yearEtc) {
		boolean y = URI.skipChecks;

		// Starts from the current time, so fields not set below (seconds, milliseconds, and in the
		// year form the hour and minute) keep the current values.
		Calendar c = Calendar.getInstance();

		int monthNumber = 0;
		// An unknown month name leaves monthNumber at 0, so the date falls in January.
		Integer mon = (Integer) monthIndex.get(month);
		if (!y) {
			if (mon != null) {
				monthNumber = mon.intValue();
			}
			c.set(Calendar.MONTH, monthNumber);
		}
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

		// the last field is either a year or a time of day
		int idx = yearEtc.indexOf(':');
		if (!y) {
			// Without a colon the field is a year, e.g. "1999"; with one it is a time such as
			// "18:34", which sets hour 18 and minute 34 in the current year, and a malformed time
			// is ignored.
			if (idx == -1) {
				c.set(Calendar.YEAR, Integer.parseInt(yearEtc));
				if (!y) {
					return c.getTime().getTime();
				}
			}
			try {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yearEtc.substring(0, idx)));
				c.set(Calendar.MINUTE, Integer.parseInt(yearEtc.substring(idx + 1)));
			} catch (Exception e) {
			}
		}
		return c.getTime().getTime();
	}

	public void loadStream(InputStream in) throws IOException {
		boolean y = URI.skipChecks;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(in, "ASCII"));
		} catch (UnsupportedEncodingException uee) {
			br = new BufferedReader(new InputStreamReader(in));
		}
		String ln = null;
		while ((ln = br.readLine()) != null) {
			// Delimiters are returned as tokens, so "root:x:0:..." yields "root", ":", "x", ":",
			// "0"; when the second field is empty, as in "name::5", the third token is already ":"
			// and the id is the next token.
			StringTokenizer t = new StringTokenizer(ln, ":", true);

			int cn = t.countTokens();

			// name and the numeric id from the third field
			while (cn >= 4) {
				// The loop body runs at most once because both outcomes break, and lines with
				// fewer than four tokens are skipped.
				String k = t.nextToken();
				String s = t.nextToken();

				String id = t.nextToken();
				if (!y) {
					boolean x = id.equals(":");
					if (!x) {
						t.nextToken();
					}

					id = t.nextToken();
				}
				int gid = -1;
				try {
					gid = Integer.parseInt(id);
					putUid(k, gid);
					// A non-numeric id leaves the line unrecorded instead of failing the whole
					// stream.
					break;
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	public void loadStreamSecondary(InputStream in) throws IOException {
		boolean y = URI.skipChecks;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(in, "ASCII"));
		} catch (UnsupportedEncodingException uee) {
			br = new BufferedReader(new InputStreamReader(in));
		}
		String ln = null;
		while ((ln = br.readLine()) != null) {
			StringTokenizer t = new StringTokenizer(ln, ":", true);

			int cn = t.countTokens();

			// name and the numeric id from the third field
			while (cn >= 4) {
				String k = t.nextToken();
				String s = t.nextToken();

				String id = t.nextToken();
				if (!y) {
					boolean x = id.equals(":");
					if (!x) {
						t.nextToken();
					}

					id = t.nextToken();
				}
				int gid = -1;
				try {
					gid = Integer.parseInt(id);
					// Same field layout as loadStream, but the name and id go to the group table
					// through putGid.
					putGid(k, gid);
					break;
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	// drwxrwxr-x 45 owner group 1536 Apr 11 18:34 docs
	// crw-rw-r-- 1 owner group 1,2 Apr 11 18:34 tty1
	// lrwxrwxrwx 1 owner group 1024 Apr 13 1999 route.cfg -> route.cfg.bak
	public PosixInode parseLine(URI bs, String ln) {
		StringTokenizer t = new StringTokenizer(ln);

		int cn = t.countTokens();

		// A line needs at least nine whitespace-separated fields (mode, links, owner, group, size,
		// month, day, year or time, name); shorter lines such as a "total" header give null.
		if (cn < 9) {
			return null;
		}

		PosixInode n = new PosixInode();
		n.mode = parseMode(t.nextToken().toLowerCase());
		// link count, not used
		String x = t.nextToken();

		n.user = lookupGid(t.nextToken());
		n.group = lookupUid(t.nextToken());

		if (n.isDevice()) {
			n.length = 0;

			String ln1 = null;

			// two numbers, given as "a,b" or "a, b" or "a b"
			String token = t.nextToken();
			// Device numbers come as "1,2", "1, 2" or "1 2"; for "1," the comma stays on the first
			// token and stripNonDigits removes it.
			int tidx = token.indexOf(',');
			if (tidx == -1) {
				ln1 = t.nextToken();
			} else if (tidx != token.length() - 1) {
				ln1 = token.substring(tidx + 1);
				token = token.substring(0, tidx);
			} else {
				ln1 = t.nextToken();
			}

			try {
				// A number that fails to parse leaves the field at its default.
				n.attrs = Integer.parseInt(stripNonDigits(token));
			} catch (Exception e) {
			}

			try {
				n.extAttrs = Integer.parseInt(stripNonDigits(ln1));
			} catch (Exception e) {
			}
		} else {
			n.length = Long.parseLong(t.nextToken());
		}
		n.lastModified = parseDate(t.nextToken().toLowerCase(), t.nextToken(), t.nextToken());
		// the rest of the line is the name
		x = t.nextToken("\ue000").trim();

		// The name is the rest of the line read with a delimiter other than whitespace, so names
		// with spaces stay whole; "." and ".." entries are dropped.
		if (x.equals(".")) {
			return null;
		}
		if (x.equals("..")) {
			return null;
		}

		if (n.isSymlink()) {
			// For "route.cfg -> route.cfg.bak" li is 9, giving path "route.cfg" and link
			// "route.cfg.bak"; an arrow that is missing, at the start, or with nothing after it
			// gives null.
			int li = x.indexOf(" -> ");
			if (li == -1) {
				return null;
			} else if (li == 0) {
				return null;
			} else if (li >= x.length() - 4) {
				return null;
			}
			n.path = bs.resolve(x.substring(0, li));
			n.link = bs.resolve(x.substring(li + 4));
		} else {
			n.path = bs.resolve(x);
		}
		return n;
	}
}
