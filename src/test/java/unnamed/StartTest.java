/*
 * Starts the MIDlet and checks the first portfolio screen before any download: the splash delay,
 * the default names and holdings, and the soft key labels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: start shows the logo, then the portfolio screen. */
public class StartTest {
    @Test
    public void splashThenPortfolioScreen() throws Exception {
        long started = System.currentTimeMillis();
        MIDlet m = Phone.start();
        // Phone.start waits for the portfolio screen, so the time measured includes the logo's at
        // least 3000 ms.
        assertEquals(true, System.currentTimeMillis() - started >= 3000);

        Object form = Phone.get(m, "currentScreen.currentForm");
        Object[][] names = (Object[][]) Phone.get(form, "portfolioGrid.cells");
        assertEquals("Usa", Phone.cell(Phone.get(form, "portfolioGrid"), 0, 0));
        assertEquals("Currencies", Phone.cell(Phone.get(form, "portfolioGrid"), 0, 4));
        // Portfolio 0 is selected by default, so its name is red and the next one blue.
        assertEquals(0xffff0000, Phone.get(names[0][0], "foreColor"));
        assertEquals(0xff0000ff, Phone.get(names[0][1], "foreColor"));

        Object holdings = Phone.get(form, "holdingsGrid");
        assertEquals("Ticker", Phone.cell(holdings, 0, 0));
        assertEquals("GOOG", Phone.cell(holdings, 1, 0));
        // Before any quotes arrive the price shows a dash. AA in row 22 is the last default
        // holding.
        assertEquals("-", Phone.cell(holdings, 1, 1));
        assertEquals("AA", Phone.cell(holdings, 22, 0));
        assertEquals("Totals", Phone.cell(Phone.get(form, "totalsGrid"), 0, 0));
        assertEquals("Menu", Phone.get(m, "currentScreen.leftLabel"));
        assertEquals("Refresh", Phone.get(m, "currentScreen.rightLabel"));
    }
}
