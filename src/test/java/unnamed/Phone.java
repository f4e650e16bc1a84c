package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet on MicroEmulator's Headless device in this JVM, loaded as the host
 * loads it (by its own class loader, so the program's objects are read by reflection), presses
 * the device's buttons as the host does, and runs the stub server of stubs/ as the HTTP proxy.
 */
final class Phone {
    /** What the host was asked to open (platformRequest) and other host messages. */
    static final List<String> hostMessages = new CopyOnWriteArrayList<String>();
    /** The request lines that the stub server received. */
    static final List<String> stubRequests = new CopyOnWriteArrayList<String>();

    private Phone() {
    }

    /** Starts the MIDlet and waits for its portfolio screen. */
    static MIDlet start() throws Exception {
        Message.addListener((level, title, text, e) -> hostMessages.add(text));
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes",
            "com.galronor.j2me.GalroNorMidlet"});
        return awaitPortfolio();
    }

    /** Starts the emulator with its launcher alone, for tests that build the program's parts. */
    static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    /** Starts the MIDlet again in the same emulator, whose record stores are kept. */
    static MIDlet restart() throws Exception {
        ((Common) get(Common.class, "instance")).initMIDlet(true);
        return awaitPortfolio();
    }

    private static MIDlet awaitPortfolio() throws Exception {
        await(() -> MIDletBridge.getCurrentMIDlet() != null
            && "PortfolioScreen".equals(screen(MIDletBridge.getCurrentMIDlet())));
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The class name of the form on the canvas. */
    static String screen(MIDlet midlet) throws Exception {
        Object form = get(midlet, "currentScreen.currentForm");
        return form == null ? null : form.getClass().getSimpleName();
    }

    /** Presses and releases the named device buttons (SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, SELECT, ASTERISK, POUND...). */
    static void press(String... buttons) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : buttons) {
            J2SEButton button = null;
            for (Object b : (Vector<?>) DeviceFactory.getDevice().getButtons()) {
                if (((J2SEButton) b).getName().equals(name)) {
                    button = (J2SEButton) b;
                }
            }
            input.buttonPressed(button, (char) 0);
            input.buttonReleased(button, (char) 0);
            Thread.sleep(50);
        }
    }

    /** Types text into the text box on the display, picks its command with that label, and waits for the canvas. */
    static void answerTextBox(String text, String command) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        await(() -> display.getCurrent() instanceof TextBox);
        Displayable box = display.getCurrent();
        if (text != null) {
            ((TextBox) box).setString(text);
        }
        for (Object c : (Vector<?>) call(box, "getCommands")) {
            if (((Command) c).getLabel().equals(command)) {
                display.commandAction((Command) c, box);
            }
        }
        await(() -> display.getCurrent() != box);
    }

    /** Follows a dotted path of fields from target (an object or a class, for static fields). */
    static Object get(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            if (target == null) {
                return null;
            }
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = null;
            for (; f == null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            f.setAccessible(true);
            target = f.get(target instanceof Class ? null : target);
        }
        return target;
    }

    /** Calls the named method of target. */
    static Object call(Object target, String method, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The text of cell [row][column] of a grid panel. */
    static String cell(Object grid, int row, int column) throws Exception {
        Object[][] cells = (Object[][]) get(grid, "cells");
        return (String) call(cells[row][column], "getText");
    }

    /** The text of the message box on the canvas, or null. */
    static String message(MIDlet midlet) throws Exception {
        Object label = get(midlet, "currentScreen.message");
        return label == null ? null : (String) call(label, "getText");
    }

    /** Refresh, then accepts the terms that it opens, as a new user does. */
    static void acceptTerms(MIDlet midlet) throws Exception {
        press("SOFT2");
        await(() -> "MainScreen".equals(screen(midlet)));
        press("SOFT2");
        await(() -> (Boolean) call(get(midlet, "resources"), "isFlagSet")
            && "PortfolioScreen".equals(screen(midlet)));
        Thread.sleep(300);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 15 s");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Starts the stub server with the given settings file and points this JVM's HTTP proxy at it.
     */
    static Process startStub(String settingsFile) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process stub = new ProcessBuilder(java, "stubs/QuoteServer.java", "0", "stubs/quotes.csv", settingsFile)
            .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening on ")) {
            throw new IOException("stub server did not start: " + line);
        }
        proxy(Integer.parseInt(line.substring(13)));
        new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) {
                    stubRequests.add(l);
                }
            } catch (IOException e) {
                // the stub has ended
            }
        }).start();
        return stub;
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
