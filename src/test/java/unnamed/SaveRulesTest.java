/*
 * Marks field 3 of a row in each of the first two portfolios, then edits the second portfolio in
 * SearchMenu. After saving, it checks that only that portfolio's edited rows changed and that the
 * edited row kept its field 3 marker.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Rules of saving: rows dropped and changed in one portfolio, the others and field 3 untouched. */
public class SaveRulesTest {
    @Test
    public void onlyTheEditedRowsChange() throws Exception {
        MIDlet m = Phone.start();
        Object resources = Phone.get(m, "resources");
        String[][][] before = (String[][][]) Phone.call(resources, "loadSymbols");
        // Field 3 is not edited on screen, so these markers show whether saving keeps it.
        before[0][1][3] = "x3";
        before[1][1][3] = "e3";
        Phone.call(resources, "saveSymbols", (Object) before);

        Phone.press("ASTERISK", "SELECT");
        Phone.await(() -> "SearchMenu".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        Phone.press("RIGHT", "SELECT");
        assertEquals("SAP.DE", Phone.cell(Phone.get(form, "holdingsGrid"), 1, 0));

        // Moves to SAP.DE's second field and answers 5, which becomes that row's field 1.
        Phone.press("DOWN", "DOWN", "RIGHT", "SELECT");
        Phone.answerTextBox("5", "OK");
        Phone.press("LEFT", "DOWN", "SELECT");
        // An empty ticker drops that row, so BMW.DE moves up to row 2.
        Phone.answerTextBox("", "OK");
        Phone.await(() -> "BMW.DE".equals(Phone.cell(Phone.get(form, "holdingsGrid"), 2, 0)));
        // POUND leaves SearchMenu and returns to the portfolio screen, with the edits saved.
        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));

        String[][][] after = (String[][][]) Phone.call(resources, "loadSymbols");
        assertArrayEquals(new String[] {"SAP.DE", "5", "", "e3"}, after[1][1]);
        assertArrayEquals(new String[] {"BMW.DE", "", "", ""}, after[1][2]);
        // The dropped row makes portfolio 1 one entry shorter. Every other portfolio must match
        // entry for entry.
        assertEquals(before[1].length - 1, after[1].length);
        for (int i = 0; i < before.length; i++) {
            if (i != 1) {
                assertEquals(before[i].length, after[i].length);
                for (int j = 0; j < before[i].length; j++) {
                    assertArrayEquals(before[i][j], after[i][j]);
                }
            }
        }
    }
}
