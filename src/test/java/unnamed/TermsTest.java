/*
 * Opens the terms from the Help menu and checks that they are read only: there is no Decline, and
 * viewing them does not set the accepted flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: Help > Terms of Service shows the read-only terms, with Visit and Back. */
public class TermsTest {
    @Test
    public void readOnlyTerms() throws Exception {
        MIDlet m = Phone.start();
        // The menu path reaches Help > Terms of Service, shown as MainScreen in state 4.
        Phone.press("ASTERISK", "DOWN", "SELECT", "DOWN", "SELECT");
        Phone.await(() -> "MainScreen".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        assertEquals(4, Phone.get(form, "state"));
        assertEquals("Terms of Service", Phone.call(Phone.get(form, "titleLabel"), "getText"));
        assertNull(Phone.get(m, "currentScreen.leftLabel"));

        // SELECT is Visit, which asks the host to open the site. SOFT2 is Back.
        Phone.press("SELECT");
        Phone.await(() -> Phone.hostMessages.contains(
            "MIDlet requests that the device handle the following URL: http://tickerpad.example"));
        Phone.press("SOFT2");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        assertEquals(false, Phone.call(Phone.get(m, "resources"), "isFlagSet"));
    }
}
