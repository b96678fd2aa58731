/*
 * Holds mail settings (server, recipient, sender, subject) and sends error reports by talking SMTP
 * over a plain socket. It also formats stack traces and system information. reportError is the
 * entry point: it wraps this object in an ErrorDialogRunnable, runs it on the event dispatch
 * thread and waits, and the dialog reads the settings through the static getters. sendReport
 * writes the report in sections (headers, subclass details, exception, description, system info)
 * and updates a progress label at each stage. showError takes a simpler path that shows the trace
 * and system info in a message box without mailing anything.
 */
package com.torlaria.splash;

import com.torlaria.fs.LocalFilesystem;
import com.torlaria.util.LangArgs;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * An object that can send bug reports.
 */
public class Flags {

    /**
     * These static accessors let ErrorDialogRunnable read the private settings; a null argument
     * throws NullPointerException.
     */
    static String getServer(Flags flags) {
        return flags.server;
    }

    static String getToAddress(Flags flags) {
        return flags.toAddress;
    }

    static String getSubject(Flags flags) {
        return flags.subject;
    }

    static String getFromAddress(Flags flags) {
        return flags.fromAddress;
    }
    /**
     * The progress texts are read from GuiMessages once, when the class is initialized, and stay
     * fixed after that.
     */
    private static MessageFormat connectFormat = new MessageFormat(
            GuiMessages.getMessages().getString("ErrorDialog.send.connect"));
    private static MessageFormat headerFormat = new MessageFormat(
            GuiMessages.getMessages().getString("ErrorDialog.send.header"));
    private static String bodyText = GuiMessages.getMessages().getString(
            "ErrorDialog.send.body");
    private static String doneText = GuiMessages.getMessages().getString(
            "ErrorDialog.send.done");
    private static String errorText = GuiMessages.getMessages().getString(
            "ErrorDialog.send.error");
    private String toAddress;
    private String fromAddress;
    private String server;
    private String subject;
    // Cached JFrame class, used to find the owner of the error dialog.
    static Class frameClass;

