package com.torlaria.net;

import com.torlaria.fs.PosixInode;
import com.torlaria.fs.PosixParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An FTP client connection (RFC 959, with EPSV/EPRT of RFC 2428).
 * <p>
 * It logs in at the first command, anonymously or with a user and password,
 * and chooses the directory listing parser from the SYST reply, asking the
 * {@link FTPHook} where the reply names no known system. Data connections are
 * passive, active where the server refuses passive mode. One control
 * connection serves all threads: commands wait while a transfer stream is
 * open, and a connection the server has closed is opened again.
 */
public class FTP implements Serializable
{
    static final long serialVersionUID = 6184296530151764097L;

    /** connect and read timeout, in milliseconds */
    private static final int TIMEOUT = 60000;
    /** bytes between two progress events */
    private static final int PROGRESS_STEP = 8192;

    private static final Pattern PASV_ADDRESS =
      Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");
    private static final Pattern EPSV_PORT = Pattern.compile("\\|\\|\\|(\\d+)\\|");
    private static final Pattern SIZE = Pattern.compile("\\((\\d+) bytes\\)");

    private URL url;
    private String user;
    private String password;
    /**
     * Turns false for good once a server refuses both EPSV and PASV; later transfers go straight
     * to active mode.
     */
    private boolean passive = true;

    /**
     * Transient: a deserialized FTP has no connection, parser, hook, listeners or log, and
     * connects again at its next command.
     */
    private transient Socket control;
    private transient BufferedReader replies;
    private transient OutputStream commands;
    /** true while a transfer stream holds the connection */
    private transient boolean busy;
    /** the reply that opened the last transfer */
    private transient FtpReply opened;
    private transient PosixParser parser;
    private transient FTPHook hook;
    private transient Vector listeners;
    private transient PrintWriter log;

    /** An anonymous connection to the server of url; nothing is sent yet. */
    public FTP (URL url)
    {
	this(url, "anonymous", "anonymous@");
    }

    /** A connection to the server of url as user; nothing is sent yet. */
    public FTP (URL url, String user, String password)
    {
	this.url = url;
	this.user = user;
	this.password = password;
    }

    public URL getUrl ()
    {
	return url;
    }

    public String getHost ()
    {
	return url.getHost();
    }

    /** @return "host:port" */
    public String getServer ()
    {
	return getHost() + ":" + getPort();
    }

    private int getPort ()
    {
	// -1 means the URL names no port; 21 is the FTP control port.
	return (url.getPort() == -1) ? 21 : url.getPort();
    }

    public boolean isAnonymous ()
    {
	return "anonymous".equals(user);
    }

    public String getUser ()
    {
	return user;
    }

    /** Sets the prompt for the system type; null clears it. */
    public void setHook (FTPHook hook)
    {
	this.hook = hook;
    }

    public synchronized void addProgressListener (FTPStreamListener l)
    {
	if (listeners == null)
	    listeners = new Vector();
	listeners.addElement(l);
    }

    /** Logs the control connection to s. */
    public void setLogStream (PrintStream s)
    {
	log = new PrintWriter(s, true);
    }

    /** Logs the control connection to w. */
    public void setLogWriter (PrintWriter w)
    {
	log = w;
    }

    /**
     * Connects and logs in, unless connected already.
     * @exception FTPException with the server's reply or the network error
     */
    public synchronized void connect () throws FTPException
    {
	// A connection the server dropped is noticed only when a send fails.
	if (control != null)
	    return;
	try
	{
	    control = new Socket();
	    control.connect(new InetSocketAddress(getHost(), getPort()), TIMEOUT);
	    control.setSoTimeout(TIMEOUT);
	    replies = new BufferedReader(
	      new InputStreamReader(control.getInputStream(), "UTF-8"));
	    commands = control.getOutputStream();
	    FtpReply reply = readReply();
	    // A 120 reply only announces a delay; the final greeting follows it.
	    while (reply.getCode() == 120)
		reply = readReply();
	    expect(reply, FtpReply.CATEGORY_POSITIVE_COMPLETION);
	    reply = send("USER " + user);
	    // PASS is sent only when the server asks for it with 331.
	    if (reply.getCode() == 331)
		reply = send("PASS " + password);
	    expect(reply, FtpReply.CATEGORY_POSITIVE_COMPLETION);
	    // The parser is chosen once per object; reconnects keep it.
	    if (parser == null)
		parser = chooseParser();
	    // Binary type, so contents and byte counts are not altered by line-ending conversion.
	    expect(send("TYPE I"), FtpReply.CATEGORY_POSITIVE_COMPLETION);
	}
	catch (IOException e)
	{
	    // A half-made connection is closed so the next connect starts afresh.
	    disconnect();
	    throw (e instanceof FTPException) ? (FTPException)e
	      : new FTPException(this, e.toString());
	}
    }

