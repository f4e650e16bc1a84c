/*
 * Points the proxy at a loopback port that has just been closed, so the first quote download
 * fails. It checks the error message and the Back and Retry labels, then starts the stub and
 * retries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: with the server down the details show the connection error; Retry fetches again. */
public class DetailsServerDownTest {
    @Test
    public void errorThenRetry() throws Exception {
        // Binding to port 0 takes a free port, and closing it right away leaves a port that
        // refuses connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Phone.proxy(closed.getLocalPort());
        closed.close();
        MIDlet m = Phone.start();
        Phone.press("DOWN", "DOWN", "SELECT");
        Phone.await(() -> "QuotesScreen".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        Phone.await(() -> "Connection error\nunable to download quotes".equals(Phone.message(m))
            && (Integer) Phone.get(form, "state") == 2);
        assertEquals("Back", Phone.get(m, "currentScreen.leftLabel"));
        assertEquals("Retry", Phone.get(m, "currentScreen.rightLabel"));

        // The stub starts only after the failure, so the fetch that follows comes from Retry on
        // the right soft key.
        Phone.startStub("stubs/settings.txt");
        Phone.press("SOFT2");
        Phone.await(() -> (Integer) Phone.get(form, "state") == 1);
        assertEquals("512.30", Phone.cell(Phone.get(form, "quoteGrid"), 0, 0));
    }
}