    /**
     * Sends an error report by mail.
     *
     * @param host the server host
     * @param from the email address to send from
     * @param to the email address to send to
     * @param subject the subject
     * @param body the body of the bug report
     * @param t the Throwable
     * @param label a label that indicates progress
     */
    public void sendReport(String host, String from, String to, String subject,
            String body, Throwable t, JLabel label) {
        Object[] connectArgs = new Object[1];
        connectArgs[0] = server;
        (new LabelUpdater(label, connectFormat.format(connectArgs))).run();
        // Any failure during the conversation, such as a refused connection or one the server
        // closes, lands in the outer Throwable handler, which prints it and shows the error text
        // on the label.
        try {
            // Port 25 is the standard SMTP port; each server reply is read before the next
            // command is written.
            Socket socket = new Socket(host, 25);
            Object[] headerArgs = new Object[1];
            headerArgs[0] = to;
            (new LabelUpdater(label, headerFormat.format(headerArgs))).run();
            // Both directions use ASCII, so characters outside ASCII in the headers or body are
            // written as '?'.
            PrintWriter mail = new PrintWriter(new OutputStreamWriter(socket.
                    getOutputStream(), "ASCII"));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.
                    getInputStream(), "ASCII"));
            // The first reply is the server greeting. Reply codes are only read, never checked, so
            // a rejected command does not stop the sequence.
            readReply(mail, in);
            // Commands use print with an explicit CRLF rather than println, so line endings are
            // exactly what SMTP expects on every platform.
            mail.print("HELO " + socket.getLocalAddress().getHostName() + "\r\n");
            readReply(mail, in);
            mail.print("MAIL FROM: " + from + "\r\n");
            readReply(mail, in);
            mail.print("RCPT TO: " + to + "\r\n");
            readReply(mail, in);
            (new LabelUpdater(label, bodyText)).run();
            mail.print("DATA\r\n");
            readReply(mail, in);
            // The blank line after Subject ends the headers, so Time and Locale start the message
            // body.
            mail.print("Subject: " + subject + "\r\n\r\n");
            mail.print("Time: " + new Date() + "\r\n");
            mail.print("Locale: " + Locale.getDefault() + "\r\n\r\n");
            // Details, exception with description, and system info each have their own catch, so a
            // failure in one section still lets the later sections and the closing dot go out.
            try {
                writeDetails(mail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (t != null) {
                    mail.print("\r\nException\r\n---------\r\n");
                    mail.print(stackTraceToString(t));
                }
                if (body != null) {
                    mail.print("\r\n\r\nDescription\r\n-----------\r\n");
                    mail.print(body);
                    mail.print("\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                writeSystemInfo(mail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A line holding only a dot ends the DATA section; the reply read next is the server
            // accepting the message.
            mail.print("\r\n.\r\n");
            readReply(mail, in);
            mail.print("QUIT\r\n");
            readReply(mail, in);
            mail.close();
            socket.close();
            (new LabelUpdater(label, doneText)).run();
        } catch (Throwable th) {
            th.printStackTrace();
            (new LabelUpdater(label, errorText)).run();
        }
    }

    /**
     * Sets the from address.
     *
     * @param fromAddress the from address
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Sets the to address.
     *
     * @param toAddress the to address
     */
    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    /**
     * Sets the server.
     *
     * @param server the server
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Sets the subject.
     *
     * @param subject the subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Writes detailed error information to a stream. This base class
     * implementation writes nothing.
     *
     * @param stream the output stream
     * @throws IOException if an I/O error occurred
     */
    protected void writeDetails(PrintWriter stream) throws IOException {
    }

    /**
     * Gets system information as a String.
     *
     * @return the system information
     */
    public static String getSystemInfo() {
        // The writer is closed before toString, so everything printed is flushed into the
        // StringWriter.
        StringWriter w = new StringWriter();
        PrintWriter out = new PrintWriter(w);
        writeSystemInfo(out);
        out.close();
        return w.toString();
    }

    /**
     * Writes system information to a stream.
     *
     * @param out the output stream
     */
    public static void writeSystemInfo(PrintWriter out) {
        // The sections are the VM and OS properties, memory in bytes, all system properties in the
        // Properties table's enumeration order (not sorted), and the local filesystem description.
        Properties props = System.getProperties();
        Runtime runtime = Runtime.getRuntime();
        try {
            out.print("\r\nJava VM\r\n-------\r\n");
            out.print("OS Name   : " + props.getProperty("os.name")
                    + "\r\n");
            out.print("OS Arch   : " + props.getProperty("os.arch")
                    + "\r\n");
            out.print("OS Version: " + props.getProperty("os.version")
                    + "\r\n");
            out.print("Version   : "
                    + props.getProperty("java.version") + "\r\n");
            out.print("Vendor    : "
                    + props.getProperty("java.vendor") + "\r\n");
            out.print("\r\nMemory\r\n------\r\n");
            out.print("Free : " + runtime.freeMemory() + "\r\n");
            out.print("Total: " + runtime.totalMemory() + "\r\n");
            out.print("\r\nSystem Properties\r\n-----------------\r\n");
            Enumeration e = props.keys();
            while (e.hasMoreElements()) {
                // The cast assumes every property key is a String. A non-String key throws
                // ClassCastException, and the outer catch then prints that trace into the output
                // instead of the remaining properties.
                String key = (String) (e.nextElement());
                out.print(key);
                out.print('=');
                out.print(props.getProperty(key));
                out.print("\r\n");
            }
            // The filesystem section catches Throwable on its own, so a failure there only adds a
            // trace; a failure while printing that trace is ignored.
            try {
                out.print("\r\nLocal Filesystem\r\n----------------\r\n");
                out.println(LocalFilesystem.getInstance().describe());
            } catch (Throwable t) {
                try {
                    out.print(stackTraceToString(t));
                } catch (Throwable t2) {
                }
            }
        } catch (Exception e) {
            try {
                out.print(stackTraceToString(e));
            } catch (Throwable t) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Loads a class by name.
     *
     * @param className the class name
     * @return the Class object
     */
    static Class loadClass(String className) {
        try {
            // A ClassNotFoundException becomes NoClassDefFoundError, an unchecked error, so
            // callers such as the frame lookup need no try block.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Flushes first so buffered commands reach the server before the wait. SMTP marks continuation
     * lines with '-' after the three-digit code: "250-SIZE" is skipped and "250 OK" ends the loop.
     * A line of three or fewer characters also ends it, and end of stream raises IOException.
     */
    private static String readReply(PrintWriter mail, BufferedReader in)
            throws IOException {
        mail.flush();
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("Connection closed");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        return line;
    }

    /**
     * After the usual trace, an ExceptionInInitializerError or InvocationTargetException also gets
     * its wrapped exception's trace, printed under a heading.
     */
    private static String stackTraceToString(Throwable t) {
        StringWriter w = new StringWriter();
        PrintWriter out = new PrintWriter(w);
        t.printStackTrace(out);
        if (t instanceof ExceptionInInitializerError) {
            out.println();
            out.println("Exception causing the error:");
            ((ExceptionInInitializerError) t).getException().printStackTrace(
                    out);
        } else if (t instanceof InvocationTargetException) {
            out.println();
            out.println("Exception causing the error:");
            ((InvocationTargetException) t).getTargetException().
                    printStackTrace(out);
        }
        out.close();
        return w.toString();
    }

    /**
     * Manual test entry point. It sets up a reporter, taking the server from the mail.smtp.host
     * system property with a fallback, and shows the dialog for a test exception with no parent.
     * It exits only after the dialog closes, because reportError waits.
     */
    public static void main(String[] args) {
        LangArgs.withoutLangArgs(args);
        Flags reporter = new Flags();
        reporter.setToAddress("support@mail.example");
        reporter.setServer(System.getProperty("mail.smtp.host", "mail.example"));
        reporter.setFromAddress("autobugreport@client.example");
        reporter.setSubject("ErrorDialog test");
        reporter.reportError(null, new IllegalArgumentException("Test error"));
        System.exit(0);
    }

    /**
     * Displays an error dialog.
     *
     * @param parent the parent component
     * @param t the error
     */
    static void showError(Component parent, Throwable t) {
        // Shows the trace and system information only; nothing is mailed.
        showErrorDialog(parent, t);
    }

    /**
     * Reports an error.
     *
     * @param parent the parent component; may be null.
     * @param t a Throwable; may be null.
     */
    public void reportError(Component parent, Throwable t) {
        // ThreadDeath is rethrown rather than reported, so a stopping thread still ends.
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        Runnable runnable = new ErrorDialogRunnable(t, parent, this);
        // On the event thread the dialog runs directly, because invokeAndWait throws an Error when
        // called from that thread. Elsewhere the caller blocks until the dialog closes, and
        // interruption or a failure inside the dialog is only printed.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showErrorDialog(Component parent, Throwable t) {
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        if (t != null) {
            textArea.append(stackTraceToString(t));
            textArea.append("\n");
        }
        textArea.append(getSystemInfo());
        JScrollPane scroll = new JScrollPane(textArea);
        // The fixed 300x200 preferred size keeps the message box small however long the text is;
        // the scroll pane shows the rest.
        scroll.setPreferredSize(new Dimension(300, 200));
        JOptionPane.showMessageDialog(parent, scroll, GuiMessages.getMessages().
                getString("ErrorDialog.title"), JOptionPane.INFORMATION_MESSAGE);
    }
}
