/*
 * Keeps the last granted license outcome in the private SharedPreferences file "cache", under the
 * keys result, expiration, code and package, and says whether that record can be reused.
 * LicenseCheckTask calls isIncomplete, isExpired and differs in that order and reads with
 * loadResult only when all three are false. It calls save after a fresh granted reply. Every
 * setter commits asynchronously through apply.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

final class LicenseCache {
    private final Context context;

    LicenseCache(Context context) {
        this.context = context;
    }

    private String getCode() {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE)
                .getString("code", null);
    }

    private void setExpiration(long expiration) {
        SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("expiration", expiration);
        ed.apply();
    }

    private void setCode(String code) {
        SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("code", code);
        ed.apply();
    }

    private long getExpiration() {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE)
                .getLong("expiration", 0);
    }

    private void setPackage(String packageName) {
        SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("package", packageName);
        ed.apply();
    }

    private String getPackage() {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE)
                .getString("package", null);
    }

    private void setResult(String result) {
        SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("result", result);
        ed.apply();
    }

    private String getResult() {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE)
                .getString("result", null);
    }

    /**
     * The ttl is in seconds and becomes an absolute deadline in epoch milliseconds. For example, a
     * ttl of 3600 saved at time T expires at T + 3,600,000. The status is stored by its label so
     * that loadResult can map it back with fromLabel.
     */
    void save(LicenseResult result, String code, String packageName) {
        long ttl = result.getTtl();
        long currentTime = System.currentTimeMillis();
        long timeToExpire = currentTime + ttl * 1000;
        setResult(result.getStatus().toString());
        setExpiration(timeToExpire);
        setCode(code);
        setPackage(packageName);
    }

    /**
     * Calls equals on the stored values, so the caller must first confirm through isIncomplete
     * that code and package were saved. A null argument compared with a stored value counts as
     * different.
     */
    boolean differs(String code, String packageName) {
        String oldCode = getCode();
        String oldPackage = getPackage();
        if (!oldCode.equals(code))
            return true;
        if (!oldPackage.equals(packageName))
            return true;
        return false;
    }

    /**
     * A missing expiration reads as the default 0, so 0 is treated as absent, the same as the null
     * strings.
     */
    boolean isIncomplete() {
        String result = getResult();
        long expiration = getExpiration();
        String code = getCode();
        String pjk = getPackage();
        return (
                result == null || expiration == 0 ||
                        code == null || pjk == null);
    }

    /**
     * A missing expiration reads as 0, so an empty cache always counts as expired.
     */
    boolean isExpired() {
        long ts = System.currentTimeMillis();
        long exp = getExpiration();
        return ts > exp;
    }

    /**
     * Only the status is restored; the message stays null and the ttl stays 0. A stored label that
     * matches no status gives a null status.
     */
    LicenseResult loadResult() {
        String result = getResult();
        LicenseResult licenseResult = new LicenseResult();
        licenseResult.setStatus(LicenseStatus.fromLabel(result));
        return licenseResult;
    }

}