    /**
     * The parser for the system named by SYST; where there is none, the
     * one the hook names, else the default.
     */
    private PosixParser chooseParser () throws IOException
    {
	FtpReply reply = send("SYST");
	String type = null;
	if (reply.getCode() == 215)
	{
	    // The first word of the reply, e.g. "UNIX" from "UNIX Type: L8".
	    type = reply.getText().trim().split("\\s+")[0];
	    try
	    {
		// A type with no PosixParser_ class counts as unknown and goes to the hook.
		Class.forName("com.torlaria.fs.PosixParser_" +
		  PosixParser.normalizeKey(type));
	    }
	    catch (ClassNotFoundException e)
	    {
		type = null;
	    }
	}
	if (type == null && hook != null)
	    type = hook.promptSystemType(this);
	try
	{
	    return (type == null) ? PosixParser.createDefault()
	      : PosixParser.forName(type);
	}
	catch (Exception e)
	{
	    // A parser that cannot be made gives null, which getParser passes on.
	    return null;
	}
    }

    /**
     * @return the listing parser of the server, connecting first if need
     *  be; null if none could be made
     */
    public synchronized PosixParser getParser () throws FTPException
    {
	connect();
	return parser;
    }

    private void disconnect ()
    {
	try
	{
	    if (control != null)
		control.close();
	}
	catch (IOException e)
	{
	}
	control = null;
	replies = null;
	commands = null;
    }

    private void log (String line)
    {
	// Copied so a concurrent setLogWriter(null) cannot clear it between the test and the use.
	PrintWriter w = log;
	if (w != null)
	{
	    w.println(line);
	    w.flush();
	}
    }

    private String readLine () throws IOException
    {
	String line = replies.readLine();
	if (line == null)
	    throw new EOFException("Connection closed by " + getServer());
	log("< " + line);
	return line;
    }

    /** Reads a reply, joining the lines of a multi-line one. */
    private FtpReply readReply () throws IOException
    {
	String line = readLine();
	// Lines shorter than three characters are taken whole as the code.
	String code = line.substring(0, Math.min(3, line.length()));
	StringBuffer text = new StringBuffer();
	// A multi-line reply runs from "123-" to the first line starting "123 "; lines between that
	// lack the code are kept whole.
	if (line.startsWith(code + "-"))
	    for (; !line.startsWith(code + " "); line = readLine())
		text.append(strip(line, code)).append('\n');
	text.append(strip(line, code));
	try
	{
	    return new FtpReply(Integer.parseInt(code), text.toString());
	}
	catch (NumberFormatException e)
	{
	    // Surfaces as IOException, so command() reconnects and sends once more.
	    throw new IOException("Bad reply: " + line);
	}
    }

    private static String strip (String line, String code)
    {
	// Drops the code and the space or dash after it, four characters in all.
	return line.startsWith(code) ? line.substring(Math.min(4, line.length()))
	  : line;
    }

    private FtpReply send (String cmd) throws IOException
    {
	// The password never reaches the log.
	log("> " + (cmd.startsWith("PASS ") ? "PASS ****" : cmd));
	commands.write((cmd + "\r\n").getBytes("UTF-8"));
	commands.flush();
	return readReply();
    }

    private FtpReply expect (FtpReply reply, int category) throws FTPException
    {
	if (reply.getCategory() != category)
	    throw new FTPException(this, reply.toString());
	return reply;
    }

