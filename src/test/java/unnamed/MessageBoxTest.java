package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Rule: FolderScreen's message box draws its text inside the box, from the first line on. */
public class MessageBoxTest {
    @Test
    public void theFirstLineIsDrawnInItsOwnRows() throws Exception {
        Phone.device();
        FolderScreen screen = new FolderScreen();
        screen.viewWidth = 176;
        screen.viewHeight = 200;
        screen.showMessage("Market closed today", "", "Back");
        TextLabel box = (TextLabel) Phone.get(screen, "message");
        Image image = Image.createImage(176, 200);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 200);
        box.paint(g);

        // the glyphs' bodies fill the lower half of the line above its baseline; misplaced text
        // leaves at most descenders there
        int lineTop = box.top + box.vPad;
        int rows = box.font.getHeight() / 2;
        int[] pixels = new int[box.width * rows];
        image.getRGB(pixels, 0, box.width, box.left, lineTop + rows, box.width, rows);
        boolean red = false;
        for (int p : pixels) {
            red |= (p & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue(red);
    }
}
