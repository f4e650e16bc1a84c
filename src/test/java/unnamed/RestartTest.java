/*
 * Fetches the third portfolio, stops the stub server and quits, then restarts the MIDlet in the
 * same emulator. With no server left, the table can only come from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Job: after a restart the last fetched portfolio and its table come back from the record store. */
public class RestartTest {
    @Test
    public void lastPortfolioComesBack() throws Exception {
        Process stub = Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Phone.acceptTerms(m);
        Object form = Phone.get(m, "currentScreen.currentForm");
        // Two RIGHT presses from column 0 select the portfolio at index 2.
        Phone.press("RIGHT", "RIGHT", "SELECT");
        Phone.await(() -> (Integer) Phone.get(form, "status") == 2);
        stub.destroy();

        Phone.press("ASTERISK", "UP", "SELECT");
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != m);
        MIDlet again = Phone.restart();
        Object restarted = Phone.get(again, "currentScreen.currentForm");
        // selectedRow 2 and VOD.L's price and change show that both the choice and the fetched
        // quotes survived the restart.
        assertEquals(2, Phone.get(restarted, "selectedRow"));
        Object holdings = Phone.get(restarted, "holdingsGrid");
        assertEquals("VOD.L", Phone.cell(holdings, 1, 0));
        assertEquals("125.40", Phone.cell(holdings, 1, 1));
        assertEquals("+1.05%", Phone.cell(holdings, 1, 2));
    }
}
