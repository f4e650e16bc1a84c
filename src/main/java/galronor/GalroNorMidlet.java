/*
 * Keeps one running instance in a static field and switches screens on a background thread.
 * startApp sets instance, asks for the splash screen, then builds the device profile, key mapper
 * and quote store. showScreen and showScreenWithArg record the wanted screen and start a thread
 * that calls run(). run() either puts the shared canvas on the display or, once the canvas is
 * already shown, builds the screen through createScreen. Other screens reach the data store and
 * the screen argument through instance.
 */
package galronor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DeviceProfile;
import unnamed.GameLoopCanvas;
import unnamed.InfoScreen;
import unnamed.KeyMapper;
import unnamed.MenuCanvas;
import unnamed.PortfolioScreen;
import unnamed.QuoteStore;
import unnamed.QuotesCanvas;
import unnamed.Scrollable;
import unnamed.SplashScreen;
import unnamed.ThreadRunner;

public class GalroNorMidlet extends MIDlet implements Runnable, CommandListener {

    /**
     * Set by the first startApp and cleared by destroyApp; screens read screenArg and dataStore
     * through it.
     */
    public static GalroNorMidlet instance;
    public static DeviceProfile device;
    public QuoteStore dataStore;
    public MenuCanvas canvas;
    public Displayable returnDisplayable;
    /**
     * Written by showScreen or showScreenWithArg and read later by createScreen on the worker
     * thread.
     */
    private int screenType;
    /**
     * Only showScreenWithArg sets this; showScreen leaves the old value, so InfoScreen sees
     * whatever argument was passed last.
     */
    public Object screenArg;
    public boolean started = false;

    protected void startApp() throws MIDletStateChangeException {
        Display d = Display.getDisplay(this);
        Displayable current = d.getCurrent();

        if (current == null) {
            if (instance == null) {

                instance = this;
                showScreen(4);

                GalroNorMidlet.device = new DeviceProfile(this, new MenuCanvas());
                new KeyMapper();
                this.dataStore = new QuoteStore();

                started = true;
            }

        } else {
            // On resume, the screen that was showing before the pause is put back unchanged.
            Display.getDisplay(this).setCurrent(current);
        }
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            ((GameLoopCanvas) canvas).getLastCheck();
        }

        // close the opened record store if exists
        dataStore.close();
        instance = null;
    }

    protected void pauseApp() {
    }

    public void commandAction(Command c, Displayable d) {
        quit();
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final synchronized void showScreen(int screenType) {
        this.screenType = screenType;
        // This method and run() share the object's lock, so the new thread's run() cannot begin
        // until this method returns.
        ThreadRunner.startThread(this);
    }

    public final synchronized void showScreenWithArg(int screenType, Object arg) {
        this.screenType = screenType;
        screenArg = arg;
        ThreadRunner.startThread(this);
    }

    public synchronized void run() {
        Display d;
        MenuCanvas newCanvas = null;

        if (canvas == null) {
            canvas = new MenuCanvas();
            ((GameLoopCanvas) canvas).getLastFetch();
        }
        newCanvas = (MenuCanvas) canvas;

        if (newCanvas != canvas) {
            if (canvas != null) {
                ((GameLoopCanvas) canvas).getLastCheck();
            }
            d = Display.getDisplay(this);
            d.setCurrent(newCanvas);
        } else {
            d = Display.getDisplay(this);
            Displayable current = d.getCurrent();
            // The screen is built only when the canvas is already displayed. On the first request
            // the canvas is only shown and given its size, so screenType is not acted on yet.
            if (current == canvas) {
                createScreen();
            } else {
                d = Display.getDisplay(this);
                d.setCurrent(canvas);
                canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
            }
        }
    }

    public final void createScreen() {
        if (canvas == null) {
            return;
        }
        Scrollable screen = null;
        switch (screenType) {

            case 4:
                screen = new SplashScreen(canvas);
                break;
            case 2:
                screen = new QuotesCanvas(canvas);
                break;
            case 3:
                screen = new PortfolioScreen(canvas);
                break;
            case 5:
                /**
                 * args :
                 * 0 for intro info
                 * 1 for terms
                 * 2 for faq
                 * 4 for terms of use
                 * other for expired version
                 */
                screen = new InfoScreen(canvas);
                break;
        }

        // An unknown screenType leaves screen null, and the current screen stays as it was.
        if (screen != null) {
            canvas.setCurrent(screen);
        }
    }
}
