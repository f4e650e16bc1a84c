/*
 * Reads the stored symbols before and after two edits on the search table that should change
 * nothing: a Cancel on a filled text box, and an empty OK on the blank row. The wait on the
 * canvas's running flag marks the return from each text box before the table is read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: Cancel in the text box changes nothing, and a blank row left empty adds nothing. */
public class CancelTest {
    @Test
    public void cancelAndAnEmptyBlankRowChangeNothing() throws Exception {
        MIDlet m = Phone.start();
        Object resources = Phone.get(m, "resources");
        // loadSymbols is called directly on the MIDlet's resources so its result can be compared,
        // array by array, with what it returns after leaving the search screen.
        String[][][] before = (String[][][]) Phone.call(resources, "loadSymbols");
        Phone.press("ASTERISK", "SELECT");
        Phone.await(() -> "SearchMenu".equals(Phone.screen(m)));
        Object table = Phone.get(m, "currentScreen.currentForm.holdingsGrid");

        Phone.press("DOWN", "DOWN", "SELECT");
        Phone.answerTextBox("XXX", "Cancel");
        Phone.await(() -> Phone.get(m, "currentScreen.running").equals(true));
        assertEquals("GOOG", Phone.cell(table, 1, 0));

        for (int i = 0; i < 22; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        Phone.answerTextBox("", "OK");
        Phone.await(() -> Phone.get(m, "currentScreen.running").equals(true));
        // An empty answer on the blank row leaves nothing to wait for, so a short pause lets any
        // late change show before the row count is checked.
        Thread.sleep(200);
        assertEquals(24, ((Object[][]) Phone.get(table, "cells")).length);

        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        String[][][] after = (String[][][]) Phone.call(resources, "loadSymbols");
        // Every inner array must match element by element, and each outer entry must keep its
        // length.
        for (int i = 0; i < before.length; i++) {
            for (int j = 0; j < before[i].length; j++) {
                assertArrayEquals(before[i][j], after[i][j]);
            }
            assertEquals(before[i].length, after[i].length);
        }
    }
}
