/*
 * Keeps text in a fixed-size char buffer and draws it inside a rectangle with an optional
 * background, one of three border styles, padding and alignment. setText truncates input to the
 * buffer size, and getText copies back only the filled prefix. paint fills the background, draws
 * the border, narrows the clip to the padded text area, draws the chars and then restores the
 * caller's clip. getTextWidth and getTextHeight report the size the current text needs, using the
 * same border inset as paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EditField extends FocusNode
{
    public EditField(int capacity)
    {
        chars = new char[capacity];
    }

    public final int getCapacity()
    {
        return chars.length;
    }

    public void setText(String text)
    {
        // Longer text is cut silently: with capacity 5, "abcdefg" stores "abcde".
        charCount = Math.min(text.length(), chars.length);
        text.getChars(0, charCount, chars, 0);
    }

    public final String getText()
    {
        // Only the first charCount chars count, so leftovers from an earlier, longer text are
        // ignored.
        return new String(chars, 0, charCount);
    }

    public void paint(Graphics g)
    {
        if (ColorUtil.hasColor(backColor))
        {
            g.setColor(backColor);
            g.fillRect(left, top, width, height);
        }
        paintBorder(g);
        if (chars == null || charCount == 0)
        {
            return;
        }

        // Saved so the clip narrowed below can be put back once the text is drawn.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipWidth = g.getClipWidth();
        int savedClipHeight = g.getClipHeight();

        int textLeft = (hPad + getBorderInset());
        int textTop = (vPad + getBorderInset());

        // The clip narrows only horizontally: with width 100, hPad 2 and inset 1, it spans left+3
        // for 94 pixels and keeps the full height.
        g.clipRect(left + textLeft, top, width - (textLeft << 1), height);

        g.setFont(font);
        g.setColor(foreColor);
        int tx, ty;
        if (hAlign == Graphics.LEFT)
        {
            tx = left + textLeft;
        }
        else if (hAlign == Graphics.HCENTER)
        {
            tx = left + (width / 2);
        }
        else
        {
            tx = left + width - 1 - textLeft;
        }

        // vertical centering is done by hand and drawn top-anchored
        byte anchorV = vAlign;
        if (anchorV == Graphics.TOP)
        {
            ty = top + textTop;
        }
        else if (anchorV == Graphics.VCENTER)
        {
            // Example: height 30 and font height 14 give ty = top + 8.
            ty = top + ((height - font.getHeight()) / 2);
            anchorV = Graphics.TOP;
        }
        else
        {
            ty = top + height - 1 - textTop;
        }

        g.drawChars(chars, 0, charCount, tx, ty, hAlign | anchorV);

        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public final void paintBorder(Graphics g)
    {
        if (borderStyle == 1)
        {
            g.setColor(0xFF000000);
            g.drawRect(left, top, width - 1, height - 1);
        }
        else if (borderStyle == 2)
        {
            // Style 2 draws a one-pixel sunken frame, with darker top and left edges and white
            // bottom and right edges.
            g.setColor(0xFFACA899);
            g.drawLine(left, top, left + width - 1, top);
            g.drawLine(left, top, left, top + height - 1);
            g.setColor(0xFFFFFFFF);
            g.drawLine(left, top + height - 1, left + width - 1, top + height - 1);
            g.drawLine(left + width - 1, top, left + width - 1, top + height - 1);
        }
        else if (borderStyle == 3)
        {
            // Style 3 draws a two-pixel sunken frame, an outer ring and then a darker-and-lighter
            // inner ring, which matches its inset of 2.
            g.setColor(0xFFACA899);
            g.drawLine(left, top, left + width - 2, top);
            g.drawLine(left, top + 1, left, top + height - 2);
            g.setColor(0xFFFFFFFF);
            g.drawLine(left, top + height - 1, left + width - 1, top + height - 1);
            g.drawLine(left + width - 1, top, left + width - 1, top + height - 2);
            g.setColor(0xFF716F64);
            g.drawLine(left + 1, top + 1, left + width - 3, top + 1);
            g.drawLine(left + 1, top + 2, left + 1, top + height - 3);
            g.setColor(0xFFF1EFE2);
            g.drawLine(left + 1, top + height - 2, left + width - 2, top + height - 2);
            g.drawLine(left + width - 2, top + 1, left + width - 2, top + height - 3);
        }
    }

    public int getTextWidth()
    {
        return font.charsWidth(chars, 0, charCount) + ((hPad + getBorderInset()) << 1);
    }

    public int getTextHeight()
    {
        // With font height 16 and baseline 13, halfDescent is 1, so the height is 14 plus twice
        // (vPad + inset).
        int halfDescent = (font.getHeight() - font.getBaselinePosition()) / 2;
        return font.getBaselinePosition() + halfDescent + ((vPad + getBorderInset()) << 1);
    }

    protected final int getBorderInset()
    {
        // The inset equals the border thickness: 0 for no border, 2 for style 3, and 1 for every
        // other value.
        return borderStyle == 3
          ? 2
          : (borderStyle == 0
            ? 0
            : 1);
    }

    protected int charCount;
    public int cursorPos;
    public int maxChars = 131072;
    public byte borderStyle = 1;
}
