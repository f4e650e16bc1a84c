/*
 * Opens the details of the first portfolio symbol against the stub and checks the title, the price
 * grid and the list of the other symbols. It counts the stub's logged requests to prove that
 * Refresh fetches again. Picking a symbol from the list reloads the same form, with the earlier
 * symbol now heading the list. Back returns to the portfolio.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Jobs: FIRE on a ticker shows its details; Refresh; another ticker of the portfolio; Back. */
public class DetailsTest {
    /**
     * Fixed query fragment that marks a details request for the first symbol; the trailing space
     * is part of the match.
     */
    private static final String REQUEST = "&f=nsxl1d1t1c1poghva2j1&s=GOOG ";

    /**
     * Counts the stub's logged request lines that contain the fragment, so each fetch of these
     * details adds one.
     */
    private static long requests() {
        return Phone.stubRequests.stream().filter(l -> l.contains(REQUEST)).count();
    }

    @Test
    public void detailsRefreshOtherTickerAndBack() throws Exception {
        Phone.startStub("stubs/settings.txt");
        MIDlet m = Phone.start();
        Phone.press("DOWN", "DOWN", "SELECT");
        Phone.await(() -> "QuotesScreen".equals(Phone.screen(m))
            && (Integer) Phone.get(m, "currentScreen.currentForm.state") == 1);
        Object form = Phone.get(m, "currentScreen.currentForm");
        assertEquals("Google Inc., Class A", Phone.call(Phone.get(form, "titleText"), "getText"));
        assertEquals("GOOG", Phone.call(Phone.get(form, "subtitleText"), "getText"));
        Object grid = Phone.get(form, "quoteGrid");
        assertEquals("512.30", Phone.cell(grid, 0, 0));
        assertEquals("+7.20", Phone.cell(grid, 0, 1));
        assertEquals(0xff00aa00, Phone.get(((Object[][]) Phone.get(grid, "cells"))[0][1], "foreColor"));
        String[][] pairs = {{"Date", "12/17/2026"}, {"Time", "4:00pm"}, {"Prev. Close", "505.10"},
            {"Open", "506.00"}, {"Day Low", "503.75"}, {"Day High", "515.20"}, {"Volume", "4012300"},
            {"Avg. Volume", "5230000"}, {"Market Cap", "160.2B"}};
        // Row 0 of the grid holds the price and the change, and the nine labelled pairs fill rows
        // 1 to 9, one pair per row.
        for (int i = 0; i < pairs.length; i++) {
            assertEquals(pairs[i][0], Phone.cell(grid, i + 1, 0));
            assertEquals(pairs[i][1], Phone.cell(grid, i + 1, 1));
        }
        assertEquals("Other quotes in Usa:", Phone.call(Phone.get(form, "footerNote"), "getText"));
        Object[] bullets = (Object[]) Phone.get(form, "bulletItems");
        // Twenty-one other symbols are listed: the 22 of the portfolio minus the one being viewed.
        assertEquals(21, bullets.length);
        assertEquals("YHOO", Phone.call(bullets[0], "getText"));
        assertEquals(1, requests());

        // Refresh on the right soft key sends a second request with the same fragment.
        Phone.press("SOFT2");
        Phone.await(() -> requests() == 2 && (Integer) Phone.get(form, "state") == 1);

        // down through the grid's rows to the first other ticker, which the quote service does not know
        Object yahoo = ((Object[]) Phone.get(form, "bulletItems"))[0];
        // DOWN is pressed until the first list item takes the focus, with a cap of 30 presses so a
        // failed walk still ends.
        for (int i = 0; i < 30 && Phone.get(form, "focused") != yahoo; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        Phone.await(() -> "YHOO".equals(Phone.call(Phone.get(form, "subtitleText"), "getText")));
        // Fields the service lacks show as N/A in both the title and the grid. The list is rebuilt
        // without the new symbol, so the previous one heads it.
        assertEquals("N/A", Phone.call(Phone.get(form, "titleText"), "getText"));
        assertEquals("N/A", Phone.cell(Phone.get(form, "quoteGrid"), 0, 0));
        assertEquals("N/A", Phone.cell(Phone.get(form, "quoteGrid"), 3, 1));
        assertEquals("GOOG", Phone.call(((Object[]) Phone.get(form, "bulletItems"))[0], "getText"));

        // Back, on the left soft key, leaves the details for the portfolio screen.
        Phone.press("SOFT1");
        Phone.await(() -> "PortfolioScreen".equals(Phone.screen(m)));
    }
}
