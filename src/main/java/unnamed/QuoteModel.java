package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The symbol details' model: downloads one ticker's line from quote URL B and lays it out for
 * QuotesScreen, with the other tickers of the same portfolio as footer items.
 */
public final class QuoteModel implements RequestListener {
	private static final HttpRequestQueue downloader = new HttpRequestQueue();
	// URL B's fields are n s x l1 d1 t1 c1 p o g h v a2 j1; the pairs show these columns
	private static final String[] LABELS = {
		"Date", "Time", "Prev. Close", "Open", "Day Low", "Day High", "Volume", "Avg. Volume", "Market Cap"
	};
	private static final int[] COLUMNS = {4, 5, 7, 8, 9, 10, 11, 12, 13};

	private final QuotesScreen screen;
	private final String[][] portfolio;
	private String symbol;
	// 0 idle, 1 loading, 2 done, 3 error
	private int status;

	/**
	 * {info, pairs}: info is {name, symbol, exchange, price, change, change sign as a Byte},
	 * pairs the {label, value} rows.
	 */
	public Object[] details;
	public String footerNote = "";
	public String[][] footerItems = new String[0][];

	public QuoteModel(QuotesScreen screen) {
		this.screen = screen;
		// the request argument is {row, portfolio index, row index}
		int index = ((Integer) ((Object[]) GalroNorMidlet.instance.requestArg)[1]).intValue();
		portfolio = GalroNorMidlet.instance.resources.loadSymbols()[index];
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * Fetches the details of row[0], the ticker.
	 */
	public final void setSymbols(String[] row) {
		symbol = row[0];
		status = 1;
		screen.showLoading();
		downloader.enqueue(new Object[] {"GET", GalroNorMidlet.instance.resources.getQuoteUrlB() + symbol,
			"application/x-www-form-urlencoded", new Integer(1), this});
	}

	/**
	 * Shows the details of footer item i.
	 */
	public final void selectSymbol(int i) {
		setSymbols(footerItems[i]);
	}

	/**
	 * Answers that still arrive are ignored.
	 */
	public final void stop() {
		status = 0;
	}

	public final void readResponse(InputStream is, int length, int requestId) throws IOException {
		if (status != 1) {
			return;
		}
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = is.read()) != -1 && c != '\n') {
			line.append((char) c);
		}
		String[] fields = parseCsv(line.toString().trim());
		String change = fields[6];
		byte sign = (byte) (change.startsWith("-") ? -1 : (hasNonZeroDigit(change) ? 1 : 0));
		Object[] info = {fields[0], fields[1], fields[2], fields[3], change, new Byte(sign)};
		String[][] pairs = new String[LABELS.length][];
		for (int i = 0; i < LABELS.length; i++) {
			pairs[i] = new String[] {LABELS[i], fields[COLUMNS[i]]};
		}

		Vector others = new Vector();
		for (int i = 1; i < portfolio.length; i++) {
			if (!portfolio[i][0].equals(symbol)) {
				others.addElement(new String[] {portfolio[i][0], portfolio[i][0]});
			}
		}
		String[][] items = new String[others.size()][];
		others.copyInto(items);

		details = new Object[] {info, pairs};
		footerItems = items;
		footerNote = items.length > 0 ? "Other quotes in " + portfolio[0][0] + ":" : "";
		status = 2;
		screen.showResults();
	}

	public final void retryFetch(int requestId) {
		if (status == 1) {
			status = 3;
			screen.showResults();
		}
	}

	private static boolean hasNonZeroDigit(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) >= '1' && s.charAt(i) <= '9') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a CSV line at the commas outside double quotes and drops the quotes.
	 */
	static String[] parseCsv(String line) {
		Vector fields = new Vector();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				fields.addElement(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.addElement(field.toString());
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}
}
