/*
 * Checks PortfolioStore against the emulator's in-memory record store: a new store holds the
 * defaults, symbols and quotes read back as saved, and a store of another layout is rebuilt. The
 * store named galronor is deleted before each test, so every test starts from nothing. Each test
 * opens its own PortfolioStore and closes its record store at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules: PortfolioStore's records. */
public class PortfolioStoreTest {
    /**
     * Starts the emulator once for the class, with record stores kept in memory, so RecordStore
     * works without loading the MIDlet.
     */
    @BeforeClass
    public static void device() {
        Phone.device();
    }

    @Before
    public void noStore() throws Exception {
        try {
            // Deleting fails when no store exists yet, as before the first test, and that failure
            // is ignored.
            RecordStore.deleteRecordStore("galronor");
        } catch (Exception e) {
            // none yet
        }
    }

    @Test
    public void aNewStoreHoldsTheDefaults() throws Exception {
        PortfolioStore store = new PortfolioStore();
        // The defaults make 14 records, the same count that the rebuild test expects.
        assertEquals(14, store.store.getNumRecords());
        String[][][] portfolios = store.loadSymbols();
        assertEquals(5, portfolios.length);
        // Entry 0 of a portfolio holds its name and a second field. The entries after it are
        // four-field holdings, blank where unset.
        assertArrayEquals(new String[] {"Usa", "1"}, portfolios[0][0]);
        assertArrayEquals(new String[] {"GOOG", "", "", ""}, portfolios[0][1]);
        assertEquals(23, portfolios[0].length);
        assertEquals("Currencies", portfolios[4][0][0]);
        assertFalse(store.isFlagSet());
        assertEquals(0, store.getSelectedPortfolio());
        // No quotes have been saved yet, so loadQuotes gives null.
        assertNull(store.loadQuotes());
        assertTrue(store.getQuoteUrlA().endsWith("&f=sl1d1t1c1ohgv&s="));
        assertTrue(store.getQuoteUrlB().endsWith("&f=nsxl1d1t1c1poghva2j1&s="));
        store.store.closeRecordStore();
    }

    @Test
    public void symbolsAndQuotesReadBackAsSaved() throws Exception {
        PortfolioStore store = new PortfolioStore();
        String[][][] portfolios = {
            {{"Mine", "2"}, {"IBM", "10", "95.5", "x"}, {"KO", "", "", ""}},
            {{"Empty", "0"}}
        };
        store.saveSymbols(portfolios);
        String[][][] read = new PortfolioStore().loadSymbols();
        assertEquals(2, read.length);
        assertArrayEquals(portfolios[0][1], read[0][1]);
        assertArrayEquals(portfolios[0][0], read[0][0]);
        assertEquals(1, read[1].length);

        Object[] row = new Object[17];
        for (int i = 0; i < 17; i++) {
            // A quote row has 17 fields, with Bytes at 3, 10, 12 and 14 and strings elsewhere.
            // There i % 3 - 1 gives -1, 0, -1 and 1, so every sign is stored.
            row[i] = (i == 3 || i == 10 || i == 12 || i == 14) ? (Object) new Byte((byte) (i % 3 - 1)) : "v" + i;
        }
        // Totals have 10 fields, with Bytes at 1, 3, 5 and 7: the same layout that SyncTaskTest
        // reads from the wire.
        Object[] totals = {"t0", new Byte((byte) 1), "t2", new Byte((byte) -1), "t4", new Byte((byte) 0),
            "t6", new Byte((byte) 1), "t8", "t9"};
        store.saveQuotes(new Object[] {new Object[][] {row}, totals});
        Object[] quotes = store.loadQuotes();
        assertArrayEquals(row, ((Object[][]) quotes[0])[0]);
        assertArrayEquals(totals, (Object[]) quotes[1]);

        // a row of the wrong shape is not saved and the stored quotes stay
        store.saveQuotes(new Object[] {new Object[][] {{"IBM"}}, totals});
        assertArrayEquals(row, ((Object[][]) store.loadQuotes()[0])[0]);
        store.store.closeRecordStore();
    }

    @Test
    public void aStoreOfAnotherLayoutIsBuiltAgain() throws Exception {
        RecordStore old = RecordStore.openRecordStore("galronor", true);
        // Two one-byte records make a store that doesn't match the layout, so the constructor must
        // replace them with the 14 default records.
        old.addRecord(new byte[] {9}, 0, 1);
        old.addRecord(new byte[] {9}, 0, 1);
        old.closeRecordStore();
        PortfolioStore store = new PortfolioStore();
        assertEquals(14, store.store.getNumRecords());
        assertEquals(5, store.loadSymbols().length);
        store.store.closeRecordStore();
    }
}
