/*
 * Holds the process-wide license outcome and shows the rejection screen. checkLicense resets the
 * outcome to UNKNOWN and starts LicenseCheckTask on the thread-pool executor. The task later calls
 * applyResult and then showIfInvalid on the main thread.
 */
package app.license;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.robotemplates.kozuza.KozuzaActivity;

public final class LicenseManager {

    private static LicenseResult cachedResult = null;

    /**
     * Builds an intent carrying the server message and starts it from the given context.
     */
    private static void launchActivity(Context context, String message) {
        Intent intent = KozuzaActivity.newIntent(context, message);
        context.startActivity(intent);
    }

    static void checkLicense(Context context, String code, String product) {
        cachedResult = new LicenseResult();
        String packageName = context.getApplicationContext().getPackageName();
        LicenseCheckTask task = new LicenseCheckTask(context, code, packageName, product);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * checkLicense must run first, because cachedResult is null until then.
     */
    static void applyResult(LicenseStatus status, String message) {
        cachedResult.setStatus(status);
        cachedResult.setMessage(message);
    }

    /**
     * Like applyResult, this depends on checkLicense having run. It launches the screen only for
     * statuses that isRejected accepts.
     */
    public static void showIfInvalid(Context context) {
        if (cachedResult.isRejected()) {
            launchActivity(context, cachedResult.getMessage());
        }
    }

}
