/*
 * Runnable base that starts a new thread on itself. stop does not interrupt that thread; it only
 * drops the reference and resets the iteration count and start time, so getElapsed counts from the
 * last stop.
 */
package unnamed;

public class BackgroundTask implements Runnable {
    private Thread worker;
    protected int iterations;
    protected long startTime;

    public final void start() {
        worker = new Thread(this);
        worker.start();
    }

    public void stop() {
        worker = null;
        iterations = 0;
        startTime = System.currentTimeMillis();
    }

    public void run() {
        // Override this method in your subclass
    }

    public final int getIterations() {
        return iterations;
    }

    public final long getElapsed() {
        return System.currentTimeMillis() - startTime;
    }
}
