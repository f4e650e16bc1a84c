/*
 * Keeps the app's settings and quote data in one record store as ten records at fixed IDs: the
 * symbol groups, a flag byte, a selected-group byte, a data blob, five timestamps and the quote
 * URL. The constructor opens the store, recreates it when opening fails or its record count is
 * neither 0 nor 10, and seeds an empty store in ID order. Getters and setters then read or
 * overwrite single records, with longs packed by encodeLong and decodeLong. Record-store failures
 * are swallowed and give false, -1, null or a skipped write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the "galronor" record store open; every accessor addresses a fixed record ID, and the IDs
 * follow the order in which the constructor adds the records.
 */
public final class QuoteStore {
    public RecordStore recordStore;

    public QuoteStore() {
        try {
            if (recordStore == null) {
                try {
                    recordStore = RecordStore.openRecordStore("galronor", true);

                    //delete the record store if it has an unexpected record count
                    int recCount;
                    // Any count other than 0 or 10 cannot match the fixed IDs, so the store is
                    // dropped and reopened empty, which sends it through the seeding below.
                    if ((recCount = recordStore.getNumRecords()) != 10 && recCount != 0) {
                        recordStore.closeRecordStore();
                        RecordStore.deleteRecordStore("galronor");
                        recordStore = RecordStore.openRecordStore("galronor", true);
                    }
                } catch (RecordStoreException rse) {
                    // A failed open or count check is handled by deleting and recreating the
                    // store; errors from this retry are ignored.
                    try {
                        RecordStore.deleteRecordStore("galronor");
                        recordStore = RecordStore.openRecordStore("galronor", true);
                    } catch (Exception e2) {
                    }
                }
            }

            //empty record store?
            if (recordStore.getNumRecords() == 0) {
                try {
                    // Records in a new store get IDs 1 to 10 in the order added. This one-byte
                    // zero record is ID 1; writeSymbols then replaces it with the default groups.
                    byte[] noMarketFlag = new byte[1];    //0
                    recordStore.addRecord(noMarketFlag, 0, noMarketFlag.length);
                    // This record becomes ID 2, the flag record, so setFlag(false) must come after
                    // its addRecord or it would have no record to overwrite.
                    byte[] viewMode = new byte[1];
                    QuoteStore.this.writeSymbols(QuotesCanvas.GROUPS);
                    recordStore.addRecord(viewMode, 0, viewMode.length);
                    // Becomes ID 3, read by getSelectedGroup; its zero byte selects group 0.
                    byte[] updFlag = new byte[1];
                    QuoteStore.this.setFlag(false);
                    recordStore.addRecord(updFlag, 0, updFlag.length);
                    // Becomes ID 4, the blob record; a single byte is short enough that getBlob
                    // returns null until this record is replaced with longer data.
                    byte[] repaintFlag = new byte[1];   //3
                    recordStore.addRecord(repaintFlag, 0, repaintFlag.length);
                    // Becomes ID 5 for getLastUpdate; the four 8-byte records after it take IDs 6
                    // to 9, and eight zero bytes decode as 0.
                    byte[] lastUpdate = new byte[8];   //4
                    recordStore.addRecord(lastUpdate, 0, lastUpdate.length);
                    byte[] lastFetch = new byte[8];   //5
                    recordStore.addRecord(lastFetch, 0, lastFetch.length);
                    byte[] lastCheck = new byte[8];   //6
                    recordStore.addRecord(lastCheck, 0, lastCheck.length);
                    byte[] lastSave = new byte[8];   //7
                    recordStore.addRecord(lastSave, 0, lastSave.length);
                    byte[] lastView = new byte[8];   //8
                    recordStore.addRecord(lastView, 0, lastView.length);
                    // Becomes ID 10, encoded with the platform default charset, which getQuoteUrl
                    // uses to decode it.
                    String defUrl = "http://download.finance.yahoo.com/d/quotes"
                            + ".csv?e=.csv&f=sl1d1t1c1ohgv&s=";
                    byte[] urlBytes = defUrl.getBytes();
                    recordStore.addRecord(urlBytes, 0, urlBytes.length);  //9
                } catch (RecordStoreException rse) {
                }
            }
        } catch (RecordStoreException e) {
        }

    }

    /**
     * Copies the resource into memory one byte at a time and builds the image from those bytes; a
     * missing resource or bad image data gives null.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            InputStream is = path.getClass().getClass().getResourceAsStream(path);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int i;
            while ((i = is.read()) != -1) {
                os.write(i);
            }
            is.close();
            byte[] bytes = os.toByteArray();
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Reads record 1 as: a group count byte, then per group a name, a number byte and a symbol
     * count byte, then four strings per symbol. Row 0 of each group holds {name, number as text},
     * so a count of 2 makes a three-row array. Counts are signed bytes, and any read failure
     * returns null.
     */
    public final String[][][] readSymbols() {
        try {    //try to load from phone memory
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            String[][][] groups = new String[dis.readByte()][][];
            for (int g = 0; g < groups.length; g++) {
                String[] header = {dis.readUTF(), String.valueOf(dis.readByte())};
                String[][] symbols = new String[dis.readByte() + 1][];
                symbols[0] = header;
                for (int s = 1; s < symbols.length; s++) {
                    String[] data = new String[4];
                    data[0] = dis.readUTF();
                    data[1] = dis.readUTF();
                    data[2] = dis.readUTF();
                    data[3] = dis.readUTF();
                    symbols[s] = data;
                }
                groups[g] = symbols;
            }
            return groups;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Inverse of readSymbols: row 0 of each group must hold a name and a numeric string, and every
     * count and number must fit a signed byte (up to 127) to read back. A parse or null failure
     * aborts before setRecord, leaving record 1 unchanged.
     */
    public final void writeSymbols(String[][][] groups) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(groups.length);
            for (int g = 0; g < groups.length; g++) {
                dos.writeUTF(groups[g][0][0]);
                dos.writeByte(Integer.parseInt(groups[g][0][1]));
                dos.writeByte(groups[g].length - 1);
                for (int s = 1; s < groups[g].length; s++) {
                    dos.writeUTF(groups[g][s][0]);
                    dos.writeUTF(groups[g][s][1]);
                    dos.writeUTF(groups[g][s][2]);
                    dos.writeUTF(groups[g][s][3]);
                }
            }
            byte[] buf = baos.toByteArray();
            recordStore.setRecord(1, buf, 0, buf.length);
        } catch (Exception e) {
        }
    }

