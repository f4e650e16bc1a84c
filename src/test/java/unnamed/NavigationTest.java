/*
 * Drives the arrow keys through Phone and, after each press, reads the cursor and scroll fields of
 * the form's names, holdings and totals grids by reflection. Each step starts from wherever the
 * previous press left the focus, so the presses only make sense in this order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: UP/DOWN move between the grids, LEFT/RIGHT inside one, holdings and totals scroll together. */
public class NavigationTest {
    @Test
    public void focusMovesAndGridsScrollTogether() throws Exception {
        MIDlet m = Phone.start();
        Object form = Phone.get(m, "currentScreen.currentForm");
        Object names = Phone.get(form, "portfolioGrid");
        Object holdings = Phone.get(form, "holdingsGrid");
        Object totals = Phone.get(form, "totalsGrid");

        Phone.press("RIGHT");
        assertEquals(1, Phone.call(names, "getCursorCol"));
        // DOWN from the names puts the focus on the holdings at row 0, the header row.
        Phone.press("DOWN");
        assertSame(holdings, Phone.get(form, "focused"));
        assertEquals(0, Phone.call(holdings, "getCursorRow"));

        // UP from the names goes round to the totals; UP again enters the holdings at their last row
        Phone.press("UP", "UP");
        assertSame(totals, Phone.get(form, "focused"));
        Phone.press("UP");
        assertSame(holdings, Phone.get(form, "focused"));
        // Row 22 is the last row: the default first portfolio has 23 entries, entry 0 being its
        // name, so it holds 22 tickers in rows 1 to 22 under the header.
        assertEquals(22, Phone.call(holdings, "getCursorRow"));
        assertNotEquals(0, Phone.get(holdings, "scrollY"));

        for (int i = 0; i < 8; i++) {
            Phone.press("RIGHT");
        }
        // Eight RIGHT presses from column 0 reach column 8 and make the holdings scroll sideways.
        // The totals follow with the same column and the same scrollX.
        assertEquals(8, Phone.call(holdings, "getCursorCol"));
        assertNotEquals(0, Phone.get(holdings, "scrollX"));
        assertEquals(8, Phone.call(totals, "getCursorCol"));
        assertEquals(Phone.get(holdings, "scrollX"), Phone.get(totals, "scrollX"));

        // DOWN from the holdings' last row moves the focus to the totals. LEFT there also moves
        // the holdings' cursor, from 8 to 7, and keeps both offsets equal.
        Phone.press("DOWN", "LEFT");
        assertSame(totals, Phone.get(form, "focused"));
        assertEquals(7, Phone.call(holdings, "getCursorCol"));
        assertEquals(Phone.get(totals, "scrollX"), Phone.get(holdings, "scrollX"));
    }
}
