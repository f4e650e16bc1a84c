/*
 * Draws the current Scrollable in the body, the soft-label bar below it, and optionally a nested
 * popup menu and a popup message on top. Menu data is an Object[][] whose row 0 holds item labels
 * and whose optional row 1 holds submenus for the same rows. handleKey walks this data through
 * menuStack, indexed by depth, and a leaf selection hands its label to current.onText.
 * commandAction maps the Select and Cancel commands onto key codes 32 and 33, so both input paths
 * share one state machine. Scrolling keeps scrollOffset on the current Scrollable and derives a
 * scrollbar thumb that paint shows for one second after each scroll.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galronor.GalroNorMidlet;

//////////////////////////////////////////////////////////////////////
// class MenuCanvas
//    The application's canvas. The screen is divided into the body, where the
// current Scrollable is drawn, and the bottom bar with the soft labels. A popup
// menu and a popup message can be shown over the body.
//
public final class MenuCanvas extends GameLoopCanvas
  implements CommandListener
{
  /**
   * -1 while no menu is open; otherwise the index in menuStack of the level being shown.
   */
  private byte depth;
  /**
   * Holds the menu arrays from the root down to the open level. It is allocated by setMenuData,
   * which must run before a menu can open.
   */
  private Object[][][] menuStack;
  private Object[][] rootMenu;
  private GridWidget menu;
  private String defaultLeft;
  private String defaultRight;
  private String leftLabel;
  private String rightLabel;
  /**
   * Zero hides the bar; bodyHeight is always the canvas height minus this value.
   */
  private int barHeight;
  private Font labelFont;
  private WrappedText popup;
  protected int width;
  protected int bodyHeight;
  private Command selectCommand;
  private Command cancelCommand;
  /**
   * Scroll step in pixels per key. The constructor replaces it with the height of the small plain
   * font.
   */
  private int itemHeight = 10;
  private Scrollable current;
  /**
   * Thumb position and length in body pixels. A length of 0 means the content fits and no
   * scrollbar is drawn.
   */
  private int thumbY;
  private int thumbLength;
  private long lastScrollTime;
  /**
   * Reset on every key, and compared in paint against a 45 second idle limit.
   */
  private long lastInputTime;


  public MenuCanvas()
  {
    depth = -1;
    labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    defaultLeft = "";
    defaultRight = "";
    leftLabel = defaultLeft;
    rightLabel = defaultRight;
    itemHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    lastInputTime = System.currentTimeMillis();
  }

  public final int readSymbols()
  {
    return bodyHeight;
  }

  /**
   * Recomputes the layout and asks the midlet to create its screen only while no screen or the
   * splash screen is current; later size changes are ignored. The second parameter is the new
   * canvas height.
   */
  public final void sizeChanged(final int width, final int n)
  {
    if (current == null || current instanceof SplashScreen)
    {
      barHeight = labelFont.getBaselinePosition() + 2;
      this.width = width;
      bodyHeight = n - barHeight;
      GalroNorMidlet.instance.createScreen();
    }
  }


  public final void paint(final Graphics g)
  {
    final int width = getWidth();
    final int height = getHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height - barHeight);
    if (current != null)
    {
      final int scrollOffset = current.scrollOffset;
      // Content is laid out in its own coordinates, so shifting by -scrollOffset scrolls it. The
      // translation is undone before the scrollbar, bar and menu are drawn in screen coordinates.
      g.translate(0, -scrollOffset);
      current.paint(g);
      g.translate(0, scrollOffset);
      final Graphics graphics = g;
      final MenuCanvas galroNorMidlet = this;
      // the scroll bar is only shown for a second after scrolling
      if (galroNorMidlet.thumbLength > 0 && System.currentTimeMillis() - galroNorMidlet.lastScrollTime < 1000L)
      {
        graphics.setColor(0xFFDDDDCC);
        graphics.fillRect(galroNorMidlet.width - 4, 0, 4, galroNorMidlet.bodyHeight);
        graphics.setColor(0xFFACA899);
        graphics.fillRect(galroNorMidlet.width - 4, galroNorMidlet.thumbY, 4, galroNorMidlet.thumbLength);
      }
      if (barHeight > 0)
      {
        g.setColor(0xDDDDCC);
        g.fillRect(0, height - barHeight, width, barHeight);
        g.setColor(0xFF000000);
        g.setFont(labelFont);
        if (leftLabel != null)
          g.drawString(leftLabel, 2, height - 2, Graphics.BASELINE | Graphics.LEFT);
        if (rightLabel != null)
          g.drawString(rightLabel, width - 1, height - 2, Graphics.BASELINE | Graphics.RIGHT);
      }
      if (menu != null)
        menu.paint(g);
    }
    if (popup != null)
      popup.paint(g); 
    // Checked on each paint, so onIdle runs only when a repaint happens, and on every paint until
    // a key resets lastInputTime.
    if (System.currentTimeMillis() - lastInputTime > 45000L)
      onIdle();
  }


  /**
   * Priority order: an open popup sends the key to current and the menu ignores it; an open menu
   * navigates; key 32 or 8 opens the root menu when one is set; otherwise the key goes to current.
   */
  public final void handleKey(final int n)
  {
    if (popup != null)
      current.handleKey(n);
    else if (menu != null)
    {
      // 33 and 1 go back one menu level
      if (n == 33 || n == 1)
      {
        // Drops the current level. Leaving level 0 closes the menu and restores the default soft
        // labels.
        menuStack[depth] = null;
        depth--;
        if (depth < 0)
        {
          menu = null;
          leftLabel = defaultLeft;
          rightLabel = defaultRight;
        }
        else
          buildMenu(menuStack[depth]);
      }
      else
      {
        menu.onKey(n);
        if (n == 31 || n == 32 || n == 8 ||
            n == 36)
        {
          final int cursorRow = menu.getCursorRow();
          final Object[][] array = menuStack[depth];
          // A row is a leaf when there is no submenu row or its entry is null. For
          // {{"A","B"},{null,sub}}, cursor 0 closes the menu and calls onText("A"), while cursor 1
          // pushes sub at depth+1.
          if (array.length <= 1 || array[1][cursorRow] == null)
          {
            menu = null;
            leftLabel = defaultLeft;
            rightLabel = defaultRight;
            current.onText((String)array[0][cursorRow]);
          }
          else
          {
            final Object[][] array3 = (Object[][])array[1][cursorRow];
            // menuStack needs a slot for every nesting level, so the size given to setMenuData
            // must exceed the deepest level.
            buildMenu(menuStack[++depth] = array3);
          }
        }
      }
    }
    else if (rootMenu != null && (n == 32 || n == 8))
    {
      leftLabel = "Select";
      rightLabel = "Cancel";
      depth = 0;
      buildMenu(menuStack[0] = rootMenu);
    }
    else
      current.handleKey(n);
    // Every key resets the idle timer, including keys consumed by a popup or the menu.
    lastInputTime = System.currentTimeMillis();
    final MenuCanvas galroNorMidlet = this;
    // When the inherited running flag is false, getLastFetch is called after each key.
    if (!galroNorMidlet.running)
    {
      getLastFetch();
    }
  }

  public final void commandAction(final Command command, final Displayable displayable)
  {
    if (command == selectCommand)
    {
      // Select reuses the key path as key 32. Once a menu is open, the commands are replaced by
      // ones labelled Select and Cancel unless the command already carries that label.
      handleKey(32);
      if (menu != null && !command.getLabel().equals("Select"))
      {
        removeCommand(selectCommand);
        removeCommand(cancelCommand);
        selectCommand = new Command("Select", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);
        addCommand(selectCommand);
      }
    }
    else if (command == cancelCommand)
    {
      handleKey(33);
    }
    // Cancel, or Select on a leaf item, can close the menu
    if (menu == null && !cancelCommand.getLabel().equals(defaultRight))
    {
      removeCommand(selectCommand);
      removeCommand(cancelCommand);
      selectCommand = new Command(defaultLeft, Command.OK, 0);
      cancelCommand = new Command(defaultRight, Command.CANCEL, 1);
      addCommand(cancelCommand);
      addCommand(selectCommand);
    }
  }
  
  public final boolean isSmallScreen()
  {
	  // True on screens 132 px or less in either dimension; getLogoImage then picks the smaller logo.
	  if (getHeight() <= 132 || getWidth() <= 132)
		  return true;
	  return false; 
  }
  
  final Image getLogoImage()
  {
	  if(isSmallScreen())
		  return QuoteStore.loadImage("/lgmini.png");
	  return QuoteStore.loadImage("/lgmid.png");
  }

  /**
   * Builds a one-column grid from the labels in row 0, sized to its content and anchored to the
   * bottom of the body. Its height is capped at two thirds of the body, and a vertical arrow image
   * marks content taller than that cap.
   */
  private void buildMenu(final Object[][] array)
  {
    final GridWidget grid = new GridWidget();
    grid.rowGap = 0;
    grid.colGap = 0;
    grid.backColor = 0xFFF5F5E6;
    grid.foreColor = 0xFF999999;
    grid.focusColor = 0xFF006AB3;
    grid.altColor = 0xFFFFFFFF;
    grid.colGap = 1;
    grid.rowGap = 1;
    grid.font = labelFont;
    final int length;
    final TextItem[][] cells = new TextItem[length = array[0].length][1];
    for (int i = 0; i < length; ++i)
    {
      final TextItem item = new TextItem();
      item.setText((String)array[0][i]);
      item.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      item.padX = 3;
      item.padY = 3;
      cells[i][0] = item;
    }
    grid.setCells(cells);
    final int contentHeight = grid.getContentHeight();
    final int n3;
    // Worked example: with bodyHeight 180 the cap is 360/3 = 120. A content height of 150 gets
    // arrows and height 120, and top becomes 180-120-1 = 59.
    final int n2 = n3 = (bodyHeight << 1) / 3;
    if (contentHeight > n3)
    	grid.setArrowImages(null, QuoteStore.loadImage("/arrowsVer.png"));
    else
    	grid.setArrowImages(null, null);
    final int min = Math.min(contentHeight, n2);
    grid.left = 0;
    grid.top = bodyHeight - min - 1;
    grid.setWidth(grid.getContentWidth());
    grid.setHeight(min);
    // Puts focus on the first row so selection starts at the top.
    grid.focusGained(0);
    menu = grid;
  }
  
  /**
   * The parameter n is the number of menu levels the stack can hold. The stack is replaced here,
   * but depth is not reset.
   */
  public final void setMenuData(final Object[][] rootMenu, final int n)
  {
    menuStack = new Object[n][][];
    this.rootMenu = rootMenu;
  }

  /**
   * Overwrites the visible labels at once, even while a menu or popup is showing its own labels.
   */
  public final void setSoftLabels(final String leftLabel, final String rightLabel)
  {
    defaultLeft = leftLabel;
    defaultRight = rightLabel;
    this.leftLabel = defaultLeft;
    this.rightLabel = defaultRight;
  }

  public final void setFlag(final boolean flag)
  {
    if (flag)
      barHeight = labelFont.getBaselinePosition() + 2;
    else
      barHeight = 0;
    // Only bodyHeight changes here; scroll state and the thumb keep values computed for the old
    // height.
    bodyHeight = getHeight() - barHeight;
  }

  public final void showPopup(final String s, final String leftLabel, final String rightLabel)
  {
    // Ignored while a popup is already showing or when the message is null.
    if (popup == null && s != null)
    {
      // The margin unit is width/32. The popup starts at 2 units and is 4 units narrower, so it is
      // centred with a 1-unit padding. For width 176: unit 5, left 10, width 156.
      final int n = width >> 5;
      final WrappedText popup = new WrappedText(s.length());
      popup.left = n << 1;
      popup.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      popup.foreColor = 0xFFFF0000;
      popup.backColor = 0xFFF5EFC6;
      popup.multiline = 1;
      popup.hAlign = Graphics.HCENTER;
      popup.padX = n;
      popup.padY = n;
      popup.rightItem = null;
      popup.width = width - (n << 2);
      popup.setText(s);
      // Height comes from the wrapped text, so setText must run after width, font and padding are
      // set. The popup is then centred vertically in the body.
      popup.height = popup.getContentHeight();
      popup.top = (bodyHeight - popup.height) / 2;
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
      this.popup = popup;
    }
  }

  /**
   * Closes the popup and restores the default soft labels.
   */
  public final void getBlob()
  {
    popup = null;
    leftLabel = defaultLeft;
    rightLabel = defaultRight;
  }

  public final boolean isPopupShowing()
  {
    return popup != null;
  }

  public final void setCurrent(final Scrollable scrollable)
  {
    resetScroll(scrollable);
    current = scrollable;
  }

  protected final void resetScroll(final Scrollable scrollable)
  {
    final int contentHeight;
    // The thumb is proportional to the visible fraction: body 150 and content 450 give a thumb of
    // 150*150/450 = 50.
    if ((contentHeight = scrollable.contentHeight) > bodyHeight)
      thumbLength = bodyHeight * bodyHeight / contentHeight;
    else
      thumbLength = 0;
    thumbY = 0;
    scrollable.scrollOffset = 0;
  }

  /**
   * Only acts when the content is taller than the body. Key 24 moves up and key 29 moves down by
   * itemHeight, clamped to the range 0 to contentHeight-bodyHeight. Any other key still recomputes
   * thumbY but leaves the scrollbar timer alone.
   */
  public final void handleScrollKey(final int n)
  {
    final int contentHeight;
    if ((contentHeight = current.contentHeight) > bodyHeight)
    {
      if (n == 24)
      {
        if (current.scrollOffset >= itemHeight)
          current.scrollOffset -= itemHeight;
        else
          current.scrollOffset = 0;
        lastScrollTime = System.currentTimeMillis();
      }
      else if (n == 29)
      {
        if (current.scrollOffset <= contentHeight - bodyHeight - itemHeight)
          current.scrollOffset += itemHeight;
        else
          current.scrollOffset = contentHeight - bodyHeight;
        lastScrollTime = System.currentTimeMillis();
      }
      // Equivalent to scrollOffset*bodyHeight/contentHeight. With body 150, content 450 and offset
      // 150, the result is 150-300*150/450 = 50.
      thumbY = bodyHeight - (contentHeight - current.scrollOffset) * bodyHeight / contentHeight;
    }
  }

  /**
   * True when the item lies wholly inside the visible window, or when it covers the whole window
   * from above to below it. A partly visible item that fits on screen returns false.
   */
  public final boolean isInView(final TextItem textItem)
  {
    final int scrollOffset = current.scrollOffset;
    return (textItem.top >= scrollOffset && textItem.top + textItem.height <= scrollOffset + bodyHeight) || (textItem.top < scrollOffset && textItem.top + textItem.height > scrollOffset + bodyHeight);
  }

  /**
   * The parameter is the content y that the bottom of the view should reach. It is clamped so the
   * offset stays at 0 or above; for example, with body 150 a request of 100 becomes 150 and gives
   * offset 0.
   */
  public final void scrollTo(int n)
  {
    final int contentHeight = current.contentHeight;
    if (n < bodyHeight)
      n = bodyHeight;
    else if (n > contentHeight)
      n = contentHeight;
    current.scrollOffset = n - bodyHeight;
    thumbY = bodyHeight - (contentHeight - current.scrollOffset) * bodyHeight / contentHeight;
    lastScrollTime = System.currentTimeMillis();
  }
}
