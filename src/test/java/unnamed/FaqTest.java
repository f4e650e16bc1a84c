/*
 * Opens Help > Faqs and checks the number of questions, the first question's text and its initial
 * focus. It walks the focus down to the last question, which forces the form to scroll. It then
 * opens an answer and steps back with POUND twice: first to the list with the focus kept, then out
 * to the portfolio.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: Help > Faqs lists the questions of /faq.dat; FIRE shows an answer; Back goes back a step. */
public class FaqTest {
    @Test
    public void questionsAnswersAndBack() throws Exception {
        MIDlet m = Phone.start();
        // Menu, then Help as the second entry, then Faqs as the first entry of that level.
        Phone.press("ASTERISK", "DOWN", "SELECT", "SELECT");
        Phone.await(() -> "MainScreen".equals(Phone.screen(m)));
        Object form = Phone.get(m, "currentScreen.currentForm");
        Object[] items = (Object[]) Phone.get(form, "faqItems");
        assertEquals(6, items.length);
        assertEquals("1) How do I see the quotes of a portfolio?", Phone.call(items[0], "getText"));
        assertSame(items[0], Phone.get(form, "focused"));

        // a question below the view is reached after the form has scrolled to it
        for (int i = 0; i < 20 && Phone.get(form, "focused") != items[5]; i++) {
            Phone.press("DOWN");
        }
        assertSame(items[5], Phone.get(form, "focused"));
        assertTrue((Integer) Phone.get(form, "scrollPos") > 0);

        Phone.press("SELECT");
        // SELECT shows the answer and sets state 3. POUND from there goes back to the list in
        // state 2 with the same question still focused.
        assertEquals(3, Phone.get(form, "state"));
        assertTrue(((String) Phone.call(Phone.get(form, "answerText"), "getText")).startsWith("Open Menu > Portfolios..."));

        Phone.press("POUND");
        assertEquals(2, Phone.get(form, "state"));
        assertSame(items[5], Phone.get(form, "focused"));
        Phone.press("UP");
        assertSame(items[4], Phone.get(form, "focused"));
        // A second POUND, now from the list, leaves the Faqs for the portfolio screen.
        Phone.press("POUND");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
    }
}
