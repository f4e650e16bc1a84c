package unnamed;

/**
 * Runs runnables asynchronously, each on its own thread.
 */
public final class AsyncRunner {

    //
    // Public API
    //

    /**
     * Starts the runnable in a new thread.
     *
     * @param runnable The runner to be started.
     */
    public static void startThread(Runnable runnable) {
        // Each call creates and starts a new thread; nothing is pooled or returned.
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
