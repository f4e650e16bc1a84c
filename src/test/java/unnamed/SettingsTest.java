/*
 * Writes a settings file for the stub server: key 1 is a quote URL, key 3 a page and key 4 a
 * message. It then refreshes three times and checks when each setting takes effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job: the settings that the portfolio server sends: a message, a quote URL, a page to open. */
public class SettingsTest {
    private static final String URL_A = "http://quotes2.example/d/quotes.csv?e=.csv&f=sl1d1t1c1ohgv&s=";

    @Test
    public void messageAndQuoteUrlAfterARefresh() throws Exception {
        File settings = File.createTempFile("settings", ".txt");
        settings.deleteOnExit();
        try (FileWriter out = new FileWriter(settings)) {
            out.write("# test settings\n1=" + URL_A + "\n3=http://tickerpad.example/news\n4=Market closed today\n");
        }
        Phone.startStub(settings.getPath());
        MIDlet m = Phone.start();
        Phone.acceptTerms(m);
        Object form = Phone.get(m, "currentScreen.currentForm");

        // the settings are asked for once a holdings update has been made in this run
        Phone.press("SOFT2");
        Phone.await(() -> (Integer) Phone.get(form, "status") == 2);
        // After the first refresh, no request has named the new quote host.
        assertEquals(0, Phone.stubRequests.stream().filter(l -> l.contains("quotes2.example")).count());
        Phone.press("SOFT2");
        // After the second refresh: the message box shows key 4's text, the host is asked to open
        // key 3's page, and key 1 becomes quote URL A.
        Phone.await(() -> "Market closed today".equals(Phone.message(m))
            && Phone.hostMessages.contains("MIDlet requests that the device handle the following URL: http://tickerpad.example/news")
            && URL_A.equals(Phone.call(Phone.get(m, "resources"), "getQuoteUrlA")));
        // Later quote requests are URL A with the tickers appended, GOOG first.
        Phone.await(() -> Phone.stubRequests.stream().anyMatch(l -> l.startsWith("GET " + URL_A + "GOOG,")));

        Phone.press("SOFT2");
        // A third refresh clears the message and ends with feed state 2, with GOOG's price still
        // read from the stub.
        Phone.await(() -> Phone.message(m) == null && (Integer) Phone.get(form, "feed.state") == 2);
        assertEquals("512.30", Phone.cell(Phone.get(form, "holdingsGrid"), 1, 1));
    }
}