    //Check if flag is on.
    public final boolean isFlagOn() {
        try {
            // Only a stored 1 counts as on; any other byte is off.
            if (recordStore.getRecord(2)[0] == 1) {
                return true;
            }
        } catch (RecordStoreException e) {
        }
        return false;
    }

    //Set the flag
    public final void setFlag(boolean flag) {
        try {
            byte[] updFlag = {(byte) (flag ? 1 : 0)};
            recordStore.setRecord(2, updFlag, 0, updFlag.length);
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * The byte comes back signed, so setSelectedGroup(200) reads back as -56; -1 is also the
     * failure value.
     */
    public final byte getSelectedGroup() {
        try {
            return recordStore.getRecord(3)[0];
        } catch (RecordStoreException e) {
        }
        return -1;
    }

    public final void setSelectedGroup(int val) {
        try {
            byte[] mode = {(byte) val};
            recordStore.setRecord(3, mode, 0, mode.length);
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * A record of one byte or less, such as the seeded one, counts as no data.
     */
    public final byte[] getBlob() {
        try {
            byte[] quoteData = recordStore.getRecord(4);
            if (quoteData.length <= 1) {   //no quotedata
                return null;
            } else {
                return quoteData;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each timestamp getter returns -1 when the record cannot be read or holds fewer than eight
     * bytes.
     */
    public final long getLastUpdate() {
        try {
            byte[] lastUpdate = recordStore.getRecord(5);
            return decodeLong(lastUpdate);
        } catch (Exception e) {
        }
        return -1;
    }

    public final void setLastUpdate(long val) {
        try {
            byte[] lastUpdate = encodeLong(val);
            recordStore.setRecord(5, lastUpdate, 0, lastUpdate.length);
        } catch (Exception e) {
        }
    }

    public final long getLastFetch() {
        try {
            byte[] lastUpdate = recordStore.getRecord(6);
            return decodeLong(lastUpdate);
        } catch (Exception e) {
        }
        return -1;
    }

    public final void setLastFetch(long val) {
        try {
            byte[] lastUpdate = encodeLong(val);
            recordStore.setRecord(6, lastUpdate, 0, lastUpdate.length);
        } catch (Exception e) {
        }
    }

    public final long getLastCheck() {
        try {
            byte[] lastUpdate = recordStore.getRecord(7);
            return decodeLong(lastUpdate);
        } catch (Exception e) {
        }
        return -1;
    }

    public final void setLastCheck(long val) {
        try {
            byte[] lastUpdate = encodeLong(val);
            recordStore.setRecord(7, lastUpdate, 0, lastUpdate.length);
        } catch (Exception e) {
        }
    }

    public final long getLastSave() {
        try {
            byte[] lastUpdate = recordStore.getRecord(8);
            return decodeLong(lastUpdate);
        } catch (Exception e) {
        }
        return -1;
    }

    public final void setLastSave(long val) {
        try {
            byte[] lastUpdate = encodeLong(val);
            recordStore.setRecord(8, lastUpdate, 0, lastUpdate.length);
        } catch (Exception e) {
        }
    }

    public final long getLastView() {
        try {
            byte[] lastUpdate = recordStore.getRecord(9);
            return decodeLong(lastUpdate);
        } catch (Exception e) {
        }
        return -1;
    }

    public final void setLastView(long val) {
        try {
            byte[] lastUpdate = encodeLong(val);
            recordStore.setRecord(9, lastUpdate, 0, lastUpdate.length);
        } catch (Exception e) {
        }
    }

    /**
     * Decodes with the platform default charset, matching setQuoteUrl.
     */
    public final String getQuoteUrl() {
        try {
            return new String(recordStore.getRecord(10));
        } catch (RecordStoreException e) {
        }
        return null;
    }

    public final void setQuoteUrl(String val) {
        try {
            byte[] quoteUrl = val.getBytes();
            recordStore.setRecord(10, quoteUrl, 0, quoteUrl.length);
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Reads the first eight bytes big-endian and ignores any after them; fewer bytes throw
     * EOFException.
     */
    private static long decodeLong(byte[] longBits) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(longBits);
        DataInputStream dis = new DataInputStream(bais);
        long l = dis.readLong();
        dis.close();
        bais.close();
        return l;
    }

    /**
     * Writes eight big-endian bytes, so 1 becomes seven zero bytes followed by 1; closing a
     * ByteArrayOutputStream leaves toByteArray usable.
     */
    public static final byte[] encodeLong(long a) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(a);
        dos.close();
        baos.close();
        return baos.toByteArray();
    }

    //Reads a String array from 'path' in the jar
    public final String[] readStringArray(String path) {
        String[] b = null;
        try {
            InputStream is = getClass().getClass().getResourceAsStream(path);
            DataInputStream gevs = new DataInputStream(is);
            b = new String[gevs.readInt()];
            for (int i = 0; i < b.length; i++) {
                b[i] = gevs.readUTF();
            }
            gevs.close();
        } catch (IOException ioe) {
        }
        return b;
    }
}
