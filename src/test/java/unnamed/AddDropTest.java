/*
 * Adds a symbol in the blank row of the search table and clears another row. It then checks the
 * portfolio grid, and checks it again after quitting and restarting the MIDlet, to show both
 * changes were kept. The stub is started before the MIDlet so that the refresh sent by SOFT2 can
 * bring the portfolio's status to 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: add a symbol and drop another; the portfolio screen shows both, and so does a restart. */
public class AddDropTest {
    @Test
    public void addAndDropSurviveARestart() throws Exception {
        Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Phone.acceptTerms(m);
        Object portfolio = Phone.get(m, "currentScreen.currentForm");
        Phone.press("SOFT2");
        Phone.await(() -> (Integer) Phone.get(portfolio, "status") == 2);

        Phone.press("ASTERISK", "SELECT");
        Phone.await(() -> "SearchMenu".equals(Phone.screen(m)));
        Object table = Phone.get(m, "currentScreen.currentForm.holdingsGrid");
        // Row 23 comes after the header row and 22 symbol rows, and it starts empty.
        assertEquals("", Phone.cell(table, 23, 0));
        // Twenty-four DOWN presses move the cursor onto that blank row before SELECT opens the
        // text box.
        for (int i = 0; i < 24; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        Phone.answerTextBox("NEW1", "OK");
        // A symbol entered in the blank row grows the table from 24 to 25 rows, leaving a fresh
        // blank row at 24.
        Phone.await(() -> ((Object[][]) Phone.get(table, "cells")).length == 25);
        assertEquals("NEW1", Phone.cell(table, 23, 0));
        assertEquals("", Phone.cell(table, 24, 0));

        // Twenty-two UP presses return to the first symbol row. An empty answer there removes the
        // row, so the table shrinks back to 24 rows and the next symbol moves up to row 1.
        for (int i = 0; i < 22; i++) {
            Phone.press("UP");
        }
        Phone.press("SELECT");
        Phone.answerTextBox("", "OK");
        Phone.await(() -> ((Object[][]) Phone.get(table, "cells")).length == 24);
        assertEquals("YHOO", Phone.cell(table, 1, 0));

        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        Object holdings = Phone.get(m, "currentScreen.currentForm.holdingsGrid");
        assertEquals("YHOO", Phone.cell(holdings, 1, 0));
        // The removed row is gone from the portfolio grid, so the new symbol sits at row 22 rather
        // than 23.
        assertEquals("NEW1", Phone.cell(holdings, 22, 0));

        // Moving up from the first menu entry reaches Quit. The wait ends once the bridge no
        // longer reports this MIDlet, and the restarted one must read back the same holdings.
        Phone.press("ASTERISK", "UP", "SELECT");
        Phone.await(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != m);
        MIDlet again = Phone.restart();
        holdings = Phone.get(again, "currentScreen.currentForm.holdingsGrid");
        assertEquals("YHOO", Phone.cell(holdings, 1, 0));
        assertEquals("NEW1", Phone.cell(holdings, 22, 0));
    }
}
