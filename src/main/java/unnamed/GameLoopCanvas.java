/*
 * Runs a render loop on its own thread: startLoop sets running and starts a fresh thread, stopLoop
 * clears both, and run calls the subclass paint, flushes the off-screen buffer and yields until
 * stopped or superseded. Key presses are mapped through KeyMapper and passed to handleAction under
 * the same lock that paint holds, so a key action and a frame's paint never overlap. Key releases
 * go through the same mapping, with the result unused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameLoopCanvas
        extends GameCanvas
        implements Runnable {

    private volatile Thread thread;

    boolean running;

    public GameLoopCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    public final synchronized void startLoop() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final synchronized void stopLoop() {
        running = false;
        thread = null;
    }

    public final void run() {
        GameLoopCanvas self = this;

        // A thread replaced by a quick stopLoop and startLoop leaves the loop to the new one.
        while (running && thread == Thread.currentThread()) {
            Graphics g = self.getGraphics();

            //paint while holding the canvas lock:
            synchronized (this) {

                self.paint(g);

            }

            self.flushGraphics();

            Thread.yield();
        }

        // Clears the field only if startLoop has not installed a newer thread meanwhile.
        if (thread == Thread.currentThread()) {
            thread = null;
        }
    }

    public void paint(Graphics g) {
    }

    public final void keyPressed(int keyCode) {

        synchronized (this) {
            handleAction(KeyMapper.mapKey(keyCode, this));
        }

    }

    public void handleAction(int action) {
    }

    public final void keyReleased(int keyCode) {

        synchronized (this) {
            KeyMapper.mapKey(keyCode, this);
        }

    }
}
