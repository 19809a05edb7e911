/*
 * Wraps a Runnable so that the thread running it is set to Android's default thread priority just
 * before the wrapped task starts.
 */
package app.priority;

final class PriorityRunnable implements Runnable {
    private final Runnable runnable;

    public PriorityRunnable(Runnable r, int priority) {
        runnable = r;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.runnable.run();
    }
}
