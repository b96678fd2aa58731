/*
 * Models an FTP reply as a three-digit code plus text. It is backed by a fixed table of standard
 * codes and messages, indexed by code in a Hashtable. A reply can be built from a code alone to
 * pick up the table text, or looked up directly with fromCode. Any code can be sorted into one of
 * five categories by its hundreds digit.
 */
package com.torlaria.net;

import java.util.Hashtable;

public class FtpReply
{
    /**
     * Every entry uses the two-argument constructor. The one-argument constructor calls fromCode,
     * and codeMap does not exist yet while this array is being initialized.
     */
    private static final FtpReply[] replies = {
	new FtpReply(110, "Restart marker reply."),
	new FtpReply(120, "Service ready in [nnn] minutes."),
	new FtpReply(125, "DAta connection already open; transfer starting."),
	new FtpReply(150, "File status okay; about to open data connection."),
	new FtpReply(200, "Command okay."),
	new FtpReply(202,
	  "Command not implemented, superfluous at this site."),
	new FtpReply(211, "System status, or system help reply."),
	new FtpReply(212, "Directory status."),
	new FtpReply(213, "File status."),
	new FtpReply(214, "Help message."),
	new FtpReply(215, "[NAME] system type."),
	new FtpReply(220, "Service ready for new user."),
	new FtpReply(221, "Service closing control connection."),
	new FtpReply(225, "Data connection open; no transfer in progress."),
	new FtpReply(226, "Closing data connection."),
	new FtpReply(227, "Entering passive mode [h1,h2,h3,h4,p1,p2]."),
	new FtpReply(230, "User logged in, proceed."),
	new FtpReply(250, "Requested file action okay, completed."),
	new FtpReply(257, "[PATHNAME] created."),
	new FtpReply(331, "User name okay, need password."),
	new FtpReply(332, "Need account for login."),
	new FtpReply(350, "Requested file action pending further information."),
	new FtpReply(421, "Service not available, closing control connection."),
	new FtpReply(425, "Can't open data connection."),
	new FtpReply(426, "Connection closed; transfer aborted."),
	new FtpReply(450, "Requested file action not taken. File unavailable."),
	new FtpReply(451,
	  "Requested action aborted: local error in processing."),
	new FtpReply(452, "Requested action not taken. Insufficient " +
	  "storage space in system."),
	new FtpReply(500, "Syntax error, command unrecognized."),
	new FtpReply(501, "Syntax error in parameters or arguments."),
	new FtpReply(502, "Command not implemented."),
	new FtpReply(503, "Bad sequence of commands."),
	new FtpReply(504, "Command not implemented for that parameter."),
	new FtpReply(530, "Not logged in."),
	new FtpReply(532, "Need account for storing files."),
	new FtpReply(550, "Requested action not taken. File unavailable."),
	new FtpReply(551, "Requested action aborted: page type unknown."),
	new FtpReply(552, "Requested file action aborted."),
	new FtpReply(553, "Requested action not token. Filename not allowed.")
    };

    private static final Hashtable codeMap = new Hashtable();

    /**
     * Static initializers run in textual order, so replies and codeMap both exist before this loop
     * runs. Each code appears once in the table, so each maps to its own entry.
     */
    static
    {
	for (int n = 0; n < replies.length; ++n)
	    codeMap.put(new Integer(replies[n].code), replies[n]);
    }

	/**
	 * The categories are distinct powers of two: 1, 2, 4, 8 and 16.
	 */
	public static final int CATEGORY_POSITIVE_PRELIMINARY   = 1;
	public static final int CATEGORY_POSITIVE_COMPLETION    = 2;
	public static final int CATEGORY_POSITIVE_INTERMEDIATE  = 4;
	public static final int CATEGORY_TRANSIENT_NEGATIVE     = 8;
	public static final int CATEGORY_PERMANENT_NEGATIVE     = 16;

    private int    code;
    private String text;

    public FtpReply (int code)
    {
	this.code = code;
	FtpReply reply = fromCode(code);
	// A code missing from the table, such as 299, gets empty text, so toString yields "299 " with
	// a trailing space.
	text = (reply == null) ? "" : reply.text;
    }

    public FtpReply (int code, String text)
    {
	this.code = code;
	this.text = text;
    }

    public int getCode()
    {
	return code;
    }

    public int getCategory()
    {
	return categoryOf(code);
    }

    public static int categoryOf(int code)
    {
	int cat;
	// Integer division keeps the hundreds digit: 331 / 100 = 3, which gives
	// CATEGORY_POSITIVE_INTERMEDIATE, value 4.
	switch (code / 100)
	{
	case 1: cat = CATEGORY_POSITIVE_PRELIMINARY;	break;
	case 2: cat = CATEGORY_POSITIVE_COMPLETION;	break;
	case 3: cat = CATEGORY_POSITIVE_INTERMEDIATE;	break;
	case 4: cat = CATEGORY_TRANSIENT_NEGATIVE;	break;
	case 5: cat = CATEGORY_PERMANENT_NEGATIVE;	break;
	// Codes outside 100 to 599 land here, including negatives; for example -150 / 100 = -1.
	default:
            cat = CATEGORY_PERMANENT_NEGATIVE;
	    break;
	}
	return cat;
    }
	
    public static FtpReply fromCode(int code)
    {
	// Returns null for any code not in the table.
	return (FtpReply)(codeMap.get(new Integer(code)));
    }

    public String getText()
    {
	return text;
    }

    public String toString()
    {
	// For example, new FtpReply(230) prints as "230 User logged in, proceed."
	return String.valueOf(code) + " " + text;
    }
}
