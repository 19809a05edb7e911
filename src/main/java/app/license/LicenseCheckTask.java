/*
 * Background task that decides the license outcome. It reuses the cached record when that record
 * is complete, unexpired and matches the current code and package; otherwise it asks the server,
 * but only if a network is available. Back on the main thread it hands the outcome to
 * LicenseManager, which may show the rejection screen. The context is held weakly so that the task
 * does not keep it alive.
 */
package app.license;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

final class LicenseCheckTask extends AsyncTask<Void, Void, LicenseResult> {

    private WeakReference<Context> contextRef;

    private String code;
    private String packageName;
    private String product;

    LicenseCheckTask(Context context, String code, String packageName, String product) {
        this.contextRef = new WeakReference<>(context);
        this.code = code;
        this.packageName = packageName;
        this.product = product;
    }

    @Override
    protected LicenseResult doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        LicenseResult licenseResult = null;
        boolean isAvailable = LicenseClient.isNetworkAvailable(context);
        LicenseCache cache = new LicenseCache(context);
        // The short-circuit order matters: differs is reached only when isIncomplete is false, so
        // the stored code and package are non-null at that point.
        if (cache.isIncomplete() || cache.isExpired() || cache.differs(code, packageName)) {
            // With no network and an unusable cache, the result stays null and nothing is applied
            // afterwards.
            if (isAvailable) {
                licenseResult = LicenseClient.requestHandshake(this.code, this.packageName, this.product);
                // Only granted replies are cached, so a rejected app asks the server again on
                // every launch.
                if (licenseResult != null && licenseResult.isGranted()) {
                    cache.save(licenseResult, this.code, this.packageName);
                }
            }
        } else {
            licenseResult = cache.loadResult();
        }
        return licenseResult;
    }

    @Override
    protected void onPostExecute(LicenseResult result) {
        if (isCancelled()) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // A null result leaves LicenseManager's status at UNKNOWN, as set in checkLicense, and
        // isRejected does not count UNKNOWN, so no screen is shown.
        if (result != null) {
            DebugLog.log("status = " + result.getStatus());
            DebugLog.log("message = " + result.getMessage());
            DebugLog.log("ttl = " + result.getTtl());
            LicenseManager.applyResult(result.getStatus(), result.getMessage());
            LicenseManager.showIfInvalid(context);
        }
    }

}
