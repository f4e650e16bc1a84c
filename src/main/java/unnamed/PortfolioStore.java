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
 * 
 * <p>Title: PortfolioStore</p>
 * <p>Description: manage portfolio persistent storage</p>
 *
 */

public final class PortfolioStore {


	/**
	 * Records 1 to 14 each hold one value at a fixed id; the getters and setters below address
	 * them by those ids.
	 */
	public RecordStore store;
	/**
	 * Each group's row 0 is {name, line type} and every other row is {symbol, "", "", ""}. Group
	 * and row counts are saved as single signed bytes, so each must stay at or below 127 to read
	 * back unchanged.
	 */
	private static String[][][] defaultSymbols = {
		{ { "Usa", "1" },
					{ "GOOG", "", "", "" }, { "YHOO", "", "", "" }, { "MSFT", "", "", "" },
					{ "AAPL", "", "", "" }, { "AMZN", "", "", "" }, { "EBAY", "", "", "" },
					{ "IBM", "", "", "" }, { "JAVA", "", "", "" }, { "DELL", "", "", "" },
					{ "HPQ", "", "", "" }, { "INTC", "", "", "" }, { "AMD", "", "", "" },
					{ "CSCO", "", "", "" }, { "KO", "", "", "" }, { "MCD", "", "", "" },
					{ "DIS", "", "", "" }, { "GE", "", "", "" }, { "C", "", "", "" },
					{ "XOM", "", "", "" }, { "GM", "", "", "" }, { "HD", "", "", "" },
					{ "AA", "", "", "" },
					},

		{ { "Eu", "2" },
					{ "SAP.DE", "", "", "" }, { "IFX.DE", "", "", "" }, { "BMW.DE", "", "", "" },
					{ "VIV.PA", "", "", "" }, { "BNP.PA", "", "", "" }, { "RNO.PA", "", "", "" },
					{ "STM.MI", "", "", "" }, { "F.MI", "", "", "" }, { "ENI.MI", "", "", "" },
					{ "BBVA.MC", "", "", "" }, { "TEF.MC", "", "", "" }, { "PHI.AS", "", "", "" },
					{ "UNIA.AS", "", "", "" }, { "AABA.AS", "", "","" },
					},

		{ { "Uk", "3" },
					{ "VOD.L", "", "", "" }, { "BP.L", "", "", "" }, { "HSBA.L", "", "", "" },
					{ "BATS.L", "", "", "" }, { "LLOY.L", "", "", "" }, { "RR.L", "", "", "" },
					{ "RTR.L", "", "", "" }, { "BSY.L", "", "", "" }, { "BT-A.L", "", "", "" },
					{ "ITV.L", "", "", "" }, { "CW.L", "", "", "" }, { "BAY.L", "", "", "" },
					{ "ICI.L", "", "", "" },
					},

		{ { "Indices", "0" },
					{ "^DJI", "", "", "" }, { "^GSPC", "", "", "" }, { "^IXIC", "", "", "" },
					{ "^FTSE", "", "", "" }, { "^GDAXI", "", "", "" }, { "^FCHI", "", "", "" },
					{ "^SPMIB", "", "", "" }, { "^IBEX", "", "", "" }, { "^SSMI", "", "", "" },
					{ "^OMX", "", "", "" },
		},

		{ { "Currencies", "0" },
					{ "USDEUR=X", "", "", "" }, { "USDJPY=X", "", "", "" }, { "USDCAD=X", "", "", "" },
					{ "USDGPD=X", "", "", "" }, { "USDAUD=X", "", "", "" }, { "USDCHF=X", "", "", "" }
		}
	};


