package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The portfolio screen's feed: downloads the quotes of a portfolio, has the portfolio server
 * compute the holdings from them and keeps the settings in sync with that server.
 * Requests 1 (quote CSV), 2 (holdings), 4 (device info, unused) and 5 (settings) go through one
 * HttpRequestQueue, whose thread calls back readResponse or retryFetch.
 */
public final class SyncTask extends BackgroundTask implements RequestListener {
	static final String SERVER_URL = "http://quotes.example:80/pf";

	private static final HttpRequestQueue downloader = new HttpRequestQueue();
	// successful holdings updates since the MIDlet started
	private static int syncCount;

	private final PortfolioScreen screen;
	private final PortfolioStore store;
	private final String[][][] portfolios;
	private String quoteUrl;
	private long lastSync;

	// 0 idle, 1 loading, 2 done, 3 error
	private int state;
	private int requestedIndex;

	// settings received from the portfolio server, applied once all requests are answered
	private String pendingQuoteUrl;
	private int pendingUpdates;
	private String pendingPage;
	private String pendingMessage;

	/**
	 * "" or the message that the portfolio server sent with its settings.
	 */
	public String token = "";

	public SyncTask(PortfolioScreen screen, String[][][] portfolios) {
		this.screen = screen;
		this.portfolios = portfolios;
		store = GalroNorMidlet.instance.resources;
		quoteUrl = store.getQuoteUrlA();
		lastSync = store.getLastSync();
		startTime = System.currentTimeMillis();
	}

	public final int getState() {
		return state;
	}

	/**
	 * Milliseconds since the state last changed.
	 */
	public final long getIdleTime() {
		return getElapsed();
	}

	/**
	 * Gives up the running fetch: answers that still arrive are ignored.
	 */
	public final void stop() {
		super.stop();
		state = 3;
	}

