package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A label is a component that contains a read only text.
 */
public final class TextLabel extends EditField {

    //
    // Local Data
    //

    // Wrapped text lines: pairs of start index and length
    private short lineSpans[]; 

    // number of lines
    private int lineCount;

    // extra space between wrapped lines
    public int lineSpacing;

    //
    // Public API
    //

    /**
     * Creates a text label with a fixed maximum length.
     *
     * @param maxChars The maximum number of characters this label can hold.
     */
    public TextLabel(int maxChars) {
        // reserve room for the space appended in setText
        super(maxChars + 1);
    }

    public final void setText(String txt) {
        // A null text becomes "null" through String.valueOf.
        StringBuffer spacedText = new StringBuffer(String.valueOf(txt));
        // The trailing space makes the last word end in a break character, so wrapText places it
        // too. The constructor's + 1 leaves room for it.
        spacedText.append(' ');
        super.setText(spacedText.toString());
        // do not count the appended space
        charCount--;
        // The space stays in chars at index charCount, and wrapText reads up to and including it.
        wrapText();
    }

    //
    // Protected API
    //

    /**
     * Render the label to the screen.
     *
     * @param g The graphics context to be used for rendering
     */
    public final void paint(Graphics g) {

        // does it have a background?
        if (ColorUtil.hasColor(backColor)) {
            g.setColor(backColor);
            g.fillRect(left, top, width, height);
        }

        // draw border
        paintBorder(g);

        if (chars != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            int inset = getBorderInset();

            // now, paint text lines: include padding and inset in calculations
            int xPad = hPad + inset;
            int yPad = vPad + inset;

            // anchor x depends on the horizontal alignment
            int x;
            if (hAlign == Graphics.LEFT) {
                x = left + xPad;
            } else if (hAlign == Graphics.HCENTER) {
                // Centred text is anchored at the middle of the full width; padding only narrows
                // the clip.
                x = left + (width / 2);
            } else {
                x = left + width - 1 - xPad;
            }

            // always align to top.
            int y = top + yPad;

            // clip to the area inside the padding and border
            g.setClip(left + xPad, top + yPad, width - (xPad * 2),
                      height - (yPad * 2));
            g.setFont(font);
            g.setColor(foreColor);

            // draw each wrapped line
            for (int i = (lineCount - 1); i >= 0; i--) {
                short spanLen = lineSpans[(2 * i) + 1];
                short spanIdx = lineSpans[2 * i];
                
                // Line i is drawn one font height below line i - 1. Empty spans, such as the one
                // from "\n\n", are skipped.
                if (spanLen > 0) {
                    g.drawChars(chars, spanIdx, spanLen,
                                x, y + (font.getHeight() * i), hAlign | Graphics.TOP);
                    
                }
            }

            // restore clip space
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Performs text wrapping for this component.
     */
    private void wrapText() {

        // accumulated line width
        int lineWidth = 0;

        // padding due to border + component custom padding
        int xDelta = (getBorderInset() + hPad) << 1; // x2

        // desired width from component  padding
        int desiredWidth = width - xDelta;

        // startIndex is the start of the current line, not of a word. lastGoodBreak is the offset
        // of the last fitting break from it, with 0 meaning none yet.
        int startIndex = 0; // start position of word
        int lastGoodBreak = 0;
        int endIndex = 0;

        // wrapped lines' spans.
        // each line has a start index followed by a width.
        Vector lineIdxs = new Vector(50);
        // idxPos is the current line; its start and length sit at 2 * idxPos and 2 * idxPos + 1.
        int idxPos = 0;

        // split the text into lines.
        lineCount = 0;

        // add the first line
        lineIdxs.addElement(null);
        lineIdxs.addElement(null);

        // also visit the character after the text
        for (int charPos = 0; charPos < (charCount + 1); charPos++) {
            // chars[charCount] is the space added by setText, so the last word always reaches a
            // break.
            char c = chars[charPos];

            // if we read a space or a line break,
            // then we test the word we just finished
            if ((c == ' ') || (c == '\n')) {

                // width of the text from the line start up to this character
                lineWidth = font.charsWidth(chars, startIndex, charPos -
                                             startIndex);

                // text is too big for this row.
                if (lineWidth > desiredWidth) {

                    // if there is no previous word break on this line,
                    // the line is broken at the last character that fits
                    // the desired width.
                    if (lastGoodBreak <= 0) {
                        // get the last character position that fits into
                        // maximum width
                        int lastPosition = 0;
                        // Counts characters until the width reaches desiredWidth, and lastPosition
                        // - 1 of them fit. With 8 px characters and desiredWidth 50, the loop
                        // stops at 7 (56 px), so the line takes 6 characters (48 px).
                        while (font.charsWidth(chars, startIndex, lastPosition)
                               < desiredWidth) {
                            lastPosition++;
                        }

                        lineIdxs.setElementAt(new Integer(startIndex), (idxPos << 1));
                        lineIdxs.setElementAt(new Integer(lastPosition - 1),
                                              (idxPos << 1) + 1);

                        // our new start is the end of this line
                        startIndex = startIndex + lastPosition - 1;

                        // continue from the new start
                        charPos = startIndex;

                        // stop if not even one character fits
                        if (lastPosition <= 1) {
                            // Not even one character fits, so startIndex would not advance; stop
                            // here instead of looping forever.
                            break;
                        }
                    }

                    // else, break at the last word break
                    else {
                        // The span up to this break was already stored when the break was found.
                        // Scanning resumes just after it.
                        charPos = startIndex + lastGoodBreak;
                        
                        // the next line starts after the break
                        startIndex = charPos + 1;
                    }

                    // make sure to reset
                    lastGoodBreak = 0;
                    
                    // add another line
                    lineIdxs.addElement(null);
                    lineIdxs.addElement(null);
                    idxPos++;

                    // explicit line break
                } else if (c == '\n') {
                    lineIdxs.setElementAt(new Integer(startIndex), (idxPos << 1));
                    lineIdxs.setElementAt(new Integer(charPos - startIndex),
                                          (idxPos << 1) + 1);

                    // the next line starts after the line break
                    startIndex = charPos + 1;

                    // make sure to reset
                    lastGoodBreak = 0;
                    
                    // add another line
                    lineIdxs.addElement(null);
                    lineIdxs.addElement(null);
                    idxPos++;

                    // we have not yet reached the desired width
                } else {
                    if (lastGoodBreak == 0) {
                        // The first fitting break on a line also records the line start. The
                        // stored length, lastGoodBreak + 1, includes the break character.
                        lineIdxs.setElementAt(new Integer(startIndex), (idxPos << 1));
                    }
                    
                    // store the last good position for the next comparison
                    lastGoodBreak = charPos - startIndex;

                    // set width in this position
                    lineIdxs.setElementAt(new Integer(lastGoodBreak + 1),
                                          (idxPos << 1) + 1);
                }
            }
        }

        // copy to shorts
        short[] breaks = new short[lineIdxs.size()];

        for (int i = 0; i < lineIdxs.size(); i++) {
            // Starts and lengths are narrowed to short, so the text must stay below 32768
            // characters.
            breaks[i] = ((Integer) lineIdxs.elementAt(i)).shortValue();
        }

        lineSpans = breaks;
        // Includes the last line, even when it holds no break.
        lineCount = idxPos + 1;
    }

    /**
     * Returns the width of this component.
     *
     * @return The width of this component.
     */
    public final int getTextWidth() {
        // Returns the assigned width, not a measured text width.
        return width;
    }

    /**
     * Computes the height of this component from its wrapped text.
     *
     * @return The height of the text lines plus padding and border.
     */
    public final int getTextHeight() {
        int yDelta = (vPad + getBorderInset()) << 1; // x2
        // For example, vPad 5, no border and 3 lines of a 12 px font give 10 + 36 = 46.
        return yDelta + (lineCount * font.getHeight());
    }
}
