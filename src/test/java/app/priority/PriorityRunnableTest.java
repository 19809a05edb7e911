/*
 * Checks that PriorityRunnable runs the wrapped task and leaves its thread at default priority,
 * even when both the thread and the priority passed in are background.
 */
package app.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityRunnableTest {

    @Test
    public void runsAtDefaultPriority() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        AtomicInteger priority = new AtomicInteger();
        // A separate thread is used so that changing its priority does not touch the test runner's
        // thread.
        Thread thread = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            new PriorityRunnable(() -> ran.set(true), Process.THREAD_PRIORITY_BACKGROUND).run();
            // The priority is read after run returns, so this checks what run leaves behind, not
            // what the task saw.
            priority.set(Process.getThreadPriority(Process.myTid()));
        });
        thread.start();
        thread.join();
        assertTrue(ran.get());
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, priority.get());
    }

}
