/*
 * Manages the MIDlet lifecycle and switches screens on request. On first start it records screen
 * code 4 and hands itself to AsyncRunner.startThread. It then builds the handset detector and the
 * key mapper, and opens the portfolio store. Any code can call scheduleScreen with a screen code.
 * run then makes sure one shared FolderScreen exists and is showing, and openScreen puts the
 * matching form on it. destroyApp stops that canvas, closes the record store and clears the static
 * instance.
 */
package com.galronor.j2me;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import unnamed.AsyncRunner;
import unnamed.BaseForm;
import unnamed.FolderScreen;
import unnamed.KeyMapper;
import unnamed.MainScreen;
import unnamed.PlatformDetector;
import unnamed.PortfolioScreen;
import unnamed.PortfolioStore;
import unnamed.QuotesScreen;
import unnamed.SearchMenu;
import unnamed.SplashScreen;

public class GalroNorMidlet extends MIDlet implements Runnable, CommandListener {
    static boolean initialized = false;
    public static PlatformDetector platform;
    public static GalroNorMidlet instance;
    public PortfolioStore resources;
    /**
     * Screen code read by openScreen; only 2, 3, 4, 5 and 8 produce a form.
     */
    private int requestedScreen;
    public Object requestArg;
    public FolderScreen currentScreen;
    public Displayable displayedItem;

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        Displayable item;
        // A current displayable means the MIDlet is resuming, so that screen is shown again and no
        // setup runs.
        if ((item = display.getCurrent()) == null) {
            if (instance == null) {
                instance = this;
                // Code 4 makes openScreen build the SplashScreen once run has shown the canvas.
                scheduleScreen(4);
                platform = new PlatformDetector(this, new FolderScreen());
                new KeyMapper();
                resources = new PortfolioStore();
                started = true;
            }
        } else {
            display.setCurrent(item);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean force) {
        if (currentScreen != null) {
            currentScreen.stop();
        }
        if (resources != null) {
            PortfolioStore store = resources;
            try {
                if (store.store != null) {
                    // The store is closed and nulled, and a RecordStoreException is ignored so
                    // that instance is still cleared.
                    store.store.closeRecordStore();
                    store.store = null;
                }
            } catch (RecordStoreException e) {
            }
        }
        instance = null;
    }

    public void commandAction(Command cmd, Displayable disp) {
    }

    public final void shutdown() {
        destroyApp(true);
        notifyDestroyed();
    }

    public boolean started = false;

    public final synchronized void scheduleScreen(int type) {
        requestedScreen = type;
        AsyncRunner.startThread(this);
    }

    /**
     * Unlike the one-argument form, this also replaces requestArg; the other form leaves the
     * earlier value in place.
     */
    public final synchronized void scheduleScreen(int type, Object arg) {
        requestedScreen = type;
        requestArg = arg;
        AsyncRunner.startThread(this);
    }

    public synchronized void run() {
        Displayable target = null;
        // The first run creates and starts the shared canvas; later runs reuse it.
        if (currentScreen == null) {
            currentScreen = new FolderScreen();
            currentScreen.start();
        }

        if ((target = currentScreen) != currentScreen) {
            if (currentScreen != null) {
                currentScreen.stop();
            }
            Display.getDisplay(this).setCurrent(target);
            return;
        }
        // If the canvas is already on screen, openScreen sets the new form at once. Otherwise the
        // canvas is shown and sizeChanged receives its size, which stores the view size and opens
        // the screen only while no form or the splash form is set.
        if (Display.getDisplay(this).getCurrent() == currentScreen) {
            openScreen();
        }else {
            Display.getDisplay(this).setCurrent(currentScreen);
            currentScreen.sizeChanged(currentScreen.getWidth(), currentScreen.getHeight());
        }
    }

    public final void openScreen() {
        FolderScreen view = currentScreen;
        if (view != null) {
            BaseForm form = null;

            switch (requestedScreen) {
            case 2:
                form = new PortfolioScreen(view);
                break;
            case 3:
                form = new SearchMenu(view);
                break;
            case 4:
                form = new SplashScreen(view);
                break;
            case 5:
                form = new MainScreen(view);
                break;
            case 8:
                form = new QuotesScreen(view);
                break;
            default:
                break;
            }

            // An unknown code leaves the current form in place.
            if (form != null) {
                currentScreen.setForm(form);
            }
        }
    }
}
