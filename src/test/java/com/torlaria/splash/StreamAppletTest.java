/*
 * Runs StreamApplet in an AppletFrame against a local HttpServer. The first test checks that the
 * text area shows a served page and that closing the window disposes the frame. The second checks
 * that stop halts the reading of a page still arriving and that start requests it again.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import appletviewer.AppletFrame;

import org.junit.Test;

public class StreamAppletTest {

    @Test
    public void showsThePageAtItsUrl() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Port 0 lets the system pick a free port, read back from getAddress when the url
        // parameter is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page.txt", exchange -> {
            byte[] body = "first line\nsecond line\n".getBytes("ASCII");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AppletFrame.main(new String[] {StreamApplet.class.getName(),
                    "url=http://127.0.0.1:" + server.getAddress().getPort() + "/page.txt"});
            final Window frame = Finder.windowWith(StreamApplet.class);
            final TextArea text = (TextArea) Finder.find(frame, TextArea.class);
            waitFor(() -> text.getText().equals("first line\nsecond line\n"));
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            assertFalse(frame.isDisplayable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stopEndsTheReadingOfAPageStillComingAndStartReadsItAgain() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The default executor runs exchanges one at a time on the server's own thread, so the
        // second request, sent while the first handler may still be writing, needs a pool.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow.txt", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < 50; i++) {
                    body.write(("line " + i + "\n").getBytes("ASCII"));
                    body.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the applet hung up
            }
        });
        server.start();
        try {
            AppletFrame.main(new String[] {StreamApplet.class.getName(),
                    "url=http://127.0.0.1:" + server.getAddress().getPort() + "/slow.txt"});
            final Window frame = Finder.windowWith(StreamApplet.class);
            final StreamApplet applet = (StreamApplet) Finder.find(frame, StreamApplet.class);
            final TextArea text = (TextArea) Finder.find(frame, TextArea.class);
            waitFor(() -> text.getText().startsWith("line 0\n"));
            applet.stop();
            // The first pause lets a line already on its way land before the snapshot; text
            // unchanged over the next half-second, in which the server would send about five
            // lines, shows that reading stopped.
            Thread.sleep(500);
            final String shown = text.getText();
            Thread.sleep(500);
            assertEquals(shown, text.getText());
            // Still one request: stop has not caused the page to be fetched again.
            assertEquals(1, requests.get());
            applet.start();
            waitFor(() -> requests.get() == 2);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } finally {
            // stop(0) closes the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
