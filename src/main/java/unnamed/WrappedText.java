/*
 * Word-wraps its text to the inner width and draws it line by line inside a clipped box. setText
 * appends a space so the last word ends on a delimiter, then layoutLines fills lineSpans with
 * start and length pairs. currentLine maps cursorPos onto those pairs, and updateScroll shifts
 * scrollY so that line stays visible. When rightItem is set, navigation leaves the item only from
 * its first or last line. Width, font and padding must be set before setText, because layout reads
 * them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends InputItem
{
  // pairs of (offset, length) into text, one pair per line
  private short[] lineSpans;
  private int lineOffset;
  private int lineCount;

  public WrappedText(int max)
  {
    // One extra character of capacity holds the space that setText appends.
    super(max + 1);
  }

  public final void setText(final String s)
  {
    super.setText(s + ' ');
    // After appending the space, maxLength is lowered by one; layoutLines scans indices 0 through
    // maxLength inclusive.
    --maxLength;
    lineOffset = 0;
    layoutLines();
  }

  public final NavItem neighborFor(final int length)
  {
    NavItem return_ = null;
    // With rightItem set, keys 25 and 28 go to upItem and downItem. Key 24 leaves only from the
    // first line and key 29 only from the last; otherwise focus stays on this item.
    if (rightItem != null)
    {
      return_ = this;
      if (length == 25)
        return_ = upItem;
      else if (length == 28)
        return_ = downItem;
      else if (length == 24)
      {
        if (currentLine() == 0)
          return_ = leftItem;
      }
      else if ((length == 29) &&
               (currentLine() == lineCount - 1))
        return_ = rightItem;
    }
    else
      return_ = super.neighborFor(length);
    return return_;
  }

  public final void focusGained(final int keyCode)
  {
    // Entering with 28 puts the cursor at the start, and entering with 25 puts it at the end.
    if (keyCode == 28)
      cursorPos = 0;
    else if (keyCode == 25)
      cursorPos = maxLength;
    updateScroll();
  }

  public final void paint(final Graphics g)
  {
    if ((backColor & 0xFF000000) != 0)
    {
      g.setColor(backColor);
      g.fillRect(left, top, width, height);
    }
    paintBase(g);
    if (text != null)
    {
      final int n = g.getClipX();
      final int n2 = g.getClipY();
      final int x = g.getClipWidth();
      final int y = g.getClipHeight();
      final int n3 = getBorder() + padX;
      final int n4 = getBorder() + padY;
      final int n5 = ((hAlign == Graphics.LEFT) ? (left + n3) : ((hAlign == Graphics.HCENTER) ? (left + width / 2) : (left + width - 1 - n3)));
      final int n6 = (top + n4);
      // Clips to the area inside border and padding, and the caller's clip is restored afterwards.
      // Each line is drawn at its line index times the font height, shifted by scrollY, which is
      // zero or negative.
      g.setClip(left + n3, top + n4, width - (n3 << 1), height - (n4 << 1));
      g.setFont(font);
      g.setColor(foreColor);
      for (int i = lineCount - 1; i >= 0; --i)
      {
        final short n7 = lineSpans[i << 1];
        final short n8 = lineSpans[1 + (i << 1)];
        if (n8 > 0)
          g.drawChars(text, n7, n8, n5, n6 + font.getHeight() * i + scrollY, hAlign | Graphics.TOP);
      }
      g.setClip(n, n2, x, y);
    }
  }

  /**
   * n3 is the line start, n4 is the offset of the last fitting space on this line, and n5 is the
   * line index. Each space or newline tests the width of text from n3. For "hello world " where
   * only "hello" fits: i=5 stores (0,6); i=11 is too wide, so the scan resumes at 6 and stores
   * (6,6). lineCount becomes 2.
   */
  private void layoutLines()
  {
    final int n = getBorder();
    final int n2 = width - (n + padX << 1);
    int n3 = 0;
    int n4 = 0;
    int n5 = 0;
    int n6 = 0;
    lineCount = 0;
    final Vector<Integer> vector = new Vector<Integer>(50);
    vector.addElement((Integer)null);
    vector.addElement((Integer)null);
    for (int i = 0; i < maxLength + 1; ++i)
    {
      final char c = text[i];
      if (c != ' ')
        if (c != '\n')
          continue;
      final int charsWidth = font.charsWidth(text, n3, i - n3);
      if (charsWidth > n2)
      {
        // With no earlier space on the line, the word is hard-broken at the last character that
        // fits. Layout stops if not even one character fits.
        if (n4 <= 0)
        {
          int j;
          for (j = 0; font.charsWidth(text, n3, j) < n2; ++j)
          {}
          vector.setElementAt(new Integer(n3), n5 << 1);
          vector.setElementAt(new Integer(j - 1), 1 + (n5 << 1));
          if (j <= 1)
            break;
          n3 = (i = n3 + j - 1);
        }
        else
          n3 = (i = n3 + n4) + 1;
        n4 = 0;
        vector.addElement((Integer)null);
        vector.addElement((Integer)null);
        ++n5;
      }
      else if (c == '\n')
      {
        vector.setElementAt(new Integer(n3), n5 << 1);
        vector.setElementAt(new Integer(i - n3), 1 + (n5 << 1));
        n3 = i + 1;
        n4 = 0;
        vector.addElement((Integer)null);
        vector.addElement((Integer)null);
        ++n5;
      }
      else
      {
        if (n4 == 0)
          vector.setElementAt(new Integer(n3), n5 << 1);
        n4 = i - n3;
        vector.setElementAt(new Integer(n4 + 1), 1 + (n5 << 1));
      }
    }
    final short[] lineSpans = new short[vector.size()];
    for (int k = 0; k < vector.size(); ++k)
      lineSpans[k] = ((Integer)vector.elementAt(k)).shortValue();
    this.lineSpans = lineSpans;
    lineCount = n5 + 1;
  }

  private int currentLine()
  {
    if (lineCount > 0)
    {
      int n;
      for (n = lineCount - 1 << 1; lineSpans[n] > cursorPos && n > 0; n -= 2)
      {}
      return n / 2;
    }
    return 0;
  }

  protected final void updateScroll()
  {
    final int currentLine = currentLine();
    lineOffset = currentLine * font.getHeight();
    cursorX = font.charsWidth(text, lineSpans[currentLine << 1], cursorPos - lineSpans[currentLine << 1]) - 1;
    final int n = height - (getBorder() + padY << 1) - 1;
    final int n2 = lineOffset + font.getHeight();
    if (lineOffset <= -scrollY)
      scrollY = -lineOffset;
    else if (n2 > n - scrollY)
      scrollY = n - n2;
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getContentHeight()
  {
    // Line count times font height, plus padding and border on both top and bottom.
    return font.getHeight() * lineCount + (padY + getBorder() << 1);
  }
}
