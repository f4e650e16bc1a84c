package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This screen shows the logo and redirects to the next screen.
 */
public final class SplashScreen extends BaseForm {

    // The logo
    private Image logo;
    private long startTime;
    private boolean redirected;

    /**
     * Initializes the splash screen.
     *
     * @param controller Reference to the controller managing this form.
     */
    public SplashScreen(FolderScreen controller) {
        super(controller);

        // disable the footer
        setFooterVisible(false);

        // init splash screen
        logo = controller.getLogoImage();
        // Reference time for the 1 s and 3 s delays checked in paint.
        startTime = System.currentTimeMillis();
    }

    /**
     * Paints the screen.
     *
     * @param g Reference to the graphics context in which the screen content
     * should be drawn.
     */
    public final void paint(Graphics g) {
        // During the first second nothing is drawn.
        if ((System.currentTimeMillis() - startTime) > 1000) {
            // clear the view with white color
            final int width = super.width;
            final int height = super.height;
            g.setColor(0xFFFFFFFF);
            g.fillRect(0, 0, width, height);

            // center of the view
            final int centerX = width / 2;
            final int centerY = height / 2;

            // draw logo
            g.drawImage(logo, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

            // redirect once, after 3 seconds and when the midlet has started
            final GalroNorMidlet midlet = GalroNorMidlet.instance;
            // The redirect is checked only when paint runs. It fires on a repaint after 3 s, once
            // the midlet reports started, and redirected keeps it to a single scheduleScreen call.
            if (((System.currentTimeMillis() - startTime) > 3000) &&
                (!redirected) && (midlet.started)) {
                
                // schedule the next screen
                GalroNorMidlet.instance.scheduleScreen(2);
                redirected = true;
            }
        }
    }

    /**
     * Handles input passed to this screen.
     *
     * @param key Scan-code or ASCII code of the key that was pressed.
     */
    public final void handleKey(int key) {}
}
