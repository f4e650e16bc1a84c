/*
 * Checks that neither Refresh nor SELECT on a name downloads before the terms are accepted: each
 * opens the terms first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: before the terms are accepted, Refresh or FIRE on a name opens them; Decline and Accept. */
public class TermsFirstTest {
    @Test
    public void termsBeforeTheFirstDownload() throws Exception {
        Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Object resources = Phone.get(m, "resources");

        Phone.press("SOFT2");
        Phone.await(() -> "MainScreen".equals(Phone.screen(m)));
        // State 1 shows the terms to accept, with Decline on the left soft key. SOFT1 declines and
        // leaves the flag unset.
        assertEquals(1, Phone.get(m, "currentScreen.currentForm.state"));
        assertEquals("Decline", Phone.get(m, "currentScreen.leftLabel"));
        Phone.press("SOFT1");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        assertEquals(false, Phone.call(resources, "isFlagSet"));

        Phone.press("SELECT");
        Phone.await(() -> "MainScreen".equals(Phone.screen(m)));
        // POUND accepts and sets the flag. The stub saw no request, so accepting alone downloads
        // nothing.
        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        assertEquals(true, Phone.call(resources, "isFlagSet"));
        assertEquals(0, Phone.stubRequests.size());
    }
}
