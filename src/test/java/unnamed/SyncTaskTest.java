/*
 * Builds holdings answers in the form SyncTask.parseQuotes reads and checks the rows and totals it
 * returns. It also checks that another version gives nothing and that a short answer throws.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

/** Rules: the holdings answer read into rows and totals. */
public class SyncTaskTest {
    /**
     * Entry 0 is the portfolio's name. The two holdings after it mean parseQuotes expects two
     * rows.
     */
    private static final String[][] PORTFOLIO = {{"Mine", "1"}, {"IBM", "1", "2", ""}, {"KO", "", "", ""}};

    /**
     * Writes a version short, then fields 1 to 16 for each row, then 10 totals, all through
     * XorOutputStream. Rows have bytes at 3, 10, 12 and 14 and UTF strings elsewhere. Totals have
     * bytes at 1, 3, 5 and 7 and strings elsewhere.
     */
    private static byte[] answer(int version, int rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new XorOutputStream(bytes, (byte) 0xAA));
        out.writeShort(version);
        for (int r = 0; r < rows; r++) {
            for (int j = 1; j < 17; j++) {
                if (j == 3 || j == 10 || j == 12 || j == 14) {
                    out.writeByte(j == 3 ? -1 : 1);
                } else {
                    out.writeUTF("r" + r + "v" + j);
                }
            }
        }
        for (int j = 0; j < 10; j++) {
            if (j % 2 == 1 && j < 8) {
                out.writeByte(j == 1 ? -1 : 0);
            } else {
                out.writeUTF("t" + j);
            }
        }
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void rowsStartWithTheTickerAndKeepTheWireOrder() throws IOException {
        Object[] quotes = SyncTask.parseQuotes(answer(1, 2), PORTFOLIO);
        Object[][] rows = (Object[][]) quotes[0];
        // The wire carries no field 0: parseQuotes puts the ticker there, KO for row 1, and keeps
        // the other 16 fields in wire order.
        assertArrayEquals(new Object[] {"KO", "r1v1", "r1v2", new Byte((byte) -1), "r1v4", "r1v5", "r1v6",
            "r1v7", "r1v8", "r1v9", new Byte((byte) 1), "r1v11", new Byte((byte) 1), "r1v13",
            new Byte((byte) 1), "r1v15", "r1v16"}, rows[1]);
        assertArrayEquals(new Object[] {"t0", new Byte((byte) -1), "t2", new Byte((byte) 0), "t4",
            new Byte((byte) 0), "t6", new Byte((byte) 0), "t8", "t9"}, (Object[]) quotes[1]);
    }

    @Test
    public void otherVersionsAndShortAnswersGiveNothing() throws IOException {
        // Version 2 gives null instead of rows.
        assertNull(SyncTask.parseQuotes(answer(2, 2), PORTFOLIO));
        try {
            // One row for a two-holding portfolio runs out of bytes, and the EOFException reaches
            // the caller.
            SyncTask.parseQuotes(answer(1, 1), PORTFOLIO);
            fail("an answer for fewer rows than the portfolio has must not be read");
        } catch (EOFException e) {
            // expected
        }
    }
}