    /**
     * Sends a command once no transfer holds the connection, connecting
     * first where need be. A connection the server has closed (421 or end
     * of stream) is opened again and the command sent once more.
     */
    private FtpReply command (String cmd) throws FTPException
    {
	// wait() needs the FTP monitor; every caller holds it, and waiting releases it so Transfer.end
	// can take it.
	waitIdle();
	// At most two sends: a second 421 is returned, a second IOException thrown.
	for (int tries = 0; ; tries++)
	{
	    connect();
	    try
	    {
		FtpReply reply = send(cmd);
		if (reply.getCode() != 421)
		    return reply;
		disconnect();
		if (tries > 0)
		    return reply;
	    }
	    catch (IOException e)
	    {
		disconnect();
		if (tries > 0)
		    throw new FTPException(this, e.toString());
	    }
	}
    }

    /** Waits until no transfer holds the connection. */
    private void waitIdle () throws FTPException
    {
	while (busy)
	{
	    try
	    {
		wait();
	    }
	    catch (InterruptedException e)
	    {
		throw new FTPException(this, e.toString());
	    }
	}
    }

    private FtpReply command (String cmd, int category) throws FTPException
    {
	return expect(command(cmd), category);
    }

    /** @return the working directory named by PWD */
    public synchronized String getWorkingDirectory () throws FTPException
    {
	String text = command("PWD", FtpReply.CATEGORY_POSITIVE_COMPLETION).getText();
	StringBuffer dir = new StringBuffer();
	// The directory lies between the first quote and the next single quote; a doubled quote stands
	// for one, e.g. "/a""b" gives /a"b.
	for (int i = text.indexOf('"') + 1; i < text.length(); i++)
	{
	    char c = text.charAt(i);
	    if (c == '"' && !text.startsWith("\"\"", i))
		break;
	    if (c == '"')
		i++;
	    dir.append(c);
	}
	return dir.toString();
    }

    public synchronized void changeDirectory (String path) throws FTPException
    {
	command("CWD " + path, FtpReply.CATEGORY_POSITIVE_COMPLETION);
    }

    public synchronized void delete (String path) throws FTPException
    {
	command("DELE " + path, FtpReply.CATEGORY_POSITIVE_COMPLETION);
    }

    public synchronized void makeDirectory (String path) throws FTPException
    {
	command("MKD " + path, FtpReply.CATEGORY_POSITIVE_COMPLETION);
    }

    public synchronized void removeDirectory (String path) throws FTPException
    {
	command("RMD " + path, FtpReply.CATEGORY_POSITIVE_COMPLETION);
    }

    public synchronized void rename (String from, String to) throws FTPException
    {
	// RNTO is sent only after RNFR got a 3xx reply.
	command("RNFR " + from, FtpReply.CATEGORY_POSITIVE_INTERMEDIATE);
	command("RNTO " + to, FtpReply.CATEGORY_POSITIVE_COMPLETION);
    }

    /**
     * Lists the entries that match glob (a path, or a pattern the server
     * expands).
     * @param dir the directory the entries' paths are taken from
     */
    public PosixInode[] list (String glob, String dir) throws IOException
    {
	// Fetched before the transfer opens, since the open stream holds the connection until it is
	// closed.
	PosixParser p = getParser();
	InputStream in = new TransferInput(new Transfer("LIST " + glob, null, false));
	try
	{
	    return p.parseAll(p.toUri(dir), new InputStreamReader(in, "UTF-8"));
	}
	finally
	{
	    // Closing frees the connection even when parsing fails.
	    in.close();
	}
    }

    /** @return the contents of the file; close it to free the connection */
    public InputStream get (String path) throws IOException
    {
	return new TransferInput(new Transfer("RETR " + path, path, false));
    }

    /** @return a stream that replaces the file; close it to end the upload */
    public OutputStream put (String path) throws IOException
    {
	return new TransferOutput(new Transfer("STOR " + path, path, true));
    }

    /** @return a stream that adds to the end of the file */
    public OutputStream append (String path) throws IOException
    {
	return new TransferOutput(new Transfer("APPE " + path, path, true));
    }