	private void setState(int state) {
		this.state = state;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Starts fetching the quotes of portfolio index, unless a fetch is running.
	 */
	public final synchronized void requestPortfolio(int index) {
		if (state != 1 && index >= 0 && index < portfolios.length && portfolios[index].length > 1) {
			requestedIndex = index;
			setState(1);
			token = "";
			pendingQuoteUrl = null;
			pendingUpdates = 0;
			pendingPage = null;
			pendingMessage = null;

			StringBuffer url = new StringBuffer(quoteUrl);
			String[][] rows = portfolios[index];
			for (int i = 1; i < rows.length; i++) {
				url.append(rows[i][0]);
				url.append(',');
			}
			downloader.enqueue(new Object[] {"GET", url.toString(), "application/x-www-form-urlencoded",
				new Integer(1), this});
		}
	}

	public final void readResponse(InputStream source, int length, int requestId) throws IOException {
		if (state != 1) {
			return;
		}
		if (requestId == 1) {
			// one CSV line per ticker
			StringBuffer csv = new StringBuffer();
			int lines = portfolios[requestedIndex].length - 1;
			int c;
			for (int i = 0; i < lines && (c = source.read()) != -1; ) {
				if (c == '\n') {
					i++;
				}
				csv.append((char) c);
			}
			long now = System.currentTimeMillis();
			if (now - lastSync > 1800000L && syncCount > 0) {
				postSync(false);
				store.setLastSync(lastSync = now);
			}
			postHoldings(csv.toString());
		} else if (requestId == 5) {
			readSettings(source);
		} else if (requestId == 2) {
			Object[] quotes = parseQuotes(HttpRequestQueue.readAll(source, length), portfolios[requestedIndex]);
			if (quotes != null) {
				store.saveQuotes(quotes);
				store.setSelectedPortfolio(requestedIndex);
				screen.selectRow(requestedIndex);
				screen.applyQuotes(quotes);
				syncCount++;
			}
		}

		// the request being answered is still in the queue
		if (downloader.requests.size() <= 1) {
			finish();
		}
	}

	/**
	 * All requests are answered: applies the settings received and shows the outcome.
	 */
	private void finish() {
		setState(2);
		long now = System.currentTimeMillis();
		if (pendingUpdates > 0) {
			store.setStartTime(now);
			store.setEndTime(now);
		}
		if (pendingPage != null && pendingPage.startsWith("http")) {
			store.setEndTime(now);
			try {
				GalroNorMidlet.instance.platformRequest(pendingPage);
			} catch (ConnectionNotFoundException e) {
			}
		}
		if (pendingMessage != null) {
			store.setCheckTime(now);
			token = pendingMessage;
		}
		screen.checkStatus();
		if (pendingQuoteUrl != null) {
			store.setQuoteUrlA(quoteUrl = pendingQuoteUrl);
			requestPortfolio(requestedIndex);
		}
	}

	/**
	 * A failed quote download asks the portfolio server for settings (such as a new quote URL)
	 * once the last sync is over an hour old; any other failure ends the fetch with an error.
	 */
	public final void retryFetch(int requestId) {
		long now = System.currentTimeMillis();
		if (state != 1) {
			return;
		}
		if (requestId == 1 && now - lastSync > 3600000L) {
			try {
				postSync(true);
				startTime = now;
				store.setLastSync(lastSync = now);
				return;
			} catch (IOException e) {
			}
		}
		setState(3);
		screen.checkStatus();
	}

	private void postHoldings(String csv) throws IOException {
		String[][] rows = portfolios[requestedIndex];
		StringBuffer holdings = new StringBuffer();
		for (int i = 1; i < rows.length; i++) {
			for (int j = 0; j < 4; j++) {
				holdings.append(rows[i][j]);
				holdings.append(j < 3 ? ';' : ',');
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new XorOutputStream(bytes, (byte) 0xAA));
		out.writeShort(2);
		out.writeInt(TimeZone.getDefault().getRawOffset());
		out.writeUTF(rows[0][1]);
		out.writeUTF(holdings.toString());
		out.writeUTF(GalroNorMidlet.platform.channel);
		out.writeUTF(GalroNorMidlet.platform.appId);
		out.writeUTF(csv);
		out.close();
		downloader.post(SERVER_URL, bytes.toByteArray(), 2, this);
	}

	/**
	 * all asks for every setting; otherwise the ages of the last updates are sent.
	 */
	private void postSync(boolean all) throws IOException {
		long now = System.currentTimeMillis();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new XorOutputStream(bytes, (byte) 0xAA));
		out.writeShort(5);
		out.writeUTF(GalroNorMidlet.platform.channel);
		out.writeUTF(GalroNorMidlet.platform.appId);
		if (all) {
			out.writeShort(1);
			out.writeShort(1);
		} else {
			out.writeShort(3);
			out.writeShort(2);
			out.writeInt(262145);
			out.writeLong(now - store.getStartTime());
			out.writeShort(3);
			out.writeLong(now - store.getEndTime());
			out.writeShort(4);
			out.writeLong(now - store.getCheckTime());
		}
		out.close();
		downloader.post(SERVER_URL, bytes.toByteArray(), 5, this);
	}

	/**
	 * Settings: 1 a new quote URL, 2 an update count, 3 a page to open, 4 a message.
	 */
	private void readSettings(InputStream source) throws IOException {
		DataInputStream in = new DataInputStream(new XorInputStream(source, (byte) 0xAA));
		if (in.readShort() == 1) {
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				short id = in.readShort();
				if (id == 1) {
					pendingQuoteUrl = in.readUTF();
				} else if (id == 2) {
					pendingUpdates = in.readInt();
				} else if (id == 3) {
					pendingPage = in.readUTF();
				} else if (id == 4) {
					pendingMessage = in.readUTF();
				}
			}
		}
		in.close();
	}

	/**
	 * Reads a version 1 holdings answer into {rows, totals}: each row is the portfolio's ticker
	 * followed by the 16 values in wire order (signs as Bytes at 3, 10, 12 and 14), then the 10
	 * totals (signs at 1, 3, 5 and 7). Any other version gives null.
	 */
	static Object[] parseQuotes(byte[] data, String[][] portfolio) throws IOException {
		DataInputStream in = new DataInputStream(new XorInputStream(new ByteArrayInputStream(data), (byte) 0xAA));
		if (in.readShort() != 1) {
			return null;
		}
		Object[][] rows = new Object[portfolio.length - 1][17];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = portfolio[i + 1][0];
			for (int j = 1; j < 17; j++) {
				rows[i][j] = (j == 3 || j == 10 || j == 12 || j == 14) ? (Object) new Byte(in.readByte()) : in.readUTF();
			}
		}
		Object[] totals = new Object[10];
		for (int j = 0; j < 10; j++) {
			totals[j] = (j % 2 == 1 && j < 8) ? (Object) new Byte(in.readByte()) : in.readUTF();
		}
		in.close();
		return new Object[] {rows, totals};
	}
}
