/*
 * Text placed at a position with padding, its own font, colours and alignment, drawn with a single
 * drawChars call. The text is kept in the item's own char array.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem {

        public int left;
        public int top;
        public int width;
        public int height;
        protected char[] text;
        public int padX = 0;
        public int padY = 1;
        public Font font;
        public int foreColor = 0xFF000000;
        /**
         * The top byte is zero, so by default no background is painted.
         */
        public int backColor = 0xFFFFFF;
        public byte hAlign = Graphics.LEFT;
        public byte vAlign = Graphics.TOP;

        public void setText(String text) {
                int size = text.length();
                this.text = new char[size];
                text.getChars(0, size, this.text, 0);
        }

        public String getText() {
                return new String(text);
        }

        public void paint(Graphics g) {

                /**
                 * paint the background (optionnal)
                 */
                if ((backColor & 0xFF000000) != 0) {// alpha
                        // Only colours with a nonzero top byte fill a background; setColor then
                        // uses the low 24 bits.
                        g.setColor(backColor);
                        g.fillRect(left, top, width, height);
                }

                /**
                 * paint the text
                 */
                if (text != null) {
                        g.setFont(font);
                        g.setColor(foreColor);

                        int startX;
                        int startY;

                        if (hAlign == Graphics.LEFT) {
                                startX = left + padX;
                        } else if (hAlign == Graphics.HCENTER) {
                                // Centred text ignores padX.
                                startX = left + (width / 2);
                        } else { // RIGHT
                                startX = left + width - 1 - padX;
                        }
                        byte alignY = vAlign;

                        if (alignY == Graphics.TOP) {
                                startY = top + padY;
                        } else if (alignY == Graphics.VCENTER) {
                                // Text anchors cannot use VCENTER, so the top is worked out here
                                // and the anchor is switched to TOP.
                                startY = top + ((height - font.getHeight()) / 2);
                                alignY = Graphics.TOP;
                        } else { // BOTTOM
                                startY = top + height - 1 - padY;
                        }
                        g.drawChars(text, 0, text.length, startX, startY, hAlign | alignY);
                }
        }

        public int textWidth() {
                // Both font and text must be set; padX is added on both sides.
                int width = font.charsWidth(text, 0, text.length);
                return (width + (padX << 1));
        }

        public int textHeight() {
                int descent = font.getHeight() - font.getBaselinePosition();
                int lineGap = (descent / 2);
                // Baseline plus half the descent, plus padY on both sides: with font height 16 and
                // baseline 12, the descent is 4, so 12 + 2 + 2 = 16 for padY 1.
                int height = font.getBaselinePosition() + lineGap;
                return (height + (padY << 1));
        }
}
