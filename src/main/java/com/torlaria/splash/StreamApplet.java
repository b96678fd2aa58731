package com.torlaria.splash;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;

/**
 * This applet reads from and displays a stream when started.
 *
 */
public
class StreamApplet extends Applet
    implements Runnable
{
    /**
     * Applet parameter info, used by browsers and the appletviewer to give
     * the user some documentation.
     */
    private static final String[][] parameterInfo =
    {
        { "url", "URL",     "url to display" },
        { "lines", "number", "maximum number of lines to display" }
    };

    /** A canvas to listen to and display streamed information.  */
    ConsoleCanvas listener = null;

    /** A multi-line text area to append streamed information to. */
    TextArea outputArea = null;

    /** Reader thread, interrupted when the applet stops. */
    volatile Thread readerThread = null;

    public StreamApplet ()
    {
        setLayout(new BorderLayout());
        // The return value is unused.
        System.getProperty("java.version", "1.0");

        outputArea = new TextArea();
        outputArea.setEditable(false);
        add(outputArea, "Center");
    }

    public String getAppletInfo()
    {
        return "StreamApplet v1.1, by Alex Sample, (c) 1999 Sample Labs, www.sample-labs.example";
    }

    public String[][] getParameterInfo()
    {
        return parameterInfo;
    }

    public void run()
    {
        BufferedReader reader = null;
        Socket socket = null;
        String line = null;

        try
            {
                // The "url" parameter is resolved against the page's document base, so relative
                // values work.
                URL u = new URL (getDocumentBase(), getParameter("url"));

                // Each pass opens a new connection; the loop ends once this thread is no longer the
                // reader or the stream reaches end of input.
                for (;;)
                    {
                        if (readerThread != Thread.currentThread()) break;
                        int port = u.getPort();
                        // URLs without an explicit port use the scheme's default, for example 80
                        // for http.
                        if (port == -1) port = u.getDefaultPort();
                        socket = new Socket(u.getHost(), port);
                        Writer writer = new OutputStreamWriter(socket.getOutputStream());
                        // A hand-written HTTP/1.0 request with "Connection: close", so the server
                        // ends the body by closing the socket and the end of the stream marks the
                        // end of the body.
                        writer.write("GET " + u.getFile() + " HTTP/1.0\r\n");
                        writer.write("Connection: close\r\n\r\n");
                        writer.flush();
                        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                        // skip the response headers
                        do {
                            line = reader.readLine();
                        }
                        while (line != null && line.length() != 0);

                        try {
                            for (;;)
                                {
                                    // stop() is noticed only between lines, so it takes effect
                                    // only after the next line arrives or the stream ends.
                                    if (readerThread != Thread.currentThread()) break;
                                    line = reader.readLine();
                                    if (line == null) break;
                                    // readLine strips the line terminator, so one is appended
                                    // before each line is displayed.
                                    line += "\n";
                                    if (listener != null)
                                        listener.appendColored(line, null);
                                    if (outputArea != null)
                                        outputArea.appendText(line);
                                }
                        } catch (IOException ex) {
                        }

                        try
                            {
                                reader.close();
                                reader = null;
                                socket.close();
                                socket = null;
                            }
                        catch (IOException ex2)
                            {
                                // ignored
                            }

                        // A null line means the server closed the stream, so no reconnect is made;
                        // a stop or read error leaves line non-null, and the outer loop's check
                        // then decides.
                        if (line == null)
                            break;
                    }
            }
        catch (InterruptedIOException ex)
            {
                ex.printStackTrace();
            }
        catch (IOException ex)
            {
                ex.printStackTrace();
                // The stack trace is also shown in the applet, not only on the console.
                StringWriter s = new StringWriter();
                PrintWriter w = new PrintWriter(s);
                ex.printStackTrace(w);
                w.close();
                if (outputArea != null)
                    outputArea.appendText(s.toString());
                if (listener != null)
                    listener.append(s.toString());
            }
        finally
            {
                // Cleanup for the paths that skipped the in-loop close; both fields are set to
                // null after a normal close, so nothing is closed twice.
                try
                    {
                        if (reader != null)
                            {
                                reader.close();
                                reader = null;
                            }
                    }
                catch (IOException ex)
                    {
                        // ignored
                    }

                try
                    {
                        if (socket != null)
                            {
                                socket.close();
                                socket = null;
                            }
                    }
                catch (IOException ex)
                    {
                        // ignored
                    }
            }
    }

    public void start()
    {
        if (readerThread == null)
            {
                readerThread = new Thread(this, "StreamApplet reader");
                readerThread.setPriority(Thread.MIN_PRIORITY);
                readerThread.start();
            }
    }

    public void stop()
    {
        if (readerThread != null)
            {
                readerThread.interrupt();
                // Clearing the field ends this reader at its next check and lets a later start()
                // launch a new one.
                readerThread = null;
            }
    }
}
