/*
 * Edits the first symbol's quantity and a second figure in the search table through the platform
 * TextBox. It then refreshes the portfolio and checks two computed gain cells. Along the way it
 * checks that the MIDlet keeps the canvas as its displayed item while the box is up, and that a
 * stop followed by a start leaves one LoopCanvas.run thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Job: edit a quantity and a price; after Back and Refresh the gains follow them. */
public class EditTest {
    @Test
    public void editedFiguresDriveTheGains() throws Exception {
        Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Phone.acceptTerms(m);
        Phone.press("ASTERISK", "SELECT");
        Phone.await(() -> "SearchMenu".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        Object table = Phone.get(form, "holdingsGrid");
        assertEquals("Quantity", Phone.cell(table, 0, 1));
        assertEquals("GOOG", Phone.cell(table, 1, 0));

        // Two DOWN presses reach the first symbol row and RIGHT moves to the quantity column, so
        // SELECT opens a box titled with that column's header.
        Phone.press("DOWN", "DOWN", "RIGHT", "SELECT");
        Phone.await(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof TextBox);
        TextBox box = (TextBox) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        assertEquals("Quantity", box.getTitle());
        assertSame(Phone.get(m, "currentScreen"), Phone.get(m, "displayedItem"));
        Phone.answerTextBox("10", "OK");
        Phone.await(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == Phone.get(m, "currentScreen"));
        assertEquals("10", Phone.cell(table, 1, 1));

        // a stop followed at once by a start, as around the box, leaves one loop running
        Object canvas = Phone.get(m, "currentScreen");
        Phone.call(canvas, "stop");
        Phone.call(canvas, "start");
        // The pause gives a stopped loop time to end before every live stack is scanned for a
        // LoopCanvas.run frame.
        Thread.sleep(300);
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
            .anyMatch(e -> e.getClassName().equals("unnamed.LoopCanvas") && e.getMethodName().equals("run"))).count());

        // RIGHT moves on to column 2, which takes 500.
        Phone.press("RIGHT", "SELECT");
        Phone.answerTextBox("500", "OK");
        Phone.await(() -> "500".equals(Phone.cell(table, 1, 2)));

        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
        Object portfolio = Phone.get(m, "currentScreen.currentForm");
        Phone.press("SOFT2");
        Phone.await(() -> (Integer) Phone.get(portfolio, "status") == 2);
        // With the stub's quote of 512.30 and change of 7.20, column 8 is 10 × 7.20 = 72.00 and
        // column 9 is 10 × (512.30 − 500) = 123.00.
        assertEquals("+123.00", Phone.cell(Phone.get(portfolio, "holdingsGrid"), 1, 9));
        assertEquals("+72.00", Phone.cell(Phone.get(portfolio, "holdingsGrid"), 1, 8));
    }
}
