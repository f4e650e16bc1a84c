/*
 * Starts the given Runnable on a new thread and returns at once.
 */
package unnamed;

public final class ThreadRunner {
	public static void startThread(Runnable runnable) {
		Thread runner;

		runner = new Thread(runnable);

		runner.start();
	}
}