	/**
	 * Initialize the portfolio stored data
	 */
	public PortfolioStore() {

		try {

			// open/initialize the store record
			if (store == null) {
				try {
					store = RecordStore.openRecordStore("galronor", true);
					int n = store.getNumRecords();
					
					// A full store has exactly 14 records. Any other non-zero count is a layout
					// this class does not read, so the store is recreated empty and then refilled
					// below.
					if ((n != 14) && (n != 0)) {
						//incompatible version. re-initialize
						store.closeRecordStore();
						// The store must be closed first, because deleting a record store that is
						// still open throws.
						RecordStore.deleteRecordStore("galronor");
						store = RecordStore.openRecordStore("galronor", true);
					}

				} catch (RecordStoreException rse) {
					// incorrect record store. delete and try again
					try {
						// Only one delete-and-reopen is tried. If it also fails, store keeps
						// whatever value it had.
						RecordStore.deleteRecordStore("galronor");
						store = RecordStore.openRecordStore("galronor", true);

					} catch (Exception io) {
						// unable to open store. N/A;
					}
				}
			}

			// if no records, create and initialize record store entries
			if (store.getNumRecords() == 0) {
				try {
					// placeholder for the symbol list; record 1
					byte[] dummy = new byte[1];
					// The getters use fixed ids 1 to 14, so records must be added in exactly this
					// order. Record 1 must exist before saveSymbols, because that method only
					// replaces it with setRecord.
					store.addRecord(dummy, 0, dummy.length);

					// write the default symbol list into record 1
					saveSymbols(defaultSymbols);

					// reinit flag. initially false; record 2
					dummy = new byte[1];
					store.addRecord(dummy, 0, dummy.length);
					// Overwrites the placeholder in record 2 with a single 0 byte.
					setFlag(false);

					// selected portfolio; record 3
					dummy = new byte[1];
					store.addRecord(dummy, 0, dummy.length);

					// saved quotes; record 4
					byte[] settings = new byte[2];
					// Two zero bytes read back as a short count of 0, so loadQuotes returns null
					// until settings are saved.
					store.addRecord(settings, 0, settings.length);

					// last update time; record 5
					dummy = new byte[8];
					// Eight zero bytes decode to 0L. The time getters therefore return 0 until a
					// value is set, and -1 only when the read fails.
					store.addRecord(dummy, 0, dummy.length);

					// period start potential; record 6
					dummy = new byte[8];
					store.addRecord(dummy, 0, dummy.length);

					// period end potential; record 7
					dummy = new byte[8];
					store.addRecord(dummy, 0, dummy.length);

					// updater start time; record 8
					byte[] state = new byte[8];
					store.addRecord(state, 0, state.length);

					// updater end time; record 9
					byte[] state2 = new byte[8];
					store.addRecord(state2, 0, state2.length);

					// default check time; record 10
					byte[] timeStamp1 = new byte[8];
					store.addRecord(timeStamp1, 0, timeStamp1.length);

					// quote url A; record 11
					byte[] qurlA = "http://download.finance.yahoo.com/d/quotes.csv?e=.csv&f=sl1d1t1c1ohgv&s=".getBytes();
					// Stored as bytes in the platform default encoding and read back with new
					// String(byte[]).
					store.addRecord(qurlA, 0, qurlA.length);

					// quote url B; record 12
					byte[] qurlB = "http://download.finance.yahoo.com/d/quotes.csv?e=.csv&f=nsxl1d1t1c1poghva2j1&s=".getBytes();
					store.addRecord(qurlB, 0, qurlB.length);

					// last update end time; record 13
					byte[] timeStamp2 = new byte[8];
					store.addRecord(timeStamp2, 0, timeStamp2.length);

					// version ; record 14
					byte[] version = new byte[4];
					// Four zero bytes, so getVersion returns 0 on a newly built store.
					store.addRecord(version, 0, version.length);

				} catch (RecordStoreException rse2) {
					// unable to initialize store. N/A;
				}
			}

		} catch (RecordStoreException rse1) {
			// Record Store error. Ignore
		}
	}

