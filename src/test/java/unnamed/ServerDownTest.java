package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Job: with the server down, or silent for 30 seconds, a red light and the connection error; the keys
 * keep working while the silent request is still open.
 */
public class ServerDownTest {
    private static final String ERROR = "Connection error\nunable to download quotes";

    @Test
    public void downOrSilentServerEndsInTheError() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Phone.proxy(closed.getLocalPort());
        closed.close();
        MIDlet m = Phone.start();
        Phone.acceptTerms(m);
        Object form = Phone.get(m, "currentScreen.currentForm");

        Phone.press("SOFT2");
        // the message comes from the feed's thread, the red light with the next paint
        Phone.await(() -> ERROR.equals(Phone.message(m)) && (Integer) Phone.get(form, "status") == 3);
        Phone.press("SOFT2");
        assertNull(Phone.message(m));

        // a server that takes the connection and never answers
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        List<Socket> held = new ArrayList<Socket>();
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception e) {
                // closed at the end of the test
            }
        }).start();
        Phone.proxy(silent.getLocalPort());
        Phone.press("SOFT2");
        Phone.await(() -> (Integer) Phone.get(form, "status") == 1);
        Thread.sleep(25000);
        assertNull(Phone.message(m));
        Phone.await(() -> ERROR.equals(Phone.message(m)));
        assertEquals(3, Phone.get(form, "feed.state"));

        // the silent request still holds the queue: a new Refresh waits behind it, the keys don't
        Phone.press("SOFT2", "SOFT2");
        Phone.await(() -> (Integer) Phone.get(form, "feed.state") == 1);
        Phone.press("ASTERISK");
        Phone.await(() -> Phone.get(m, "currentScreen.popup") != null);
        silent.close();
    }
}
