/*
 * Drives the emulated MIDlet from launch through the menu to the About form and checks its version
 * label, link label and logo. It then presses the left soft key, Visit, and waits until the host
 * logs a request to open the link. Finally the right soft key returns to the portfolio screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: About shows the logo, the version and the site; Visit asks the host to open it; Back returns. */
public class AboutTest {
    @Test
    public void aboutVisitAndBack() throws Exception {
        MIDlet m = Phone.start();
        // Opens the menu and picks its third entry, which lands on MainScreen holding the About
        // form.
        Phone.press("ASTERISK", "DOWN", "DOWN", "SELECT");
        Phone.await(() -> "MainScreen".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        assertEquals("v1.0.0", Phone.call(Phone.get(form, "versionLabel"), "getText"));
        assertEquals("tickerpad.example", Phone.call(Phone.get(form, "urlLabel"), "getText"));
        assertTrue(Phone.get(form, "logo") != null);
        assertEquals("Visit", Phone.get(m, "currentScreen.leftLabel"));

        Phone.press("SOFT1");
        Phone.await(() -> Phone.hostMessages.contains(
            "MIDlet requests that the device handle the following URL: http://tickerpad.example"));
        Phone.press("SOFT2");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
    }
}
