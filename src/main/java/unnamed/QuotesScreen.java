/*
 * Shows quotes for a list of symbols taken from the midlet's request argument, as a screen with
 * three states: loading, content and error. The constructor passes the symbols to a QuoteModel.
 * showLoading and showResults switch the state; showResults either posts a connection error with
 * Back and Retry, or lays out a title, a centered subtitle, a two-column grid of quote values and
 * an optional footer note with a focusable bullet list. paint draws the widgets only in the
 * content state, and handleKey maps the back, refresh and retry keys, then always passes the key
 * on to the base form's onKey.
 */
package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuotesScreen extends BaseForm
{
  private final QuoteModel model;
  private final String[] requestedSymbols;
  private int state; /* 0 = loading  1 = content  2 = error */
  private TextLabel titleText;
  private TextCell subtitleText;
  private GridPanel quoteGrid;
  /**
   * Loaded once per screen instance and reused by every layout pass in showResults.
   */
  private final Image gridArrows = PortfolioStore.loadImage("/arrowsHor.png");
  private TextLabel footerNote;
  private TextCell[] bulletMarks;
  private TextLabel[] bulletItems;
  private int savedItemStyle;

  public QuotesScreen(FolderScreen main)
  {
    super(main);
    // The request argument must be an Object array whose first element is the String array of
    // symbols. The same array is reused for every refresh and retry.
    requestedSymbols = (String[]) ((Object[]) GalroNorMidlet.instance.requestArg)[0];
    model = new QuoteModel(this);
    model.setSymbols(requestedSymbols);
  }

  public final void paint(Graphics g)
  {
    // The whole screen is cleared to white on every paint, so in the loading and error states only
    // the background is drawn here.
    g.setColor(0xffffffff);
    g.fillRect(0, 0, width, height);
    if (state == 1)
    {
      titleText.paint(g);
      subtitleText.paint(g);
      quoteGrid.paint(g);
      if (footerNote != null)
      {
        footerNote.paint(g);
        // bulletItems is always set in the same branch that creates footerNote, so it is non-null
        // whenever this loop runs.
        for (int i = 0; i < bulletItems.length; i++)
        {
          bulletMarks[i].paint(g);
          bulletItems[i].paint(g);
        }
      }
    }
  }

  public final void handleKey(int key)
  {
    if (state == 1)
    {
      switch (key)
      {
        // 42 and 35 are the MIDP star and pound key codes, each paired here with a negative code
        // that does the same thing.
        case -256: case 42:
          goHome();
          break;
        case -257: case 35:
          model.setSymbols(requestedSymbols);
          break;
        case -8: case -260:
          // Finds the focused bullet's index and passes it to selectSymbol. The inner break only
          // leaves the for loop, and nothing is selected while the grid has focus.
          for (int i = 0; i < bulletItems.length; i++)
            if (focused == bulletItems[i])
            {
              model.selectSymbol(i);
              break;
            }
          break;
      }
    } else if (state == 2 && controller.hasMessage())
    {
      // Any key dismisses the error message first, but only the back and retry keys act on it.
      controller.clearMessage();
      switch (key)
      {
        case -256: case 42:
          goHome();
          break;
        case -257: case 35:
          model.setSymbols(requestedSymbols);
          break;
      }
    }
    /* base key handling */
    onKey(key);
  }

  private void goHome()
  {
    // Stops the model before asking the midlet to switch to screen 2.
    model.stop();
    GalroNorMidlet.instance.scheduleScreen(2);
  }

  protected final void highlightItem(FocusNode item)
  {
    // Keep the style from before the underline is added so clearHighlight can put it back.
    // clearHighlight always rebuilds the font with FACE_PROPORTIONAL.
    savedItemStyle = item.font.getStyle();
    item.font = Font.getFont(Font.FACE_PROPORTIONAL,
      item.font.getStyle() | Font.STYLE_UNDERLINED, item.font.getSize());
    focused = item;
  }

  protected final void clearHighlight()
  {
    // Relies on focused being non-null and on savedItemStyle coming from the latest highlightItem
    // call; the current font size is kept.
    focused.font = Font.getFont(Font.FACE_PROPORTIONAL, savedItemStyle, focused.font.getSize());
  }

  /** Shows the loading message. */
  final void showLoading()
  {
    setFooterVisible(false);
    controller.clearMessage();
    controller.showMessage("Updating quotes...", null, null);
    state = 0;
  }

  /** Shows the fetched quotes or the connection error. */
  final void showResults()
  {
    // Only status 3 leads to the error message; every other status is laid out as results, so
    // model.details must be filled by then.
    if (model.getStatus() == 3)
    {
      controller.setItems(null, 2);
      setFooterVisible(true);
      controller.clearMessage();
      controller.showMessage("Connection error\nunable to download quotes", "Back", "Retry");
      state = 2;
    } else
    {
      controller.clearMessage();
      controller.setSoftKeys("Back", "Refresh");
      controller.setItems(null, 2);
      setFooterVisible(true);
      // Leaves a 6 px margin on each side. For example, a 240 px screen gives 228 px of content
      // starting at x = 6.
      int contentWidth = width - 12;
      /* layout the results */
      Object[] details = model.details;
      // details[0] holds header strings and a colour code by index; details[1] holds label/value
      // pairs, one per grid row.
      Object[] info = (Object[]) details[0];
      String[][] pairs = (String[][]) details[1];
      /* header */
      final String title = (String) info[0];
      titleText = new TextLabel(title.length());
      titleText.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      titleText.foreColor = 0xff000080;
      titleText.vPad = 4;
      titleText.lineSpacing = 0;
      titleText.left = 6;
      titleText.top = 6;
      titleText.width = contentWidth;
      titleText.setText(title);
      titleText.height = titleText.getTextHeight();

      subtitleText = new TextCell();
      subtitleText.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      subtitleText.foreColor = 0xff0000ff;
      subtitleText.vPad = 2;
      subtitleText.setText((String) info[1]);
      subtitleText.width = subtitleText.getTextWidth();
      subtitleText.height = subtitleText.getTextHeight();
      // Centers the subtitle inside the content area. With contentWidth 228 and a text width of
      // 100, left = 6 + 64 = 70.
      subtitleText.left = 6 + (contentWidth - subtitleText.width) / 2;
      subtitleText.top = titleText.top + titleText.height;
      /* results */
      final TextCell[][] quoteCells = new TextCell[1 + pairs.length][2];
      quoteCells[0][0] = new TextCell();
      quoteCells[0][0].setText((String) info[3]);
      quoteCells[0][0].font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      quoteCells[0][0].hAlign = Graphics.HCENTER;
      quoteCells[0][0].hPad = 5;
      quoteCells[0][0].vPad = 6;
      quoteCells[0][1] = new TextCell();
      quoteCells[0][1].setText((String) info[4]);
      quoteCells[0][1].font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      // The colour of the header's second cell comes from the Byte in info[5], looked up through
      // PortfolioScreen.colorFor.
      quoteCells[0][1].foreColor = PortfolioScreen.colorFor((Byte) info[5]);
      quoteCells[0][1].hPad = 5;
      quoteCells[0][1].vPad = 6;
      for (int i = 0; i < pairs.length; i++)
      {
        quoteCells[1 + i][0] = new TextCell();
        quoteCells[1 + i][0].setText(pairs[i][0]);
        quoteCells[1 + i][0].font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        quoteCells[1 + i][0].foreColor = 0xff444444;
        quoteCells[1 + i][0].hPad = 3;
        quoteCells[1 + i][0].vPad = 3;
        quoteCells[1 + i][1] = new TextCell();
        quoteCells[1 + i][1].setText(pairs[i][1]);
        quoteCells[1 + i][1].font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        quoteCells[1 + i][1].hAlign = Graphics.RIGHT;
        quoteCells[1 + i][1].hPad = 3;
        quoteCells[1 + i][1].vPad = 3;
      }
      quoteGrid = new GridPanel();
      quoteGrid.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      quoteGrid.foreColor = 0xffdddddd;
      quoteGrid.colGap = 5;
      quoteGrid.rowGap = 3;
      quoteGrid.setArrows(gridArrows, null);
      quoteGrid.setArrowGaps(3, 0);
      quoteGrid.setCells(quoteCells);
      // The grid is clamped to the content width and then centered the same way as the subtitle.
      quoteGrid.setWidth(Math.min(contentWidth, quoteGrid.getContentWidth()));
      quoteGrid.setHeight(quoteGrid.getContentHeight());
      quoteGrid.left = 6 + (contentWidth - quoteGrid.width) / 2;
      quoteGrid.top = subtitleText.top + subtitleText.height;
      /* (footer) notes */
      final String note = model.footerNote;
      // An empty note means no footer at all. footerNote becomes null, and paint and the focus
      // links then skip the bullets.
      if (note.length() > 0)
      {
        final String[][] items = model.footerItems;
        footerNote = new TextLabel(note.length());
        footerNote.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        footerNote.backColor = 0xffdddddd;
        footerNote.lineSpacing = 0;
        footerNote.hPad = 4;
        footerNote.vPad = 3;
        footerNote.left = 6;
        // Leaves a 12 px gap between the bottom of the grid and the footer.
        footerNote.top = 12 + quoteGrid.top + quoteGrid.height;
        footerNote.width = contentWidth;
        footerNote.setText(note);
        footerNote.height = footerNote.getTextHeight();
        final int rows = items.length;
        bulletItems = new TextLabel[rows];
        bulletMarks = new TextCell[rows];
        // y is the running top edge. Each dot shares its label's top, and y grows by the label's
        // height.
        int y = footerNote.top + footerNote.height;
        for (int i = 0; i < rows; i++)
        {
          final TextCell dot = new TextCell();
          dot.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          dot.hPad = 1;
          dot.vPad = 1;
          dot.setText("\u2022");
          dot.width = dot.getTextWidth();
          dot.height = dot.getTextHeight();
          dot.left = 6;
          dot.top = y;
          final String str = items[i][1];
          final TextLabel msgLabel = new TextLabel(str.length());
          msgLabel.foreColor = 0xff0000ff; /* blue text */
          msgLabel.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL); /* underlined small font */
          msgLabel.lineSpacing = 0;
          msgLabel.hPad = 3; /* 3px pad around */
          msgLabel.vPad = 3;
          msgLabel.width = contentWidth;
          msgLabel.setText(str);
          // The height is measured while the font is underlined. The label is then drawn plain,
          // and highlightItem adds the underline again when the label gets focus.
          msgLabel.height = msgLabel.getTextHeight();
          /* plain small font */
          msgLabel.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          // Each label starts just right of its bullet dot, so the dot's width sets the indent.
          msgLabel.left = dot.left + dot.width;
          msgLabel.top = y;
          /* update y pos */
          y += msgLabel.height;
          bulletMarks[i] = dot;
          bulletItems[i] = msgLabel;
        }
        /* update focus next/prev links */
        for (int i = 0; i < rows - 1; i++)
          bulletItems[i].next = bulletItems[i + 1];
        // Chains the bullets both ways, then puts the grid first: it has no prev, and its next is
        // bullet 0. This linking reads bulletItems[0], so it needs at least one footer item.
        for (int i = 1; i < rows; i++)
          bulletItems[i].prev = bulletItems[i - 1];
        bulletItems[0].prev = quoteGrid;
        quoteGrid.prev = null;
        quoteGrid.next = bulletItems[0];
        /* set scroll limit */
        setContentHeight(Math.max(bulletItems[rows - 1].top + bulletItems[rows - 1].height, controller.getViewHeight()));
      } else
      {
        footerNote = null;
        // The scroll height is at least the view height. A layout ending at 180 px in a 250 px
        // view gives 250. After this, the grid is highlighted and gains focus, and the state
        // becomes content.
        setContentHeight(Math.max(quoteGrid.top + quoteGrid.height, controller.getViewHeight()));
      }
      /* focusable */
      highlightItem(quoteGrid);
      quoteGrid.focusGained(0);
      /* show results */
      state = 1;
    }
  }
}