    /**
     * Opens a data connection, sends cmd and waits for the server to start
     * the transfer; the connection is then held until the transfer ends.
     */
    private synchronized Socket openData (String cmd) throws FTPException
    {
	ServerSocket listener = null;
	Socket data = null;
	waitIdle();
	connect();
	try
	{
	    // Passive first; null means the server refused it and active mode is used.
	    if (passive)
		data = openPassive();
	    if (data == null)
		listener = openActive();
	    // Kept for Transfer, which reads the size from it under the same lock before another
	    // transfer can replace it.
	    opened = command(cmd, FtpReply.CATEGORY_POSITIVE_PRELIMINARY);
	    if (listener != null)
	    {
		listener.setSoTimeout(TIMEOUT);
		data = listener.accept();
	    }
	    data.setSoTimeout(TIMEOUT);
	    // Set only on success, so a failed open leaves the connection free.
	    busy = true;
	    return data;
	}
	catch (IOException e)
	{
	    try
	    {
		if (data != null)
		    data.close();
	    }
	    catch (IOException e2)
	    {
	    }
	    throw (e instanceof FTPException) ? (FTPException)e
	      : new FTPException(this, e.toString());
	}
	finally
	{
	    try
	    {
		// The listening socket is closed in every case; an accepted socket stays open.
		if (listener != null)
		    listener.close();
	    }
	    catch (IOException e)
	    {
	    }
	}
    }

    /** @return a socket to the port the server listens on, or null if it refuses */
    private Socket openPassive () throws IOException
    {
	FtpReply reply = command("EPSV");
	// EPSV names only a port; the host is the control connection's peer.
	InetAddress host = control.getInetAddress();
	int port;
	Matcher m = EPSV_PORT.matcher(reply.getText());
	if (reply.getCode() == 229 && m.find())
	    port = Integer.parseInt(m.group(1));
	else
	{
	    reply = command("PASV");
	    m = PASV_ADDRESS.matcher(reply.getText());
	    if (reply.getCode() != 227 || !m.find())
	    {
		passive = false;
		return null;
	    }
	    host = InetAddress.getByName(m.group(1) + "." + m.group(2) + "." +
	      m.group(3) + "." + m.group(4));
	    port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
	}
	Socket data = new Socket();
	data.connect(new InetSocketAddress(host, port), TIMEOUT);
	return data;
    }

    /** @return a socket listening for the server, announced with PORT or EPRT */
    private ServerSocket openActive () throws IOException
    {
	InetAddress local = control.getLocalAddress();
	// Port 0 takes any free port; bound to the control connection's local address, the one the
	// server already reaches.
	ServerSocket listener = new ServerSocket(0, 1, local);
	int port = listener.getLocalPort();
	try
	{
	    // The port is split into high and low bytes, e.g. 5001 gives 19,137; any non-IPv4 address
	    // is announced as IPv6.
	    command((local instanceof Inet4Address)
	      ? "PORT " + local.getHostAddress().replace('.', ',') + "," +
		(port >> 8) + "," + (port & 255)
	      : "EPRT |2|" + local.getHostAddress() + "|" + port + "|",
	      FtpReply.CATEGORY_POSITIVE_COMPLETION);
	}
	catch (FTPException e)
	{
	    listener.close();
	    throw e;
	}
	return listener;
    }

    private void fire (int type, String name, long total, long count)
    {
	Vector l = listeners;
	if (l == null)
	    return;
	FTPStreamEvent e = new FTPStreamEvent(this, type, name, total, count);
	// A snapshot, so listeners added while events are delivered do not disturb the loop.
	Object[] a = l.toArray();
	for (int n = 0; n < a.length; n++)
	    ((FTPStreamListener)a[n]).handleEvent(e);
    }

    /** One transfer on a data connection, with its progress events. */
    private class Transfer
    {
	Socket data;
	String name;
	boolean upload;
	/**
	 * Stays -1 when the opening reply names no size.
	 */
	long total = -1;
	long count;
	long reported;
	boolean done;

	Transfer (String cmd, String name, boolean upload) throws FTPException
	{
	    this.name = name;
	    this.upload = upload;
	    synchronized (FTP.this)
	    {
		data = openData(cmd);
		Matcher m = SIZE.matcher(opened.getText());
		if (m.find())
		    total = Long.parseLong(m.group(1));
	    }
	    fire(upload ? FTPStreamEvent.UPLOAD_BEGIN : FTPStreamEvent.DOWNLOAD_BEGIN,
	      name, total, 0);
	}

	void moved (int n)
	{
	    count += n;
	    // Fires once at least 8192 bytes have moved since the last event, e.g. reads of 5000 fire
	    // at 10000 and 20000.
	    if (count - reported >= PROGRESS_STEP)
		progress();
	}

