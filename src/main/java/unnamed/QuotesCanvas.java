/*
 * Shows stock quotes for groups of tickers on a full-screen canvas, with a row of group tabs, a
 * scrollable quote grid and a totals grid whose columns are kept aligned with it. A refresh builds
 * a GET URL from the stored prefix and the group's tickers. The raw text reply is sent back with
 * the holdings in a binary post written through XorOutputStream, and that post's reply is parsed
 * into the grid and saved to the record store for the next start. Sync and device-info posts use
 * the same queue, and their replies can replace the URL prefix, stamp sync times, open a link or
 * show an alert once the queue drains. A state value (idle, downloading, done, error) moves
 * forward only inside paint, which also draws a coloured status square for it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import galronor.GalroNorMidlet;

public final class QuotesCanvas extends Scrollable {
  /**
   * Every request made by this screen goes through this one queue, tagged with a number: 1 for the
   * quotes GET, 2 for the holdings post, 4 for device info and 5 for sync. readResponse receives
   * that number as streamNumber and branches on it.
   */
  private HttpRequestQueue downloader = new HttpRequestQueue();
  private QuoteStore store;
  private int topMargin;
  private Image logo;

  /**
   * Read once from the store flag. While it is false, every refresh shows screen 5 with argument 1
   * and fetches nothing.
   */
  private boolean enabled;
  // 0 idle, 1 downloading, 2 done, 3 error
  private int state;
  /**
   * Start time of the current state. paint measures the 30 s download timeout and the 5 s result
   * display from it, and readResponse resets it as replies arrive, so the timeout counts from the
   * latest progress.
   */
  private long stateTime;

  /**
   * True while layoutTables swaps cells and sizes, so paint skips the quote and totals grids
   * during that window.
   */
  private boolean layingOut = false;
  private GridWidget groupList;
  private GridWidget totalsList;
  /**
   * A single row of TOTALS_LABELS.length cells that is reused across loads. parseQuotes overwrites
   * columns 2 and 8 to 12 in place.
   */
  private TextItem[][] totalsRow;
  private static final String[] TOTALS_LABELS = { "Totals", "-", "-", "-", "-", "-",
      "-", "-", "0.00", "0.00", "-", "0.00", "0.00" };

  private GridWidget quoteList;
  /**
   * Every quote table built here uses this same array as row 0, so header widths feed the shared
   * column widths in layoutTables.
   */
  private TextItem[] headerRow;
  private static final String[] HEADERS = { "Ticker", "Price", "Chg %", "Volume",
      "Time", "Min", "Max", "Open", "Day Gain", "Gain", "Gain %", "Holdings",
      "Purch. Value" };
  private int columnCount = HEADERS.length;

  /**
   * The tab marked as chosen, or -1 when there is none. It can differ from requestedGroup while a
   * fetch is in flight.
   */
  private int selectedGroup;
  /**
   * Group of the fetch in flight. parseQuotes takes its ticker names and row count from this
   * group, so it must name the group the reply belongs to.
   */
  private int requestedGroup;
  /**
   * Loaded from the store. Each group is a header row {name, id} followed by one row per ticker of
   * {ticker, three holding fields}.
   */
  private String[][][] groups;
  /**
   * Same shape as groups, with all holding fields empty. postHoldings sends a group's id and each
   * ticker's three holding fields.
   */
  static final String[][][] GROUPS = { {
      { "Usa", "1" },
      { "GOOG", "", "", "" },
      { "YHOO", "", "", "" },
      { "MSFT", "", "", "" },
      { "AAPL", "", "", "" },
      { "AMZN", "", "", "" },
      { "EBAY", "", "", "" },
      { "IBM", "", "", "" },
      { "JAVA", "", "", "" },
      { "DELL", "", "", "" },
      { "HPQ", "", "", "" },
      { "INTC", "", "", "" },
      { "AMD", "", "", "" },
      { "CSCO", "", "", "" },
      { "KO", "", "", "" },
      { "MCD", "", "", "" },
      { "DIS", "", "", "" },
      { "GE", "", "", "" },
      { "C", "", "", "" },
      { "XOM", "", "", "" },
      { "GM", "", "", "" },
      { "HD", "", "", "" },
      { "AA", "", "", "" }
  }, {
      { "Eu", "2" },
      { "SAP.DE", "", "", "" },
      { "IFX.DE", "", "", "" },
      { "BMW.DE", "", "", "" },
      { "VIV.PA", "", "", "" },
      { "BNP.PA", "", "", "" },
      { "RNO.PA", "", "", "" },
      { "STM.MI", "", "", "" },
      { "F.MI", "", "", "" },
      { "ENI.MI", "", "", "" },
      { "BBVA.MC", "", "", "" },
      { "TEF.MC", "", "", "" },
      { "PHIA.AS", "", "", "" },
      { "UNA.AS", "", "", "" },
      { "AABA.AS", "", "", "" }

  }, {
      { "Uk", "3" },
      { "VOD.L", "", "", "" },
      { "BP.L", "", "", "" },
      { "HSBA.L", "", "", "" },
      { "BATS.L", "", "", "" },
      { "LLOY.L", "", "", "" },
      { "RR.L", "", "", "" },
      { "RTR.L", "", "", "" },
      { "BSY.L", "", "", "" },
      { "BT-A.L", "", "", "" },
      { "ITV.L", "", "", "" },
      { "CW.L", "", "", "" },
      { "BAY.L", "", "", "" },
      { "ICI.L", "", "", "" }
  }, {
      { "Indices", "0" },
      { "^DJI", "", "", "" },
      { "^GSPC", "", "", "" },
      { "^IXIC", "", "", "" },
      { "^FTSE", "", "", "" },
      { "^GDAXI", "", "", "" },
      { "^FCHI", "", "", "" },
      { "^SPMIB", "", "", "" },
      { "^IBEX", "", "", "" },
      { "^SSMI", "", "", "" },
      { "^OMX", "", "", "" },
  }, {
      { "Currencies", "0" },
      { "USDJPY=X", "", "", "" },
      { "USDEUR=X", "", "", "" },
      { "USDCAD=X", "", "", "" },
      { "USDGPD=X", "", "", "" },
      { "USDAUD=X", "", "", "" },
      { "USDCHF=X", "", "", "" }
  }, {
      { "test", "0" },
      { "ISPAT", "", "", "" },
      { "HINDALCO", "", "", "" },
      { "IFCI", "", "", "" },
      { "BONGAI", "", "", "" },
      { "REL", "", "", "" },
      { "PETRO", "", "", "" },
      { "RNRL", "", "", "" },
  }
  };

  /**
   * Start of the quotes GET URL. Ticker symbols are appended to it directly, each followed by a
   * comma. A sync reply can replace it.
   */
  private String tickerPrefix;
  /**
   * Set by fetchQuotes and cleared at the end of a cycle. A new prefix that arrives while it is
   * set triggers an immediate refetch.
   */
  private boolean fetching;

  /**
   * Static, so it counts holdings replies across every instance in the process. The sync post
   * needs at least one and the device post at least two.
   */
  private static int syncCount;

  /**
   * Stamps are loaded from the store and written back whenever they change. lastQuoteSync paces
   * the sync post and lastDeviceSync paces the device post. The A, B and C stamps are sent as
   * elapsed times in the partial sync.
   */
  private long lastQuoteSync;
  private long lastDeviceSync;
  private long lastSyncTimeA;
  private long lastSyncTimeB;
  private long lastSyncTimeC;

  /**
   * These fields hold values from a sync reply until the request queue drains. readResponse then
   * applies each one once and clears it.
   */
  private String pendingTickers;
  private int pendingUpdates;
  private String pendingUrl;
  private String pendingAlert;

  /**
   * Row 0 holds the menu labels and row 1 holds each label's submenu, where only "Help" has one.
   * onText matches against these exact String objects.
   */
  private static final Object[][] MENUS = { { "Portfolios...", "Help", "About",
      "Quit" }, { null, new Object[][] { { "Faqs", "Terms of Service" } }, null, null } };

  /**
   * Builds the three grids, links their left/right neighbours into a ring, restores the chosen
   * group, and fills the quote grid from the saved blob or with placeholders. Focus starts on the
   * group tabs.
   */
  public QuotesCanvas(MenuCanvas owner) {
    super(owner);
    this.store = GalroNorMidlet.instance.dataStore;
    this.enabled = this.store.isFlagOn();

    this.lastQuoteSync = this.store.getLastUpdate();
    this.lastDeviceSync = this.store.getLastFetch();
    this.lastSyncTimeA = this.store.getLastCheck();
    this.lastSyncTimeB = this.store.getLastSave();
    this.lastSyncTimeC = this.store.getLastView();

    this.tickerPrefix = this.store.getQuoteUrl();

    owner.setSoftLabels("Menu", "Refresh");
    owner.setMenuData(MENUS, 2);
    this.setFullScreen(true);

    Image imgHor = QuoteStore.loadImage("/arrowsHor.png");
    Image imgVer = QuoteStore.loadImage("/arrowsVer.png");

    this.groupList = new GridWidget();
    this.quoteList = new GridWidget();
    this.totalsList = new GridWidget();

    int width = this.viewWidth;
    this.logo = owner.getLogoImage();

    // topMargin is 2 on small screens and 4 when the height is 160 or more. Otherwise it keeps its
    // default of 0.
    if (owner.isSmallScreen()) {
      this.topMargin = 2;
    } else if (owner.getHeight() >= 160) {
      this.topMargin = 4;
    }

    // The tab row sits below the logo with margins to spare, e.g. margin 4 and logo height 20 give
    // 4*3+20 = 32.
    int top = this.topMargin * 3 + this.logo.getHeight();
    this.groupList.colGap = this.groupList.rowGap = 0;
    this.groupList.focusColor = 0xFFFFFF33;
    this.groupList.setArrowImages(imgHor, null);
    this.groupList.setArrowGaps(3, 3);
    // Left/right links form the cycle tabs → quotes → totals → tabs, and the reverse when moving
    // left.
    this.groupList.rightItem = this.quoteList;
    this.groupList.leftItem = this.totalsList;
    this.groupList.left = 0;
    this.groupList.top = top;
    this.groupList.setWidth(width);
    this.groups = this.store.readSymbols();

    int len = this.groups.length;
    TextItem[][] cells;
    int n;
    TextItem item;
    // With no groups, a single red "<empty>" tab is shown so the grid still has one cell.
    if (len > 0) {
      cells = new TextItem[1][len];
      n = 0;
      while (n < len) {
        item = new NavItem();
        item.setText(this.groups[n][0][0]);
        item.font = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
        item.foreColor = 0xFF0000AF;
        item.padX = 2;
        cells[0][n++] = item;
      }
    } else {
      cells = new TextItem[1][1];
      item = new NavItem();
      item.setText("<empty>");
      item.font = Font.getFont(Font.FACE_PROPORTIONAL,
          Font.STYLE_BOLD, Font.SIZE_SMALL);
      item.foreColor = 0xFFFF0000;
      item.padX = 2;
      cells[0][0] = item;
    }
    this.groupList.setCells(cells);
    this.groupList.setHeight(this.groupList.getContentHeight());

    // An out-of-range saved index is treated like no groups, and the selection becomes -1.
    if (this.groups.length > 0) {
      n = this.store.getSelectedGroup();
      if (n < 0 || n >= this.groups.length) {
        this.selectGroup(-1);
      } else {
        this.selectGroup(n);
      }
    } else {
      this.selectGroup(-1);
    }
    // parseQuotes below reads the saved blob against requestedGroup, so it must match the restored
    // selection first.
    this.requestedGroup = this.selectedGroup;

    this.totalsRow = new TextItem[1][TOTALS_LABELS.length];
    int i = 0;
    for (i = 0; i < TOTALS_LABELS.length; ++i) {
      item = new TextItem();
      item.setText(TOTALS_LABELS[i]);
      item.font = Font.getFont(Font.FACE_PROPORTIONAL,
          Font.STYLE_BOLD, Font.SIZE_SMALL);
      item.padX = 2;
      item.hAlign = Graphics.RIGHT;
      this.totalsRow[0][i] = item;
    }
    // Only the label cell of the totals row is left-aligned. The numeric cells stay right-aligned.
    item = this.totalsRow[0][0];
    item.hAlign = Graphics.LEFT;

    this.totalsList.colGap = this.totalsList.rowGap = 1;
    this.totalsList.columnPadding = 5;
    this.totalsList.rowPadding = 3;
    this.totalsList.setArrowImages(imgHor, null);
    this.totalsList.setArrowGaps(3, 3);
    this.totalsList.foreColor = 0xFF747474;
    this.totalsList.rightItem = this.groupList;
    this.totalsList.leftItem = this.quoteList;
    this.totalsList.setWidth(width);

    this.quoteList.columnPadding = 5;
    this.quoteList.rowPadding = 3;
    this.quoteList.setArrowImages(imgHor, imgVer);
    this.quoteList.setArrowGaps(3, 2);
    this.quoteList.foreColor = 0xFF747474;
    this.quoteList.rightItem = this.totalsList;
    this.quoteList.leftItem = this.groupList;
    this.quoteList.setWidth(width);
    this.quoteList.left = 0;
    // Overlaps the tab row by one pixel, directly under it.
    this.quoteList.top = (this.groupList.top + this.groupList.height) - 1;

    this.headerRow = new TextItem[this.columnCount];
    for (i = 0; i < this.columnCount; i++) {
      item = new TextItem();
      item.setText(HEADERS[i]);
      item.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      item.foreColor = 0;
      item.backColor = 0xFFFBFBFB;
      item.hAlign = Graphics.HCENTER;
      item.padX = 2;
      item.padY = 2;
      this.headerRow[i] = item;
    }

    byte[] data;
    // The saved blob is used only when a group is selected. A parse failure falls back to the
    // placeholder table rather than aborting construction.
    if (((data = this.store.getBlob()) == null)
        || (this.selectedGroup < 0)) {
      data = null;
    } else {
      try {
        this.parseQuotes(data);
      } catch (Exception e) {
        data = null;
      }
    }
    if (data == null) {
      n = this.selectedGroup;
      String[][] grp = null;
      // With no group, a one-row table of headers only is built, because grp.length is 1.
      if (n < 0) {
        grp = new String[1][HEADERS.length];
      } else {
        grp = this.groups[n];
      }
      n = grp.length;

      cells = new TextItem[n][this.columnCount];
      // Row 0 is always the shared header row. Each later row shows "-" in every column except the
      // ticker name in column 0.
      cells[0] = this.headerRow;

      int j;
      for (i = 1; i < n; i++) {
        for (j = 0; j < this.columnCount; j++) {
          item = new TextItem();
          item.setText("-");
          item.hAlign = Graphics.RIGHT;
          item.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          item.padX = 2;
          cells[i][j] = item;
        }
        item = (TextItem) cells[i][0];
        item.setText(grp[i][0]);
        item.foreColor = 0xFF4800D5;
        item.hAlign = Graphics.LEFT;
      }
      this.layoutTables(cells);
    }
    this.focus = this.groupList;
    this.focus.focusGained(0);
  }

  /**
   * Draws the screen, then advances the fetch state. Timeouts are therefore detected only when a
   * repaint happens.
   */
  public final void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    int w = this.viewWidth;
    int h = this.contentHeight;
    g.fillRect(0, 0, w, h);
    g.drawImage(this.logo, 7, this.topMargin, Graphics.TOP |
        Graphics.LEFT);
    this.groupList.paint(g);
    if (!this.layingOut) {
      this.totalsList.paint(g);
      this.quoteList.paint(g);
    }

    long n = System.currentTimeMillis();
    if (this.state == 1) {
      // While downloading, the yellow square blinks by testing bit 256 of the clock. For example
      // it is drawn at 0–255 ms and hidden at 256–511 ms.
      if ((n & 256L) == 0L) {
        this.drawFlash(0xFFFFFF00, g);
      }
      // After 30 s with no progress, the state switches to error and a popup is shown.
      if ((n - this.stateTime) > 30000L) {
        this.state = 3;
        this.stateTime = System.currentTimeMillis();
        this.owner.showPopup("Connection error\nunable to download quotes", null, "Back");
      }
    } else if (this.state == 3) {
      this.drawFlash(0xFFFF0000, g);
      if ((n - this.stateTime) > 5000L) {
        this.state = 0;
      }
    } else if (this.state == 2) {
      this.drawFlash(0xFF00FF00, g);
      if ((n - this.stateTime) > 5000L) {
        this.state = 0;
      }
    }
  }

  /**
   * Draws a 9×9 black outline with an 8×8 coloured fill inside it, 18 px from the right edge and 6
   * px from the top.
   */
  private void drawFlash(int color, Graphics graphics) {
    int width = this.viewWidth;
    graphics.setColor(0xFF000000);
    graphics.drawRect(width - 18, 6, 9, 9);
    graphics.setColor(color);
    graphics.fillRect(width - 17, 7, 8, 8);
  }

  /**
   * Focus moves first, so the checks below see the new focus.
   */
  public final void handleKey(int keyCode) {
    this.moveFocus(keyCode);
    // While a popup is showing, the select and refresh keys go to owner.getBlob() instead of the
    // tables.
    if (this.owner.isPopupShowing()) {
      if (keyCode == 31 || keyCode == 36 ||
          keyCode == 33 || keyCode == 1) {
        this.owner.getBlob();
      }
    } else {
      // Keys 33 and 1 refresh the chosen group, whatever holds focus.
      if (keyCode == 33 || keyCode == 1) {
        this.fetchQuotes(this.selectedGroup);
      }

      // On the tabs, keys 31 and 36 fetch the group under the cursor. selectGroup only runs when
      // its holdings reply is parsed.
      if (this.focus == this.groupList) {
        if (keyCode == 31 ||
            keyCode == 36) {
          this.fetchQuotes(this.groupList.getCursorCol());
        }
      } else if (this.focus == this.quoteList) {
        this.totalsList.setCursor(this.totalsList.getCursorRow(),
            this.quoteList.getCursorCol());
        this.totalsList.syncScroll(this.quoteList);
      } else if (this.focus == this.totalsList) {
        this.quoteList.setCursor(this.quoteList.getCursorRow(),
            this.totalsList.getCursorCol());
        this.quoteList.syncScroll(this.totalsList);
      }
    }
  }

  /**
   * The previous tab goes back to blue and the new one turns red. An out-of-range g such as -1 is
   * still stored, but no colours change.
   */
  private void selectGroup(int g) {
    TextItem[][] cells = this.groupList.getCells();
    TextItem item;
    if (g >= 0 && g < cells[0].length) {
      if (this.selectedGroup >= 0 && this.selectedGroup < cells[0].length) {
        item = cells[0][this.selectedGroup];
        item.foreColor = 0xFF0000AF;
      }
      item = cells[0][g];
      item.foreColor = 0xFFFF0000;
    }
    this.selectedGroup = g;
  }

  /**
   * Menu labels are compared by reference, so an equal string built elsewhere matches nothing.
   */
  public final void onText(String text) {
    if (text == MENUS[0][0]) {
      GalroNorMidlet.instance.showScreen(3);
    } else if (text == MENUS[0][2]) {
      GalroNorMidlet.instance.showScreenWithArg(5,
          new Integer(0));
    } else if (text == MENUS[0][3]) {
      GalroNorMidlet.instance.quit();
    } else {
      Object[][] submenu = (Object[][]) MENUS[1][1];

      if (text == submenu[0][0]) {
        GalroNorMidlet.instance.showScreenWithArg(5, new Integer(2));
      } else if (text == submenu[0][1]) {
        GalroNorMidlet.instance.showScreenWithArg(5, new Integer(4));
      }
    }
  }

  /**
   * Starts a quotes fetch unless one is already downloading, the index is out of range, or the
   * group has no tickers. For example, prefix P with GOOG and YHOO gives the URL "PGOOG,YHOO,". It
   * clears pending sync values and sets state 1 before the request is queued.
   */
  private synchronized void fetchQuotes(int n) {
    if (this.enabled) {
      if (this.state != 1 && this.groups.length > 0 && n >= 0 &&
          n < this.groups.length && this.groups[n].length > 1) {
        this.requestedGroup = n;
        this.state = 1;
        this.stateTime = System.currentTimeMillis();
        this.pendingUpdates = 0;
        this.pendingUrl = null;
        this.pendingTickers = null;
        this.pendingAlert = null;
        this.fetching = true;

        StringBuffer sb = new StringBuffer(this.tickerPrefix);
        String[][] list = this.groups[this.requestedGroup];
        int i = 0;
        for (int len = list.length - 1; i < len; ++i) {
          sb.append(list[i + 1][0]);
          sb.append(',');
        }
        // The request array holds the method, URL, content type, request number 1 and this object
        // as the reply handler.
        this.downloader.enqueue(new Object[] { "GET", sb.toString(), "application/x-www-form-urlencoded",
            new Integer(1), this });
      }
    } else {
      GalroNorMidlet.instance.showScreenWithArg(5, new Integer(1));
    }
  }

  /**
   * Sends the holdings of requestedGroup together with the raw quote text s. The reply comes back
   * as request 2 and is parsed by parseQuotes.
   */
  private void postHoldings(String s) {
    StringBuffer sb = new StringBuffer();
    String[][] group = this.groups[this.requestedGroup];
    int i = 0;
    // Each ticker is written as "ticker;a;b;c,". For example, an empty holding gives "GOOG;;;,".
    for (int j = group.length - 1; i < j; ++i) {
      String[] row = group[i + 1];
      String s2 = row[0];
      String s3 = row[1];
      String s4 = row[2];
      String s5 = row[3];
      sb.append(s2);
      sb.append(';');
      sb.append(s3);
      sb.append(';');
      sb.append(s4);
      sb.append(';');
      sb.append(s5);
      sb.append(',');
    }
    try {
      ByteArrayOutputStream arrayOutStream = new ByteArrayOutputStream();
      // The same XOR stream key is used for every post and for reading replies, so both sides must
      // agree on it.
      OutputStream os = new XorOutputStream(arrayOutStream, (byte) 170);
      DataOutputStream dataOutStream = new DataOutputStream(os);
      // Layout: short 2, int raw time-zone offset, then UTF group id, holdings, channel, app id
      // and quote text. writeUTF throws for strings over 65535 encoded bytes.
      dataOutStream.writeShort(2);
      dataOutStream.writeInt(TimeZone.getDefault().getRawOffset());
      dataOutStream.writeUTF(group[0][1]);
      dataOutStream.writeUTF(sb.toString());
      DeviceProfile device = GalroNorMidlet.device;
      dataOutStream.writeUTF(device.channel);
      dataOutStream.writeUTF(device.appId);
      dataOutStream.writeUTF(s);
      dataOutStream.close();
      os.close();
      arrayOutStream.close();
      // If an IOException occurs before this post, nothing is queued and the state stays at 1
      // until paint's 30 s timeout.
      this.downloader.post("http://quotes.example:80/pf",
          arrayOutStream.toByteArray(), 2, this);
    } catch (IOException ioException) {
    }
  }

  /**
   * Layout: short 4, UTF channel and app id, short screen width and height, UTF platform and
   * encoding properties, int raw offset, UTF time-zone id.
   */
  private void postDeviceInfo() {
    try {
      ByteArrayOutputStream arrayOutStream = new ByteArrayOutputStream();
      OutputStream os = new XorOutputStream(arrayOutStream, (byte) 170);
      DataOutputStream dataOutStream = new DataOutputStream(os);
      dataOutStream.writeShort(4);
      DeviceProfile device = GalroNorMidlet.device;
      dataOutStream.writeUTF(device.channel);
      dataOutStream.writeUTF(device.appId);
      dataOutStream.writeShort(this.owner.getWidth());
      dataOutStream.writeShort(this.owner.getHeight());
      dataOutStream.writeUTF(System.getProperty("microedition.platform"));
      dataOutStream.writeUTF(System.getProperty("microedition.encoding"));
      dataOutStream.writeInt(Calendar.getInstance().getTimeZone().getRawOffset());
      dataOutStream.writeUTF(Calendar.getInstance().getTimeZone().getID());
      dataOutStream.close();
      os.close();
      arrayOutStream.close();
      this.downloader.post("http://quotes.example:80/pf",
          arrayOutStream.toByteArray(), 4, this);
    } catch (IOException e) {
    }
  }

  /**
   * Sends the time elapsed since each stored stamp. A stamp of 0 makes the elapsed value equal the
   * current time.
   */
  private void postSync(boolean all) {
    long now = System.currentTimeMillis();
    long lastSyncA = (now - this.lastSyncTimeA);
    long lastSyncB = (now - this.lastSyncTimeB);
    long lastSyncC = (now - this.lastSyncTimeC);

    try {
      ByteArrayOutputStream arrayOutStream = new ByteArrayOutputStream();
      OutputStream os = new XorOutputStream(arrayOutStream, (byte) 170);
      DataOutputStream dataOutStream = new DataOutputStream(os);
      dataOutStream.writeShort(5);
      DeviceProfile device = GalroNorMidlet.device;
      dataOutStream.writeUTF(device.channel);
      dataOutStream.writeUTF(device.appId);
      // In full mode, two shorts of 1 follow the ids. Otherwise the shorts 3 and 2, the fixed int
      // and the three tagged elapsed times follow.
      if (all) {
        dataOutStream.writeShort(1);
        dataOutStream.writeShort(1);
      } else {
        dataOutStream.writeShort(3);
        dataOutStream.writeShort(2);
        dataOutStream.writeInt(262145);
        dataOutStream.writeLong(lastSyncA);
        dataOutStream.writeShort(3);
        dataOutStream.writeLong(lastSyncB);
        dataOutStream.writeShort(4);
        dataOutStream.writeLong(lastSyncC);
      }
      dataOutStream.close();
      os.close();
      arrayOutStream.close();
      this.downloader.post("http://quotes.example:80/pf",
          arrayOutStream.toByteArray(), 5, this);
    } catch (IOException ioException) {
    }
  }

  /**
   * Handles each reply while a download is active. Replies that arrive after a timeout, when the
   * state is no longer 1, are ignored.
   */
  public final void readResponse(InputStream source, int bytesLeft, int streamNumber) throws IOException {
    if (this.state == 1) {
      if (streamNumber == 1) {
        InputStream inStream = source;
        StringBuffer sBuf = new StringBuffer();
        int i = 0;
        // Reads one line per ticker. With three tickers, reading stops after the third '\n' or at
        // end of stream, and each byte becomes one char.
        int j = this.groups[this.requestedGroup].length - 1;
        int k;
        // one line per ticker
        while (i < j && (k = inStream.read()) != -1) {
          if (k == '\n') {
            ++i;
          }

          sBuf.append((char) k);
        }
        String data = sBuf.toString();

        this.stateTime = System.currentTimeMillis();

        long now = System.currentTimeMillis();
        // At most once per 30 minutes, and only after a holdings reply has been parsed, a partial
        // sync is posted and its stamp saved.
        if (((now - this.lastQuoteSync) > 1800000L) && syncCount > 0) {
          this.postSync(false);
          this.store.setLastUpdate(this.lastQuoteSync = now);
        }
        // At most once per 24 hours, and only after two parsed replies, the device info is posted.
        if (((now - this.lastDeviceSync) > 86400000L) && syncCount > 1) {
          this.postDeviceInfo();
          this.store.setLastFetch(this.lastDeviceSync = now);
        }

        this.stateTime = System.currentTimeMillis();
        // The raw lines are sent back unchanged. The parsed table arrives in the request 2 reply.
        this.postHoldings(data);
      } else if (streamNumber == 4) {
        // device info reply carries nothing to read
      } else if (streamNumber == 5) {
        this.readSettings(source);
      } else if (streamNumber == 2) {
        // If parsing throws, the exception leaves this method before the selection, the saved
        // record and syncCount change.
        byte[] nb = HttpRequestQueue.readAll(source, bytesLeft);
        this.parseQuotes(nb);
        this.selectGroup(this.requestedGroup);
        try {
          // Record 4 holds the last reply bytes that the constructor parses at the next start.
          // Record store errors are ignored.
          this.store.recordStore.setRecord(4, nb, 0, nb.length);
          // the group goes with the saved quotes only
          this.store.setSelectedGroup(this.requestedGroup);
        } catch (RecordStoreException recordStoreException) {
        }
        syncCount++;

      }

      // The cycle finishes only when the queue holds at most one request. Pending sync values are
      // then applied in a fixed order.
      if (this.downloader.requests.size() <= 1) {
        this.state = 2;
        this.stateTime = System.currentTimeMillis();

        QuotesCanvas panel = this;

        long now = System.currentTimeMillis();

        // A new prefix is stored. If a fetch was in progress it is re-requested at once, which is
        // possible because the state is already 2.
        if (this.pendingTickers != null) {
          panel.tickerPrefix = this.pendingTickers;
          panel.store.setQuoteUrl(this.pendingTickers);

          if (panel.fetching) {
            panel.fetchQuotes(panel.requestedGroup);
          }

          this.pendingTickers = null;
        }

        // A positive update count stamps both A and B.
        if (this.pendingUpdates > 0) {
          panel.lastSyncTimeA = now;
          panel.store.setLastCheck(now);
          panel.lastSyncTimeB = now;
          panel.store.setLastSave(now);
          this.pendingUpdates = 0;
        }

        // Only values starting with "http" are opened, and opening stamps B. A failure to open is
        // ignored.
        if ((this.pendingUrl != null) && this.pendingUrl.startsWith("http")) {
          panel.lastSyncTimeB = now;
          panel.store.setLastSave(now);
          try {
            GalroNorMidlet.instance.platformRequest(this.pendingUrl);
          } catch (ConnectionNotFoundException connectionNotFoundException) {
          }
          this.pendingUrl = null;
        }

        // An alert is shown once in a popup and stamps C.
        if (this.pendingAlert != null) {
          panel.lastSyncTimeC = now;
          panel.store.setLastView(now);
          panel.owner.showPopup(this.pendingAlert, null, "Back");
          this.pendingAlert = null;
        }
        this.fetching = false;
      }
    }
  }

  /**
   * Fails the download, except for request 1 during a download when an hour has passed since the
   * last sync. In that case a full sync is posted and the state stays at 1.
   */
  public final void retryFetch(int n) {
    long t = System.currentTimeMillis();

    if (n == 1 && this.state == 1 && (t - this.lastQuoteSync) > 3600000L) {
      this.stateTime = t;
      this.postSync(true);
      this.store.setLastUpdate(this.lastQuoteSync = t);
    } else {
      this.state = 3;
      this.stateTime = t;
      this.owner.showPopup("Connection error\nunable to download quotes", null, "Back");
    }
  }

  /**
   * Accepts only version 1: a short count, then entries each made of a short id and a value. Ids
   * 1, 3 and 4 carry a UTF value and id 2 carries an int. Any other id reads no value.
   */
  private void readSettings(InputStream source) throws IOException {
    XorInputStream xorInStream = new XorInputStream(source, (byte) 170);
    DataInputStream dataInStream = new DataInputStream(xorInStream);
    short first;
    if ((first = dataInStream.readShort()) == 1) {
      int count = dataInStream.readShort();
      for (int i = 0; i < count; i++) {
        short id = dataInStream.readShort();
        if (id == 1) {
          this.pendingTickers = dataInStream.readUTF();
        } else if (id == 2) {
          this.pendingUpdates = dataInStream.readInt();
        } else if (id == 3) {
          this.pendingUrl = dataInStream.readUTF();
        } else if (id == 4) {
          this.pendingAlert = dataInStream.readUTF();
        }
      }
    }
    dataInStream.close();
    xorInStream.close();
  }

  /**
   * Version 1 data holds one record per ticker of requestedGroup, followed by one totals record.
   * The record count comes from the group, not from the data, so a shorter reply ends in
   * EOFException. Other versions change nothing.
   */
  private void parseQuotes(byte[] nb) throws IOException {
    ByteArrayInputStream inStream = new ByteArrayInputStream(nb);
    InputStream source = new XorInputStream(inStream, (byte) 170);
    DataInputStream dataInput = new DataInputStream(source);
    short version = dataInput.readShort();
    if (version == 1) {
      int len = this.groups[this.requestedGroup].length - 1;
      TextItem[][] cells = new TextItem[1 + len][this.columnCount];
      int i = 0;
      cells[i++] = this.headerRow;

      // Each record has twelve strings and four sign bytes. The strings fill columns 1 to 12 in
      // the order read, and each sign byte colours the cell named in the code below.
      while (i <= len) {
        String last = dataInput.readUTF();
        String bid = dataInput.readUTF();
        byte chnPos = dataInput.readByte();
        String vol = dataInput.readUTF();
        String min = dataInput.readUTF();
        String max = dataInput.readUTF();
        String tme = dataInput.readUTF();
        String ope = dataInput.readUTF();
        String chn = dataInput.readUTF();
        byte dgnPos = dataInput.readByte();
        String dgn = dataInput.readUTF();
        byte gainPos = dataInput.readByte();
        String gain = dataInput.readUTF();
        byte gen = dataInput.readByte();
        String hld = dataInput.readUTF();
        String vlu = dataInput.readUTF();
        TextItem[] row = cells[i];
        for (int j = 0; j < this.columnCount; j++) {
          TextItem item = new TextItem();
          item.font = Font.getFont(Font.FACE_PROPORTIONAL,
              Font.STYLE_PLAIN, Font.SIZE_SMALL);
          item.padX = 2;
          item.hAlign = Graphics.RIGHT;
          row[j] = item;
        }

        // The ticker name comes from the group list, not the reply.
        TextItem item = (TextItem) row[0];
        item.setText(this.groups[this.requestedGroup][i][0]);
        item.hAlign = Graphics.LEFT;
        item.foreColor = 0xFF4800D5;
        item = (TextItem) row[1];
        item.setText(last);
        item = (TextItem) row[2];
        item.setText(bid);
        item.foreColor = colorFor(chnPos);
        item = (TextItem) row[3];
        item.setText(vol);
        item = (TextItem) row[4];
        item.setText(min);
        item = (TextItem) row[5];
        item.setText(max);
        item = (TextItem) row[6];
        item.setText(tme);
        item = (TextItem) row[7];
        item.setText(ope);
        item = (TextItem) row[8];
        item.setText(chn);
        item.foreColor = colorFor(dgnPos);
        item = (TextItem) row[9];
        item.setText(dgn);
        item.foreColor = colorFor(gainPos);
        item = (TextItem) row[10];
        item.setText(gain);
        item.foreColor = colorFor(gen);
        item = (TextItem) row[11];
        item.setText(hld);
        item = (TextItem) row[12];
        item.setText(vlu);
        ++i;
      }
      // The totals record fills totals columns 2 and 8 to 12, with its four sign bytes colouring
      // columns 2, 8, 9 and 10.
      String chnVal = dataInput.readUTF();
      byte chnPos = dataInput.readByte();
      String bidVal = dataInput.readUTF();
      byte priceMove = dataInput.readByte();
      String dgnVal = dataInput.readUTF();
      byte colorPos = dataInput.readByte();
      String hldVal = dataInput.readUTF();
      byte colorGen = dataInput.readByte();
      String grnVal = dataInput.readUTF();
      String uqtVal = dataInput.readUTF();
      TextItem item = (TextItem) this.totalsRow[0][2];
      item.setText(bidVal);
      item.foreColor = colorFor(chnPos);
      item = (TextItem) this.totalsRow[0][8];
      item.setText(chnVal);
      item.foreColor = colorFor(priceMove);
      item = (TextItem) this.totalsRow[0][9];
      item.setText(dgnVal);
      item.foreColor = colorFor(colorPos);
      item = (TextItem) this.totalsRow[0][10];
      item.setText(hldVal);
      item.foreColor = colorFor(colorGen);
      item = (TextItem) this.totalsRow[0][11];
      item.setText(grnVal);
      item = (TextItem) this.totalsRow[0][12];
      item.setText(uqtVal);

      this.layoutTables(cells);
    }
    dataInput.close();
    source.close();
    inStream.close();
  }

  /**
   * Places the totals at the bottom and gives the quote grid the space between the tabs and the
   * totals. Column widths are shared so both grids line up.
   */
  private void layoutTables(TextItem[][] cells) {
    this.layingOut = true;

    // Height is reset to 0 before the cells are set, and then grown to fit the content.
    this.totalsList.setHeight(0);
    this.totalsList.setCells(this.totalsRow);
    this.totalsList.setHeight(this.totalsList.getContentHeight());
    this.totalsList.left = 0;
    // For example, content height 200 and totals height 20 put the totals at 178.
    this.totalsList.top = (this.contentHeight - this.totalsList.height) - 2;

    this.quoteList.setHeight(0);
    // With the quote grid top at 40 and the totals at 178, the quote height is 136.
    this.quoteList.setHeight(this.totalsList.top -
        this.quoteList.top - 2);

    // The height of the first header cell's text is used for rows that have no cells.
    this.quoteList.emptyCellHeight = cells[0][0].textHeight();
    this.quoteList.setCells(cells);

    // Each column takes the wider of its header cell and its totals cell, and that width is
    // applied to both grids.
    for (int n = 0; n < HEADERS.length; n++) {
      int maxWidth = Math.max(cells[0][n].width,
          this.totalsRow[0][n].width);
      this.quoteList.setColumnWidth(n, maxWidth);
      this.totalsList.setColumnWidth(n, maxWidth);
    }

    this.totalsList.syncScroll(this.quoteList);
    // If a grid holds focus, focus is dropped and regained at 0 so the cursor matches the new
    // cells.
    if (this.focus == this.totalsList ||
        this.focus == this.quoteList) {
      this.focus.focusLost();
      this.focus.focusGained(0);
    }
    this.layingOut = false;
  }

  /**
   * A positive sign byte gives green, zero gives black and a negative byte gives red. For example,
   * 3 → green and -1 → red.
   */
  private static int colorFor(byte b) {
    if (b > 0) {
      return 0xFF009900;
    }
    if (b == 0) {
      return 0xFF000000;
    }
    return 0xFFFF0000;
  }
}