	/**
	 * Load a PNG Image from the application JAR file
	 */
	public static final Image loadImage(String filename) {
		// Stays null if the resource cannot be read or decoded, because every exception is
		// swallowed.
		Image img = null;
		try {
			InputStream is = filename.getClass().getClass().getResourceAsStream(filename);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch;
			// Reads one byte at a time until the end of the stream, so the whole file is buffered
			// before it is decoded.
			while ((ch = is.read()) != -1) {
				bos.write(ch);
			}
			is.close();
			byte[] buffer = bos.toByteArray();
			img = Image.createImage(buffer, 0, buffer.length);
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * Loads the portfolio ticker symbols from storage
	 *
	 * The format of the array entry is as follows:
	 *		[0][0]	- account name
	 *		[0][1]	- line type (0, 1,2,3)
	 *		[x][0]	- ticker symbol e.g. IBM
	 *		[x][1]	- i.e. "1"
	 *		[x][2]	- i.e. "12.5"
	 *		[x][3]	- i.e. "+50"
	 */
	public final String[][][] loadSymbols() {
		byte[] record;
		String[][][] symbols;

		try {
			// Layout: a group count byte; then for each group a UTF name, a line type byte, a row
			// count byte, and four UTF strings per row.
			record = store.getRecord(1);
			ByteArrayInputStream bai = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bai);

			symbols = new String[dis.readByte()][][];
			for (int i = 0; i < symbols.length; i++) {
				String[] subitem = {dis.readUTF(), String.valueOf(dis.readByte())};
				String[][] subitems;
				// Adds 1 so the header row sits at index 0 ahead of the counted rows.
				subitems = new String[dis.readByte() + 1][];
				subitems[0] = subitem;
				for (int j = 1; j < subitems.length; j++) {
					String[] symbol = new String[4];
					symbol[0] = dis.readUTF();
					symbol[1] = dis.readUTF();
					symbol[2] = dis.readUTF();
					symbol[3] = dis.readUTF();
					subitems[j] = symbol;
				}
				symbols[i] = subitems;
			}
			
		} catch (Exception e) {
			// Any read failure yields null, never a partly filled array.
			symbols = null;
		}

		// return
		return symbols;
	}

	/**
	 * Save the portfolio ticker symbols to storage
	 */
	public final void saveSymbols(String symbols[][][]) {
		try {
			// get data segment corresponding to the symbols list
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// write-out the group count
			dos.writeByte(symbols.length);

			for (int i = 0; i < symbols.length; i++) {

				dos.writeUTF(symbols[i][0][0]);
				// The line type must parse as an integer. A non-numeric value throws, and nothing
				// is saved.
				dos.writeByte(Integer.parseInt(symbols[i][0][1]));
				// The header row is not counted. For example, the first default group has 23 rows
				// and writes 22.
				dos.writeByte(symbols[i].length - 1);

				for (int j = 1; j < symbols[i].length; j++) {
					// All four strings must be non-null, since writeUTF throws on null and the
					// save is then abandoned.
					dos.writeUTF(symbols[i][j][0]);
					dos.writeUTF(symbols[i][j][1]);
					dos.writeUTF(symbols[i][j][2]);
					dos.writeUTF(symbols[i][j][3]);
				}
			}

			// write the record
			byte[] data = bos.toByteArray();
			// The record is replaced only after the whole buffer is built, so a failed save leaves
			// the old list in place.
			store.setRecord(1, data, 0, data.length);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the reinit flag
	 */
	public final boolean isFlagSet() {
		byte[] flag;
		try {
			// Only the byte value 1 counts as set.
			if ((flag = store.getRecord(2))[0] == (byte) 1) {
				return true;
			}
		} catch (RecordStoreException rse) {
			return false;
		}

		return false;
	}

	/**
	 * Set/Reset the reinit flag
	 */
	public final void setFlag(boolean f) {
		try {
			int set = f ? 1 : 0;
			byte[] buf = new byte[]{(byte) set};
			store.setRecord(2, buf, 0, buf.length);
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * Return the index of the selected portfolio
	 */
	public final byte getSelectedPortfolio() {
		byte[] period;
		try {
			period = store.getRecord(3);
			return period[0];
		} catch (RecordStoreException rse) {
			// -1 signals a failed read. A stored index is a signed byte, so values above 127 come
			// back negative.
			return -1;
		}
	}

	/**
	 * Set the index of the selected portfolio
	 */
	public final void setSelectedPortfolio(int index) {
		try {
			// Only the low 8 bits are kept. For example, 200 is read back as -56.
			byte[] buf = new byte[]{(byte) index};
			store.setRecord(3, buf, 0, buf.length);
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * Load the last saved quotes from storage
	 */
	public final Object[] loadQuotes() {
		byte[] record;
		Object[][] settings;
		Object[] totals;
		Object[] ret = null;

		try {
			// get data segment corresponding to the settings list
			if (((record = store.getRecord(4)) != null) && (record.length > 0)) {
				ByteArrayInputStream bi = new ByteArrayInputStream(record);
				DataInputStream ds = new DataInputStream(bi);
				int size = ds.readShort();
				// With a count of 0, the totals are not read at all and null is returned, even
				// though saveQuotes still writes them.
				if (size > 0) {
					// Each entry has 17 fields, read in exactly the order saveQuotes writes
					// them.
					settings = new Object[size][17];
					for (int i = 0; i < size; i++) {
						Object[] item = settings[i];
						item[0] = ds.readUTF();	// symbol
						item[1] = ds.readUTF();	// symbol info
						item[2] = ds.readUTF();	// icon
						item[3] = new Byte(ds.readByte());	// position type
						item[4] = ds.readUTF();	// entry date
						item[5] = ds.readUTF();	// entry quote
						item[6] = ds.readUTF();	// days
						item[7] = ds.readUTF();	// quote
						item[8] = ds.readUTF();	// quote age
						item[9] = ds.readUTF();	// bet size
						item[10] = new Byte(ds.readByte());	// bet sizing type
						item[11] = ds.readUTF();	// pl
						item[12] = new Byte(ds.readByte());	// pl sign
						item[13] = ds.readUTF();	// daypl
						item[14] = new Byte(ds.readByte());	// daypl sign
						item[15] = ds.readUTF();	// value
						item[16] = ds.readUTF();	// filter
					}
					// Totals follow the last entry as 10 fields. Strings and sign bytes alternate
					// just as saveQuotes writes them.
					totals = new Object[10];
					totals[0] = ds.readUTF();	// totals quotes
					totals[1] = new Byte(ds.readByte());	// totals quotes sign
					totals[2] = ds.readUTF();	// totals pl
					totals[3] = new Byte(ds.readByte());	// totals pl sign
					totals[4] = ds.readUTF();	// totals daypl
					totals[5] = new Byte(ds.readByte());	// totals daypl sign		
					totals[6] = ds.readUTF();	// totals dayvalue
					totals[7] = new Byte(ds.readByte());	// totals dayvalue sign		
					totals[8] = ds.readUTF();	// totals value
					totals[9] = ds.readUTF();	// totals title
					ds.close();
					bi.close();
					ret = new Object[]{settings, totals};
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Save the quotes to storage
	 */
	public final void saveQuotes(Object[] ret) {
		try {
			// data segment corresponding to the settings list
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// ret must be {Object[][] entries, Object[] totals}. Text fields must be non-null
			// Strings and type or sign fields must be Bytes. Anything else throws, and the record
			// is left unchanged.
			Object[][] settings = (Object[][]) ret[0];
			Object[] totals = (Object[]) ret[1];
			int size = settings.length;

			// write-out each setting entry
			dos.writeShort(size);
			for (int i = 0; i < size; i++) {
				Object[] item = settings[i];
				dos.writeUTF((String) item[0]);	// symbol
				dos.writeUTF((String) item[1]);	// symbol info
				dos.writeUTF((String) item[2]);	// icon
				dos.writeByte(((Byte) item[3]).byteValue());	// position type
				dos.writeUTF((String) item[4]);	// entry date
				dos.writeUTF((String) item[5]);	// entry quote
				dos.writeUTF((String) item[6]);	// days
				dos.writeUTF((String) item[7]);	// quote
				dos.writeUTF((String) item[8]);	// quote age
				dos.writeUTF((String) item[9]);	// bet size
				dos.writeByte(((Byte) item[10]).byteValue()); //bet sizing type
				dos.writeUTF((String) item[11]);	// pl
				dos.writeByte(((Byte) item[12]).byteValue()); //pl sign
				dos.writeUTF((String) item[13]);	// daypl
				dos.writeByte(((Byte) item[14]).byteValue()); //daypl sign
				dos.writeUTF((String) item[15]);	// value
				dos.writeUTF((String) item[16]);	// filter
			}

			// write-out the totals
			dos.writeUTF((String) totals[0]);	// totals quotes
			dos.writeByte(((Byte) totals[1]).byteValue()); //quotes sign
			dos.writeUTF((String) totals[2]);	// totals pl
			dos.writeByte(((Byte) totals[3]).byteValue()); //pl sign
			dos.writeUTF((String) totals[4]);	// totals daypl
			dos.writeByte(((Byte) totals[5]).byteValue()); //daypl sign
			dos.writeUTF((String) totals[6]);	// totals day value
			dos.writeByte(((Byte) totals[7]).byteValue()); //day value sign
			dos.writeUTF((String) totals[8]);	// totals value
			dos.writeUTF((String) totals[9]);	// totals title

			// Closing flushes the data stream into bos before toByteArray. Closing a
			// ByteArrayOutputStream does not discard its buffer.
			dos.close();
			bos.close();

			byte[] data = bos.toByteArray();

			store.setRecord(4, data, 0, data.length);

		} catch (Exception e) {
		}
	}

	/**
	 * Return the time stamp of the period start
	 */
	public final long getPeriodStart() {

		try {
			// A record shorter than 8 bytes fails to decode, and -1 is returned.
			byte[] ts = store.getRecord(6);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Return the time stamp of the period end
	 */
	public final long getPeriodEnd() {

		try {
			byte[] ts = store.getRecord(7);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	* Return the last updated time stamp
	*/
	public final long getLastSync() {

		try {
			byte[] ts = store.getRecord(5);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	* Set the last updated time stamp
	*/
	public final void setLastSync(long time) {
		try { 
			byte[] ts = encodeLong(time);
			store.setRecord(5, ts, 0, ts.length);
		} catch (Exception e) {
		}
	}

	/**
	* Return the start time for the updater
	*/
	public final long getStartTime() {

		try {
			byte[] ts = store.getRecord(8);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Set the updater start time
	 */
	public final void setStartTime(long time) {
		try { 
			byte[] ts = encodeLong(time);
			store.setRecord(8, ts, 0, ts.length);
		} catch (Exception e) {
		}
	}

	/**
	 * Return the end time for the updater
	 */
	public final long getEndTime() {

		try {
			byte[] ts = store.getRecord(9);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Set the updater end time
	 */
	public final void setEndTime(long time) {
		try { 
			byte[] ts = encodeLong(time);
			store.setRecord(9, ts, 0, ts.length);
		} catch (Exception e) {
		}
	}

	/**
	 * Return the default check time
	 */
	public final long getCheckTime() {

		try {
			byte[] ts = store.getRecord(10);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Set the updater check time
	 */
	public final void setCheckTime(long time) {
		try { 
			byte[] ts = encodeLong(time);
			store.setRecord(10, ts, 0, ts.length);
		} catch (Exception e) {
		}
	}

	/**
	 * Return the quotes A url
	 */
	public final String getQuoteUrlA() {

		byte[] res;
		try {
			res = store.getRecord(11);
			return new String(res);
		} catch (RecordStoreException rse) {
			return null;
		}
	}

	/**
	 * Set the quotes A url
	 */
	public final void setQuoteUrlA(String url) {
		try {
			byte[] buf = url.getBytes();
			store.setRecord(11, buf, 0, buf.length);
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * Return the quotes B url
	 */
	public final String getQuoteUrlB() {

		byte[] res;
		try {
			res = store.getRecord(12);
			return new String(res);
		} catch (RecordStoreException rse) {
			return null;
		}
	}

	/**
	 * Set the quotes B url
	 */
	public final void setQuoteUrlB(String url) {
		try {
			byte[] buf = url.getBytes();
			store.setRecord(12, buf, 0, buf.length);
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * Return the last update time stamp
	 */
	public final long getLastUpdate() {

		try {
			byte[] ts = store.getRecord(13);
			return decodeLong(ts);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Return the software version
	 */
	public final int getVersion() {

		byte[] data;
		try {
			data = store.getRecord(14);
			ByteArrayInputStream bi = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(bi);
			// Reads a 4-byte big-endian int. A shorter record returns -1.
			int bytes = ds.readInt();
			ds.close();
			bi.close();
			return bytes;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Decode a long value stored as byte array
	 */
	private static long decodeLong(byte[] data) throws IOException {
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		DataInputStream ds = new DataInputStream(bi);
		long longVal = ds.readLong();
		ds.close();
		bi.close();
		return longVal;
	}

	/**
	 * Encode a long value as byte array
	 */
	public final static byte[] encodeLong(long longVal) throws IOException {
		// writeLong produces 8 big-endian bytes. For example, 1 becomes seven zero bytes followed
		// by 01. decodeLong reverses this.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bo);
		os.writeLong(longVal);
		os.close();
		bo.close();
		return bo.toByteArray();
	}

	/**
	 * Load a UTF strings array from JAR file
	 */
	public final String[] loadResourceLines(String filename) {
		String[] buf = null;
		try {
			InputStream is = getClass().getClass().getResourceAsStream(filename);
			DataInputStream dis = new DataInputStream(is);
			// Layout: an int count followed by that many UTF strings. If reading fails after this
			// line, the array is returned with its unread slots left null.
			buf = new String[dis.readInt()];
			for (int i = 0; i < buf.length; i++) {
				buf[i] = dis.readUTF();
			}
			dis.close();
		} catch (IOException ioe) {
		}
		return buf;
	}

	}