	void progress ()
	{
	    reported = count;
	    fire(upload ? FTPStreamEvent.UPLOAD_PROGRESS
	      : FTPStreamEvent.DOWNLOAD_PROGRESS, name, total, count);
	}

	/**
	 * Closes the data connection, reads the server's last reply and
	 * frees the connection.
	 * @param check whether a failed transfer throws
	 */
	void end (boolean check) throws FTPException
	{
	    // Runs once; a close after end of stream does nothing more.
	    if (done)
		return;
	    done = true;
	    FtpReply reply;
	    synchronized (FTP.this)
	    {
		try
		{
		    // The data connection is closed before the final reply is read, as the server may send
		    // that reply only after the close.
		    data.close();
		    reply = readReply();
		}
		catch (IOException e)
		{
		    // A lost reply counts as 426 and drops the connection, so the next command reconnects.
		    disconnect();
		    reply = new FtpReply(426, e.toString());
		}
		// Cleared and waiters woken even when the transfer failed.
		busy = false;
		FTP.this.notifyAll();
	    }
	    // Reports the remainder below the progress step.
	    if (count > reported)
		progress();
	    fire(FTPStreamEvent.END, name, total, count);
	    if (check)
		expect(reply, FtpReply.CATEGORY_POSITIVE_COMPLETION);
	}
    }

    private class TransferInput extends FilterInputStream
    {
	private Transfer transfer;

	TransferInput (Transfer transfer) throws IOException
	{
	    super(new BufferedInputStream(transfer.data.getInputStream()));
	    this.transfer = transfer;
	}

	public int read () throws IOException
	{
	    byte[] b = new byte[1];
	    // Goes through the block read so counting and end handling stay in one place; the mask
	    // gives 0 to 255, leaving -1 for end.
	    return (read(b, 0, 1) == -1) ? -1 : b[0] & 255;
	}

	/** A network error ends the transfer, which frees the connection. */
	public int read (byte[] b, int off, int len) throws IOException
	{
	    // After the end, reads return -1 instead of touching the closed socket.
	    if (transfer.done)
		return -1;
	    int n;
	    try
	    {
		n = in.read(b, off, len);
	    }
	    catch (IOException e)
	    {
		transfer.end(false);
		throw e;
	    }
	    // End of stream checks the server's final reply and throws on a failed transfer.
	    if (n == -1)
		transfer.end(true);
	    else
		transfer.moved(n);
	    return n;
	}

	/** Ends the transfer; one stopped before its end is not an error. */
	public void close () throws IOException
	{
	    transfer.end(false);
	}
    }

    private class TransferOutput extends FilterOutputStream
    {
	private Transfer transfer;

	TransferOutput (Transfer transfer) throws IOException
	{
	    super(new BufferedOutputStream(transfer.data.getOutputStream()));
	    this.transfer = transfer;
	}

	public void write (int b) throws IOException
	{
	    // Goes through the block write so counting stays in one place.
	    write(new byte[] { (byte)b }, 0, 1);
	}

	/** A network error ends the transfer, which frees the connection. */
	public void write (byte[] b, int off, int len) throws IOException
	{
	    try
	    {
		out.write(b, off, len);
	    }
	    catch (IOException e)
	    {
		transfer.end(false);
		throw e;
	    }
	    // Counts bytes handed to the buffer, not bytes already sent.
	    transfer.moved(len);
	}

	/** Ends the upload; throws if the server did not store it all. */
	public void close () throws IOException
	{
	    try
	    {
		// No flush after the transfer ended, as the socket is already closed.
		if (!transfer.done)
		    out.flush();
	    }
	    finally
	    {
		// In finally, so the connection is freed even when the flush fails.
		transfer.end(true);
	    }
	}
    }

    public boolean equals (Object o)
    {
	if (!(o instanceof FTP))
	    return false;
	FTP f = (FTP)o;
	// The password is ignored: two connections to the same URL as the same user are equal.
	return url.toString().equals(f.url.toString()) && user.equals(f.user);
    }

    public int hashCode ()
    {
	return url.toString().hashCode() ^ user.hashCode();
    }

    /** @return "user@host:port", or "host:port" when anonymous */
    public String toString ()
    {
	return (isAnonymous() ? "" : user + "@") + getServer();
    }
}
