/*
 * Seeds two holdings into the first portfolio, accepts the terms, and refreshes through the stub
 * quote server. It then checks the holdings and totals grids cell by cell and the colours of the
 * gains. Finally it checks the fetch that SELECT on the second portfolio's name starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: Refresh fills the table with the quotes and the gains; FIRE on another name fetches it. */
public class RefreshTest {
    @Test
    public void refreshThenAnotherPortfolio() throws Exception {
        Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Object resources = Phone.get(m, "resources");
        String[][][] portfolios = (String[][][]) Phone.call(resources, "loadSymbols");
        // GOOG: 10 shares bought at 500. MSFT, in row 3: 100 shares at 30.12.
        portfolios[0][1] = new String[] {"GOOG", "10", "500", ""};
        portfolios[0][3] = new String[] {"MSFT", "100", "30.12", ""};
        Phone.call(resources, "saveSymbols", (Object) portfolios);
        Phone.acceptTerms(m);

        Object form = Phone.get(m, "currentScreen.currentForm");
        Phone.press("SOFT2");
        // Waits for form status 2, which the form reaches once the refresh has filled the grids.
        Phone.await(() -> (Integer) Phone.get(form, "status") == 2);
        Object holdings = Phone.get(form, "holdingsGrid");
        // Worked numbers for GOOG: 10 × 512.30 = 5123.00 against a cost of 10 × 500 = 5000.00.
        // That is a gain of +123.00, or +2.46% of the cost.
        String[] goog = {"GOOG", "512.30", "+1.43%", "4012300", "4:00pm", "503.75", "515.20", "506.00",
            "+72.00", "+123.00", "+2.46%", "5123.00", "5000.00"};
        for (int i = 0; i < goog.length; i++) {
            assertEquals(goog[i], Phone.cell(holdings, 1, i));
        }
        Object[][] cells = (Object[][]) Phone.get(holdings, "cells");
        // A positive change is drawn green (ARGB 0xff00aa00) and a negative one red (0xffff0000).
        assertEquals(0xff00aa00, Phone.get(cells[1][2], "foreColor"));
        assertEquals("-26.00", Phone.cell(holdings, 3, 8));
        assertEquals(0xffff0000, Phone.get(cells[3][8], "foreColor"));
        assertEquals("N/A", Phone.cell(holdings, 2, 1));

        Object totals = Phone.get(form, "totalsGrid");
        // Totals: +72.00 and -26.00 sum to +46.00. 8109.00 - 5123.00 leaves 2986.00 for MSFT's 100
        // shares. 5000.00 + 3012.00 = 8012.00. And 46 / (8109 - 46) gives +0.57%.
        assertEquals("+46.00", Phone.cell(totals, 0, 8));
        assertEquals("+0.57%", Phone.cell(totals, 0, 2));
        assertEquals("8109.00", Phone.cell(totals, 0, 11));
        assertEquals("8012.00", Phone.cell(totals, 0, 12));

        // RIGHT moves to the second name and SELECT fetches that portfolio, whose first ticker
        // SAP.DE replaces GOOG in row 1.
        Phone.press("RIGHT", "SELECT");
        Phone.await(() -> "SAP.DE".equals(Phone.cell(holdings, 1, 0)) && (Integer) Phone.get(form, "status") == 2);
        assertEquals("38.20", Phone.cell(holdings, 1, 1));
        assertEquals(1, Phone.get(form, "selectedRow"));
        Object[][] names = (Object[][]) Phone.get(form, "portfolioGrid.cells");
        // The selected name turns red and the others blue, and the choice is saved as portfolio 1.
        assertEquals(0xffff0000, Phone.get(names[0][1], "foreColor"));
        assertEquals(0xff0000ff, Phone.get(names[0][0], "foreColor"));
        assertEquals((byte) 1, Phone.call(resources, "getSelectedPortfolio"));
    }
}
