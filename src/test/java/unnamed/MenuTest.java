/*
 * Walks the popup menu of the running MIDlet. It opens the top level, then the Help level under
 * the second entry. POUND steps back one level, SOFT2 closes the menu, and SOFT1 opens it again
 * with its four entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: the menu and its Help level open, move, and close a level at a time. */
public class MenuTest {
    @Test
    public void menuLevelsOpenAndClose() throws Exception {
        MIDlet m = Phone.start();
        Phone.press("ASTERISK");
        // The popup reads like a table, one entry per row in column 0. While it is open the soft
        // keys read Select and Cancel.
        Object list = Phone.get(m, "currentScreen.popup");
        assertEquals("Portfolios...", Phone.cell(list, 0, 0));
        assertEquals("Quit", Phone.cell(list, 3, 0));
        assertEquals("Select", Phone.get(m, "currentScreen.leftLabel"));
        assertEquals("Cancel", Phone.get(m, "currentScreen.rightLabel"));

        Phone.press("DOWN", "SELECT");
        list = Phone.get(m, "currentScreen.popup");
        assertEquals("Faqs", Phone.cell(list, 0, 0));
        assertEquals("Terms of Service", Phone.cell(list, 1, 0));

        // POUND closes only the Help level, leaving the top level with Help at row 1. SOFT2 then
        // closes the menu, and the left label goes back to Menu.
        Phone.press("POUND");
        assertEquals("Help", Phone.cell(Phone.get(m, "currentScreen.popup"), 1, 0));
        Phone.press("SOFT2");
        assertNull(Phone.get(m, "currentScreen.popup"));
        assertEquals("Menu", Phone.get(m, "currentScreen.leftLabel"));
        assertEquals("PortfolioScreen", Phone.screen(m));

        Phone.press("SOFT1");
        assertEquals(4, ((Object[][]) Phone.get(m, "currentScreen.popup.cells")).length);
    }
}
