/*
 * Drives a full-screen canvas with a background loop that repaints the whole screen, waits for
 * that paint to finish, then waits out the rest of the frame delay. start and stop set the running
 * flag and replace or clear the thread reference, and the loop runs only while both still match.
 * Key presses are mapped through KeyMapper and handed to onAction for subclasses. The key handlers
 * and the frame wait all lock on the canvas itself.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class LoopCanvas extends Canvas implements Runnable {
    private volatile Thread thread;
    boolean running;
    /**
     * Target milliseconds per frame; it starts at zero, which means frames run back to back with
     * no wait.
     */
    private int frameDelay;
    private long frameStartTime;
    private long frameDuration;
    
    public LoopCanvas() {
        this.setFullScreenMode( true );
    }

    public final synchronized void start() {
        this.running = true;
        (this.thread = new Thread(this)).start();
    }

    public final synchronized void stop() {
        this.running = false;
        this.thread = null;
    }
    
    public final void run() {
        try {
            // A thread replaced by a quick stop and start leaves the loop to the new one.
            while (this.running && this.thread == Thread.currentThread()) {
                this.frameStartTime = System.currentTimeMillis();
                
                this.repaint( 0, 0, this.getWidth(), this.getHeight() );
                this.serviceRepaints();
                
                // sleep for the rest of the frame if painting finished early
                this.frameDuration = System.currentTimeMillis() - this.frameStartTime;
                // A wait on this monitor releases the lock, so key handlers can run during the
                // pause. For example, with a delay of 40 and a 15 ms paint, it waits 25 ms.
                if (this.frameDuration < this.frameDelay) synchronized (this) { this.wait(this.frameDelay - this.frameDuration); }
            }
            // Clears the reference only if no newer thread has replaced this one.
            if (this.thread == Thread.currentThread()) this.thread = null;
        } catch (Exception ex) { }
    }
    
    public void paint( Graphics g ) {}
    
    
    public final void keyPressed(final int keyCode) {
        synchronized (this) { this.onAction(KeyMapper.mapKey(keyCode, this)); }
    }
    
    public void onAction(final int keyCode) {
    }
    
    public final void keyReleased(final int keyCode) {
        // The release code is mapped, but the result is not passed to onAction.
        synchronized (this) { KeyMapper.mapKey(keyCode, this); }
    }
    
    public final synchronized void setFrameDelay(final int frameDelay) {
        this.frameDelay = frameDelay;
    }
}
