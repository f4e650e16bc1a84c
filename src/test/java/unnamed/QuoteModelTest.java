package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Rules: a line of the quote service's CSV. */
public class QuoteModelTest {
    @Test
    public void quotedTextKeepsItsCommasAndNaStaysAsItIs() {
        assertArrayEquals(new String[] {"Apple Inc., Common Stock", "AAPL", "92.15", "N/A", ""},
            QuoteModel.parseCsv("\"Apple Inc., Common Stock\",\"AAPL\",92.15,N/A,"));
    }
}
